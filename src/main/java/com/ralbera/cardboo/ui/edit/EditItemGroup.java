/*
 * Read-only, clickable group row for a card. Its text is the card's group names, looked up by card
 * id through GroupDataControl. When no group is found it falls back to the ungrouped label string.
 * save stores nothing and returns false, and the hint id is -1 instead of a resource id.
 */
package com.ralbera.cardboo.ui.edit;

import android.content.Context;

import com.ralbera.cardboo.R;
import com.ralbera.cardboo.data.GroupDataControl;
import com.ralbera.cardboo.database.model.CardModel;
import com.ralbera.cardboo.ui.BaseEditItemTextWithPrefixWithClick;

/*
 * 显示分两种情况
 * 1.已经加入到分组中的显示组名
 * 2.未加入到分组中的显示"未分组" 
 */
public class EditItemGroup extends BaseEditItemTextWithPrefixWithClick {
	public EditItemGroup(Context context){
		super(context);
	}


	@Override
	public <T> boolean save(T data) {
		return false;
	}

	@Override
	protected <T> int getEditPrefixResId(T data) {
		return R.string.group;
	}

	@Override
	protected <T> int getEditHintResId(T data) {
		return -1;
	}

	@Override
	protected <T> String getEditDefaultValue(T data) {
		// Without a Context neither the lookup nor the fallback label can be resolved, so null is
		// returned.
		if(mContext == null){
			return null;
		}
		
		String groupValue = null;
		if(data != null){
			CardModel cardInfo = (CardModel)data;
			if(cardInfo != null){
				groupValue = getCardGroupByCardID(cardInfo.mID);
				// A blank lookup result counts as no group and falls through to the ungrouped
				// label.
				if(groupValue != null && groupValue.trim().length() > 0){
					return groupValue;
				}
			
			}
		}
		
		groupValue = mContext.getString(R.string.fix_group_ungroup);
		return groupValue;
	}
	
	private String getCardGroupByCardID(int cardID){
		String groupValue = null;
		// Ids of zero or below skip the lookup and yield null, which also leads to the ungrouped
		// label.
		if(cardID > 0 && mContext != null){
			GroupDataControl control = GroupDataControl.getInstance(mContext);
			if(control != null){
				groupValue = control.getCardGroupsByCardID(cardID);
			}
		}
		return groupValue;
	}
}
