/*
 * Email text item: takes the first entry of mEmailList, shows it after the R.string.email label
 * through CardItemBaseTextWithPrefix, and allows Linkify. A missing or empty list gives null, so
 * no text is shown.
 */
package com.ralbera.cardboo.ui.card.item;

import com.ralbera.cardboo.R;
import com.ralbera.cardboo.database.model.CardModel;

public class CardItemEmail extends CardItemBaseTextWithPrefix {
	
	private static CardItemEmail mInstance = null;
    
	public static CardItemEmail getInstance() {
		
		if (mInstance == null) {
			
			mInstance = new CardItemEmail();
		}
		
		return mInstance;
	}
	
	private CardItemEmail(){
	}


	@Override
	protected int getPrefixResId() {
		return R.string.email;
	}

	@Override
	protected String getItemValue(CardModel cardModel) {
		String email = null;
		
		// parameter check
		if (cardModel == null || cardModel.mEmailList == null || cardModel.mEmailList.size() <= 0) {
			return email;
		}
		
		email = cardModel.mEmailList.get(0);
		return email;
	}
	
	@Override
	protected boolean canSetLinkify() {
		return true;
	}
}
