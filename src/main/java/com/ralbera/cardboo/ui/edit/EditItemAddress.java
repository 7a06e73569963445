package com.ralbera.cardboo.ui.edit;

import android.content.Context;

import com.ralbera.cardboo.R;
import com.ralbera.cardboo.database.model.CardModel;
import com.ralbera.cardboo.ui.BaseEditItemTextWithPrefix;

/**
 * ClassName:<br>
 * EditItemAddress
 * <br>
 * Description:<br>
 * 编辑-地址
 */
public class EditItemAddress extends BaseEditItemTextWithPrefix {

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            上下文
	 */
	public EditItemAddress(Context context) {
		super(context);
	}

	/**
	 * 编辑控件的前缀的资源id
	 * 
	 * @return 资源id
	 */
	@Override
	protected <T> int getEditPrefixResId(T source) {
		return R.string.location;
	}

	/**
	 * 编辑控件的提示信息的资源id
	 * 
	 * @return 资源id
	 */
	@Override
	protected <T> int getEditHintResId(T source) {
		return R.string.please_input_address;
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

		// source must be a CardModel. Any other type throws ClassCastException.
		CardModel model = (CardModel) source;
		if (model == null) {
			return result;
		}

		// Province, city and detail are joined with no separator, e.g. "A", "B", "C" gives "ABC".
		// If province or city is missing, only the detail is shown.
		StringBuffer address = new StringBuffer();
		if (null == address || null == model.mProvince
				|| null == model.mCity) {
			return model.mDetailAddress;
		}

		address.append(model.mProvince);
		address.append(model.mCity);
		if (null != model.mDetailAddress) {
			address.append(model.mDetailAddress);
		}
		result = address.toString();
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
		
	/**
	 * 修改数据
	 * 
	 * @param target
	 *            目标值
	 * @return true 是，false 否
	 */
	@Override
	public <T>boolean save(T target) {
		boolean result = false;
		if (target == null) {
			return result;
		}

		CardModel model = (CardModel) target;
		if (model == null) {
			return result;
		}

		// Only mDetailAddress is written. mProvince and mCity keep their previous values.
		// The shown text starts with province and city; that prefix is not kept in the detail.
		String value = (String)getValue(null);
		if (null != value && null != model.mProvince && null != model.mCity
				&& value.startsWith(model.mProvince + model.mCity)) {
			value = value.substring((model.mProvince + model.mCity).length());
		}
		model.mDetailAddress = value;
		result = true;
		return result;
	}
}
