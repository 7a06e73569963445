package com.ralbera.cardboo.ui.edit;

import android.content.Context;

import com.ralbera.cardboo.R;
import com.ralbera.cardboo.database.model.CardModel;
import com.ralbera.cardboo.ui.BaseEditItemTextWithPrefix;

/**
 * ClassName:<br>
 * EditItemCompanyName
 * <br>
 * Description:<br>
 * 编辑-公司名称
 */
public class EditItemCompanyName extends BaseEditItemTextWithPrefix {

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            上下文
	 */
	public EditItemCompanyName(Context context) {
		super(context);
	}

	/**
	 * 编辑控件的前缀的资源id
	 * 
	 * @return 资源id
	 */
	@Override
	protected <T> int getEditPrefixResId(T source) {
		return R.string.comany;
	}

	/**
	 * 编辑控件的提示信息的资源id
	 * 
	 * @return 资源id
	 */
	@Override
	protected <T> int getEditHintResId(T source) {
		return R.string.please_input_company;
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

		return model.mCompanyName;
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

		// The name is overwritten with whatever getValue returns, even when it is empty.
		model.mCompanyName = (String)getValue(null);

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
