/*
 * Binds a star-rating edit control to the customer-value field of a CustomerAppraiseModel:
 * getDefaultValue reads mCustomerValue to seed the stars, and save parses the control's text value
 * back into that integer field.
 */
package com.ralbera.cardboo.ui.edit;

import android.content.Context;

import com.ralbera.cardboo.R;
import com.ralbera.cardboo.database.model.CustomerAppraiseModel;
import com.ralbera.cardboo.ui.BaseEditItemStar;

/**
 * ClassName:<br>
 * EditItemClientsValue
 * <br>
 * Description:<br>
 * 编辑-客户价值
 */
public class EditItemClientsValue extends BaseEditItemStar {

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            上下文
	 */
	public EditItemClientsValue(Context context) {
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
		boolean result = false;

		if (target == null) {
			return result;
		}

		CustomerAppraiseModel model = (CustomerAppraiseModel) target;
		if (model == null) {
			return result;
		}

		// getValue yields the rating as text, and the int cast truncates toward zero, so "3.5" is
		// stored as 3; null text throws NullPointerException and non-numeric text throws
		// NumberFormatException.
		String ratingCurrentValue = (String) getValue(null);
		model.mCustomerValue = (int) (Float.parseFloat(ratingCurrentValue));

		return result;
	}
	
	/**
	 * 编辑控件的前缀的资源id
	 * 
	 * @return 资源id
	 */
	@Override
	protected <T> int getEditPrefixResId(T source) {
		return R.string.clients_value;
	}

	/**
	 * 编辑控件的默认值
	 * 
	 * @return 默认值
	 */
	@Override
	protected <T> float getDefaultValue(T source) {
		float result = 0.0f;
		if (source == null) {
			return result;
		}

		CustomerAppraiseModel model = (CustomerAppraiseModel) source;
		if (model == null) {
			return result;
		}

		// The stored int widens to float, so 4 becomes 4.0f for the control.
		return model.mCustomerValue;
	}

	/**
	 * 获得星的数量
	 * 
	 * @return 星的数量
	 */
	@Override
	protected int getStarNumber() {
		return 0;
	}

	/**
	 * 星的步长
	 * 
	 * @return  星的步长
	 */
	@Override
	protected float getStepSize() {
		return 0.0f;
	}
}
