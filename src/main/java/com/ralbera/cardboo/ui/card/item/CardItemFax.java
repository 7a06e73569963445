/*
 * Fax text item: takes the first entry of mFaxList and shows it after the R.string.fax label
 * through CardItemBaseTextWithPrefix, and linking stays off. A missing or empty list gives null
 * and no text.
 */
package com.ralbera.cardboo.ui.card.item;

import com.ralbera.cardboo.R;
import com.ralbera.cardboo.database.model.CardModel;

public class CardItemFax extends CardItemBaseTextWithPrefix {
	
	private static CardItemFax mInstance = null;
    
	public static CardItemFax getInstance() {
		
		if (mInstance == null) {
			
			mInstance = new CardItemFax();
		}
		
		return mInstance;
	}
	
	private CardItemFax(){
	}
	

	@Override
	protected int getPrefixResId() {
		return R.string.fax;
	}
	
	@Override
	protected String getItemValue(CardModel cardModel) {
		
		String fax = null;
		
		// parameter check
		if (cardModel == null || cardModel.mFaxList == null || cardModel.mFaxList.size() <= 0) {
			return fax;
		}
		fax = cardModel.mFaxList.get(0);
		return fax;
	}

	@Override
	protected boolean canSetLinkify() {
		return false;
	}

}
