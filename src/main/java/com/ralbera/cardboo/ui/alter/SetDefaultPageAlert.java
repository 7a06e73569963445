/*
 * Lets the user choose a default page from four labelled candidates and stores the choice as an
 * index through UserDataControl. The constructor resolves the labels, show() checks the stored
 * index, and a tap saves the tapped position and closes the dialog.
 */
package com.ralbera.cardboo.ui.alter;

import android.content.Context;
import android.content.DialogInterface;

import com.ralbera.cardboo.R;
import com.ralbera.cardboo.data.UserDataControl;
import com.ralbera.cardboo.util.AlertDialogUtil;

import java.util.ArrayList;
import java.util.List;

public class SetDefaultPageAlert {
	/**
	 * The order defines the stored index: 0 is R.string.contact and 3 is R.string.message.
	 * Changing the order changes what already saved indices mean.
	 */
	private final int[]  KHH_DEFAULT_PAGE_CANDIDATES = {R.string.contact,
		                                                R.string.manage,
		                                                R.string.exchange, 
		                                                R.string.message};
	
	private String[]  mSettings = null;
	private Context   mContext = null;
	private UserDataControl mUserDataControl = null;
	
	public SetDefaultPageAlert(Context ctx){
		if (ctx != null && KHH_DEFAULT_PAGE_CANDIDATES != null){
			mContext = ctx;
			mUserDataControl = UserDataControl.getInstance(mContext.getApplicationContext());
			List<String> settingList = new ArrayList<String>();
			if (settingList != null){
				for(int i = 0; i < KHH_DEFAULT_PAGE_CANDIDATES.length; i++){
					settingList.add(mContext.getString(KHH_DEFAULT_PAGE_CANDIDATES[i]));
				}
				mSettings = settingList.toArray(new String[settingList.size()]);
				if (mSettings != null && mSettings.length <= 0){
				}
			}
		}
	}
	
	public void show(){
		if (mUserDataControl != null){
			AlertDialogUtil.AlertDialogParams params = new AlertDialogUtil.AlertDialogParams();
			if (params != null){
				MyItemOnClickListener itemClickListener = new MyItemOnClickListener();
				if (itemClickListener != null){
					params.mItemClickListener           = itemClickListener;
					params.mItems                       = mSettings;
					params.mTitleResId                  = R.string.default_page_setting;
					// The saved index is shown checked, so it has to be a position in mSettings.
					params.mSingleCheckedItemIndex      = mUserDataControl.getUserDefaultPageIndex();
					AlertDialogUtil.singleChoseAlert(mContext, params);
				}
			}
		}
	}
	
	/**
	 * The dialog has no button, so choosing an item both saves and dismisses.
	 */
	private class MyItemOnClickListener implements DialogInterface.OnClickListener{
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (mSettings != null && mUserDataControl != null){
				int itemIndex = which;
				// A negative which is stored as 0, the contact entry.
				if (itemIndex < 0){
					itemIndex = 0;
				}
				
				if (itemIndex > mSettings.length){
					itemIndex = mSettings.length - 1; 
				}
				
				mUserDataControl.setUserDefaultPageIndex(itemIndex);
				
				if (dialog != null){
					dialog.dismiss();
				}
			}
		}
	}
}
