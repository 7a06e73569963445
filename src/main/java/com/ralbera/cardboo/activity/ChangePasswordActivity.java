/*
 * Lets a signed-in user change their password using three stacked input rows: old password, new
 * password and confirmation. onCreate builds the title, adds the rows with divider lines between
 * them, focuses the old-password row and opens the keyboard, then wires a checkbox that switches
 * all three rows between masked and plain text. The right title button runs the local checks and
 * then calls UserDataControl.modifyPassword. On success the user is logged off, a dialog is shown,
 * and the activity finishes with RESULT_OK.
 */
package com.ralbera.cardboo.activity;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ralbera.cardboo.R;
import com.ralbera.cardboo.data.UserDataControl;
import com.ralbera.cardboo.ui.edit.EditItemConfirmPwd;
import com.ralbera.cardboo.ui.edit.EditItemNewPwd;
import com.ralbera.cardboo.ui.edit.EditItemOldPwd;
import com.ralbera.cardboo.util.AlertDialogUtil;
import com.ralbera.cardboo.util.CardbooCheckValidUtil;
import com.ralbera.cardboo.util.ToastUtil;
import com.ralbera.cardboo.util.UiWidgetUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 修改用户密码的Activity
 */
public class ChangePasswordActivity extends CardbooBaseActivity {
	
	/**
	 * Row for the current password. It is set in addOldPwdEdit and later read by the checks, the
	 * checkbox listener and the focus timer; it stays null when the edit container is not found.
	 */
	private EditItemOldPwd mOldPwdEidt = null;
	private EditItemNewPwd mNewPwdEidt = null;
	private EditItemConfirmPwd mComfirmPwdEidt = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_password);
		initTitle();
		initEditElement();
		initShowPasswordCheckBox();
	}
	
	/**
	 * Order matters here: the rows must exist before setDefaultFocus and
	 * startOnFocusChangedListener touch them. When the container view is missing, nothing is
	 * built.
	 */
	private void initEditElement(){
		LinearLayout editContainer = (LinearLayout)findViewById(
								R.id.change_password_activity_edit_linearLayout);
		if(editContainer != null){
			addOldPwdEdit(editContainer);
			addLine(editContainer);
			addNewPwdEdit(editContainer);
			addLine(editContainer);
			addConfirmPwdEdit(editContainer);
			setDefaultFocus();
			startOnFocusChangedListener();
		}
	}
	
	
	/**
	 * Checks run in a fixed order, and the first one that fails shows a long toast: confirmation
	 * differs from new, then new equals old, then isValidPassword. For example, old "abc1", new
	 * "abc2", confirm "abc3" stops at the first check. When isValidPassword returns false, this
	 * method shows nothing itself.
	 */
	private void prepareChangePassWord(){
		
		UserDataControl userDataCtrl = UserDataControl.getInstance(getApplicationContext());
		if(null != userDataCtrl){
			String oldPwd = mOldPwdEidt.getValue(null);
			String newPwd = mNewPwdEidt.getValue(null);
			String comfirmPwd = mComfirmPwdEidt.getValue(null);
			
			if(!newPwd.equals(comfirmPwd)){
				ToastUtil.showToast(getApplicationContext(), Toast.LENGTH_LONG, 
						R.string.change_password_is_not_equals);
			}
			else if(oldPwd.equals(newPwd)){
				ToastUtil.showToast(getApplicationContext(), Toast.LENGTH_LONG, 
						R.string.change_password_is_equals_old_pwd);
			}
			else if(CardbooCheckValidUtil.isValidPassword(newPwd)){
				// The result code picks the outcome: 0 is success, -13 means the old password was
				// rejected, and -1 is a general failure. Any other value falls to default and
				// produces no message.
				int bRet = userDataCtrl.modifyPassword(oldPwd,newPwd);
				switch(bRet){

				case -1:	 ToastUtil.showToast(getApplicationContext(), Toast.LENGTH_LONG, 
												R.string.change_password_failed);
									break;
					case 0:
								// mUserPreferences is inherited from the base activity. logoff
								// runs before the dialog, so it has already happened when any of
								// the dialog's close paths finishes the activity.
								if(mUserPreferences != null){
									mUserPreferences.logoff();
								}
								showSucessDialog();
								break;
					case -13:
							ToastUtil.showToast(getApplicationContext(), 
								Toast.LENGTH_LONG,  R.string.change_password_old_pwd_is_error);
							break;
					default:
				}
			}
		}
	}
	
	/**
	 * When checked, the three passwords show as normal text; when unchecked, they are masked with
	 * the password variation. After each input-type change the sans-serif typeface is set again,
	 * because Android password fields otherwise use a monospace face. The cursor is then put back
	 * at the end of the existing text.
	 */
	private void initShowPasswordCheckBox(){
		CheckBox checkBox = (CheckBox)findViewById(
								R.id.change_password_activity_edit_checkBox_show_password);
		if(checkBox != null){
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
					if(isChecked){
						if(mOldPwdEidt != null){
							mOldPwdEidt.setEditInputType(InputType.TYPE_CLASS_TEXT|
												InputType.TYPE_TEXT_VARIATION_NORMAL);
							mOldPwdEidt.getEditText().setTypeface(Typeface.SANS_SERIF);
							if(mOldPwdEidt.getEditText() != null){
								mOldPwdEidt.setSelection(mOldPwdEidt.getEditText().length());
							}
						}
						if(mNewPwdEidt != null){
							mNewPwdEidt.setEditInputType(InputType.TYPE_CLASS_TEXT|
												InputType.TYPE_TEXT_VARIATION_NORMAL);
							mNewPwdEidt.getEditText().setTypeface(Typeface.SANS_SERIF);
							if(mNewPwdEidt.getEditText() != null){
								mNewPwdEidt.setSelection(mNewPwdEidt.getEditText().length());
							}
						}
						if(mComfirmPwdEidt != null){
							mComfirmPwdEidt.setEditInputType(InputType.TYPE_CLASS_TEXT|
												InputType.TYPE_TEXT_VARIATION_NORMAL);
							mComfirmPwdEidt.getEditText().setTypeface(Typeface.SANS_SERIF);
							if(mComfirmPwdEidt.getEditText() != null){
								mComfirmPwdEidt.setSelection(mComfirmPwdEidt.getEditText().length());
							}
						}
					}
					else{
						if(mOldPwdEidt != null){
							mOldPwdEidt.setEditInputType(InputType.TYPE_CLASS_TEXT|
									InputType.TYPE_TEXT_VARIATION_PASSWORD);
							mOldPwdEidt.getEditText().setTypeface(Typeface.SANS_SERIF);
							if(mOldPwdEidt.getEditText() != null){
								mOldPwdEidt.setSelection(mOldPwdEidt.getEditText().length());
							}
						}
						if(mNewPwdEidt != null){
							mNewPwdEidt.setEditInputType(InputType.TYPE_CLASS_TEXT|
									InputType.TYPE_TEXT_VARIATION_PASSWORD);
							mNewPwdEidt.getEditText().setTypeface(Typeface.SANS_SERIF);
							if(mNewPwdEidt.getEditText() != null){
								mNewPwdEidt.setSelection(mNewPwdEidt.getEditText().length());
							}
						}
						if(mComfirmPwdEidt != null){
							mComfirmPwdEidt.setEditInputType(InputType.TYPE_CLASS_TEXT|
									InputType.TYPE_TEXT_VARIATION_PASSWORD);
							mComfirmPwdEidt.getEditText().setTypeface(Typeface.SANS_SERIF);
							if(mComfirmPwdEidt.getEditText() != null){
								mComfirmPwdEidt.setSelection(mComfirmPwdEidt.getEditText().length());
							}
						}
					}
				}
			});
		}
	}
	/**
	 * Passed unchanged to UiWidgetUtil.getLineView to get the divider placed between rows.
	 */
	private final int KHH_LOGIN_EDIT_LINE = 1;
	private void addLine(LinearLayout editContainer){
		if(editContainer != null){
			View viewLine = UiWidgetUtil.getLineView(
											this, KHH_LOGIN_EDIT_LINE);
			if(viewLine != null){
				editContainer.addView(viewLine);
			}
		}
	}
	
	/**
	 * The row's view is added only when create returns one. The sans-serif face is set at this
	 * point so the text matches what the checkbox listener applies later.
	 */
	private void addOldPwdEdit(LinearLayout editContainer){
		if(editContainer != null){
			mOldPwdEidt = new EditItemOldPwd(this);
			if(mOldPwdEidt != null){
				View view = mOldPwdEidt.create(null);
				if(view != null){
					mOldPwdEidt.getEditText().setTypeface(Typeface.SANS_SERIF);
					editContainer.addView(view);
				}
			}
		}
	}
	
	private void addNewPwdEdit(LinearLayout editContainer){
		if(editContainer != null){
			mNewPwdEidt = new EditItemNewPwd(this);
			if(mNewPwdEidt != null){
				View view = mNewPwdEidt.create(null);
				if(view != null){
					mNewPwdEidt.getEditText().setTypeface(Typeface.SANS_SERIF);
					editContainer.addView(view);
				}
			}
		}
	}
	
	private void addConfirmPwdEdit(LinearLayout editContainer){
		if(editContainer != null){
			mComfirmPwdEidt = new EditItemConfirmPwd(this);
			if(mComfirmPwdEidt != null){
				View view = mComfirmPwdEidt.create(null);
				if(view != null){
					mComfirmPwdEidt.getEditText().setTypeface(Typeface.SANS_SERIF);
					editContainer.addView(view);
				}
			}
		}
	}
	
	/**
	 * The keyboard is opened 100 ms later from a java.util.Timer thread, not directly after
	 * requestFocus. The Timer is not kept, and the task runs once.
	 */
	private void setDefaultFocus(){
		if(mOldPwdEidt != null){
			mOldPwdEidt.requestFocus();
			Timer time = new Timer();
			time.schedule(new TimerTask() {
				@Override
				public void run() {
					UiWidgetUtil.showSoftInput(ChangePasswordActivity.this, 
										mOldPwdEidt.getEditText());
				}
			}, 100);
		}
	}
	
	/**
	 * Turns on each row's own checking only after all rows exist and default focus is set. Any row
	 * that failed to build is skipped.
	 */
	private void startOnFocusChangedListener(){
		if(mOldPwdEidt != null){
			mOldPwdEidt.setStartCheck(true);
		}
		if(mNewPwdEidt != null){
			mNewPwdEidt.setStartCheck(true);
		}
		if(mComfirmPwdEidt != null){
			mComfirmPwdEidt.setStartCheck(true);
		}
	}
	
	/**
	 * Three paths end the activity with RESULT_OK: the OK button, cancelling the dialog, and a
	 * one-shot 2000 ms timer. The timer is not cancelled by the other two, so it still fires after
	 * OK is pressed.
	 */
	private void showSucessDialog(){
		AlertDialogUtil.AlertDialogParams params = new AlertDialogUtil.AlertDialogParams();
		if(params != null){
			params.mTitleResId = R.string.tips_attention;
			params.mMessageResId = R.string.change_password_sucess;
			params.mPositiveButtonResId = android.R.string.ok;
			params.mPositiveButtonClickListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(dialog != null){
						dialog.dismiss();
					}
					setResult(RESULT_OK);
					finish();
				}
			};
			params.mOnCancelListener = new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if(dialog != null){
						dialog.dismiss();
					}
					setResult(RESULT_OK);
					finish();
				}
			};
			AlertDialogUtil.textAlert(this, params);
			//2秒后自动关闭当前界面
			Timer goToLoginTimer = new Timer();
			goToLoginTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					setResult(RESULT_OK);
					finish();
				}
			}, 2000);
		}
	}
	
	@Override
	protected int getTitleViewResId() {
		return R.id.activity_change_password_title;
	}

	@Override
	protected void initTitleLeftButton() {
		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		};
		// Cancel finishes without calling setResult, so the caller gets no RESULT_OK from this
		// path.
		setTitleButton(true,
				true, android.R.string.cancel, onClickListener);
	}

	@Override
	protected void initTitleRightButton() {
		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				prepareChangePassWord();
			}
		};
		// The OK title button is the only trigger for prepareChangePassWord.
		setTitleButton(false,
				true, android.R.string.ok, onClickListener);
	}

	@Override
	protected int getTitleNameResId() {
		return R.string.change_password;
	}

}
