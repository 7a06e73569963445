/*
 * Offers a list of email addresses and opens an email intent for the one the user taps. The
 * constructor copies the list and preselects its first entry. show() hands AlertDialogUtil the
 * items, an item listener and an OK button that only dismisses. A tapped item becomes mEmail
 * before sendEmail() fires the intent and the dialog closes.
 */
package com.ralbera.cardboo.ui.alter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.ralbera.cardboo.R;
import com.ralbera.cardboo.util.AlertDialogUtil;
import com.ralbera.middleware.util.SystemIntentsUtil;

import java.util.List;

public class EmailAlert {
	
	private String[]       mEmailArray = null;
	private String         mEmail = null;
	private Context        mContext = null;
	private final int      JHH_DEFAULT_EMAIL_INDEX = 0;
		
	/**
	 * The fields are set only when ctx is non-null and the list is non-empty. Otherwise they stay
	 * null and sendEmail() does nothing.
	 */
	public EmailAlert(Context ctx, List<String> emails){
		if (ctx != null && emails != null && emails.size() > 0){
			mContext = ctx;
			mEmailArray = emails.toArray(new String[emails.size()]);
			if (mEmailArray != null && mEmailArray.length > 0){
				mEmail = mEmailArray[JHH_DEFAULT_EMAIL_INDEX];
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
					params.mItems                       = mEmailArray;
					params.mTitleResId                  = R.string.send_email;
					params.mPositiveButtonResId         = android.R.string.ok;
					params.mSingleCheckedItemIndex      = JHH_DEFAULT_EMAIL_INDEX;
					AlertDialogUtil.singleChoseAlert(mContext, params);
				}
			}
		}
	}
	
	private class MyItemOnClickListener implements DialogInterface.OnClickListener{
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (mEmailArray != null){
				int itemIndex = which;
				// A negative index falls back to 0, the first address.
				if (itemIndex < 0){
					itemIndex = 0;
				}
				
				if (itemIndex > mEmailArray.length){
					itemIndex = mEmailArray.length - 1; 
				}
				mEmail = mEmailArray[itemIndex];
				sendEmail();
				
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
	 * Starts the intent from SystemIntentsUtil.getEmailIntent for mEmail. An exception, such as no
	 * matching activity, is caught and turned into an error dialog instead of escaping the click
	 * listener.
	 */
	private void sendEmail(){
		try{
			if (mEmail != null && mEmail.length() > 0 && mContext != null){
				Intent intent = SystemIntentsUtil.getEmailIntent(mEmail);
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
		// Zero or negative ids are ignored.
		if (resId > 0){
			AlertDialogUtil.showAlertDialog(mContext, -1, resId);
		}
	}
}
