package com.ralbera.cardboo.ui.edit;

import android.content.Context;

import com.ralbera.cardboo.R;
import com.ralbera.cardboo.database.model.CardModel;
import com.ralbera.cardboo.ui.BaseEditItemTextWithPrefix;

/**
 * ClassName:<br>
 * EditItemDepartment
 * <br>
 * Description:<br>
 * 编辑-部门
 */
public class EditItemDepartment extends BaseEditItemTextWithPrefix {

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            上下文
	 */
	public EditItemDepartment(Context context) {
		super(context);
	}

	/**
	 * 编辑控件的前缀的资源id
	 * 
	 * @return 资源id
	 */
	@Override
	protected <T> int getEditPrefixResId(T source) {
		return R.string.department;
	}

	/**
	 * 编辑控件的提示信息的资源id
	 * 
	 * @return 资源id
	 */
	@Override
	protected <T> int getEditHintResId(T source) {
		return R.string.please_input_department;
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

		// Stays null when the card has no department, so the field starts empty.
		if (model.mDepartment != null) {
			result = model.mDepartment;
		}
		return result;
	}

	/**
	 * 保存部门信息
	 * 
	 * @param target
	 *            目标数据
	 * @return true 是 false 否
	 */
	@Override
	public <T> boolean save(T target) {
		boolean result = false;

		// A null target changes nothing and reports false.
		if (target == null) {
			return result;
		}

		// target must be a CardModel. Any other type throws ClassCastException.
		CardModel model = (CardModel) target;
		if (model == null) {
			return result;
		}

		// The department is overwritten with whatever getValue returns, even when it is empty.
		model.mDepartment = (String) getValue(null);
		result = true;
		return result;
	}
	
	/**
	 * 检查有效性
	 * 
	 * @return true 是，false 否
	 */
	@Override
	public boolean check() {
		return super.check();
	}
}
