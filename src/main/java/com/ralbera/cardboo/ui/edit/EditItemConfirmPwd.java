package com.ralbera.cardboo.ui.edit;

import android.content.Context;

import com.ralbera.cardboo.R;

/**
 * ClassName:<br>
 * EditItemConfirmPwd
 * <br>
 * Description:<br>
 * 编辑-确认密码
 */
public class EditItemConfirmPwd extends EditItemPassword {

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            上下文
	 */
	public EditItemConfirmPwd(Context context) {
		super(context);
	}

	/**
	 * 编辑控件的前缀的资源id
	 * 
	 * @return 资源id
	 */
	@Override
	protected <T> int getEditPrefixResId(T source) {
		// Only the label differs. Validation and saving are inherited from EditItemPassword.
		return R.string.confirm_password;
	}
}
