/*
 * Collects name, phone account, password and optional company for a new account and registers it
 * in the background. onCreate builds the form rows in a fixed order and wires the show-password,
 * privacy and register controls. A register tap shows a progress bar, then prepareRegister
 * validates the fields, checks the network and checks privacy acceptance. If all pass, it starts a
 * timeout timer and runs UserDataControl.register on the net thread pool, posting the result back
 * through mHandler. registerResult hides the progress bar, cancels the timer and either reports
 * failure or returns the account and password to the caller through goBack.
 */
package com.ralbera.cardboo.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.URLSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralbera.cardboo.R;
import com.ralbera.cardboo.data.UserDataControl;
import com.ralbera.cardboo.ui.edit.EditItemAccount;
import com.ralbera.cardboo.ui.edit.EditItemCompanyName;
import com.ralbera.cardboo.ui.edit.EditItemInviteCode;
import com.ralbera.cardboo.ui.edit.EditItemNameWhitPrefix;
import com.ralbera.cardboo.ui.edit.EditItemPassword;
import com.ralbera.cardboo.ui.manager.MyTimeManager;
import com.ralbera.cardboo.util.AlertDialogUtil;
import com.ralbera.cardboo.util.CardBookNotifyUtil;
import com.ralbera.cardboo.util.ToastUtil;
import com.ralbera.cardboo.util.UiWidgetUtil;
import com.ralbera.middleware.threads.KhhNetThreadPool;
import com.ralbera.middleware.util.CommonUtil;
import com.ralbera.middleware.util.NetworkUtil;
import com.ralbera.middleware.util.PhoneUtil;

public class RegisterActivity extends CardbooBaseActivity {
	private EditItemNameWhitPrefix mItemNameWithPrefix = null;
	private EditItemAccount mItemAccount = null;
	private EditItemPassword mItemPassword = null;
	private EditItemCompanyName mItemCompanyName = null;
	@SuppressWarnings("unused")
	private EditItemInviteCode mItemInviteCode = null;
	private CheckBox mPrivacyCheckBox = null;
	private Button mRegisterButton = null;
	private UserDataControl mUserDataControl = null;
	private MyTimeManager mTimeManager = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_register);
		mUserDataControl = UserDataControl.getInstance(getApplicationContext());
		initElements();
	}

	/**
	 * flag true means the user backed out, so RESULT_CANCELED is set. Otherwise the account and
	 * password go back to the caller as "user" and "pwd" with type "MOBILE", added to this
	 * activity's own intent.
	 */
	protected void goBack(boolean flag, String user, String pwd) {
		if (flag) {
			setResult(Activity.RESULT_CANCELED);
		} else {
			Intent intent = getIntent();
			if (intent == null) {
				// Without an intent to carry extras, success is reported with no data.
				setResult(Activity.RESULT_OK);
			} else {
				Bundle bundle = new Bundle();
				if (bundle != null) {
					bundle.putString("user", user);
					bundle.putString("pwd", pwd);
					bundle.putString("type", "MOBILE");
					intent.putExtras(bundle);
					setResult(Activity.RESULT_OK, intent);
				}
			}
		}
		finish();
	}

	/**
	 * @Title: initElements
	 * @Description: 初始化相关元素
	 * @return void
	 */
	private void initElements() {
		initTitle();
		// Must run before the show-password and register handlers are wired, because those
		// handlers use the edit items created here.
		initEditElement();
		initShowPasswordCheckBox();
		initPrivacyCheckBox();
		initPrivacyPoliceTextView();
		initRegisterButton();
	}

	/**
	 * @Title: initEditElement
	 * @Description: 初始化数据编辑控件
	 * @return void
	 */
	private void initEditElement() {
		LinearLayout editContainer = null;
		editContainer = (LinearLayout) findViewById(R.id.register_activity_edit_linearLayout);
		if (editContainer != null) {
			addNameEdit(editContainer);
			addLine(editContainer);
			addAccountEdit(editContainer);
			addLine(editContainer);
			addPasswordEdit(editContainer);
			addLine(editContainer);
			addCompanyNameEdit(editContainer);
			// Focus and checking start only after all rows exist. The company row is never put
			// into check mode, matching its hidden required star.
			setDefaultFocus();
			startOnFocusChangedListener();
		}
	}

	private void addNameEdit(LinearLayout editContainer) {
		if (editContainer != null) {
			mItemNameWithPrefix = new EditItemNameWhitPrefix(this);
			if (mItemNameWithPrefix != null) {
				View view = mItemNameWithPrefix.create(null);
				if (view != null) {
					mItemNameWithPrefix
							.setEditInputType(InputType.TYPE_CLASS_TEXT);
					// All rows share one prefix-label width from getPrefixTextWidth, so the input
					// boxes line up.
					mItemNameWithPrefix.resizeTextview(getPrefixTextWidth(),
							LayoutParams.MATCH_PARENT);
					mItemNameWithPrefix.setTextViewStarVisible(true);
					editContainer.addView(view);
				}
			}
		}
	}

	/**
	 * @Title: addAccountEdit
	 * @Description: 添加输入账号或者手机号
	 * @param editContainer
	 * @return void
	 */
	private void addAccountEdit(LinearLayout editContainer) {
		String account;
		if (editContainer != null) {
			mItemAccount = new EditItemAccount(this);
			if (mItemAccount != null) {
				View view = mItemAccount.create(null);
				if (view != null) {
					mItemAccount.setEditInputType(InputType.TYPE_CLASS_PHONE);
					mItemAccount.resizeTextview(getPrefixTextWidth(),
							LayoutParams.MATCH_PARENT);
					mItemAccount.setTextViewStarVisible(true);
					// 填入首选手机号
					account = PhoneUtil
							.getPhoneNumber(RegisterActivity.this);
					if (account != null) {
						mItemAccount.setText(account);
					}
					editContainer.addView(view);
				}
			}
		}
	}

	private void addPasswordEdit(LinearLayout editContainer) {
		if (editContainer != null) {
			mItemPassword = new EditItemPassword(this);
			if (mItemPassword != null) {
				View view = mItemPassword.create(null);
				if (view != null) {
					mItemPassword
							.setEditInputType(InputType.TYPE_CLASS_TEXT
									| InputType.TYPE_TEXT_VARIATION_PASSWORD);
					// Sans serif is set explicitly so the password field uses the same face as the
					// other rows.
					mItemPassword.getEditText().setTypeface(
							Typeface.SANS_SERIF);
					mItemPassword.resizeTextview(getPrefixTextWidth(),
							LayoutParams.MATCH_PARENT);
					mItemPassword.setTextViewStarVisible(true);
					editContainer.addView(view);
				}
			}
		}
	}

	private void addCompanyNameEdit(LinearLayout editContainer) {
		if (editContainer != null) {
			mItemCompanyName = new EditItemCompanyName(this);
			if (mItemCompanyName != null) {
				View view = mItemCompanyName.create(null);
				if (view != null) {
					// 所属公司输入框的提示
					mItemCompanyName.getEditText().setHint(R.string.register_company_hint);
					mItemCompanyName
							.setEditInputType(InputType.TYPE_CLASS_TEXT);
					mItemCompanyName.resizeTextview(getPrefixTextWidth(),
							LayoutParams.MATCH_PARENT);
					mItemCompanyName.setTextViewStarVisible(false);
					editContainer.addView(view);
				}
			}
		}
	}

	private void addInvateCodeEdit(LinearLayout editContainer) {
		if (editContainer != null) {
			mItemInviteCode = new EditItemInviteCode(this);
			if (mItemInviteCode != null) {
				View view = mItemInviteCode.create(null);
				if (view != null) {
					// Builds an optional invite-code row with no required star and, unlike the
					// other rows, no check mode.
					mItemInviteCode
							.setEditInputType(InputType.TYPE_CLASS_TEXT);
					mItemInviteCode.resizeTextview(getPrefixTextWidth(),
							LayoutParams.MATCH_PARENT);
					mItemInviteCode.setTextViewStarVisible(false);
					editContainer.addView(view);
				}
			}
		}
	}

	/**
	 * @Title: setDefaultFocus
	 * @Description: 设置默认焦点
	 * @return void
	 */
	private void setDefaultFocus() {
		if (mItemNameWithPrefix != null)
			mItemNameWithPrefix.requestFocus();
	}

	private void startOnFocusChangedListener() {
		if (mItemNameWithPrefix != null)
			mItemNameWithPrefix.setStartCheck(true);
		if (mItemAccount != null)
			mItemAccount.setStartCheck(true);
		if (mItemPassword != null)
			mItemPassword.setStartCheck(true);
	}

	/**
	 * @Title: initShowPasswordCheckBox
	 * @Description: 初始化显示密码选择框
	 * @return void
	 */
	private void initShowPasswordCheckBox() {
		CheckBox showPwdCheckBox = (CheckBox) findViewById(R.id.register_activity_checkbox_showpwd);
		if (showPwdCheckBox != null) {
			showPwdCheckBox
					.setOnCheckedChangeListener(new OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton arg0,
								boolean arg1) {
							if (mItemPassword != null) {
								// Checked shows the password as plain text; unchecked goes back to
								// the masked password type.
								if (arg1) {
									mItemPassword
											.setEditInputType(InputType.TYPE_CLASS_TEXT);
									mItemPassword
											.getEditText()
											.setTypeface(Typeface.SANS_SERIF);
								} else {
									mItemPassword
											.setEditInputType(InputType.TYPE_CLASS_TEXT
													| InputType.TYPE_TEXT_VARIATION_PASSWORD);
									mItemPassword
											.getEditText()
											.setTypeface(Typeface.SANS_SERIF);
								}
								// Puts the cursor at the end of the existing text after the input
								// type changes.
								if (mItemPassword.getEditText() != null)
									mItemPassword.setSelection(mItemPassword
											.getEditText().length());
							}
						}
					});
		}
	}

	/**
	 * @Title: initPrivacyCheckBox
	 * @Description: 初始化隐私协议视图
	 * @return void
	 */
	private void initPrivacyCheckBox() {
		mPrivacyCheckBox = (CheckBox) findViewById(R.id.register_activity_checkbox_accept_agreement);
		if (mPrivacyCheckBox != null) {
			mPrivacyCheckBox
					.setOnCheckedChangeListener(new OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							// The box only recolours the button: grey when unticked, white when
							// ticked. The button stays clickable either way, and prepareRegister
							// enforces acceptance.
							if (mRegisterButton != null) {
								if (!isChecked) {
									mRegisterButton
											.setTextColor(getResources().getColor(R.color.line_color));
								} else
									mRegisterButton.setTextColor(0xFFFFFFFF);
							}
						}
					});
		}
	}

	/**
	 * @Title: initPrivacyPoliceTextView
	 * @Description: 初始化隐私协议文字说明
	 * @return void
	 */
	private void initPrivacyPoliceTextView() {
		TextView textView = (TextView) findViewById(R.id.register_activity_checkbox_privacy_textView);
		if (textView != null) {
			String privacy = getString(R.string.privacy_policy);
			if (privacy != null) {
				Spannable span = new SpannableString(privacy);
				if (span != null) {
					URLSpan url = new URLSpan(
							"http://www.vendor.example");
					// The link span covers the whole policy string. Taps on the text also open the
					// in-app web page through the click listener.
					span.setSpan(url, 0, privacy.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					textView.setText(span);
					textView.setLinksClickable(true);
					textView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							goPrivacyWebPage();
						}
					});
				}
			}
		}
	}

	/**
	 * @Title: goPrivacyWebPage
	 * @Description: 跳转到隐私协议页面
	 * @return void
	 */
	private void goPrivacyWebPage() {
		Intent intent_feedback = new Intent(RegisterActivity.this,
				WebViewActivity.class);
		intent_feedback.putExtra("Url",
				getResources().getString(R.string.khh_url_privacy));
		// Passes a string resource id, not a string, as the title extra.
		intent_feedback.putExtra("title", R.string.app_name);
		startActivity(intent_feedback);
	}

	/**
	 * @Title: initRegisterButton
	 * @Description: 初始化注册按钮
	 * @return void
	 */
	private void initRegisterButton() {
		mRegisterButton = (Button) findViewById(R.id.register_activity_register_button);
		if (mRegisterButton != null) {
			mRegisterButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// The progress bar is shown before validation, so every failure path in
					// doRegister must hide it again.
					showProgressBar(R.string.register_loding, false);
					doRegister();
				}
			});
		}
	}

	/**
	 * @Title: doRegister
	 * @Description: 执行注册逻辑
	 * @return void
	 */
	private void doRegister() {
		if (!prepareRegister()) {
			hideProgressBar();
		} else {
			// The timeout timer starts only once validation passes, and registerResult cancels it.
			initTimmer();
			KhhNetThreadPool main = KhhNetThreadPool.getInstance();
			if (main == null) {
				hideProgressBar();
			} else {
				main.runInThread(new Runnable() {
					public void run() {
						if (mUserDataControl != null) {
							// Runs on a pool thread and reads field values there. Company name may
							// be empty; the last argument is always null.
							final String ret = mUserDataControl
									.register(mItemNameWithPrefix
											.getValue(null), mItemAccount
											.getValue(null),
											mItemPassword.getValue(null),
											mItemCompanyName.getValue(null),
											null);

							// The result goes back to the main thread through mHandler, since
							// registerResult touches views. If mHandler is null the progress bar
							// and timer are left as they are.
							if (mHandler != null) {
								mHandler.post(new Runnable() {
									public void run() {
										registerResult(ret);
									}
								});
							}
						}
					}
				});
			}
		}
	}

	/**
	 * @Title: prepareRegister
	 * @Description: 注册前期准备
	 * @return boolean
	 */
	private boolean prepareRegister() {
		// Stays false on every failure branch. Only the network and privacy branches show their
		// own message here.
		boolean bRet = false;
		// Any null item, or any failed check() on name, account or password, fails before the
		// network is checked.
		if (mItemAccount == null || mItemPassword == null
				|| mItemNameWithPrefix == null
				|| !(mItemNameWithPrefix.check()) || !(mItemAccount.check())
				|| !(mItemPassword.check())) {
			bRet = false;
		} else if (!NetworkUtil.IsNetworkAvailable(this)) {
			CardBookNotifyUtil.networkError(this);
		} else if (!mPrivacyCheckBox.isChecked()) {
			ToastUtil.showToast(this, 1, R.string.please_agree_privacy);
		} else {
			bRet = true;
		}
		return bRet;
	}

	/**
	 * @Title: registerResult
	 * @Description: 注册结果
	 * @param ret
	 * @return void
	 */
	private void registerResult(String ret) {
		boolean bRegFailed = false;
		hideProgressBar();
		cancelTimer();
		// Null, empty or blank results count as failure, as do "-1" and "-2". "-3" means the
		// account already exists. Any other value is treated as success.
		if (ret == null || ret != null && ret.trim().length() <= 0)
			bRegFailed = true;
		else if (ret.compareToIgnoreCase("-1") == 0
				|| ret.compareToIgnoreCase("-2") == 0)
			bRegFailed = true;
		else if (ret.compareToIgnoreCase("-3") == 0) {
			alertRegister(-3);
		} else {
			ToastUtil.showToast(RegisterActivity.this,
			        1, R.string.register_success);
			// On success the typed account and password are handed back so the caller can use
			// them.
			goBack(false, mItemAccount.getValue(null),
					mItemPassword.getValue(null));
		}

		if (bRegFailed) {
			alertRegister(-1);
		}
	}

	/**
	 * @Title: alertRegister
	 * @Description: 提示注册失败
	 * @param nState
	 * @return void
	 */
	private void alertRegister(final int nState) {
		AlertDialogUtil.AlertDialogParams alertParam = new AlertDialogUtil.AlertDialogParams();
		if (alertParam != null) {
			alertParam.mIconResId = R.drawable.notification;
			alertParam.mTitleResId = R.string.register;
			// "-3" gets the already-exists message. Every other failure state gets the generic
			// failure message.
			if (-3 == nState) {
				alertParam.mMessageResId = R.string.register_already_exist;
			} else {
				alertParam.mMessageResId = R.string.register_fail;
			}
			alertParam.mPositiveButtonResId = android.R.string.ok;
			alertParam.mPositiveButtonClickListener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// For an existing account, both OK and cancel close the screen with
					// RESULT_CANCELED. Other failures just dismiss the dialog and leave the form
					// for another try.
					if (-3 == nState) {
						closeActivty();
						goBack(true, null, null);
					} else {
						dialog.dismiss();
					}
				}
			};
			alertParam.mOnCancelListener = new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					if (-3 == nState) {
						closeActivty();
						goBack(true, null, null);
					} else {
						dialog.dismiss();
					}
				}
			};
			AlertDialogUtil.textAlert(this, alertParam);
		}
	}

	/**
	 * @Title: addLine
	 * @Description: 添加分隔线
	 * @param container
	 * @return void
	 */
	private void addLine(LinearLayout container) {
		if (container != null) {
			// Inserts a one-unit separator between form rows.
			View view = UiWidgetUtil.getLineView(this, 1);
			if (view != null)
				container.addView(view);
		}
	}

	@Override
	protected int getTitleViewResId() {
		return R.id.activity_register_title;
	}

	@Override
	protected void initTitleLeftButton() {
		OnClickListener click = new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The back title button leaves with RESULT_CANCELED and no account data.
				closeActivty();
				goBack(true, null, null);
			}
		};
		setTitleButton(true, true, R.string.back, click);
	}

	@Override
	protected void initTitleRightButton() {
		// Passes -1 and no listener for the right title button.
		setTitleButton(false, false, -1, null);
	}

	@Override
	protected int getTitleNameResId() {
		return R.string.register;
	}

	private void initTimmer() {
		if (mTimeManager == null) {
			mTimeManager = new MyTimeManager(this);
			// new never returns null, so the early return is never taken.
			if (mTimeManager == null)
				return;
		}
		mTimeManager.startTimeOutTimer();
	}

	private void cancelTimer() {
		if (mTimeManager != null) {
			mTimeManager.cancelTimer();
		}
	}

	private int getPrefixTextWidth() {
		double i = 1.3;
		// Label width is 1.3 times 37dp in pixels; if dip2px gives 74 at density 2, the width is
		// (int)(1.3 * 74) = 96.
		return (int) (i * CommonUtil.dip2px(RegisterActivity.this, 37.0f));
	}
}
