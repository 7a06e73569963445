/*
 * Spinner row offering two fixed labels, the first being the default; save stores nothing and
 * returns false, so the choice never reaches a model through this class.
 */
package com.ralbera.cardboo.ui.edit;

import android.content.Context;

import com.ralbera.cardboo.R;
import com.ralbera.cardboo.ui.BaseEditItemSpinner;

import java.util.ArrayList;
import java.util.List;

public class EditItemGender extends BaseEditItemSpinner {
	public EditItemGender(Context context){
		super(context);
	}

	@Override
	public <T> boolean save(T data) {
		return false;
	}

	@Override
	protected <T> String getDefaultValue(T data) {
		return "男";
	}

	@Override
	protected List<String> getItemList() {
		// A fresh list is built on each call, and its first entry matches getDefaultValue.
		List<String> groups = new ArrayList<String>();
		groups.add("男");
		groups.add("女");
		return groups;
	}

	@Override
	protected <T> int getEditPrefixResId(T data) {
		return R.string.gender;
	}
}
