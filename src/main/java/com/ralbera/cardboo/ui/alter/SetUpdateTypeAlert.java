/*
 * Lets the user pick an update mode from three labelled options and stores the choice as a code in
 * UserPreferences. Dialog positions 0, 1 and 2 map to stored codes 1, 2 and 3. show() reverses
 * that mapping to check the current setting.
 */
package com.ralbera.cardboo.ui.alter;

import android.content.Context;
import android.content.DialogInterface;

import com.ralbera.cardboo.R;
import com.ralbera.cardboo.util.AlertDialogUtil;
import com.ralbera.cardboo.util.UserPreferences;

import java.util.ArrayList;
import java.util.List;

public class SetUpdateTypeAlert {
	private String[]  mSettings = null;
	private Context   mContext = null;
	private UserPreferences mUserPreferences = null;
	
	public SetUpdateTypeAlert(Context ctx){
		if (ctx != null){
			mContext = ctx;
			mUserPreferences = UserPreferences.getInstance(mContext.getApplicationContext());
			// The labels are added in this order, which fixes the position-to-code mapping used by
			// both show() and the listener.
			String updatAutoWifiStr = mContext.getString(R.string.update_auto_wifi);
			if (updatAutoWifiStr != null){
				String updateAutoStr = mContext.getString(R.string.update_auto);
				if (updateAutoStr != null){
					String updateManuallyStr = mContext.getString(R.string.update_manually);
					if (updateManuallyStr != null){
						List<String> settingList = new ArrayList<String>();
						if (settingList != null){
							settingList.add(updatAutoWifiStr);
							settingList.add(updateAutoStr);
							settingList.add(updateManuallyStr);
							mSettings = settingList.toArray(new String[settingList.size()]);
							if (mSettings != null && mSettings.length <= 0){
							}
						}
					}
				}
			}
		}
	}
	
	public void show(){
		if (mUserPreferences != null){
			AlertDialogUtil.AlertDialogParams params = new AlertDialogUtil.AlertDialogParams();
			if (params != null){
				MyItemOnClickListener itemClickListener = new MyItemOnClickListener();
				if (itemClickListener != null){
					params.mItemClickListener        = itemClickListener;
					params.mItems                    = mSettings;
					params.mTitleResId               = R.string.check_update;
					int updateTypeIndex              = mUserPreferences.getVersionUpdateType();                        
					// Stored code 1 checks position 0 and code 2 checks position 1. Code 3, or any
					// other value, checks position 2.
					if (1 == updateTypeIndex){
						params.mSingleCheckedItemIndex   = 0;
					}else if (2 == updateTypeIndex)
					{
						params.mSingleCheckedItemIndex   = 1;
					}
					else{
						params.mSingleCheckedItemIndex   = 2;
					}
					AlertDialogUtil.singleChoseAlert(mContext, params);
				}
			}
		}
	}
	
	private class MyItemOnClickListener implements DialogInterface.OnClickListener{
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (mSettings != null && mUserPreferences != null){
				int itemIndex = which;
				if (itemIndex < 0){
					itemIndex = 0;
				}
				
				if (itemIndex > mSettings.length){
					itemIndex = mSettings.length - 1; 
				}
				
				// Position 0 saves 1, position 1 saves 2, and any other position saves 3. For
				// example, tapping the third label stores 3.
				if (itemIndex == 0){
					mUserPreferences.setVersionUpdateType(1);
				}
				else if (1 == itemIndex)
				{
					mUserPreferences.setVersionUpdateType(2);
				}else{
					mUserPreferences.setVersionUpdateType(3);
				}
				
				// No button is set, so the tap itself both saves the choice and closes the dialog.
				if (dialog != null){
					dialog.dismiss();
				}
			}
		}
	}

}
