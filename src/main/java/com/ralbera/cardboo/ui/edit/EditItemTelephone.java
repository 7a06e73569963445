/*
 * Edits one telephone number of a card in a prefixed text field. The field starts with the first
 * number in the card's list. check validates only a non-empty entry. save adds the entered number
 * to the card's list instead of replacing it.
 */
package com.ralbera.cardboo.ui.edit;

import android.content.Context;

import com.ralbera.cardboo.R;
import com.ralbera.cardboo.database.model.CardModel;
import com.ralbera.cardboo.ui.BaseEditItemTextWithPrefix;
import com.ralbera.middleware.util.CheckValidUtil;

import java.util.ArrayList;

public class EditItemTelephone extends BaseEditItemTextWithPrefix {
	public EditItemTelephone(Context context) {
		super(context);
	}

	@Override
	protected <T> int getEditPrefixResId(T arg0) {
		return R.string.telephone;
	}
	
	@Override
	protected <T> int getEditHintResId(T arg0) {
		return R.string.please_input_tel;
	}

	@Override
	protected <T> String getEditDefaultValue(T arg0) {
		// Returns null when there is no card or the list is null or empty, so the field starts
		// blank.
		String data = null;
		if( arg0 != null ) {
			// A non-null argument that is not a CardModel throws ClassCastException here.
			CardModel cardModel = (CardModel) arg0;
			if(null != cardModel && null != cardModel.mTelephoneList 
					&& cardModel.mTelephoneList.size()>0) {
				// Only the first stored number is shown. Later entries in the list are never
				// edited by this item.
				data = cardModel.mTelephoneList.get(0);
			}
		}
		return data;
	}

	@Override
	public boolean check() {
		boolean bFlag = true;
		
		// An empty or null entry skips validation and passes, so the telephone field is optional.
		String accountValue = getValue(null);
		if(null != accountValue && accountValue.length() > 0) {
			if (!isAccountValid(accountValue)) {
				// Marks the field with the telephone error text and makes check return false.
				setEditError(R.string.telephone_check, null);
				bFlag = false;
			}
		}
		
		return bFlag;
	}

	private boolean isAccountValid(String mobile) {
		return CheckValidUtil.isValidTelePhoneNum(mobile);
	}


	/**
	 * Merges rather than overwrites. With the list ["123"], the entry "456" gives ["123","456"],
	 * while "123" leaves the list unchanged.
	 */
	@Override
	public <T> boolean save(T arg0) {
		boolean bFlag = false;
		
		if( arg0 != null ) {
			CardModel cardModel = (CardModel) arg0;
			if(null != cardModel) {
				if (cardModel.mTelephoneList == null) {
					cardModel.mTelephoneList = new ArrayList<String>();
					if (cardModel.mTelephoneList == null) {
						return bFlag;
					}
				}
				String accountValue = getValue(null);
				//保存编辑框内的电话号码
				if (null != accountValue && accountValue.trim().length() > 0) {
					if (!cardModel.mTelephoneList.contains(accountValue)) {
						cardModel.mTelephoneList.add(accountValue);
					}
				}
				bFlag = true;
			}
		}
		return bFlag;
	}
}
