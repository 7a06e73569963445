/*
 * Asks the server to reset the password for an 11-digit phone number entered on one screen. The
 * verify button first checks the number locally, then checks the network. It then runs
 * UserDataControl.resetPassword on the net thread pool and posts the integer result back through
 * mHandler. Success shows a toast and closes the screen; a too-frequent result only shows a toast;
 * any other result shows a network error if the network is now down, or else shakes the field and
 * shows a toast.
 */
package com.ralbera.cardboo.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ralbera.cardboo.R;
import com.ralbera.cardboo.data.UserDataControl;
import com.ralbera.cardboo.http.account.ResetPasswordAPI;
import com.ralbera.cardboo.util.AnimationStoreUtil;
import com.ralbera.cardboo.util.CardBookNotifyUtil;
import com.ralbera.cardboo.util.ToastUtil;
import com.ralbera.cardboo.util.UiWidgetUtil;
import com.ralbera.middleware.threads.KhhNetThreadPool;
import com.ralbera.middleware.util.CheckValidUtil;
import com.ralbera.middleware.util.NetworkUtil;

public class ResetPasswordActivity extends CardbooBaseActivity {
	private Context mContext = null;
	private EditText mPhoneEditText = null;
	private UserDataControl mUserDataControl = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_reset_password);
		mUserDataControl = UserDataControl.getInstance(getApplicationContext());
		mContext = this;
		initElment();
	}
	private void initElment() {
		initTitle();
		initEdit();
		initButton();
	}
	private void initEdit() {
		// Looks up the view only once; a later call reuses the stored reference.
		if(mPhoneEditText == null)
			mPhoneEditText = (EditText) findViewById(R.id.reset_password_activity_edit);
		if(mPhoneEditText != null){
			mPhoneEditText.requestFocus();
			mPhoneEditText.setHint(R.string.reset_password_hint_declare);
		}
	}
	private void initButton() {
		Button verifyBtn = (Button) findViewById(R.id.reset_password_activity_button);
		if(verifyBtn != null )
			verifyBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					if(checkNumber()){
						// The network is checked only after the number passes, so a bad number
						// never shows the network notice.
						if (!NetworkUtil.IsNetworkAvailable(mContext)) {
							CardBookNotifyUtil.networkError(mContext);
						} else {
							KhhNetThreadPool main = KhhNetThreadPool.getInstance();
							if (main != null) {
								main.runInThread(new Runnable() {
									public void run() {
										// Runs on a pool thread and reads the field text there.
										final int result = sendToResetPassword(mPhoneEditText.getText().toString());
										if (mHandler != null) {
											mHandler.post(new Runnable() {
												public void run() {
													if(ResetPasswordAPI.KHH_RESETPWD_SUCCESS == result){
														ToastUtil.showToast(ResetPasswordActivity.this,
														        1,R.string.reset_password_sms_send_out);
														finish();
													}else if(ResetPasswordAPI.KHH_RESETPWD_FREQUENTLY == result){
														ToastUtil.showToast(ResetPasswordActivity.this,
														        1,R.string.reset_password_frequently);
													}else if (!NetworkUtil.IsNetworkAvailable(mContext)) {
		                                                CardBookNotifyUtil.networkError(mContext);
		                                            }else {
														mPhoneEditText.setAnimation(AnimationStoreUtil.Shake(mContext));
														ToastUtil.showToast(ResetPasswordActivity.this,
														        1,R.string.account_check_is_vip);
													}
												}
											});
										}
									}
								});
							}
						}
						
					}else{
						// A local check failure shakes the field and shows an inline error in
						// black text; no request is sent.
						mPhoneEditText.setAnimation(AnimationStoreUtil.Shake(mContext));
						UiWidgetUtil.setEditTextErrorWithColor(mPhoneEditText,Color.BLACK,getResources().getString(
								R.string.account_check));
					}
				}
			});
	}
	protected boolean checkNumber() {
		
		String phoneStr = mPhoneEditText.getText().toString();
		// Needs exactly 11 characters before CheckValidUtil judges the digits; a 10- or
		// 12-character entry is rejected here.
		if(phoneStr == null || "".equals(phoneStr) || 11 != phoneStr.length())
			return false;
		return CheckValidUtil.isValidTelePhoneNum(phoneStr);
	}
	
	protected int sendToResetPassword(String mobile) {
		if(mUserDataControl != null)
			return mUserDataControl.resetPassword(mobile);
		else
			return ResetPasswordAPI.KHH_RESETPWD_FAILED;
	}

	@Override
	protected int getTitleViewResId() {
		return R.id.activity_reset_password_title;
	}

	@Override
	protected void initTitleLeftButton() {
			// The left title button gets no label (-1) and no listener.
			setTitleButton(true,false,
					-1, null);
	}

	@Override
	protected void initTitleRightButton() {
		View.OnClickListener click = new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The right title button acts as back and simply finishes without a result.
				ResetPasswordActivity.this.finish();
			}
		};
			setTitleButton(false,true,
						R.string.back, click);
	}

	@Override
	protected int getTitleNameResId() {
		return R.string.reset_password;
	}
}
