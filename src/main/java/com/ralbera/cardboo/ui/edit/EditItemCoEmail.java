/*
 * Edits a card's company email addresses through one text field. getEditDefaultValue seeds the
 * field from the first entry of mCoEmailList. check accepts empty text and otherwise tests the
 * trimmed text with CheckValidUtil.isValidEmail. save splits the text on semicolons, appends parts
 * not yet in the list, then removes duplicates.
 */
package com.ralbera.cardboo.ui.edit;

import android.content.Context;

import com.ralbera.cardboo.R;
import com.ralbera.cardboo.database.model.CardModel;
import com.ralbera.cardboo.ui.BaseEditItemTextWithPrefix;
import com.ralbera.middleware.util.CheckValidUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * ClassName:<br>
 * EditItemCoEmail
 * <br>
 * Description:<br>
 * 编辑-公司邮箱
 */
public class EditItemCoEmail extends BaseEditItemTextWithPrefix {

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            上下文
	 */
	public EditItemCoEmail(Context context) {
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
		return R.string.please_input_co_email;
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

		if (model.mCoEmailList != null && model.mCoEmailList.size() > 0) {
			result = model.mCoEmailList.get(0);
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

		// Null or empty text counts as valid; only non-empty text is trimmed and checked, and a
		// failed check puts the error message on the field.
		String coEmail = (String) getValue(null);
		if (null != coEmail && coEmail.length() > 0 && !isAccountValid(coEmail.trim())) {
			setEditError(R.string.co_email_check, null);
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
	 * 保存公司邮箱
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

		if (model.mCoEmailList == null) {
			model.mCoEmailList = new ArrayList<String>();
			if (model.mCoEmailList == null) {
				return result;
			}
		}

		String coEmail = (String) getValue(null);
		if (coEmail != null && coEmail.trim().length() > 0) {
			String[] coEmails = coEmail.split(";");
			// Text made only of separators, such as ";;", splits into an empty array, so save
			// returns false without touching the list.
			if (coEmails == null || coEmails.length <= 0) {
				return result;
			}

			for (String curEmail : coEmails) {
				if (!isExist(curEmail, model.mCoEmailList)) {
					model.mCoEmailList.add(curEmail);
				}
			}
			// 若某项在其后的列表中仍存在，则删除该项（去重）
			int size = model.mCoEmailList.size();
			int i = 0;
			// size is re-read after each step because remove shifts later items left, and i stays
			// put after a removal so the shifted item is tested next; the last copy survives, so
			// [a, b, a] becomes [b, a].
			while (i < size && 1 < size) {
				String mail = model.mCoEmailList.get(i);
				if (isExist(mail, model.mCoEmailList.subList(i + 1, size))) {
					model.mCoEmailList.remove(i);
				} else {
					i ++;
				}
				size = model.mCoEmailList.size();
			}
		}
		result = true;
		return result;
	}
	
	/**
	 * 判断公司邮箱是否存在
	 * 
	 * @param coEmail
	 *            公司邮箱信息
	 * @param cardList
	 *            已存在公司邮箱列表
	 * @return true 是 false 否
	 */
	private boolean isExist(String coEmail, List<String> cardList) {
		// Uses exact, case-sensitive equals; a null address or null list gives false.
		boolean result = false;
		if (null == coEmail || null == cardList) {
			return result;
		}

		for (String curEmail : cardList) {
			if (coEmail.equals(curEmail)) {
				result = true;
				break;
			}
		}
		return result;
	}
}
