/*
 * Home page text item: returns mWebPage, or null when it is empty. It allows Linkify, so a web
 * address in it can become a clickable link when linking is on.
 */
package com.ralbera.cardboo.ui.card.item;

import com.ralbera.cardboo.database.model.CardModel;

public class CardItemHomePage extends CardItemBaseText{

	private static CardItemHomePage mInstance = null;
    
	public static CardItemHomePage getInstance() {
		
		if (mInstance == null) {
			
			mInstance = new CardItemHomePage();
		}
		
		return mInstance;
	}
	
	private CardItemHomePage(){
	}

	@Override
	protected String getItemValue(CardModel cardModel) {
		
		String strHomedPageURL = null;
		
		if (null == cardModel) {
			
			return strHomedPageURL;
    	}
		
		if (cardModel.mWebPage != null && cardModel.mWebPage.length() > 0) {
			strHomedPageURL = cardModel.mWebPage;
		} 
		
		return strHomedPageURL;
	}
	
	@Override
	protected boolean canSetLinkify() {
		return true;
	}

}
