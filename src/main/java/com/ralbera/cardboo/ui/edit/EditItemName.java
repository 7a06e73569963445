/*
 * Required name row under the account label, bound to CardModel.mName. The field loads the name,
 * and save overwrites it with the current value. check fails with the name_null error on null or
 * empty input.
 */
package com.ralbera.cardboo.ui.edit;

import android.content.Context;

import com.ralbera.cardboo.R;
import com.ralbera.cardboo.database.model.CardModel;
import com.ralbera.cardboo.ui.BaseEditItemTextWithPrefix;

public class EditItemName extends BaseEditItemTextWithPrefix{
	public EditItemName(Context context){
		super(context);
	}
	
	@Override
	protected <T> int getEditPrefixResId(T data) {
		return R.string.account;
	}
	
	@Override
	protected <T> int getEditHintResId(T data) {
		return R.string.please_input_name;
	}
	
	@Override
	protected <T> String getEditDefaultValue(T data) {
		String valueText = null;
		if(data != null){
			CardModel cardInfo = (CardModel)data;
			if(cardInfo != null){
				valueText = cardInfo.mName;
			}
		}
		
		return valueText;
	}
	
	@Override
	public <T> boolean save(T data) {
		boolean flag = false;
		
		if(data != null){
			CardModel cardInfo = (CardModel)data;
			if(cardInfo != null){
				// True for any non-null data; check is not consulted here, so save writes whatever
				// text the field holds.
				cardInfo.mName = getValue(null);
				flag = true;
			}
		}
			
		return flag;
	}
	
	@Override
	public boolean check() {
		boolean flag = false;
		String name = getValue(null);
		// Only null or zero length fails; a value of only spaces passes because it is not trimmed
		// here.
		if(name == null || name.length() == 0){
			setEditError(R.string.name_null, null);
		}else{
			flag = true;
		}
		
		return flag;
	}
}
