/*
 * Configures the shared card-selection screen to remove members from a group: it lists the cards
 * currently in mGroupID, labels the confirm button Delete, and shows a removal progress message.
 * operateData then removes the selected cards from that group and flags the home card list for
 * refresh.
 */
package com.ralbera.cardboo.activity;

import com.ralbera.cardboo.R;
import com.ralbera.cardboo.database.model.CardModel;

import java.util.List;

public class DeleteGroupMemberActivity extends CardbookBaseOperateActivity{

	@Override
	protected int getLeftButtonResId() {
		return R.string.delete;
	}

	@Override
	protected int getRightButtonResId() {
		return android.R.string.cancel;
	}

	@Override
	protected List<CardModel> getContactCardModels() {
		return mGroupDataControl != null ? mGroupDataControl.getCardByGroupID(mGroupID) : null;
	}

	@Override
	protected int getProgressDialogResId() {
		return R.string.delete_member_to_group_messgae;
	}

	@Override
	protected void operateData(List<CardModel> selectChildList) {
		if (mGroupDataControl != null) {
			// The flag is set before removal, so the home list reloads the next time it checks the
			// flag.
			HomePageActivity.mIsNeedRefreshCardList = true;
			mGroupDataControl.removeCardFromGrouppEX(selectChildList, mGroupID);
		}
	}

	@Override
	protected int getTitleNameResId() {
		return R.string.context_menu_delete_group_member;
	}
}
