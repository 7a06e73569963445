/*
 * Offers a list of phone numbers and dials the one the user taps. The constructor copies the list
 * and preselects its first entry. show() fills the AlertDialogUtil params with an item listener
 * and a Cancel button that only dismisses. A tapped item becomes mXCurCallPhoneNum before
 * callPhone() starts the call and the dialog closes.
 */
package com.ralbera.cardboo.ui.alter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.ralbera.cardboo.R;
import com.ralbera.cardboo.util.AlertDialogUtil;
import com.ralbera.middleware.util.SystemIntentsUtil;

import java.util.ArrayList;

public class CallAlert {
	
	private String[] mXCallPhoneArray = null;
	private String   mXCurCallPhoneNum = null;
	private Context  mContext = null;
	private final int JHH_DEFAULT_CALL_PHONE_NUM_INDEX = 0;
		
	/**
	 * Every field stays null unless ctx is non-null and the list holds at least one number, so
	 * callPhone() then starts nothing.
	 */
	public CallAlert(Context ctx, ArrayList<String> phonelist){
		if (ctx != null && phonelist != null && phonelist.size() > 0){
			mContext = ctx;
			mXCallPhoneArray = phonelist.toArray(new String[phonelist.size()]);
			if (mXCallPhoneArray != null && mXCallPhoneArray.length > 0){
				mXCurCallPhoneNum = mXCallPhoneArray[JHH_DEFAULT_CALL_PHONE_NUM_INDEX];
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
					params.mItems                       = mXCallPhoneArray;
					params.mTitleResId                  = R.string.call;
					params.mPositiveButtonResId         = android.R.string.cancel;
					params.mSingleCheckedItemIndex      = JHH_DEFAULT_CALL_PHONE_NUM_INDEX;
					AlertDialogUtil.singleChoseAlert(mContext, params);
				}
			}
		}
	}
	
	private class MyItemOnClickListener implements DialogInterface.OnClickListener{
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (mXCallPhoneArray != null){
				int itemIndex = which;
				// A negative which is clamped to 0, which picks the first number.
				if (itemIndex < 0){
					itemIndex = 0;
				}
				
				if (itemIndex > mXCallPhoneArray.length){
					itemIndex = mXCallPhoneArray.length - 1; 
				}
				mXCurCallPhoneNum = mXCallPhoneArray[itemIndex];
				callPhone();
				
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
	 * Builds the call intent for the current number through SystemIntentsUtil. A null or empty
	 * number, or a missing context, skips the call without any message.
	 */
	private void callPhone(){
		try{
			if (mXCurCallPhoneNum != null && mXCurCallPhoneNum.length() > 0 && mContext != null){
				Intent intent = SystemIntentsUtil.getCallIntent(mXCurCallPhoneNum);
				if (intent != null){
					mContext.startActivity(intent);
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
			showErrorDialog(R.string.not_find_system_intent);
		}
	}
	
	private void showErrorDialog(int resId){
		// A zero or negative resource id shows no dialog.
		if (resId > 0){
			AlertDialogUtil.showAlertDialog(mContext, -1, resId);
		}
	}
}
