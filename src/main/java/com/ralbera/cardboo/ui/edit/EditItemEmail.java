/*
 * Edits a card's email addresses through one text field: getEditDefaultValue seeds it from the
 * first entry of mEmailList, check accepts empty text or trimmed text that passes
 * CheckValidUtil.isValidEmail, and save appends the text to the list when it is not already there.
 */
package com.ralbera.cardboo.ui.edit;

import android.content.Context;

import com.ralbera.cardboo.R;
import com.ralbera.cardboo.database.model.CardModel;
import com.ralbera.cardboo.ui.BaseEditItemTextWithPrefix;
import com.ralbera.middleware.util.CheckValidUtil;

import java.util.ArrayList;

/**
 * ClassName:<br>
 * EditItemEmail
 * <br>
 * Description:<br>
 * 编辑-email
 */
public class EditItemEmail extends BaseEditItemTextWithPrefix {

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            上下文
	 */
	public EditItemEmail(Context context) {
		super(context);
	}

	/**
	 * 编辑控件的前缀的资源id
	 * 
	 * @return 资源id
	 */
	@Override
	protected <T> int getEditPrefixResId(T source) {
		return R.string.email;
	}

	/**
	 * 编辑控件的提示信息的资源id
	 * 
	 * @return 资源id
	 */
	@Override
	protected <T> int getEditHintResId(T source) {
		return R.string.please_input_email;
	}

	/**
	 * 编辑控件的默认值
	 * 
	 * @return 默认值字符串
	 */
	@Override
	protected <T> String getEditDefaultValue(T source) {
		String result = null;

		if (source == null) {
			return result;
		}

		CardModel model = (CardModel) source;
		if (model == null) {
			return result;
		}

		if (model.mEmailList != null && model.mEmailList.size() > 0) {
			result = model.mEmailList.get(0);
		}
		return result;
	}

	/**
	 * 检查有效性
	 * 
	 * @return true 是，false 否
	 */
	@Override
	public boolean check() {
		boolean result = true;

		String email = (String) getValue(null);
		// Null or empty text passes; only non-empty text is trimmed and checked, and a failure
		// sets the field error.
		if (null != email && email.length() > 0 && !isAccountValid(email.trim())) {
			setEditError(R.string.email_check, null);
			result = false;
		}
		return result;
	}

	/**
	 * 判断邮箱是否有效
	 * 
	 * @param account
	 *            邮箱信息
	 * @return true 是，false 否
	 */
	private boolean isAccountValid(String account) {
		return CheckValidUtil.isValidEmail(account);
	}

	/**
	 * 保存邮箱
	 * 
	 * @param target
	 *            目标数据
	 * @return true 是 false 否
	 */
	@Override
	public <T> boolean save(T target) {
		boolean result = false;

		if (target == null) {
			return result;
		}

		CardModel model = (CardModel) target;
		if (model == null) {
			return result;
		}

		// A missing list is created here so the add below has a list to write to.
		if (model.mEmailList == null) {
			model.mEmailList = new ArrayList<String>();
			if (model.mEmailList == null) {
				return result;
			}
		}

		String email = (String) getValue(null);
		if (email != null && email.trim().length() > 0
				&& !model.mEmailList.contains(email)) {
			model.mEmailList.add(email);
		}

		// Blank text leaves the list unchanged but still returns true.
		result = true;
		return result;
	}
}
