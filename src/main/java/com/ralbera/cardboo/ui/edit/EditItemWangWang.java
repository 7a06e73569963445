/*
 * Edits the card's Aliwangwang account in a prefixed text field. It loads from and saves to the
 * card's mWangWang value. Any input, including empty, passes check.
 */
package com.ralbera.cardboo.ui.edit;

import android.content.Context;

import com.ralbera.cardboo.R;
import com.ralbera.cardboo.database.model.CardModel;
import com.ralbera.cardboo.ui.BaseEditItemTextWithPrefix;

public class EditItemWangWang extends BaseEditItemTextWithPrefix{
	public EditItemWangWang(Context context) {
		super(context);
	}

	@Override
	public <T> boolean save(T arg0) {
		// Stays false when no card is given, which tells the caller nothing was saved.
		boolean bFlag = false;
		if (arg0 != null) {
			CardModel cardModel = (CardModel) arg0;
			if (cardModel != null) {
				// Overwrites the stored account with the raw field value. Clearing the field
				// clears the account.
				cardModel.mWangWang = getValue(null);
				bFlag = true;
			}	
		}
		return bFlag;
	}

	@Override
	protected <T> int getEditPrefixResId(T arg0) {
		return R.string.aliwangwang;
	}

	@Override
	protected <T> int getEditHintResId(T arg0) {
		return R.string.please_input_aliwangwang;
	}

	@Override
	protected <T> String getEditDefaultValue(T arg0) {
		// Defaults to null when there is no card, so the field starts blank.
		String data = null;
		if( arg0 != null ) {
			CardModel cardModel = (CardModel) arg0;
			if(null != cardModel) {
				data = cardModel.mWangWang;
			}
		}
		return data;
	}
	@Override
	public boolean check() {
		// No format rule applies, so any text or an empty field is accepted.
		return true;
	}
}
