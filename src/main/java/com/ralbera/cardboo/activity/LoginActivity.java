/*
 * Login screen that collects a phone-number account and a password and hands them to
 * LoginingActivity. onCreate builds the title and input rows, prefills the fields from the launch
 * extras or the device number, and shows a toast for any nonzero "login_status" extra. Logging in
 * validates both fields, except for type "ID", then starts LoginingActivity with user, pwd, type
 * and just_experience and finishes this screen through mHandler. Registration runs for a result,
 * and credentials it returns are filled in and logged in at once. The show-password state is kept
 * in a static flag and the typed text in the saved-instance bundle, so both survive recreation.
 */
package com.ralbera.cardboo.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralbera.cardboo.R;
import com.ralbera.cardboo.ui.edit.EditItemAccount;
import com.ralbera.cardboo.ui.edit.EditItemPassword;
import com.ralbera.cardboo.util.CardBookNotifyUtil;
import com.ralbera.cardboo.util.ConstantUtil;
import com.ralbera.cardboo.util.ToastUtil;
import com.ralbera.cardboo.util.UiWidgetUtil;
import com.ralbera.middleware.util.CommonUtil;
import com.ralbera.middleware.util.NetworkUtil;
import com.ralbera.middleware.util.PhoneUtil;

/**
 * 
 * com.ralbera.cardboo.activity.LoginActivity
 * 
 * Description: 登录界面
 */
public class LoginActivity extends CardbooBaseActivity
{
	private EditItemAccount                    mAccountEdit = null;     // 帐号编辑框       
	private EditItemPassword                   mPwdEdit = null;         // 密码编辑框
	/**
	 * In dp; it is converted with dip2px before it is used as the label width of both edit rows.
	 */
	private final int                          KHH_LOGIN_EDIT_PREFIX_LENGTH = 37;  // 帐号和文字之间的左边距
	/**
	 * Passed to UiWidgetUtil.getLineView for the divider between the account and password rows.
	 */
	private final int                          KHH_LOGIN_EDIT_LINE = 1;
	/**
	 * Static, so it is shared by all instances and outlives recreation. onSaveInstanceState writes
	 * it and initShowPasswordCheckBox reads it.
	 */
	private static boolean                     bCheckBoxIsChecked = false;
	private CheckBox                           mCheckBox;
	/**
	 * Must match the case label in onActivityResult for the registration result to be handled.
	 */
	private final int                          KHH_XCARD_REQUESTCODE_REGISTER = 100;  // 注册请求码
	private Context                            mContext;
    
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        mContext = this;
        
        initElements();
        
        // Runs after initElements because it writes into mAccountEdit and mPwdEdit, which
        // initEditElement creates.
        initInputUserPwd();
        
        notifyIfLoginFail();
        
        // 帐号编辑框获取焦点
		if(mAccountEdit != null)
		{
			// Gives the account field focus and opens the soft keyboard once, 200 ms after
			// creation, on the main thread.
			mAccountEdit.getEditText().postDelayed(new Runnable() { 
				@Override public void run() { 
					mAccountEdit.getEditText().requestFocus(); 
					UiWidgetUtil.showSoftInput(LoginActivity.this, mAccountEdit.getEditText()); 
				} 
			}, 200); 
		}
    }
    
    /**
     * 初始化各个控件元素
     */
    private void initElements()
    {
    	// 初始化标题
        initTitle();
    	
        // 帐号编辑框
    	initEditElement();
    	
    	// Must follow initEditElement, because it dereferences mPwdEdit without a null check.
    	initShowPasswordCheckBox();
    	
    	//登录
    	initLoginButton();
    	//注册
    	initRegisterButton();
    	// 忘记密码
    	initResetPassword();
    }
    
    /**
     * 初始化忘记密码
     */
    private void initResetPassword()
    {
    	TextView passwordTextView = (TextView) findViewById(R.id.login_activity_edit_textView1);
    	
    	if(passwordTextView != null)
    	{
    		// The view's own text becomes the link text; empty or blank text leaves the view
    		// unchanged.
    		String mResetPwdUrl = passwordTextView.getText().toString();
    		
    		if(mResetPwdUrl == null || mResetPwdUrl.trim().length() <= 0)
    		{
    			return;
    		}
    		
    		Spannable word = new SpannableString(mResetPwdUrl);
            if(word == null)
            {
        	    return;
            }
            
            word.setSpan(new URLSpan("http://www.vendor.example"), 0, mResetPwdUrl.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            passwordTextView.setText(word);
            passwordTextView.setLinksClickable(true);
    		
    		// The click listener opens ResetPasswordActivity.
    		passwordTextView.setOnClickListener(new View.OnClickListener()
    		{
				@Override
				public void onClick(View arg0)
				{
    				jumpToResetPassword();
				}
			});
    	}
    }
    
    protected void jumpToResetPassword()
    {
		Intent intent = new Intent();
		
		if(intent != null)
		{
			intent.setClass(mContext, ResetPasswordActivity.class);
			startActivity(intent);
		}
    }
    
    /**
     * 描述: 登录失败提示信息
     * return: void
     */
    private void notifyIfLoginFail()
    {
        Intent intent = getIntent();
        
        if(intent != null)
        {
            Bundle bundle = intent.getExtras();
            
            if(bundle != null)
            {
            	// 登录协议返回码
            	int iRetCode = bundle.getInt("login_status");
            	
            	// 0 means success and shows nothing; 1 is a timeout, -5 is an unknown account, and
            	// any other value is a generic failure.
            	if(0 != iRetCode)
            	{
            		// 超时
            		if(1 == iRetCode)
            		{
            		    // 请求超时，请稍候重试
            			ToastUtil.showToast(this, Toast.LENGTH_LONG, R.string.login_timeout);
            		}
            		else if(-5 == iRetCode)
            		{
            			// 账号不存在
                        ToastUtil.showToast(this, Toast.LENGTH_LONG, R.string.account_not_exist);
            		}
            		else
            		{
            		    // 登录失败
            			ToastUtil.showToast(this, Toast.LENGTH_LONG, R.string.login_failed);
            		}
            	}
            }
        }
    }
    
    private void initInputUserPwd()
    {
    	Intent intent = getIntent();
    	
    	if(intent != null)
    	{
    		Bundle bundle = intent.getExtras();
    		
    		if(bundle != null)
    		{
    			// Saved credentials are used only if all three keys are present, the type is
    			// "MOBILE" and the user is non-empty. Otherwise control falls through to the
    			// device number.
    			if(bundle.containsKey("user") && 
    			   bundle.containsKey("pwd") && 
    			   bundle.containsKey("type"))
    			{
    				String user = bundle.getString("user");
        			String pwd = bundle.getString("pwd");
        			String type = bundle.getString("type");
        			
        			if(type != null && type.equalsIgnoreCase("MOBILE"))
        			{
            			if(user != null && user.length() > 0)
            			{
            				mAccountEdit.setText(user);
            				mPwdEdit.setText(pwd);
            				
            				return;
            			}
        			}
    			}
    		}
    	}
    	
    	// Fallback prefill: only the account is set, the password stays empty, and a null number
    	// leaves both untouched.
    	String phoneNum = PhoneUtil.getPhoneNumber(this);
    	
    	if(phoneNum != null)
    	{
    		mAccountEdit.setText(phoneNum);
    	}
    }
    
    /**
     * 初始化编辑框
     */
    private void initEditElement()
    {
    	LinearLayout linearlayout = (LinearLayout) findViewById(R.id.login_activity_edit_linearLayout);
    		
    	if(linearlayout != null)
    	{
    		// Rows are added top to bottom: account, divider line, password.
    		addAccountEdit(linearlayout);
    			
    		addLine(linearlayout);
    			
    		addPasswordEdit(linearlayout);
    			
    		setDefaultFocus();
    			
    		startOnFocusChangedListener();
    	}
    }
    
    /**
	 * 描述：添加帐号编辑框
	 * 
	 * @param linearLayout
	 *            LinearLayout,用于存放帐号编辑框的LinearLayout，该控件为通用控件。
	 */
    private void addAccountEdit(LinearLayout linearLayout)
    {
    	if(linearLayout != null)
    	{
    		mAccountEdit = new EditItemAccount(this);
    		
    		if(mAccountEdit != null)
    		{
    		    // 编辑框初始化
            	View view = mAccountEdit.create(null);
            	
            	if(view != null)
            	{
            		// Phone input type, so the account keyboard offers digits.
            		mAccountEdit.setEditInputType(InputType.TYPE_CLASS_PHONE);//限制输入内容为电话号码
                    // 设置左边距
    			    mAccountEdit.resizeTextview(CommonUtil.dip2px(this, KHH_LOGIN_EDIT_PREFIX_LENGTH), LayoutParams.MATCH_PARENT);
    			    // 设置编辑框获取输入焦点
    			    mAccountEdit.getEditText().requestFocus();
                	//添加帐号输入框
                	linearLayout.addView(view);
            	} // end view is not null
    		}// account edit is not null
    	} // end linearLayout is not null
    }
    
    private void addPasswordEdit(LinearLayout linearlayoutEdits)
    {
    	if(linearlayoutEdits != null)
    	{
    		mPwdEdit = new EditItemPassword(this);
    		
    		if(mPwdEdit != null)
    		{
    		    // 编辑框初始化
            	View passwordEdit = mPwdEdit.create(null);
            	
            	if(passwordEdit != null)
            	{
                    // 设置左边距
    			    mPwdEdit.resizeTextview(CommonUtil.dip2px(this, KHH_LOGIN_EDIT_PREFIX_LENGTH), LayoutParams.MATCH_PARENT);
                    // 添加密码输入框
                	linearlayoutEdits.addView(passwordEdit);
            	} // end passwordEdit is not null
    		}// password edit is not null
    	}
    }
    
    private void setDefaultFocus()
    {
    	if(mAccountEdit != null)
    	{
    		mAccountEdit.requestFocus();
    	}
    }
    
    private void startOnFocusChangedListener()
    {
		if(mAccountEdit != null)
		{
			mAccountEdit.setStartCheck(true);
		}
		
		if(mPwdEdit != null)
		{
			mPwdEdit.setStartCheck(true);
		}
    }
    
    //////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////登录///////////////////////////////////
    //////////////////////////////////////////////////////////////////////////
     /**
     * 初始化登录按钮
     */
    private void initLoginButton()
    {
    	Button btnLogin = (Button) findViewById(R.id.login_activity_login_button);
    	
    	if(btnLogin != null)
    	{
    		btnLogin.setOnClickListener(new View.OnClickListener()
    		{
				@Override
				public void onClick(View v) 
				{
					login("MOBILE");
				}
			});
    	}
    }
    
    /**
     * 描述: 初始化注册按钮
     * return: void
     */
    private void initRegisterButton()
    {
    	Button btnRegister = (Button) findViewById(R.id.login_activity_register_button);
    	
    	if(btnRegister != null)
    	{
    		btnRegister.setOnClickListener(new View.OnClickListener()
    		{
				@Override
				public void onClick(View v) 
				{
					goRegister();
				}
			});
    	}
    }
    
    /**
     * 描述: 注册
     * return: void
     */
    private void goRegister()
    {
    	// 网络不可用
        if(NetworkUtil.IsNetworkAvailable(this) == false)
        {
	        CardBookNotifyUtil.networkError(this);
	        
	        return;
        }
    	
        // 跳转注册
        Intent intent = new Intent(this,RegisterActivity.class);
    	
    	if(intent != null)
    	{
    		startActivityForResult(intent, KHH_XCARD_REQUESTCODE_REGISTER);
    	}
    }
    
    /**
     * 描述: 登录
     * return: void
     */
    private void login(String type)
    {
	    if(mAccountEdit != null && mPwdEdit != null)
	    {
            // 帐号或密码输入内容验证不通过
	        if(type.equalsIgnoreCase("ID") == false && 
	           (!mAccountEdit.check() ||
	           !mPwdEdit.check()))
            {
            	return;
            }
            
            String user = mAccountEdit.getValue(null);
            String pwd  = mPwdEdit.getValue(null);
            
    	    // false marks a normal login, as opposed to the free-experience path from the title
    	    // button.
    	    loginApp(false,type,user,pwd);
	    }
    }
    
    /**
     * 描述: 登录系统
     * return: void
     */
    private void loginApp(boolean isExperience,String type,String user, String pwd)
    {
    	Intent intent = new Intent(this, LoginingActivity.class);
    	
    	if(intent != null)
    	{
    		Bundle bundle = new Bundle();
    		
    		if(bundle != null)
    		{
    			bundle.putString("user", user);
    			bundle.putString("pwd", pwd);
    			bundle.putString("type", type);
    			// 代表是点击了免费体验
    			bundle.putBoolean("just_experience", isExperience);
    			
            	intent.putExtras(bundle);
            	//把前面的界面finish掉
            	startActivity(intent);
            	
            	// Finishing is queued on mHandler, so it runs after this click handling returns
            	// and after startActivity has been issued.
            	mHandler.post(new Runnable()
            	{
					@Override
					public void run() 
					{
						LoginActivity.this.finish();
					}
				});
    		}
    	}
    }
    
    ////////////////////////////////////////////////////////////////////////////////////
    //                                        密码显示
    ////////////////////////////////////////////////////////////////////////////////////
    private void initShowPasswordCheckBox()
	{
		mCheckBox = (CheckBox) findViewById(R.id.login_activity_edit_checkBox_show_password);

		if (mCheckBox != null)
		{
		        // The initial input type follows the static flag, so a recreated screen keeps
		        // showing or hiding the password as before.
		        if(bCheckBoxIsChecked)
		        {
		            mPwdEdit.setEditInputType(InputType.TYPE_CLASS_TEXT);
		            
		            mPwdEdit.getEditText().setTypeface(Typeface.SANS_SERIF);
		        }
		        else
		        {
		            // The password variation combined with the text class hides the characters;
		            // TYPE_CLASS_TEXT alone shows them.
		            mPwdEdit.setEditInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
		            
		            mPwdEdit.getEditText().setTypeface(Typeface.SANS_SERIF);
		        }
		        
			    mCheckBox.setChecked(bCheckBoxIsChecked);
			    
			    mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
			    {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
					{
					    if(mPwdEdit != null)
				        {
					        if (isChecked)
							{
								mPwdEdit.setEditInputType(InputType.TYPE_CLASS_TEXT);
								
								mPwdEdit.getEditText().setTypeface(Typeface.SANS_SERIF);
							}
							else
							{
								mPwdEdit.setEditInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
								
								mPwdEdit.getEditText().setTypeface(Typeface.SANS_SERIF);
							}
					        
					        // Moves the cursor after the last character, e.g. a 6-character
					        // password gets selection 6.
					        if(mPwdEdit.getEditText() != null)
					        {
					        	// 设置光标在文字后面
						        mPwdEdit.setSelection(mPwdEdit.getEditText().length());
					        }
				        }
					}
				});
		}
	}
    
    /**
   	 * 描述：添加编辑框间的横线
   	 * 
   	 * @param linearLayout
   	 *            LinearLayout, 用于存放编辑框间横线的LinearLayout
   	 */
   	private void addLine(LinearLayout linearLayout)
       {
   		if(linearLayout != null)
    	{
   			View lineView = UiWidgetUtil.getLineView(this,KHH_LOGIN_EDIT_LINE);
   			
       	    if(lineView != null)
       	    {
       	    	linearLayout.addView(lineView);
       	    }
    	} // end linearLayout is not null
       }
       
       @Override
   	protected void onActivityResult(int requestCode, int resultCode, Intent data)
   	{
   		// Only RESULT_OK results are handled, and only the registration request code.
   		if(Activity.RESULT_OK == resultCode)
   		{
   			switch(requestCode)
				{
					case KHH_XCARD_REQUESTCODE_REGISTER:
						if(data != null)
			            {
							String user = data.getStringExtra("user");
							String pwd = data.getStringExtra("pwd");
							String type = data.getStringExtra("type");
							
							// Any empty field aborts without touching the edit boxes.
							if(user == null || user.length() <= 0
							|| pwd == null || pwd.length() <= 0
							|| type == null || type.length() <= 0)
			            	{
			            		return;
			            	}
							
				        	mAccountEdit.setText(user);
				        	mPwdEdit.setText(pwd);
				        	
				        	// Logs in at once with the type returned by registration; if that type
				        	// is "ID", field validation is skipped.
				        	login(type);
			            }
						break;
				}
			super.onActivityResult(requestCode, resultCode, data);
   		} 
   	}
       
       ////////////////////////////////////////////////////////////////////////
       //                           屏幕切换
       ///////////////////////////////////////////////////////////////////////
        @Override
   	protected void onSaveInstanceState(Bundle outState)
   	{
   		// Copies the checkbox state into the static flag that initShowPasswordCheckBox reads on
   		// the next creation.
   		if(mCheckBox.isChecked())
   		{
   			bCheckBoxIsChecked = true;
   		}
   		else
   		{
   			bCheckBoxIsChecked = false;
   		}
   		
   		// Keeps what was typed for onRestoreInstanceState, under the keys that it reads.
   		outState.putString("mAccountEdit_text", mAccountEdit.getValue(null));
   		outState.putString("mPwdEdit_text", mPwdEdit.getValue(null));
   		
   		super.onSaveInstanceState(outState);
   	}
       
       @Override
   	protected void onRestoreInstanceState(Bundle savedInstanceState) 
   	{
   		super.onRestoreInstanceState(savedInstanceState);
   		
   		// Same keys as onSaveInstanceState; setText is then called even if a value is null.
   		String account = (String) savedInstanceState.get("mAccountEdit_text");
   		String pwdString = (String) savedInstanceState.get("mPwdEdit_text");
   		
   		if(mAccountEdit != null)
   		{
   			mAccountEdit.setText(account);
   		}
   		
   		if(mPwdEdit != null)
   		{
   			mPwdEdit.setText(pwdString);
   		}
   	}
       
       ////////////////////////////////////////////////////////////////////////////////////////////////
       //                                     title related method
       ////////////////////////////////////////////////////////////////////////////////////////////////
       @Override
       protected int getTitleViewResId()
       {
        	return R.id.activity_login_title;
       }

       @Override
       protected int getTitleNameResId()
       {
        	return R.string.login;
       }
       
       @Override
       protected void initTitleLeftButton()
       {
       	setTitleButton(true,false,-1,null);
       }

	@Override
	protected void initTitleRightButton()
	{
		View.OnClickListener listener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Free-experience login with the fixed constant account, type "MOBILE" and
				// isExperience true; it calls loginApp directly, so no field validation runs.
				loginApp(true,"MOBILE",ConstantUtil.KHH_CARDBOOK_JUST_EXPERIENCE_USER,
						                   ConstantUtil.KHH_CARDBOOK_JUST_EXPERIENCE_PWD);
			}
		};
		
		// Shows the just_experience text on the right title button and binds the listener above.
		setTitleButton(false,true,R.string.just_experience,listener);
	}
}
