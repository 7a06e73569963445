/*
 * Company email text item: shows the first entry of mCoEmailList with no label, or null when the
 * list is missing or empty. It allows Linkify, so the address can become a mail link.
 */
package com.ralbera.cardboo.ui.card.item;

import com.ralbera.cardboo.database.model.CardModel;

public class CardItemCoEmail extends CardItemBaseText {
	
	private static CardItemCoEmail mInstance = null;
    
	public static CardItemCoEmail getInstance() {
		
		if (mInstance == null) {
			
			mInstance = new CardItemCoEmail();
		}
		
		return mInstance;
	}
	
	private CardItemCoEmail(){
	}

	@Override
	protected String getItemValue(CardModel cardModel) {
		
		String coEmail = null;
		
		// parameter check
		if (cardModel == null || cardModel.mCoEmailList == null || cardModel.mCoEmailList.size() <= 0) {
			return coEmail;
		}
		coEmail = cardModel.mCoEmailList.get(0);
		return coEmail;
	}

	@Override
	protected boolean canSetLinkify() {
		return true;
	}
}
