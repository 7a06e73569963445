/*
 * Department text item: returns mDepartment, turns an empty string into null, and never links the
 * text. One lazily created instance is shared by every caller through getInstance.
 */
package com.ralbera.cardboo.ui.card.item;

import com.ralbera.cardboo.database.model.CardModel;

public class CardItemDepartment extends CardItemBaseText {
	
	private static CardItemDepartment mInstance = null;
    
	public static CardItemDepartment getInstance() {
		
		if (mInstance == null) {
			
			mInstance = new CardItemDepartment();
		}
		
		return mInstance;
	}
	
	private CardItemDepartment(){
	}

	@Override
	protected String getItemValue(CardModel cardModel) {
		
		String strDepartment = null;
		
		if (null == cardModel) {
			
			return strDepartment;
    	}
		
		if (cardModel.mDepartment != null && cardModel.mDepartment.length() > 0) {
            strDepartment = cardModel.mDepartment;
        }
		
		return strDepartment;
	}

	@Override
	protected boolean canSetLinkify() {
		return false;
	}
}
