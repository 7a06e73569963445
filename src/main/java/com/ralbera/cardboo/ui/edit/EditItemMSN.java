/*
 * Edits the mMSN field of a CardModel. The field loads from mMSN. check accepts empty input, or an
 * address that passes the email check. save overwrites mMSN with the current value, including an
 * empty one.
 */
package com.ralbera.cardboo.ui.edit;

import android.content.Context;

import com.ralbera.cardboo.R;
import com.ralbera.cardboo.database.model.CardModel;
import com.ralbera.cardboo.ui.BaseEditItemTextWithPrefix;
import com.ralbera.middleware.util.CheckValidUtil;

public class EditItemMSN extends BaseEditItemTextWithPrefix{
	public EditItemMSN(Context context){
		super(context);
	}

	@Override
	protected <T> int getEditPrefixResId(T data) {
		return R.string.msn;
	}

	@Override
	protected <T> int getEditHintResId(T data) {
		return R.string.please_input_msn;
	}

	@Override
	protected <T> String getEditDefaultValue(T data) {
		// A null data yields a null default.
		CardModel cardInfo = (CardModel)data;
		if(cardInfo == null){
			return null;
		}
		
		return cardInfo.mMSN;
	}

	@Override
	public boolean check() {
		boolean flag = true;
		String value = getValue(null);
		if(value != null && value.length() > 0){
			if(!isAccountValid(value)){
				setEditError(R.string.msn_check, null);
				flag = false;
			}
		}
		
		return flag;
	}
	
	private boolean isAccountValid(String account){
		// The value is trimmed only for validation; save stores the untrimmed text, so surrounding
		// spaces pass check and are still saved.
		return CheckValidUtil.isValidEmail(account.trim());
	}

	@Override
	public <T> boolean save(T data) {
		boolean flag = false;
		
		if(data != null){
			CardModel cardInfo = (CardModel)data;
			if(cardInfo != null){
				cardInfo.mMSN = getValue(null);
				flag = true;
			}
		}
		
		return flag;
	}
}
