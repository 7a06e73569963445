/*
 * Name row under the name label, bound to CardModel.mName: the field loads from it and save
 * overwrites it. check reads mEditText directly, trims the text, and then also applies the base
 * check.
 */
package com.ralbera.cardboo.ui.edit;

import android.content.Context;

import com.ralbera.cardboo.R;
import com.ralbera.cardboo.database.model.CardModel;
import com.ralbera.cardboo.ui.BaseEditItemTextWithPrefix;

/**
 * 名字
 * 包含有提示符和编辑框
 */
public class EditItemNameWhitPrefix extends BaseEditItemTextWithPrefix {

	public EditItemNameWhitPrefix(Context context) {
		super(context);
	}

	@Override
	protected <T> int getEditPrefixResId(T data) {
		return R.string.name;
	}

	@Override
	protected <T> int getEditHintResId(T data) {
		return R.string.please_input_name;
	}

	@Override
	protected <T> String getEditDefaultValue(T data) {
		CardModel cardInfo = (CardModel)data;
		if(cardInfo == null){
			return null;
		}
		
		return cardInfo.mName;
	}

	@Override
	public boolean check() {
		boolean flag = false;
		
		// With no edit text view, flag stays false and check fails.
		if(mEditText != null){
			// Whitespace-only text fails; non-blank text goes on to super.check, so both rules
			// must hold.
			if(mEditText.getText() != null && mEditText.getText().toString().trim().length() > 0){
				flag = super.check();
			}else{
				// The hint resource doubles as the error message for an empty name.
				setEditError(getEditHintResId(null), null);
			}
		}
		
		return flag;
	}

	@Override
	public <T> boolean save(T data) {
		boolean flag = false;
		
		if(data != null){
			CardModel cardInfo = (CardModel)data;
			if(cardInfo != null){
				cardInfo.mName = getValue(null);
				flag = true;
			}
		}
			
		return flag;
	}

}
