/*
 * Edits the card's Weibo account in a prefixed text field. It reads the initial text from
 * mMicroBlog and writes the field back there on save. Any input passes check.
 */
package com.ralbera.cardboo.ui.edit;

import android.content.Context;

import com.ralbera.cardboo.R;
import com.ralbera.cardboo.database.model.CardModel;
import com.ralbera.cardboo.ui.BaseEditItemTextWithPrefix;

public class EditItemWeibo extends BaseEditItemTextWithPrefix {

	public EditItemWeibo(Context context) {
		super(context);
	}
	
	@Override
	protected <T> int getEditPrefixResId(T arg0) {
		return R.string.weibo_account;
	}
	
	@Override
	protected <T> int getEditHintResId(T arg0) {
		return R.string.please_input_weibo_account;
	}
	
	@Override
	protected <T> String getEditDefaultValue(T arg0) {
		// Returns null when no card is supplied, so no default text is set.
		String data = null;
		if( arg0 != null ) {
			CardModel cardModel = (CardModel) arg0;
			if(null != cardModel) {
				data = cardModel.mMicroBlog;
			}
		}
		return data;
	}
	
	@Override
	public boolean check() {
		// Performs no validation, so empty and arbitrary text both pass.
		return true;
	}

	@Override
	public <T> boolean save(T arg0) {
		boolean bFlag = false;	
		if( arg0 != null ) {
			CardModel cardModel = (CardModel) arg0;
			if(null != cardModel) {
				// Replaces the stored account with the field text. The save result only reflects
				// whether a card was given.
				cardModel.mMicroBlog = getValue(null);
				bFlag = true;
			}
		}
		return bFlag;
	}
}
