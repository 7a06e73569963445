/*
 * Password entry row whose input is masked, which starts empty, and whose save stores nothing.
 * check requires a non-empty value that passes CardbooCheckValidUtil.isValidPassword. Subclasses
 * change only the prefix label.
 */
package com.ralbera.cardboo.ui.edit;

import android.content.Context;
import android.text.InputType;

import com.ralbera.cardboo.R;
import com.ralbera.cardboo.ui.BaseEditItemTextWithPrefix;
import com.ralbera.cardboo.util.CardbooCheckValidUtil;

public class EditItemPassword extends BaseEditItemTextWithPrefix {
	public EditItemPassword(Context context) {
		super(context);
	}

	@Override
	protected <T> int getEditPrefixResId(T data) {
		return R.string.password;
	}

	@Override
	protected <T> int getEditHintResId(T data) {
		return R.string.password_hint;
	}

	@Override
	protected <T> String getEditDefaultValue(T data) {
		return null;
	}

	@Override
	public <T> boolean save(T data) {
		return false;
	}
	
	@Override
	protected int getEditInputType() {
		// Combines the text class with the password variation so that typed characters are hidden.
		return InputType.TYPE_CLASS_TEXT |InputType.TYPE_TEXT_VARIATION_PASSWORD;
	}

	@Override
	public boolean check() {
		boolean flag = true;
		String value = getValue(null);
		// Unlike the optional fields, empty input fails too, with the same password_check error as
		// an invalid value.
		if(value != null && value.length() > 0){
			if(!CardbooCheckValidUtil.isValidPassword(value)){
				setEditError(R.string.password_check, null);
				flag = false;
			}
		}else{
			setEditError(R.string.password_check, null);
			flag = false;
		}
		
		return flag;
	}
}
