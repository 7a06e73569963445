/*
 * Edits the mQQ field of a CardModel. The field loads from mQQ, and check is left to the base
 * class. save overwrites mQQ with the current value, empty included, and returns true for any
 * non-null data.
 */
package com.ralbera.cardboo.ui.edit;

import android.content.Context;

import com.ralbera.cardboo.R;
import com.ralbera.cardboo.database.model.CardModel;
import com.ralbera.cardboo.ui.BaseEditItemTextWithPrefix;

public class EditItemQQ extends BaseEditItemTextWithPrefix {
	public EditItemQQ(Context context){
		super(context);
	}

	@Override
	protected <T> int getEditPrefixResId(T data) {
		return R.string.qq;
	}

	@Override
	protected <T> int getEditHintResId(T data) {
		return R.string.please_input_qq;
	}

	@Override
	protected <T> String getEditDefaultValue(T data) {
		CardModel cardInfo = (CardModel)data;
		if(cardInfo == null){
			return null;
		}
			
		return cardInfo.mQQ;
	}

	@Override
	public boolean check() {
		return super.check();
	}

	@Override
	public <T> boolean save(T data) {
		boolean flag = false;
		if(data != null){
			CardModel cardInfo = (CardModel)data;
			if(cardInfo != null){
				cardInfo.mQQ = getValue(null);
				flag = true;
			}
		}
		
		return flag;
	}

}
