/*
 * Star rating row for mRelationDegree of a CustomerAppraiseModel. The int field loads as a float
 * rating. On save, the value text is parsed back and truncated to an int.
 */
package com.ralbera.cardboo.ui.edit;

import android.content.Context;

import com.ralbera.cardboo.R;
import com.ralbera.cardboo.database.model.CustomerAppraiseModel;
import com.ralbera.cardboo.ui.BaseEditItemStar;

/** 
  *textView and star 
  */ 
public class EditItemRelationExtend extends BaseEditItemStar {
	public EditItemRelationExtend(Context context){
		super(context);
	}


	@Override
	public <T> boolean save(T data) {
		if(data != null){
			CustomerAppraiseModel cardInfo = (CustomerAppraiseModel)data;
			if(cardInfo != null){
				// The value is parsed as a float and then cast, so "3.5" stores 3; a null or
				// non-numeric value makes parseFloat throw. The method returns false even after
				// writing.
				cardInfo.mRelationDegree = (int)Float.parseFloat(getValue(null));
			}
		}
		return false;
	}

	@Override
	protected <T> float getDefaultValue(T data) {
		if(data == null){
			return 0;
		}
		
		float defaultValue = 0;
		CustomerAppraiseModel cardInfo = (CustomerAppraiseModel)data;
		if(cardInfo != null){
			defaultValue = cardInfo.mRelationDegree;
		}
		
		return defaultValue;
	}

	@Override
	protected <T> int getEditPrefixResId(T data) {
		return R.string.relations_extend;
	}

	@Override
	protected int getStarNumber() {
		return 0;
	}

	@Override
	protected float getStepSize() {
		return 0;
	}
}
