/*
 * Name entry without a prefix label, bound to CardModel.mName, plus a way to move focus to its
 * edit text. Validation is left to the base check, and save writes the current value for any
 * non-null data.
 */
package com.ralbera.cardboo.ui.edit;

import android.content.Context;
import android.widget.EditText;

import com.ralbera.cardboo.R;
import com.ralbera.cardboo.database.model.CardModel;
import com.ralbera.cardboo.ui.BaseEditItemText;

public class EditItemNameWithoutPrefix extends BaseEditItemText{
	/**
	 * Set only by requestFocus, which stores the result of getEditText here.
	 */
	protected EditText mEditText = null;
	
	public EditItemNameWithoutPrefix(Context context){
		super(context);
	}

	@Override
	public boolean check() {
		return super.check();
	}

	@Override
	protected <T> int getEditHintResId(T data) {
		return R.string.please_input_name;
	}

	@Override
	protected <T> String getEditDefaultValue(T data) {
		String valueText = null;
		if(data != null){
			CardModel cardInfo = (CardModel)data;
			if(cardInfo != null){
				valueText = cardInfo.mName;
			}
		}
		
		return valueText;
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
	
	public void requestFocus(){
		// The view is fetched again on each call so focus goes to the current edit text; a null
		// view is ignored.
		mEditText = getEditText();
		if(mEditText != null){
			mEditText.requestFocus();
		}
	}
}
