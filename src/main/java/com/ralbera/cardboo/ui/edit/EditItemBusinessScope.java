package com.ralbera.cardboo.ui.edit;

import android.content.Context;

import com.ralbera.cardboo.R;
import com.ralbera.cardboo.database.model.CardModel;
import com.ralbera.cardboo.ui.BaseEditItemTextWithPrefix;

/**
 * ClassName:<br>
 * EditItemBusinessScope
 * <br>
 * Description:<br>
 * 编辑-经营范围
 */
public class EditItemBusinessScope extends BaseEditItemTextWithPrefix {

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            上下文
	 */
	public EditItemBusinessScope(Context context) {
		super(context);
	}

	/**
	 * 保存经营范围数据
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

		// target must be a CardModel, or a ClassCastException is thrown. The field is overwritten
		// with whatever getValue returns.
		CardModel model = (CardModel) target;
		model.mBusinessScope = (String) getValue(null);
		result = true;
		return result;
	}
	
	/**
	 * 编辑控件的前缀的资源id
	 * 
	 * @return 资源id
	 */
	@Override
	protected <T> int getEditPrefixResId(T source) {
		return R.string.business_scope;
	}

	/**
	 * 编辑控件的提示信息的资源id
	 * 
	 * @return 资源id
	 */
	@Override
	protected <T> int getEditHintResId(T source) {
		return R.string.please_input_business_scope;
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

		// May be null when the card has no business scope recorded.
		return model.mBusinessScope;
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
