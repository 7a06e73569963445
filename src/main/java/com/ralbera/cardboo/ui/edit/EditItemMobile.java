/*
 * Edits one mobile number of a CardModel, kept in mMoblieList. The field shows the list's first
 * entry. check accepts empty input, or a value that passes isValidPhoneNum. save appends a
 * non-blank value unless an equal string is already present. check and save are independent, so
 * save appends whatever the field holds.
 */
package com.ralbera.cardboo.ui.edit;

import android.content.Context;

import com.ralbera.cardboo.R;
import com.ralbera.cardboo.database.model.CardModel;
import com.ralbera.cardboo.ui.BaseEditItemTextWithPrefix;
import com.ralbera.middleware.util.CheckValidUtil;

import java.util.ArrayList;

public class EditItemMobile extends BaseEditItemTextWithPrefix{
	public EditItemMobile(Context context){
		super(context);
	}

	@Override
	protected <T> int getEditPrefixResId(T data) {
		return R.string.mobile;
	}

	@Override
	protected <T> int getEditHintResId(T data) {
		return R.string.please_input_mobile;
	}

	@Override
	protected <T> String getEditDefaultValue(T data) {
		String valueText = null;
		if(data != null){
			CardModel cardInfo = (CardModel)data;
			// An absent or empty list leaves the field with a null default.
			if(cardInfo != null && cardInfo.mMoblieList != null && cardInfo.mMoblieList.size() > 0){
				valueText = cardInfo.mMoblieList.get(0);
			}
		}
		
		return valueText;
	}

	@Override
	public boolean check() {
		boolean flag = true;
		String value = getValue(null);
		// Blank is allowed; only a non-empty value goes through isValidPhoneNum, and a failure
		// sets the mobile_check error.
		if(value != null && value.length() > 0){
			if(!isAccountValid(value)){
				setEditError(R.string.mobile_check, null);
				flag = false;
			}
		}
			
		return flag;
	}
	
	private boolean isAccountValid(String account){
		return CheckValidUtil.isValidPhoneNum(account);
	}
	
	@Override
	public <T> boolean save(T data) {
		boolean flag = false;
		if(data != null){
			CardModel cardInfo = (CardModel)data;
			if(cardInfo != null){
				if(cardInfo.mMoblieList == null){
					cardInfo.mMoblieList = new ArrayList<String>();
					if(cardInfo.mMoblieList == null){
						return false;
					}
				}
				
				String value = getValue(null);
				// For example, with list [A] and the field changed to B, save yields [A, B];
				// saving A again leaves [A] because contains matches exact strings.
				if(value != null && value.trim().length() > 0){
					if(!cardInfo.mMoblieList.contains(value)){
						cardInfo.mMoblieList.add(value);
					}
				}
				
				// True for any non-null data, whether or not a number was added.
				flag = true;
			}
		}
		
		return flag;
	}
}
