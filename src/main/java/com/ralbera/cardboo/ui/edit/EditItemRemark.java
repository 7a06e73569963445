/*
 * Remark row with a label and hint that starts empty and saves nothing; save returns false, and
 * check returns false for any input.
 */
package com.ralbera.cardboo.ui.edit;

import android.content.Context;

import com.ralbera.cardboo.R;
import com.ralbera.cardboo.ui.BaseEditItemTextWithPrefix;

public class EditItemRemark extends BaseEditItemTextWithPrefix{
	public EditItemRemark(Context context){
		super(context);
	}
	@Override
	public <T> boolean save(T data) {
		return false;
	}

	@Override
	protected <T> int getEditPrefixResId(T data) {
		return R.string.remark;
	}

	@Override
	protected <T> int getEditHintResId(T data) {
		return R.string.please_input_remark;
	}

	@Override
	protected <T> String getEditDefaultValue(T data) {
		return null;
	}

	@Override
	public boolean check() {
		return false;
	}
}
