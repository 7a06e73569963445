package com.ralbera.cardboo.ui.edit;

import android.content.Context;

import com.ralbera.cardboo.R;
import com.ralbera.cardboo.ui.BaseEditItemTextWithPrefix;

/**
 * ClassName:<br>
 * EditItemAcquaintAddress
 * <br>
 * Description:<br>
 *  编辑结识地址属性以及基础控件
 */
public class EditItemAcquaintAddress extends BaseEditItemTextWithPrefix {

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            上下文
	 */
	public EditItemAcquaintAddress(Context context) {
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
		// Label and hint come from fixed resources. The source argument is not read.
		return R.string.acquaint_address;
	}

	/**
	 * 编辑控件的提示信息的资源id
	 * 
	 * @return 资源id
	 */
	@Override
	protected <T> int getEditHintResId(T source) {
		return R.string.please_input_acquaint_address;
	}

	/**
	 * 编辑控件的默认值
	 * 
	 * @return 默认值字符串
	 */
	@Override
	protected <T> String getEditDefaultValue(T source) {
		// There is no default. The field always starts empty, whatever source is passed.
		return null;
	}

	/**
	 * 检查有效性
	 * 
	 * @return true 是，false 否
	 */
	@Override
	public boolean check() {
		return false;
	}
}
