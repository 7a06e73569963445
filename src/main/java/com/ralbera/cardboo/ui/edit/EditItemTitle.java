/*
 * Edits the card title in a plain text field without a prefix label. The field starts with the
 * card's current title. save writes the field back, and check defers to the base class.
 */
package com.ralbera.cardboo.ui.edit;

import android.content.Context;

import com.ralbera.cardboo.R;
import com.ralbera.cardboo.database.model.CardModel;
import com.ralbera.cardboo.ui.BaseEditItemText;

public class EditItemTitle extends BaseEditItemText {
	public EditItemTitle(Context context) {
		super(context);
	}
	
	@Override
	protected <T> int getEditHintResId(T arg0) {
		return R.string.please_input_title;
	}
	
	@Override
	protected <T> String getEditDefaultValue(T arg0) {
		// Stays null when no card is given, so the field starts without a default.
		String data = null;
		if( arg0 != null ) {
			CardModel cardModel = (CardModel) arg0;
			if(null != cardModel) {
				data = cardModel.mTitle;
			}
		}
		return data;
	}
	
	@Override
	public boolean check() {
		return super.check();
	}

	
	@Override
	public <T> boolean save(T arg0) {
		boolean bFlag = false;	
		if( arg0 != null ) {
			CardModel cardModel = (CardModel) arg0;
			if(null != cardModel) {
				// Overwrites the title unconditionally, including with an empty or null value from
				// the field.
				cardModel.mTitle = getValue(null);
				bFlag = true;
			}
		}
		return bFlag;
	}
}
