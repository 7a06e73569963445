/*
 * Logo image item: supplies mLogoURL as the image path when it is not blank, otherwise null.
 * CardItemBaseImage parses this path into a Uri for the view and passes it to ImageCache when
 * drawing.
 */
package com.ralbera.cardboo.ui.card.item;

import com.ralbera.cardboo.database.model.CardModel;

public class CardItemLogo extends CardItemBaseImage{

	private static CardItemLogo mInstance = null;
	
	public static CardItemLogo getInstance(){
		
		if (mInstance == null) {
			
			mInstance = new CardItemLogo();
		}
		
		return mInstance;
	}
	
	private CardItemLogo(){
	
	}
	
	@Override
	protected String getItemValue(CardModel cardModel) {
		
		String	strLogoURL = null;
		
		if (null == cardModel) {
			
			return strLogoURL;
    	}
		
		if (cardModel.mLogoURL != null && cardModel.mLogoURL.trim().length() > 0) {
			
			strLogoURL = cardModel.mLogoURL;
		}
		
		return strLogoURL;
	}
}
