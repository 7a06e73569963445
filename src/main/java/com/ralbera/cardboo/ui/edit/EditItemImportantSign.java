/*
 * Text row bound to mContactRemark of a CustomerAppraiseModel: the field loads from it, save
 * writes the current value back, and check accepts any input, empty included.
 */
package com.ralbera.cardboo.ui.edit;

import android.content.Context;

import com.ralbera.cardboo.R;
import com.ralbera.cardboo.database.model.CustomerAppraiseModel;
import com.ralbera.cardboo.ui.BaseEditItemTextWithPrefix;

public class EditItemImportantSign extends BaseEditItemTextWithPrefix{
	public EditItemImportantSign(Context context){
		super(context);
	}

	@Override
	public <T> boolean save(T data) {
		if(data != null){
			CustomerAppraiseModel cardInfo = (CustomerAppraiseModel)data;
			if(cardInfo != null){
				// The value is stored even when empty, yet the return value is false on every
				// path, including after this write.
				cardInfo.mContactRemark = getValue(null);
			}
		}
		return false;
	}

	@Override
	protected <T> int getEditPrefixResId(T data) {
		return R.string.important_sign;
	}

	@Override
	protected <T> int getEditHintResId(T data) {
		return R.string.please_input_important_sign;
	}

	@Override
	protected <T> String getEditDefaultValue(T data) {
		if(data == null){
			return null;
		}
		
		CustomerAppraiseModel cardInfo = (CustomerAppraiseModel)data;
		String valueText = cardInfo.mContactRemark;
		
		return valueText;
	}

	@Override
	public boolean check() {
		return true;
	}

}
