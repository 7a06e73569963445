/*
 * Configures the shared select-and-operate screen for adding members to a group. The list offers
 * cards that are not yet in mGroupID, and operateData adds the chosen ones with addCardToGroupEX
 * after raising HomePageActivity's refresh flag. Both hooks return null or do nothing when
 * mGroupDataControl is null.
 */
package com.ralbera.cardboo.activity;

import com.ralbera.cardboo.R;
import com.ralbera.cardboo.database.model.CardModel;

import java.util.List;

public class AddGroupMemberActivity extends CardbookBaseOperateActivity {

	@Override
	protected int getTitleNameResId() {
		return R.string.context_menu_add_group_member;
	}
	
	@Override
	protected int getLeftButtonResId() {
		return R.string.add_item;
	}
	
	@Override
	protected int getRightButtonResId() {
		return R.string.back;
	}
	
	@Override
	protected List<CardModel> getContactCardModels() {
		return mGroupDataControl != null
			 ? mGroupDataControl.getNotInCurGroupCard(mGroupID, false)
			 : null;
	}

	@Override
	protected int getProgressDialogResId() {
		return R.string.add_member_to_group_messgae;
	}

	@Override
	protected void operateData(List<CardModel> selectChildList) {
		if (mGroupDataControl != null) {
			HomePageActivity.mIsNeedRefreshCardList = true;
			mGroupDataControl.addCardToGroupEX(selectChildList, mGroupID);
		}
	}

}
