/*
 * Lets the user pick one group and reports the pick through AlertCallBack. The list starts with a
 * built-in entry named from R.string.fix_group_ungroup, followed by the groups from
 * GroupDataControl. The constructor builds mGroupModels first, then mGroupItems from their names
 * in the same order, so a dialog position indexes both. Tapping an item appends that model to
 * mSelectItems and passes the whole list to onSelectItems() before dismissing. Nothing in this
 * class clears mSelectItems, so each further tap adds to what the callback receives.
 */
package com.ralbera.cardboo.ui.alter;

import android.content.Context;
import android.content.DialogInterface;

import com.ralbera.cardboo.R;
import com.ralbera.cardboo.data.GroupDataControl;
import com.ralbera.cardboo.database.model.GroupModel;
import com.ralbera.cardboo.ui.callback.AlertCallBack;
import com.ralbera.cardboo.util.AlertDialogUtil;
import com.ralbera.cardboo.util.UserPreferences;

import java.util.ArrayList;
import java.util.List;

public class SelectGroupAlert {
 	
 	/**
 	 * Position 0 holds the built-in entry whenever initGroupList() ran with a context and
 	 * preferences.
 	 */
 	List<GroupModel> mGroupModels = null;
 	Context          mContext = null;
 	private UserPreferences mUserPreferences = null;
 	private String[]        mGroupItems = null;
 	private List<GroupModel> mSelectItems = null;
 	private AlertCallBack    mCallBack = null;
	public SelectGroupAlert(Context ctx, AlertCallBack callback){
		if (ctx != null){
			mContext = ctx;
			mUserPreferences = UserPreferences.getInstance(mContext);
			mCallBack = callback;
			initGroupList();
			initGroupItems();
		}
	}
	
	private void initGroupList(){
		if (mContext != null && mUserPreferences != null){
			mGroupModels = new ArrayList<GroupModel>();
			if (mGroupModels != null){
				// The built-in entry has type 0 and belongs to the last logged-in user. It is
				// created here, not loaded from GroupDataControl.
				GroupModel unGroupModel = new GroupModel();
				if (unGroupModel != null){
					unGroupModel.mName = mContext.getString(R.string.fix_group_ungroup);
					unGroupModel.mUserID = mUserPreferences.GetLastLoginRealUserId();
					unGroupModel.mType = 0;
					mGroupModels.add(unGroupModel);
				}
				
				GroupDataControl groupDataControl = GroupDataControl.getInstance(mContext);
				if (groupDataControl != null){
					List<GroupModel> userGroupModels = groupDataControl.getGroupModelList();
					if (userGroupModels != null && userGroupModels.size() > 0){
						mGroupModels.addAll(userGroupModels);
					}
				}
			}
		}
	}
	
	private void initGroupItems() {
		if (mGroupModels != null && mGroupModels.size() > 0){
			mGroupItems = new String[mGroupModels.size()];
			if (mGroupItems != null){
				int index = 0;
				for(GroupModel model : mGroupModels){
					if (model != null){
						mGroupItems[index++] = model.mName;
					}
				}
			}
		}
	}

	public void show(){
		AlertDialogUtil.AlertDialogParams params = new AlertDialogUtil.AlertDialogParams();
		if (params != null){
			MyItemOnClickListener itemClickListener = new MyItemOnClickListener();
			if (itemClickListener != null){
				MyOkButtonOnClickListener positiveButtonClickListener = new MyOkButtonOnClickListener();
				if (positiveButtonClickListener != null){
					params.mItemClickListener           = itemClickListener;
					params.mPositiveButtonClickListener = positiveButtonClickListener;
					params.mItems                       = mGroupItems;
					params.mTitleResId                  = R.string.call;
					params.mPositiveButtonResId         = android.R.string.cancel;
					// -1 leaves no group preselected.
					params.mSingleCheckedItemIndex      = -1;
					AlertDialogUtil.singleChoseAlert(mContext, params);
				}
			}
		}
	}
	

	private class MyItemOnClickListener implements DialogInterface.OnClickListener{
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (mGroupModels != null){
				int itemIndex = which;
				if (itemIndex < 0){
					itemIndex = 0;
				}
				
				if (itemIndex > mGroupModels.size()){
					itemIndex = mGroupModels.size() - 1; 
				}
				// The model itself is added, so tapping the same group twice puts it in the list
				// twice.
				GroupModel model = mGroupModels.get(itemIndex);
				setSelectItem(model);
				if (mCallBack != null){
					mCallBack.onSelectItems(mSelectItems);
				}
				
				if (dialog != null){
					dialog.dismiss();
				}
			}
		}
	}
	
	private class MyOkButtonOnClickListener implements DialogInterface.OnClickListener{
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (dialog != null){
				dialog.dismiss();
			}
		}
	}

	/**
	 * Adds the first model whose name equals selectitem, ignoring case, and creates mSelectItems
	 * on first use. No match adds nothing, and a later call with the same name adds that model
	 * again.
	 */
	public void setSelectItem(String selectitem){
		if (selectitem != null && mGroupModels != null){
			if (mSelectItems == null){
				mSelectItems = new ArrayList<GroupModel>();
				if (mSelectItems == null){
					return;
				}
			}
			
			for(GroupModel model : mGroupModels){
				if (model != null && selectitem.compareToIgnoreCase(model.mName) == 0){
					mSelectItems.add(model);
					break;
				}
			}
		}
	}

	/**
	 * Appends without checking for duplicates. A null model is ignored.
	 */
	public void setSelectItem(GroupModel selectModel){
		if (selectModel != null){
			if (mSelectItems == null){
				mSelectItems = new ArrayList<GroupModel>();
				if (mSelectItems == null){
					return;
				}
			}
			
			mSelectItems.add(selectModel);
		}
	}
}
