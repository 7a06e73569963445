package com.ralbera.cardboo.ui.edit;

import android.content.Context;

import com.ralbera.cardboo.R;
import com.ralbera.cardboo.ui.BaseEditItemTextWithPrefix;
import com.ralbera.middleware.util.CheckValidUtil;

/**
 * ClassName:<br>
 * EditItemAccount
 * <br>
 * Description:<br>
 * 编辑-账号
 */
public class EditItemAccount extends BaseEditItemTextWithPrefix {

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            上下文
	 */
	public EditItemAccount(Context context) {
		super(context);
	}

	/**
	 * 保存修改数据
	 * 
	 * @param target
	 *            目标值
	 * @return true 是，false 否
	 */
	@Override
	public <T> boolean save(T target) {
		return false;
	}

	/**
	 * 编辑控件的前缀的资源id
	 * 
	 * @return 资源id
	 */
	@Override
	protected <T> int getEditPrefixResId(T source) {
		return R.string.account;
	}

	/**
	 * 编辑控件的提示信息的资源id
	 * 
	 * @return 资源id
	 */
	@Override
	protected <T> int getEditHintResId(T source) {
		return R.string.account_hint;
	}

	/**
	 * 编辑控件的默认值
	 * 
	 * @return 默认值字符串
	 */
	@Override
	protected <T> String getEditDefaultValue(T source) {
		return null;
	}

	/**
	 * 检查有效性
	 * 
	 * @return true 是，false 否
	 */
	@Override
	public boolean check() {
		boolean result = false;

		// Fails without showing any message when the edit view or context is not set up.
		if (null == mEditText || null == mContext) {
			return result;
		}

		String account = getValue(null);
		// Empty input gets its own message, separate from the malformed-account message below.
		if (account == null || account.length() <= 0) {
			setEditError(R.string.null_account, null);
		} else if (!isAccountValid(account)) {
			setEditError(R.string.account_check, null);
		} else {
			result = true;
		}
		return result;
	}
	
	/**
	 * 判断账号是否有效
	 * 
	 * @param account
	 *            帐号信息
	 * @return true 是，false 否
	 */
	private boolean isAccountValid(String account) {
		// An account is accepted only if it is a valid phone number.
		return CheckValidUtil.isValidPhoneNum(account);
	}
}
