/*
 * Builds the "more" settings page: each row of the layout gets a touch listener that, on
 * finger-up, passes the touched view to touchItem. touchItem dispatches on the view id to open a
 * screen, show a dialog, start an update check or flip the local-contacts setting. Settings are
 * read and written through the UserDataControl instance fetched in onCreate and through
 * mUserPreferences. mRequestCode links the update-type dialog to onWindowFocusChanged, so the
 * label is refreshed once that dialog closes. A successful password change and a confirmed logout
 * both end the whole process through exit.
 */
package com.ralbera.cardboo.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ralbera.cardboo.R;
import com.ralbera.cardboo.apk.CheckApkVersion;
import com.ralbera.cardboo.data.UserDataControl;
import com.ralbera.cardboo.ui.alter.RecommendAlert;
import com.ralbera.cardboo.ui.alter.SetUpdateTypeAlert;
import com.ralbera.cardboo.util.AlertDialogUtil;
import com.ralbera.cardboo.util.CardBookNotifyUtil;
import com.ralbera.middleware.util.NetworkUtil;
import com.ralbera.middleware.util.SystemUtil;

public class MoreActivity extends CardbooBaseActivity {
	/**
	 * Request code for ChangePasswordActivity; an OK result for it ends the process in
	 * onActivityResult.
	 */
	private final int KHH_XCARD_REQUESTCODE_CHANGE_PWD = 100;
	/**
	 * Never passed to startActivityForResult: it is stored in mRequestCode when the update-type
	 * dialog opens, so the next regained focus triggers a label refresh.
	 */
	private final int KHH_XCARD_REQUESTCODE_UPDATE_TYPE_SETTING = 101;
	private final int KHH_XCARD_REQUESTCODE_DEFAULT_PAGE_SETTING = 102;
	
	/**
	 * 0 means no refresh is pending; onWindowFocusChanged resets it to 0 after refreshing.
	 */
	private int mRequestCode = 0;
	
	/**
	 * Holds the update-check dialog created by showCheckDialog so hideCheckDialog can dismiss it;
	 * null until the first check.
	 */
	private AlertDialog mAlertDialog = null;
	
	private UserDataControl mUserDataControl = null;
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_page);
		// Must be assigned before initElementItem, because isShowLocalContacts reads it to set the
		// toggle's initial state.
		mUserDataControl = UserDataControl.getInstance(
				getApplicationContext());
		initTitle();
		initElementItem();
    }
	@Override
	protected int getTitleViewResId() {
		return R.id.activity_more_title;
	}
	
	@Override
	protected void initTitleLeftButton() {
		View.OnClickListener listener = new View.OnClickListener(){
			public void onClick(View v) {
				goBack();
			}
		};
		setTitleButton(true, true, R.string.back, listener);
	}
	
	@Override
	protected void initTitleRightButton() {
		setTitleButton(false, false,-1, null);
	}
	
	@Override
	protected int getTitleNameResId() {
		return R.string.more;
	}
	
	private void initElementItem(){
		initItemChangePassword();
		initItemLogoff();
		initItemCheckUpdate();
		initItemUpdateSetting();
		initItemUserguide();
		initItemRecommended();
		initItemContactUs();
		initItemAboutUs();
		initItemShowLocalContacts();
    }
	
	private void initItemShowLocalContacts(){
		RelativeLayout Container = (RelativeLayout) findViewById(R.id.more_activity_part4_relativeLayout_show_local_contact);
		ToggleButton tButton = (ToggleButton)findViewById(R.id.toggleButton_show_local_contact);
		// The toggle starts from the stored setting, or unchecked when no UserDataControl is
		// available.
		if(isShowLocalContacts()){
			tButton.setChecked(true);
		}else{
			tButton.setChecked(false);
		}
		// Both the toggle and its row get listeners, so a tap on either ends in
		// updateShowLocalContacts.
		SetTBtnOnTouchListenser(tButton);
		SetRltOnTouchListenser(Container);
    }
	
	private void initItemChangePassword(){
		RelativeLayout Container = (RelativeLayout) findViewById(R.id.more_activity_part1_relativeLayout_change_password);
		SetRltOnTouchListenser(Container);
    }
	
	private void initItemLogoff(){
		RelativeLayout Container = (RelativeLayout) findViewById(R.id.more_activity_part1_relativeLayout_log_out);
		SetRltOnTouchListenser(Container);
    }
	
	private void initItemCheckUpdate(){
		RelativeLayout Container = (RelativeLayout) findViewById(R.id.more_activity_part2_relativeLayout_check_update);
		SetRltOnTouchListenser(Container);
    }
	
	private void initItemUpdateSetting(){
		RelativeLayout Container = (RelativeLayout) findViewById(R.id.more_activity_part2_relativeLayout_check_update_setting);
		SetRltOnTouchListenser(Container);
		// false because this is the first fill during onCreate, so no explicit invalidate is
		// needed.
		initUpdateTypeTextView(false);
    }
	
	private void initItemUserguide(){
		RelativeLayout Container = (RelativeLayout) findViewById(R.id.more_activity_part3_relativeLayout_user_guide);
		SetRltOnTouchListenser(Container);
    }
	
	private void initItemRecommended(){
		RelativeLayout Container = (RelativeLayout) findViewById(R.id.more_activity_part3_relativeLayout_friends_recommended);
		SetRltOnTouchListenser(Container);
    }
	
	private void initItemContactUs(){
		RelativeLayout Container = (RelativeLayout) findViewById(R.id.more_activity_part3_relativeLayout_contact_us);
		SetRltOnTouchListenser(Container);
    }
	
	private void initItemAboutUs(){
		RelativeLayout Container = (RelativeLayout) findViewById(R.id.more_activity_part3_relativeLayout_about_us);
		SetRltOnTouchListenser(Container);
    }
	
	/**
	 * Maps the stored update type to a label: 2 gives automatic, 3 gives manual, and any other
	 * value falls back to automatic-on-Wi-Fi. isRefresh adds an invalidate for updates made after
	 * the view is already shown.
	 */
	private void initUpdateTypeTextView(boolean isRefresh){
		TextView textview= (TextView) findViewById(R.id.more_activity_part2_relativeLayout_check_update_setting_text_view);
		if(textview != null){
			int strID=R.string.update_auto_wifi;
			int type = mUserPreferences.getVersionUpdateType();
			switch(type){
				case 2:
					strID = R.string.update_auto;
				    break;
				case 3:
					strID = R.string.update_manually;
				    break;
				default:
					strID = R.string.update_auto_wifi;
					break;
			}
			textview.setText(strID);
			if(isRefresh){
				textview.invalidate();
			}
		}
	}
	
	private void initDefaultPageTextView(boolean isRefresh){
		TextView textview= (TextView) findViewById(R.id.more_activity_part4_relativeLayout_default_select_text_view);
		if(textview != null){
			int strID=R.string.exchange;
			int type = -1;
			UserDataControl dataControl = UserDataControl.getInstance(getApplicationContext());
			if(dataControl != null){
				type = dataControl.getUserDefaultPageIndex();
			}
			switch(type){
				case 0:
					strID = R.string.contact;
				    break;
				case 1:
					strID = R.string.manage;
				    break;
				case 3:
					strID = R.string.message;
					break;
				case 4:
					strID = R.string.more;
					break;
				default:
					strID = R.string.exchange;
					break;
			}
			textview.setText(strID);
			if(isRefresh){
				textview.invalidate();
			}
		}
	}
	
	/**
	 * Returning true consumes every event, so the row's own click handling never runs. The action
	 * fires only on ACTION_UP, which is delivered to this view even if the finger has moved off
	 * the row.
	 */
	private void SetRltOnTouchListenser(RelativeLayout Container){       
			 Container.setOnTouchListener(new View.OnTouchListener() {
		    @Override
		    public boolean onTouch(View v, MotionEvent event){
		    	int action = event.getAction();
	            switch (action) {
	            case MotionEvent.ACTION_DOWN:
	                break;
	            case MotionEvent.ACTION_UP:
	            	touchItem(v);
	                break;
	            default:
	                break;
	            }
	            return true;
		      }});}
	
	/**
	 * Uses the same finger-up dispatch as the rows. Because the event is consumed, the
	 * ToggleButton never toggles itself, which is why updateShowLocalContacts flips its checked
	 * state by hand.
	 */
	private void SetTBtnOnTouchListenser(ToggleButton TBtn){
		TBtn.setOnTouchListener(new View.OnTouchListener() {
		    @Override
		    public boolean onTouch(View v, MotionEvent event) {
		    int action = event.getAction();
            switch (action) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_UP:
            	touchItem(v);
                break;
            default:
                break;
            }
            return true;
           }});}
    /**
     * Dispatches on the touched view's id. Any exception thrown while starting screens or dialogs
     * is caught and printed, so a touch cannot crash the page.
     */
    private void touchItem(View v){
		Intent intent;
		try {
		    int iTag=v.getId();
		    switch(iTag){
		        case R.id.more_activity_part1_relativeLayout_change_password:
				    {
		        		intent = new Intent(MoreActivity.this,ChangePasswordActivity.class);
						startActivityForResult(intent, KHH_XCARD_REQUESTCODE_CHANGE_PWD);
				    }
				    break;
			    case R.id.more_activity_part1_relativeLayout_log_out:
				    {
			        	prepareLogoff();
				    }
				    break;
		        case R.id.more_activity_part2_relativeLayout_check_update:
				    {
		        		// Without a network only an error notice is shown; this break leaves the
		        		// switch, skipping both the dialog and the check.
		        		if(!NetworkUtil.IsNetworkAvailable(this)){
		        			CardBookNotifyUtil.networkError(this);
			        		break;
		        		}
		        		// The progress dialog is shown before the check starts, and its handle is
		        		// kept in mAlertDialog.
		        		showCheckDialog(R.string.checking_update);
						CheckApkVersion checkApkVersion = CheckApkVersion
								.getInstance(getApplicationContext());
						if (checkApkVersion != null) {
							checkApkVersion.setIsHomeCheck(false);
							checkApkVersion.checkNewVersion();
						}
						break;
						
				    }
				    
				case R.id.more_activity_part2_relativeLayout_check_update_setting:
					{
						SetUpdateTypeAlert setUpdateTypeAlert = new SetUpdateTypeAlert(
								MoreActivity.this);
						if (setUpdateTypeAlert != null) {
							// Set before show, so that when the dialog closes and the window
							// regains focus, onWindowFocusChanged refreshes the update-type label.
							mRequestCode = KHH_XCARD_REQUESTCODE_UPDATE_TYPE_SETTING;
							setUpdateTypeAlert.show();
						}
					}
					break;
			    case R.id.more_activity_part3_relativeLayout_user_guide:
				    {
			        	Intent intent_feedback = new Intent(MoreActivity.this, WebViewActivity.class);
			        	int urlResId = getGuideUrl();
			        	if(urlResId > 0){
			        		intent_feedback.putExtra("Url", getResources().getString(urlResId));
			        		// The title goes in as a resource id, while the URL and button text go
			        		// in as resolved strings.
			        		intent_feedback.putExtra("title", R.string.user_guide);
			        		intent_feedback.putExtra("button_text", getResources().getString(R.string.exit));
			        		startActivity(intent_feedback);
			        	}
				    }
				    break;
			    case R.id.more_activity_part3_relativeLayout_friends_recommended:
				    {
			        	showRecommendDialog();
				    }
				    break;
			    case R.id.more_activity_part3_relativeLayout_contact_us:
				    {
			        	Intent intent_feedback = new Intent(MoreActivity.this, WebViewActivity.class);
			        	intent_feedback.putExtra("Url", getResources().getString(R.string.contact_us_url));
			        	intent_feedback.putExtra("title", R.string.contact_us);
			        	startActivity(intent_feedback);
				    }
				    break;
			    case R.id.more_activity_part3_relativeLayout_about_us:
				    {
				        intent = new Intent(MoreActivity.this,AboutActivity.class);
					    startActivity(intent);
				    }
				    break;
			    case R.id.more_activity_part4_relativeLayout_show_local_contact:
			    // A tap on the row or on the toggle itself takes the same path.
			    case R.id.toggleButton_show_local_contact:
				    {
			    	    updateShowLocalContacts();
				    }
				    break;
				default:
				    break;
	       }
     }catch(Exception e){
		e.printStackTrace();
	 }
   }
	
	/**
	 * Chooses the user-guide URL by locale. Chinese with country TW gives the TW guide and English
	 * gives the English guide. Any other case gives the cn guide: Chinese with another country,
	 * any other language, or a null or empty language. For example zh/CN and fr both return
	 * user_guide_url_cn.
	 */
	private int getGuideUrl(){
		int guideUrlResId = R.string.user_guide_url_cn;
		String language = SystemUtil.getLanguage();

		if (language != null && language.length() > 0) {
			if (language.equalsIgnoreCase("zh")) {
				String countryCode = SystemUtil.getCountryCode();
				if(countryCode != null && countryCode.length() > 0){
					if(countryCode.equalsIgnoreCase("TW")){
						guideUrlResId = R.string.user_guide_url_tw;
					}
				}
			} else if (language.equalsIgnoreCase("en")) {
				guideUrlResId = R.string.user_guide_url_en;
			}
		}
		return guideUrlResId;
	}

	private void showRecommendDialog() {
		RecommendAlert alert = new RecommendAlert(this);
		if (alert != null) {
			alert.show();
		}
	}
	
	/**
	 * Only RESULT_OK results are handled, and the superclass handler is reached only for them as
	 * well; an OK from the password change kills the process.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (RESULT_OK == resultCode) {
			switch (requestCode) {
			case KHH_XCARD_REQUESTCODE_CHANGE_PWD:
				exit();
				break;
			default:
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	};
	/**
	 * The update-type dialog's effect is picked up when this window regains focus after the dialog
	 * closes. The code is cleared afterwards, so later focus changes do not refresh again.
	 */
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			if (KHH_XCARD_REQUESTCODE_UPDATE_TYPE_SETTING == mRequestCode) {
				initUpdateTypeTextView(true);
				mRequestCode = 0;
			}
		}
	}
	/**
	 * Ends the whole process with status 0, not just this activity.
	 */
	private void exit(){
		System.exit(0);
	}
	
	/**
	 * Asks for confirmation before logging out. Only the positive button logs off and ends the
	 * process; the cancel button and a back-press cancel just dismiss the dialog.
	 */
	private void prepareLogoff(){
		AlertDialogUtil.AlertDialogParams params = new AlertDialogUtil.AlertDialogParams();
		params.mTitleResId = R.string.log_out;
		params.mMessageString = getLogOffMessage();
		params.mPositiveButtonResId = android.R.string.ok;
		params.mPositiveButtonClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (dialog != null) {
					dialog.dismiss();
				}
				mUserPreferences.logoff();
				exit();
			}
		};
		params.mNegativeButtonResId = android.R.string.cancel;
		params.mNegativeButtonClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		};
		params.mOnCancelListener = new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		};
		AlertDialogUtil.textAlert(this, params);
	}
	/**
	 * Concatenates message1, the last login user and message2; returns null when mUserPreferences
	 * is null.
	 */
	private String getLogOffMessage() {
		String s = null;
		if (mUserPreferences != null) {
			StringBuilder sb = new StringBuilder();
			if (sb != null) {
				sb.append(getString(R.string.log_out_message1));
				sb.append(mUserPreferences.GetLastLoginUser());
				sb.append(getString(R.string.log_out_message2));
				s = sb.toString();
			}
		}
		return s;
	}
	public void showCheckDialog(int messageResID) {
		AlertDialogUtil.AlertDialogParams params = new AlertDialogUtil.AlertDialogParams();
		if (params != null) {
			params.mIconResId = R.drawable.notification;
			params.mTitleResId = R.string.update;
			params.mMessageResId = messageResID;
			switch (messageResID) {
			default:
				break;
			}
		}
		mAlertDialog = AlertDialogUtil.textAlert(this, params);
	}

	public void hideCheckDialog() {
		if (mAlertDialog != null) {
			mAlertDialog.dismiss();
		}
	}
	
	/**
	 * Switches the hosting MainWindowActivity to tab index 1; when the parent is absent or of
	 * another type, back does nothing.
	 */
	protected void goBack(){
		if (getParent() != null
				&& MainWindowActivity.class.isInstance(getParent())) {
			((MainWindowActivity) getParent()).switchToTabbyIndex(1);
		}
	}
	
	/**
	 * Flips the toggle by hand, because the touch listener suppresses the button's own toggling.
	 * Saves the inverse of the state read before the flip, and flags HomePageActivity to rebuild
	 * its group list.
	 */
	private void updateShowLocalContacts(){
		ToggleButton tButton = (ToggleButton)findViewById(R.id.toggleButton_show_local_contact);
		boolean isShow = tButton.isChecked();
		if(isShow){
			tButton.setChecked(false);
		}else{
			tButton.setChecked(true);
		}
		HomePageActivity.mIsNeedRefreshGroupList = true;
		setLocalContactsVisible(isShow? false:true);
    }
	
	private boolean isShowLocalContacts(){
		return mUserDataControl == null? false:mUserDataControl.getLocalContactsVisible();
    }
	
	private void setLocalContactsVisible(boolean isShow){
		if(mUserDataControl != null){
			mUserDataControl.setLocalContactsVisible(isShow);
		}
    }
}
