/*
 * Password row that keeps all EditItemPassword behaviour and only swaps the prefix label for the
 * new-password string.
 */
package com.ralbera.cardboo.ui.edit;

import android.content.Context;

import com.ralbera.cardboo.R;

public class EditItemNewPwd extends EditItemPassword{
	
	public EditItemNewPwd(Context context) {
		super(context);
	}
	
	@Override
	protected <T> int getEditPrefixResId(T data) {
		return R.string.new_password;
	}

}
