/*
 * Signs a user in with the credentials passed in the launching intent, then opens the main window
 * on success or returns to the login screen on failure. doLogin chooses between two paths: an
 * online path, where a background login call races a one-minute timer, and an offline path, which
 * looks the user up locally. Both paths end by posting doLoginSuccess or doLoginFail to mHandler,
 * and screen changes happen in those posted tasks. For an online login by an account not yet seen
 * on this device, it first syncs data and may download contact cards in pages behind a cancellable
 * progress dialog before opening the main window.
 */
package com.ralbera.cardboo.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.ralbera.cardboo.R;
import com.ralbera.cardboo.data.CompanyDataControl;
import com.ralbera.cardboo.data.GroupDataControl;
import com.ralbera.cardboo.data.MyCardDataControl;
import com.ralbera.cardboo.data.ReceiveCardDataControl;
import com.ralbera.cardboo.data.SyncDataControl;
import com.ralbera.cardboo.data.UserDataControl;
import com.ralbera.cardboo.data.VisitPlanDataControl;
import com.ralbera.cardboo.database.model.UserModel;
import com.ralbera.cardboo.ui.MyImageView;
import com.ralbera.cardboo.ui.SyncAllProgressDialog;
import com.ralbera.cardboo.util.AlertDialogUtil;
import com.ralbera.cardboo.util.UserPreferences;
import com.ralbera.middleware.threads.KhhNetThreadPool;
import com.ralbera.middleware.util.NetworkUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * State shared across threads: mIsCancle is set by the progress dialog's cancel listener and read
 * by the download worker between steps, and mContactCardCount is both the dialog maximum and the
 * gate that decides whether a download is offered at all.
 */
public class LoginingActivity extends CardbooBaseActivity {
	// the wait time while login
	private static final int					KHH_LOGIN_WAIT_TIME				= 1 * 60 * 1000;

	// the status of timeout 
	public static final int						KHH_LOGIN_RESULT_TIMEOUT		= 1;

	// the object of user data control
	private UserDataControl						mUserDataControl				= null;

	// the object of MyCard data control
	private MyCardDataControl					mMyCardDataControl				= null;

	// the object of ReceiveCard data control
	private ReceiveCardDataControl				mReceiveCardDataControl			= null;

	// the object of VisitPlan data control
	private VisitPlanDataControl				mVisitPlanDataControl			= null;

	// the object of GroupDataControl data control
	private GroupDataControl					mGroupDataControl				= null;

	// the account used by user to login
	private String								mUser							= null;
	
	// the password used by user
	private String								mPwd							= null;
	
	// the login type
	private String								mType							= null;				

	// just experience, if true the account is not passed back to the login page
	private boolean								mIsExperience					= false;

	// the company logo
	private MyImageView 				mLogoImageView					= null;
	
	// the sync all progress dialog
	private SyncAllProgressDialog				mSyncProgressDialog				= null;
	
	// the sum of contact card
	private int									mContactCardCount				= 0;
	
	// use to monitor user cancle download contact card
	private boolean								mIsCancle						= false;  
	
	// the noticetextview
	private TextView							mTextView						= null;
	
	// 登录结果
	private int									mLoginResult					= -1;	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_logining);

		// 实例化数据基类
		mUserDataControl = UserDataControl.getInstance(getApplicationContext());
		mMyCardDataControl = MyCardDataControl
				.getInstance(getApplicationContext());
		mReceiveCardDataControl = ReceiveCardDataControl
				.getInstance(getApplicationContext());
		mVisitPlanDataControl = VisitPlanDataControl.getInstance(getApplicationContext());
		
		mGroupDataControl = GroupDataControl.getInstance(getApplicationContext());

		
		mLogoImageView = (MyImageView)findViewById(R.id.logining_activity_myImageView_company_logo);
		mTextView = (TextView) findViewById(R.id.logining_textView_notice);
				
		// 进行登录
		doLogin();
	}

	/**
	 * A credential failure goes straight to the login screen with status -1. Otherwise the cached
	 * logo for this account is shown if a non-blank local path exists. The first-use flag on
	 * MainWindowActivity is set before either login path reads it.
	 */
	private void doLogin() {
		if (!initAccount()) {
			doLoginFail(-1);
		} else {
			CompanyDataControl mCompanyDataControl = 
					CompanyDataControl.getInstance(getApplicationContext());
			
			if (mCompanyDataControl != null) {
				String url = mCompanyDataControl.getCompanyLogoUrlLocalPath(mUser);
				
				if ((url != null) && (url.trim().length() > 0)) {
					Bitmap bitmap = getImageFromCache(url, -1, -1);
					
					if ((bitmap != null) && (mLogoImageView != null)) {
						mLogoImageView.setImageBitmap(bitmap);
					}
				}

			}

			
			// 判断是否是第一次使用
			if (checkIsFirstLoginOnDevice(mUser)) {
				MainWindowActivity.mIsFirstInApp = true;
			} else {
				MainWindowActivity.mIsFirstInApp = false;
			}
			
			// The offline path never uses the network and succeeds only when a matching local user
			// record exists.
			if (NetworkUtil.IsNetworkAvailable(this)) {
				doLoginOnline();
			} else {
				doLoginOffline();
			}
		}
	}

	/**
	 * 离线登录
	 */
	protected void doLoginOffline() {
		updateUINotice(R.string.login_offline);
		
		boolean isSuccess = LoginOffline(mUser, mPwd);

		if (isSuccess) {
			doLoginSuccess(true);
		} else {
			doLoginFail(-1);
		}
	}
	
	/**
	 * Returns true only when both strings are non-null, a local user matches account and pwd, and
	 * preferences can be obtained. On success the matched user's id, mobile and stored password
	 * become the last login account, along with its company id and permission.
	 */
	private boolean LoginOffline(String account, String pwd) {
		if ((account == null) || (pwd == null)) {
			return false;
		}
		
		UserDataControl mUserDataControl = UserDataControl
				.getInstance(getApplicationContext());

		if (mUserDataControl == null) {
			return false;
		}
		
		UserModel mUserModel = mUserDataControl.getUserModel(account, pwd);
		
		if (mUserModel == null) {
			return false;
		}
		
		if (mUserPreferences == null) {
			mUserPreferences = UserPreferences.getInstance(getApplicationContext());
			
			if (mUserPreferences == null) {
				return false;
			}
		}
		
		mUserPreferences.setLastLoginAccount(String.valueOf(mUserModel.mUserID), 
				mUserModel.mMobile, mUserModel.mPwd);
		
		mUserPreferences.setUserCompanyID(mUserModel.mCompanyID);
		
		mUserPreferences.setUserPermission(mUserModel.mUserPermission);
		
		return true;
	}

	/**
	 * Counts the account as new unless the local database maps it to a non-blank user id. A null
	 * account or a missing data control also counts as first use, so an account never used here
	 * returns true.
	 */
	private boolean checkIsFirstLoginOnDevice(String user){
		boolean isFirstIn = true;
		
		if ((user != null) && (mUserDataControl != null)) {
			// 用账号查询 本地数据库
			String userID = mUserDataControl.getUserIdByAccount(user);
			if (userID != null) {
				if (userID.trim().length() > 0) {
					isFirstIn = false;
				}
			} 
		}
		
		return isFirstIn;
	}
	
	/**
	 * 开始登录
	 */
	protected void doLoginOnline() {
		// 创建Timer
		final Timer timer = new Timer();
		// Runs on the Timer's own thread; doLoginFail only posts to mHandler, so the jump to the
		// login screen still goes through the handler.
		final TimerTask timeoutTask = new TimerTask() {
			@Override
			public void run() {
				doLoginFail(KHH_LOGIN_RESULT_TIMEOUT);
			}
		};
		if (timer != null) {
			timer.schedule(timeoutTask, KHH_LOGIN_WAIT_TIME);
		}
		
		KhhNetThreadPool pool = KhhNetThreadPool.getInstance();
		
		if (pool != null) {
			pool.runInThread(new Runnable() {
				@Override
				public void run() {
					// Blocks this pool thread until the server answers. Status 0 means success;
					// any other value is forwarded to the login screen as login_status.
					int status = mUserDataControl.login(mType, mUser, mPwd);
					
					// TimerTask.cancel returns true only if the timeout has not yet run, so
					// exactly one of the timeout and this result is acted on; a late server answer
					// is dropped.
					boolean inTime = timeoutTask.cancel();
					
					if (timer != null) {
						// Cancelling the Timer also ends its background thread.
						timer.cancel();
					}
					
					if (!inTime) {
						return;
					}
					
					if (status == 0) {
						doLoginSuccess(false);
					} else {
						doLoginFail(status);
					}
				}
			});
		}	
	}
	
	/**
	 * 初始化账号
	 * 
	 * @return
	 */
	private boolean initAccount() {
		// Succeeds only when the extras hold non-empty user, pwd and type strings. just_experience
		// is read first and on its own, so it is kept even when credentials are missing;
		// jumpToLogin later uses it to decide whether to hand them back.
		Intent intent = getIntent();

		if (intent != null) {
			Bundle bundle = intent.getExtras();

			if (bundle != null) {

				if (bundle.containsKey("just_experience")) {
					mIsExperience = bundle.getBoolean("just_experience");
				}

				// 获取 用户名 及 密码
				if (bundle.containsKey("user") && bundle.containsKey("pwd")
						&& bundle.containsKey("type")) {
					String user = bundle.getString("user");
					String pwd = bundle.getString("pwd");
					String type = bundle.getString("type");
					
					if (user != null && user.length() > 0 && pwd != null
							&& pwd.length() > 0 && type != null && type.length() > 0) {
						
						mUser = user;
						mPwd = pwd;
						mType = type;

						return true;
					}
				}
			}
		}

		return false;
	}

	/**
	 * 处理登录失败的问题，如跳去登录界面
	 */
	private void doLoginFail(final int status) {
		// The status travels through mLoginResult, which the posted task reads when it runs, not
		// when it is posted. With no mHandler nothing happens and this screen stays open.
		if (mHandler != null) {
			mLoginResult = status;
			
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					jumpToLogin(mLoginResult);
				}
			});
		}
	}

	/**
	 * 跳到登录界面
	 */
	private void jumpToLogin(int loginResult) {
		// In experience mode the bundle carries only login_status. Otherwise user, pwd and type go
		// back with the status, for example 1 after a timeout or -1 after a local failure.
		Intent intent = new Intent(LoginingActivity.this, LoginActivity.class);

		Bundle bundle = new Bundle();

		if (!mIsExperience) {
			bundle.putString("user", mUser);
			bundle.putString("pwd", mPwd);
			bundle.putString("type", mType);
		}
		
		bundle.putInt("login_status", loginResult);
		
		intent.putExtras(bundle);

		startActivity(intent);
		finish();
	}

	/**
	 * 当用户登录成功时，在此处理相应事宜
	 */
	private void doLoginSuccess(final boolean isOfflineMode) {
		if (mHandler != null) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					afterLoginSuccess(isOfflineMode);
				}
			});
		}
	}
	
	/**
	 * 登录相关的存储工作在此处完成
	 */
	private void afterLoginSuccess(boolean isOfflineMode) {
		storeInfo(isOfflineMode);
		
		if (isOfflineMode) {
			doAfterOfflineLoginSuccess();
		} else {
			doAfterOnlineLoginSuccess();
		}
	}
	
	protected void doAfterOfflineLoginSuccess() {
		// 跳到我的名片
		jumpToMyCard();
	}
	
	protected void doAfterOnlineLoginSuccess() {
		// Accounts already seen on this device go straight to the main window. For a first-time
		// account the sync work runs on a pool thread, and only the dialog is posted back to
		// mHandler.
		if (!MainWindowActivity.mIsFirstInApp) {
			// 跳到我的名片
			jumpToMyCard();
		} else {
			// 在线登录，且第一次使用，需将设备信息上传至服务器
			KhhNetThreadPool pool = KhhNetThreadPool.getInstance();
			
			if (pool != null) {
				pool.runInThread(new Runnable() {
					@Override
					public void run() {
						uploadDeviceInfo();
						
						// 更新mTextView
						updateUINotice(R.string.sync_mycard);
						// 同步单据
						sync();
						
						// 获取mycard的数量
						int myCardNum = mMyCardDataControl.getMyCardCount();
						
						// 如果本地没有名片，则下载名片数据
						if (myCardNum == 0) {
							mMyCardDataControl.syncCard();
						}
						MainWindowActivity.mIsSyncing = false;
						
						if (MainWindowActivity.mIsFirstInApp) {
							// 获取服务器端联系人名片的总数
							mContactCardCount = mReceiveCardDataControl.getServerTotalContactCount();
							
							// The server count is fetched on the pool thread. The dialog then
							// decides, on mHandler, between downloading and opening the main
							// window.
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									showSyncContactCardDialog();
								}
							});	
						}
					}
				});
			}
		}
	}

	/******************************首次登陆全部同步 Start*****************************************/
	protected void showSyncContactCardDialog() {
		// With no mHandler nothing is shown and no navigation happens. Both buttons dismiss the
		// dialog before posting their next step.
		if (mHandler != null) {
			if (mContactCardCount <= 0) {
				//不进行同步操作
				jumpToMyCard();
			} else {
				AlertDialogUtil.AlertDialogParams params = new AlertDialogUtil.AlertDialogParams();
				
				if (params != null) {
					//图标
					params.mIconResId = R.drawable.notification;
					//标题
					params.mTitleResId = R.string.sync_all_contactcard;
					//正面按钮
					params.mPositiveButtonResId = R.string.sync_all;
					params.mPositiveButtonClickListener = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (dialog != null) {
								dialog.dismiss();
							}
							//下载数据
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									downloadContactCard();
								}
							});
						}
					};
					//反面按钮					
					params.mNegativeButtonResId = android.R.string.no;
					params.mNegativeButtonClickListener = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (dialog != null) {
								dialog.dismiss();
							}
							//跳去主页
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									jumpToMyCard();
								}
							});
						}
					};
					
					//显示对话框
					AlertDialogUtil.textAlert(LoginingActivity.this, params);
				}
			}
		}
	}
	
	/**
	 * 下载联系人名片
	 */
	protected void downloadContactCard() {
		// Needs a positive server count, which becomes the progress dialog's maximum in
		// updateDownloadProgress.
		if ((mContactCardCount <= 0) || (mHandler == null)) {
			return;
		}
		
		updateUINotice(R.string.sync_contactcard);
		
		KhhNetThreadPool pool = KhhNetThreadPool.getInstance();
		
		if (pool != null) {
			pool.runInThread(new Runnable() {
				@Override
				public void run() {
					// Fetches contact cards page by page until a result is null, lacks a comma, or
					// the user cancels. Each pass first posts the running total, so the first pass
					// (progress 0) creates and shows the dialog. A result such as "20,x" splits
					// into two parts and adds 20; a comma-containing result with any other part
					// count adds nothing, and the loop asks again.
					int progress = 0;
					while (true) {
						if (mIsCancle) {
							break;
						}

						final int progressNum = progress; 
						 
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								updateDownloadProgress(progressNum);
							}
						});
						
						String result = mReceiveCardDataControl.
								syncContactCard(false,"20");
						
						if(result != null){
							if(result.contains(",")){
								String[] resultArray = result.split(",");
								
								if((resultArray != null) && (resultArray.length == 2)) {
									//累计已下载数量,用于下载进度
									progress += Integer.valueOf(resultArray[0]);
								}	
							} else {
								//返回值不含分隔符, 跳出循环
								break;
							}	
						} else {
							break;
						}
				    }
					
					// Called even after a cancel, but each of its steps re-checks mIsCancle, so a
					// cancelled run skips them all.
					syncOtherContactInfo();
					
					//未取消时显示下载完成的进度
					if (!mIsCancle) {
						// A completed run sets the bar to mContactCardCount, the dialog maximum,
						// whatever the summed page counts were.
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								updateDownloadProgress(mContactCardCount);
							}
						});
					}
					
					// Posted whether or not the user cancelled. It closes the dialog, opens the
					// main window and resets mIsCancle.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							if (mSyncProgressDialog != null) {
								mSyncProgressDialog.dismiss();
							}
							
							jumpToMyCard();
							
							mIsCancle = false;
						}
					});
				}
			});
		}
	}
	
	/**
	 * Runs on the download worker thread. Each step is skipped once the user cancels, and dialog
	 * titles change only if the dialog already exists.
	 */
	protected void syncOtherContactInfo() {
		if ((mReceiveCardDataControl == null) 
				|| (mVisitPlanDataControl == null) 
				|| (mGroupDataControl == null)) {
			return ;
		}
		
		if (!mIsCancle) {
			updateDownloadTitle(R.string.sync_customer_appraise);
			// 下载客户评价数据
			mReceiveCardDataControl.syncCustomerAppraiseAPI();
		}
		
		if (!mIsCancle) {
			updateDownloadTitle(R.string.sync_visit_plan);
			// 下载拜访计划数据
			mVisitPlanDataControl.syncVisitPlan();
		}

		
		if (!mIsCancle) {
			updateDownloadTitle(R.string.sync_groups);
			// 同步分组信息
			mGroupDataControl.syncGroups();
		}
	}
	
	/******************************首次登陆全部同步 End*******************************************/
	
	
	
	/**
	 * 同步数据
	 */
	private int sync() {
		// Returns 0 when no SyncDataControl is available; otherwise it returns what sync(false)
		// reports.
		int status = 0;
		
		SyncDataControl mSyncDataControl = SyncDataControl.getInstance(getApplicationContext());
		
		if (mSyncDataControl != null) {
			status =  mSyncDataControl.sync(false);
		}
		
		return status;
	}
	
	/**
	 * 记录必要信息
	 */
	private void storeInfo(boolean isOfflineMode) {
		// Without preferences this posts failure status -1 through doLoginFail; afterLoginSuccess
		// still continues to its navigation branch.
		if (mUserPreferences == null) {
			doLoginFail(-1);
		} else {			
			mUserPreferences.SetIsOfflineMode(isOfflineMode);
		}
	}
	
	

	/**
	 * 跳去我的名片
	 */
	private void jumpToMyCard() {
		Intent intent = new Intent(LoginingActivity.this,
				MainWindowActivity.class);

		// 如果intent不为空，跳去我的名片
		if (intent != null) {
			startActivity(intent);
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	
	private boolean uploadDeviceInfo() {
		return false;
	}
	
	/**
	 * 更新下载进度
	 * 
	 * @param progress
	 */
	private void updateDownloadProgress(int progress) {
		// Does nothing after a cancel. The first call builds the dialog with maximum
		// mContactCardCount. Cancelling the dialog shows a toast and sets mIsCancle, which the
		// worker sees at its next check. Each call resets the message to the contact-card text,
		// replacing any title set by updateDownloadTitle.
		if (!mIsCancle) {
			if (mSyncProgressDialog == null) {
				mSyncProgressDialog = new SyncAllProgressDialog(LoginingActivity.this);
								
				if (mSyncProgressDialog == null) {
					return ;
				}
				
				mSyncProgressDialog.setMax(mContactCardCount);
				
				//取消下载
				mSyncProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						Toast.makeText(LoginingActivity.this, R.string.sync_all_cancle, Toast.LENGTH_LONG).show();
						mIsCancle = true;
					}
				});
			}

			String message = getString(R.string.sync_contactcard);

			if ((message != null) && (message.length() > 0)) {
				mSyncProgressDialog.setMessage(message);
				mSyncProgressDialog.setProgress(progress);
				
				mSyncProgressDialog.show();
			}
		}
	}
	
	
	private void updateDownloadTitle(final int titleResID) {
		// Called from the worker thread. The text change is posted to mHandler, and nothing
		// happens before the progress dialog has been created.
		if ((mSyncProgressDialog == null) || (mHandler == null)) {
			return ;
		}
		
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				String message = getString(titleResID);

				if ((message != null) && (message.length() > 0)) {
					mSyncProgressDialog.setMessage(message);
				}
			}
		});
	}
	
	
	/**
	 * 更新Notice
	 */
	private void updateUINotice(final int resID) {
		// Posts the change, so pool threads and doLoginOffline can both call it.
		if ((mHandler != null) && (mTextView != null)) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mTextView.setText(resID);
				}
			});
		}
	}

	@Override
	protected int getTitleViewResId() {
		return 0;
	}

	@Override
	protected void initTitleLeftButton() {
		//这张页面不需要
	}

	@Override
	protected void initTitleRightButton() {
		// 这张页面不需要
	}

	@Override
	protected int getTitleNameResId() {
		return 0;
	}
}
