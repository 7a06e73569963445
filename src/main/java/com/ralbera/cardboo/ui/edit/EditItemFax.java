/*
 * Edits one fax number of a CardModel in a prefixed text row. The field starts with the first
 * entry of mFaxList. check accepts empty input, or a value that passes the telephone check. save
 * appends the typed value to mFaxList unless an equal string is already there. save does not call
 * check, so validation depends on the caller running check first.
 */
package com.ralbera.cardboo.ui.edit;

import android.content.Context;

import com.ralbera.cardboo.R;
import com.ralbera.cardboo.database.model.CardModel;
import com.ralbera.cardboo.ui.BaseEditItemTextWithPrefix;
import com.ralbera.middleware.util.CheckValidUtil;

import java.util.ArrayList;

public class EditItemFax extends BaseEditItemTextWithPrefix{
	public EditItemFax(Context context){
		super(context);
	}

	@Override
	protected <T> int getEditPrefixResId(T data) {
		return R.string.fax;
	}

	@Override
	protected <T> int getEditHintResId(T data) {
		return R.string.please_input_fax;
	}

	@Override
	protected <T> String getEditDefaultValue(T data) {
		String valueText = null;
		if(data != null){
			CardModel cardInfo = (CardModel)data;
			// Only the first number is shown; a null or empty list leaves the default as null.
			if(cardInfo != null && cardInfo.mFaxList != null && cardInfo.mFaxList.size() > 0){
				valueText = cardInfo.mFaxList.get(0);
			}
		}
		
		return valueText;
	}

	@Override
	public boolean check() {
		boolean flag = true;
		String value = getValue(null);
		// Empty input is accepted, so the fax is optional; only non-empty text is validated, and a
		// failure sets the fax_check error.
		if(value != null && value.length() > 0){
			if(!isAccountValid(value)){
				setEditError(R.string.fax_check, null);
				flag = false;
			}
		}
			
		return flag;
	}
	private boolean isAccountValid(String account){
		return CheckValidUtil.isValidTelePhoneNum(account);
	}

	@Override
	public <T> boolean save(T data) {
		boolean flag = false;
		
		if(data != null){
			CardModel cardInfo = (CardModel)data;
			if(cardInfo != null){
				if(cardInfo.mFaxList == null){
					cardInfo.mFaxList = new ArrayList<String>();
					if(cardInfo.mFaxList == null){
						return flag;
					}
				}
				String fax = getValue(null);
				// Blank input adds nothing, and contains compares exact strings, so changing the
				// shown number appends the new one beside the old, leaving the old one first in
				// the list.
				if(fax != null && fax.trim().length() > 0){
					if(!cardInfo.mFaxList.contains(fax)){
						cardInfo.mFaxList.add(fax);
					}
				}
				// True for any non-null data, whether or not a number was added.
				flag = true;
			}
		}
			
		return flag;
	}
}
