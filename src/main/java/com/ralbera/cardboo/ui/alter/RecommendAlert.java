/*
 * Offers three ways to recommend the app: a web page, an SMS, or a copy to the clipboard. The
 * constructor resolves the labels from KHH_XCARD_RECOMMEND_TYPE into mItems. show() lists them
 * with nothing preselected and adds a Cancel button. A tap dismisses the dialog, then passes its
 * position to itemClick(), which maps it back to the resource id and runs the matching action.
 */
package com.ralbera.cardboo.ui.alter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.ClipboardManager;
import android.widget.Toast;

import com.ralbera.cardboo.R;
import com.ralbera.cardboo.activity.WebViewActivity;
import com.ralbera.cardboo.util.AlertDialogUtil;
import com.ralbera.cardboo.util.ToastUtil;
import com.ralbera.middleware.util.SystemIntentsUtil;
import com.ralbera.middleware.util.SystemUtil;

public class RecommendAlert {
	/**
	 * Holds the labels in display order. itemClick() switches on the id at the tapped position, so
	 * reordering this array changes the list order and the action mapping together.
	 */
	private final int[] KHH_XCARD_RECOMMEND_TYPE = {R.string.recommend_weibo, R.string.recommend_sms, R.string.recommend_copy};
	
	private Context  mContext = null;
	private String[] mItems = null;
	
	/**
	 * With a null ctx nothing is set up, and show() returns without a dialog.
	 */
	public RecommendAlert(Context ctx) {
		if (ctx != null){
			mContext = ctx;
			initItems();
		}

	}
	
	private void initItems() {
		if (mContext != null && KHH_XCARD_RECOMMEND_TYPE != null && KHH_XCARD_RECOMMEND_TYPE.length > 0){
			mItems = new String[KHH_XCARD_RECOMMEND_TYPE.length];
			if (mItems != null){
				for(int i = 0; i < KHH_XCARD_RECOMMEND_TYPE.length; i++){
					mItems[i] = mContext.getString(KHH_XCARD_RECOMMEND_TYPE[i]);
				}
			}
		}
	}
	
	public void show(){
		if (mContext != null && mItems != null && mItems.length > 0){
			AlertDialogUtil.AlertDialogParams params = new AlertDialogUtil.AlertDialogParams();
			if (params != null){
				params.mTitleResId       = R.string.friends_recommended;			
				params.mItemClickListener = new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (dialog != null){
							dialog.dismiss();
						}
						itemClick(which);
					}
				};
				params.mItems = mItems;
				params.mSingleCheckedItemIndex = -1;
				params.mOnCancelListener = new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						if (dialog != null){
							dialog.dismiss();
						}					
					}
				};
				params.mNegativeButtonResId = android.R.string.cancel;
				params.mNegativeButtonClickListener = new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (dialog != null){
							dialog.dismiss();
						}
					}
				};
					
				AlertDialogUtil.singleChoseAlert(mContext, params);
			}
		}
	}
	
	/**
	 * Turns the list position back into its label id. For example, which = 1 gives
	 * R.string.recommend_sms and sends the SMS. A negative which does nothing.
	 */
	protected void itemClick(int which) {
		if (mContext != null && KHH_XCARD_RECOMMEND_TYPE != null && KHH_XCARD_RECOMMEND_TYPE.length > 0){
			if (which >=0 && which <= KHH_XCARD_RECOMMEND_TYPE.length){
				int resId = KHH_XCARD_RECOMMEND_TYPE[which];
				switch(resId){
				case R.string.recommend_weibo:
					recommendByWeb();
					break;
					
				case R.string.recommend_sms:
					sendRecommendSMS();
					break;
					
				case R.string.recommend_copy:
					copyUri();
					break;
					
				default:
					
					break;
					
				}
			}
		}
	}

	/**
	 * Opens WebViewActivity with the recommended_url string passed as the "Url" extra.
	 * FLAG_ACTIVITY_NEW_TASK lets the start work from a context that is not an Activity.
	 */
	private void recommendByWeb(){
		Intent intent_recommend = new Intent(mContext, WebViewActivity.class);
		intent_recommend.putExtra("Url", mContext.getString(R.string.recommended_url));
		intent_recommend.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent_recommend);
	}
	
	private void sendRecommendSMS(){
		if (mContext != null){
			String body = getRecommendBody();
			// No recipient is given, only the recommend_body text as the message.
			Intent intent = SystemIntentsUtil.getSmsIntent(null, body);
			if (intent != null){
				mContext.startActivity(intent);
			}
		}
	}
	
	private String getRecommendBody(){
		return (mContext == null) ? null : mContext.getString(R.string.recommend_body);
	}
	
	/**
	 * Copies the same recommend_body text used for the SMS and shows a success toast. If that text
	 * is null or empty, it shows a failure toast instead. Without a clipboard service, nothing
	 * happens.
	 */
	private void copyUri(){
		ClipboardManager  clipboard = SystemUtil.getSystemClipboardManager(mContext);
		if (clipboard != null){
			String copyString = getRecommendBody();
			if (copyString != null && copyString.length() > 0){
				clipboard.setText(copyString);
				ToastUtil.showToast(mContext, Toast.LENGTH_SHORT, R.string.recommend_copy_sucess);
			}else{
				ToastUtil.showToast(mContext, Toast.LENGTH_SHORT, R.string.recommend_copy_failed);
			}
			
		
		}
	}

}
