/*
 * Offers a single-choice dialog of phone numbers and opens the system SMS screen for the chosen
 * one. The constructor copies the list into an array and preselects its first entry. show() hands
 * that array and two listeners to AlertDialogUtil. Both the OK button and a tap on an item call
 * sendSMS(), which reads mCurCallPhoneNum; the item listener updates that field first. If the
 * constructor got a null context or an empty list, every field stays null and sendSMS() starts
 * nothing.
 */
package com.ralbera.cardboo.ui.alter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.ralbera.cardboo.R;
import com.ralbera.cardboo.util.AlertDialogUtil;
import com.ralbera.middleware.util.SystemIntentsUtil;

import java.util.List;

public class SmsAlert {

	/**
	 * Set only by a successful constructor; sendSMS() needs it to start the SMS activity.
	 */
	private Context mContext = null;
	
    private String[] mCallPhoneArray = null;
    private String mCurCallPhoneNum = null;
    /**
     * Index of the default selection, used both by the constructor and when the item listener
     * receives a negative index.
     */
    private final int JHH_DEFAULT_CALL_PHONE_NUM_INDEX = 0;
	
	/**
	 * construct
	 * @param context
	 * @param phoneNumList
	 */
	public SmsAlert(Context context, List<String> phoneNumList) {
		// Returning early leaves mContext, mCallPhoneArray and mCurCallPhoneNum all null.
		if(null == context 
				|| null == phoneNumList
				|| 0 >= phoneNumList.size()) {
			return;
		}

		mContext = context;
		
		mCallPhoneArray = phoneNumList.toArray(new String[phoneNumList.size()]);
		if(null != mCallPhoneArray 
				&& 0 < mCallPhoneArray.length) {
			mCurCallPhoneNum = mCallPhoneArray[JHH_DEFAULT_CALL_PHONE_NUM_INDEX];
		}
	}

	/**
	 * show my own alter dialog
	 */
	public void show() {
		// init params
		AlertDialogUtil.AlertDialogParams params = new AlertDialogUtil.AlertDialogParams();
		if(null == params) {
			return;
		}

		// init listener
		MyItemOnClickListener itemClickListener = new MyItemOnClickListener();
		if(null == itemClickListener) {
			return;
		} else {
			MyOkButtonOnClickListener positiveButtonClickListener = new MyOkButtonOnClickListener();
			if(null == positiveButtonClickListener) {
				return;
			}

			// set value
			params.mItemClickListener = itemClickListener;
			params.mPositiveButtonClickListener = positiveButtonClickListener;
			params.mItems = mCallPhoneArray;
			params.mTitleResId = R.string.send_sms;
			params.mPositiveButtonResId = android.R.string.ok;
			// Matches the constructor's preselected index 0, so the checked row and
			// mCurCallPhoneNum agree when the dialog opens.
			params.mSingleCheckedItemIndex = 0;
			
			// show dialog
			AlertDialogUtil.singleChoseAlert(mContext, params);
		}
	}
	
	
    /****************************************************
     ** inner class
     ****************************************************/
    /***************
     ** ok button click listener
     ***************/
	private	class MyOkButtonOnClickListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if(null != dialog) {
				dialog.dismiss();
			}
			
			// send message
			sendSMS();
		}
	} 
    
    
    /***************
     ** single phone chose click listener
     ***************/
    private class MyItemOnClickListener implements DialogInterface.OnClickListener {  
        public void onClick(DialogInterface dialog, int item) {
        	// save current selected item
        	if(null == mCallPhoneArray) {
        		return;
        	} else {
        		// A negative index falls back to the first number.
        		if(0 > item) {
        			item = JHH_DEFAULT_CALL_PHONE_NUM_INDEX;
        		}

        		if(item > mCallPhoneArray.length) {
        			item = mCallPhoneArray.length - 1;
        		}
        		// The selection is stored before sendSMS() reads it, so a tap sends to the tapped
        		// number at once, without waiting for OK.
        		mCurCallPhoneNum = mCallPhoneArray[item];        		
        		
                // send message
                sendSMS();

                // dismiss my dialog
                if(null != dialog) {
                	dialog.dismiss();
                }
        	}
        }  
    }  

    /**
     * send SMS
     */
    private void sendSMS() {
    	
    	// Any exception from building or starting the intent is caught here and reported through
    	// an error dialog instead of propagating.
    	try {
    		// get intent
        	if(null != mCurCallPhoneNum 
        			&& 0 < mCurCallPhoneNum.length()
        			&& null != mContext) {
        		
        		// get intent
        		Intent intent = SystemIntentsUtil.getSmsIntent(mCurCallPhoneNum);
        		if(null == intent) {
        			return;
        		} else {
        			mContext.startActivity(intent);			
        		}
        	}
    	} catch(Exception e) {
    		e.printStackTrace();
	    	// show error dialog
    		showErrorDialog(R.string.not_find_system_intent);
    	}
    }

	
    /**
     * show error dialog
     */
    private void showErrorDialog(int resId) {
    	// Only a positive resource id shows a dialog; zero or a negative id does nothing.
    	if(0 < resId) {
    		// show dialog
    		AlertDialogUtil.showAlertDialog(mContext, -1, resId);
    	} 
    }
}
