/*
 * Password row that keeps all EditItemPassword behaviour and only swaps the prefix label for the
 * old-password string.
 */
package com.ralbera.cardboo.ui.edit;

import android.content.Context;

import com.ralbera.cardboo.R;

/**
 * 旧密码
 */
public class EditItemOldPwd extends EditItemPassword{
	
	public EditItemOldPwd(Context context) {
		super(context);
	}
	
	@Override
	protected <T> int getEditPrefixResId(T data) {
		return R.string.old_password;
	}
	
}
