/*
 * Coordinates a tabbed main screen whose five child activities are opened in a fixed order, and
 * relays work between them and background services. Two broadcast receivers, registered in
 * onResume and released in onDestroy, feed handleBroadcast and handleApkBroadcastMessage. These
 * update tab badge counts, refresh child lists, and drive the client update flow: check, download
 * with progress, then an install prompt. Messages are synced on a worker pool once at entry and
 * then every 30 minutes by a Timer. Static flags share pause, first-entry and refresh state with
 * other activities, and UI work from worker threads goes through mHandler.
 */
package com.ralbera.cardboo.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralbera.cardboo.R;
import com.ralbera.cardboo.apk.ApkBroadcastReceiver;
import com.ralbera.cardboo.apk.CheckApkVersion;
import com.ralbera.cardboo.apk.DownloadApk;
import com.ralbera.cardboo.apk.InstallApk;
import com.ralbera.cardboo.data.CompanyDataControl;
import com.ralbera.cardboo.data.MessageDataControl;
import com.ralbera.cardboo.data.MyCardDataControl;
import com.ralbera.cardboo.data.ReceiveCardDataControl;
import com.ralbera.cardboo.database.model.CardModel;
import com.ralbera.cardboo.database.model.CompanyModel;
import com.ralbera.cardboo.http.HttpNormalImage;
import com.ralbera.cardboo.ui.broadcast.MainWindowBroadCastReceiver;
import com.ralbera.cardboo.ui.manager.MyLocationManager;
import com.ralbera.cardboo.util.AlertDialogUtil;
import com.ralbera.cardboo.util.CardBookNotifyUtil;
import com.ralbera.cardboo.util.ToastUtil;
import com.ralbera.cardboo.util.UserPreferences;
import com.ralbera.middleware.threads.KhhNetThreadPool;
import com.ralbera.middleware.ui.BaseActivity;
import com.ralbera.middleware.ui.BaseTabActivity;
import com.ralbera.middleware.util.NetworkUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MainWindowActivity extends BaseTabActivity {
	/**
	 * Request code passed by gotoClientDetailActivity; onActivityResult matches it to refresh the
	 * contact list when the detail screen returns RESULT_OK.
	 */
	public final static int KHH_CARDBOOK_REQUEST_CODE_CARD_CLIENT_DETAIL=10;
	/**
	 * Set in onCreate from the default display. For example, width 480 and height 800 gives 800 /
	 * 1.5 = 533, width 320 keeps the height as is, and any unlisted width such as 720 gives 720.
	 */
	public static int size = 0;
	
	// 用于标记Activity是否处于暂停态
	public static boolean mActivityIsPause = false;
	
	// 用于标记应用程序是否是第一次进入
	public static boolean mIsFirstInApp = false;
	
	// 用于标记通讯录是否正在同步
	public static boolean mIsSyncing = false;
	
	/**
	 * Cleared by haveNewCardReceived when it shows the new-card prompt; both of its branches show
	 * the same dialog.
	 */
	public static boolean mIsSreenOnBroadCast = false;
	
	// 用于标记主页卡片需要刷新
	public static boolean mNeedRefreshContactList = false;
	
	// 用于存放需要预览的新联系人卡片列表
	public static List<CardModel> mNeedPreViewContactList = null;
	
	// User preference lookup
	private UserPreferences mUserPreference = null;
	
	// Listen for download and install of the new apk client
	private ApkBroadcastReceiver mApkReceiver = null;
	/**
	 * Created on the first progress update, for update type 3 only, then reused. It is dismissed
	 * but kept when the download finishes, fails or is cancelled.
	 */
	private ProgressDialog mApkProgressDialog = null;
	
	/**
	 * Keeps showNewReceiveDialog to one open prompt at a time; the OK and Cancel buttons and the
	 * cancel listener each reset it.
	 */
	private boolean mIsShowNewReceiveDialog = false;
	
	/**
	 * Registered once in onResume and kept across pauses, so broadcasts still reach
	 * handleBroadcast while the activity is paused.
	 */
	private MainWindowBroadCastReceiver mReceiver = null;

	// Timer task schedule, period time = 30 min
	private final int KHH_XCARD_TASKSCHEDULE_PERIOD_TIME = (30 * 60 * 1000);
	/**
	 * Created by startTimeSchedule and cancelled in onDestroy, which stops later scheduled syncs;
	 * work already handed to the thread pool is not under the timer.
	 */
	private Timer mMessageSyncTimer = null;
	private MyTimeTask mTimeTask = null;
	//Special flag for end call action, when user end call at contact activity, will be switch to message activity and sync message;
	private boolean mIsFromNotifyNeedSwitchToMessage = false;
	/**
	 * Reads the end-call extra once here; getLastestSelectedTabIndex consumes the flag the first
	 * time it is asked, so only the first tab selection after this launch goes to the message tab.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_page);
		// Look up user preference
		mUserPreference = UserPreferences.getInstance(this);
	
		WindowManager windowManager = getWindowManager();
        Display dm = windowManager.getDefaultDisplay(); 
        // Only the widths 320, 240 and 480 are scaled from the height. For example, width 240 and
        // height 320 gives (int)(320 / 0.86) = 372.
        switch (dm.getWidth()) {
        case 320:
        	size = dm.getHeight() / 1;
        	break;
        case 240:
        	size = (int) (dm.getHeight() / 0.86);
        	break;
        case 480:
        	size = (int) (dm.getHeight() / 1.5);
        	break;
        default:
        	size = dm.getWidth();
        	break;
        }
        
        //Receive special flag from end call action;
        mIsFromNotifyNeedSwitchToMessage = getIntent().getBooleanExtra("end_call_sync_messge", false);
	}

	
	/**
	 * Receivers are unregistered and the timer cancelled before the base class tears down; each is
	 * null-checked because onResume or addTabs may not have created it.
	 */
	@Override
	protected void onDestroy() {
		// Stop listening for download and install of the new apk client
		if(null != mApkReceiver)
			ApkBroadcastReceiver.unRegister(this, mApkReceiver);
		if(null != mReceiver)
			MainWindowBroadCastReceiver.unRegister(this, mReceiver);
		// Stop the periodic message sync
		if(null != mMessageSyncTimer)
			mMessageSyncTimer.cancel();
		super.onDestroy();
	}

	@Override
	public int getTabStripLineRes() {
		return R.drawable.tabel_line;
	}

	/**
	 * The order of these calls fixes the tab indexes: 0 contact, 1 manage, 2 exchange, 3 message
	 * and 4 more. Badges use 0 and 3, the Back key and fallbacks use 1, the end-call path uses 3
	 * and the update prompt uses the last tab, so reordering breaks them. Any exception is only
	 * printed, and the remaining steps, including afterEntryApp, are then skipped.
	 */
	@Override
	protected void addTabs() {
		try {
			addTabHomePage();
			addTabManage();
			addTabExChange();
			addTabMessage();
			addTabSetting();
			
			// Hide tab text view
			hideTabTextView();
			
			// Badge counts are loaded only when offline mode is off; in offline mode the tabs
			// start without badges.
			if(null != mUserPreference){
				boolean isOfflineMode = mUserPreference.GetIsOfflineMode();
				if(!isOfflineMode){
					showLocalNewConatctCardCount();
					showLocalNewMessageCount();
				}
			}
			
			// Do your mission ...
			afterEntryApp();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * handleMission is posted to the handler so the update checks run after tab setup has
	 * returned. The entry sync passes false, so it raises no notification, unlike the timer runs.
	 * The timer is started only after this first sync has been queued.
	 */
	private void afterEntryApp(){
		if (null != mHandler) {
			mHandler.post(new Runnable() { public void run() { 
				// Check install of the new client version
				handleMission();
				}
			});
		}

		// The first time entry app, must do your mission
		syncMessages(false);

		// Start basic location service
		startLocationService();

		// Download company Logo
		downCompanyLogo();
		
		// Register timer task schedule, period time = 30 min
		startTimeSchedule();
		
		// Clears the static first-entry flag, so any code that checks it after this point sees
		// false.
		if(mIsFirstInApp)
			mIsFirstInApp = false;
	}
	
	
	private void addTabHomePage() {
		Intent intent = new Intent(this, HomePageActivity.class);
		addTab(R.string.contact, R.drawable.tab_contact, intent);
	}
	
	private void addTabManage() {
		Intent intent = new Intent(this, CRMActivity.class);
		addTab(R.string.manage, R.drawable.tab_visit, intent);
	}
	
	/**
	 * The default reply card is sent as the "card" extra; it is null when MyCardDataControl gives
	 * no instance.
	 */
	private void addTabExChange() {
		Intent intent = new Intent(this, ExchangeActivity.class);
		// Get default card to exchange
		CardModel defaultCard = getDefaultReplyCard();
		intent.putExtra("card", defaultCard);
		addTab(R.string.exchange, R.drawable.tab_exchange, intent);
	}

	private void addTabMessage() {
		Intent intent = new Intent(this, MessageListActivity.class);
		addTab(R.string.message, R.drawable.tab_message, intent);
	}
	
	private void addTabSetting() {
		Intent intent = new Intent(this, MoreActivity.class);
		addTab(R.string.more, R.drawable.tab_setting, intent);
	}
	
	// Hide tab text view
	private void hideTabTextView()
	{								
		// Gives every tab an equal share of the screen width, hides its title text and centres its
		// icon with zero padding and margins. For example, a 480-pixel width with 5 tabs gives
		// each tab 96 pixels.
		if (null != getTabHost() && null != getTabHost().getTabWidget())
		{
			if (0 < getTabHost().getTabWidget().getChildCount())
			{							
				WindowManager windowManager = getWindowManager();
				if (null != windowManager)
				{
					Display dm = windowManager.getDefaultDisplay(); 
					
					if (null != dm)
					{
						// Integer division drops the remainder; a 320-pixel width gives 64 per
						// tab, but a 300-pixel width gives 60, leaving no gap only by chance.
						int width = dm.getWidth() / getTabHost().getTabWidget().getChildCount();
						
						for (int i = 0; i < getTabHost().getTabWidget().getChildCount(); ++i)
						{
							View tab = getTabHost().getTabWidget().getChildAt(i);
							if (null != tab)
							{
								LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT);
								if (null != params)
								{									
									params.setMargins(0, 0, 0, 0);									
									tab.setLayoutParams(params);
								}								
								TextView tabName = (TextView)tab.findViewById(android.R.id.title);
								if (null != tabName)
								{  												
									tabName.setVisibility(View.GONE);
									
									ImageView imageView = (ImageView)tab.findViewById(android.R.id.icon);
									if (null != imageView)
									{
										RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
										if (null != imageParams)
										{
											imageParams.addRule(RelativeLayout.CENTER_IN_PARENT);
											
											imageView.setPadding(0, 0, 0, 0);
											
											imageParams.setMargins(0, 0, 0, 0);										
											imageView.setLayoutParams(imageParams);
										}
									}
								}
							}
						}
					}
				}
			}
		}        
	}

	@Override
	protected int getTabIconRes(int index, boolean arg1) {
		// Returns -1 for every tab; the icons come from the drawables passed to addTab in the
		// addTab* methods.
		return -1;
	}

	/**
	 * Returns 3, the message tab, once after a launch that carried the end-call extra, and clears
	 * the flag so later calls return 1. In every other case the result is 1, the manage tab.
	 */
	@Override
	protected int getLastestSelectedTabIndex() {
		int resultTabIndex = 1;
		if(mIsFromNotifyNeedSwitchToMessage) {
			mIsFromNotifyNeedSwitchToMessage = false;
			resultTabIndex = 3;
		} else if(null != getTabHost() && null != getTabHost().getTabWidget()){
			getTabHost().getTabWidget().getTabCount();
		}
		return resultTabIndex;
	}

	@Override
	protected void setLastestSelectedTabIndex(int arg0) {
		
	}

	@Override
	protected void OnTabChanged(int indexSelected) {
	}

	/**
	 * The last tab gets the right-edge drawable and the others the normal one, each in a selected
	 * or unselected form. With 5 tabs, index 4 gets tab_main_bg_right_*, and an index outside 0..4
	 * returns -1.
	 */
	@Override
	protected int getTabBackground(int index, boolean arg1) {
		
		if (0 <= index && null != getTabHost() && null != getTabHost().getTabWidget() && index < getTabHost().getTabWidget().getChildCount() )
		{		
			if (index == getTabHost().getTabWidget().getChildCount() - 1)
			{
				return arg1 ? R.drawable.tab_main_bg_right_selected : R.drawable.tab_main_bg_right_normal;
			}
			else
			{
				return arg1 ? R.drawable.tab_main_bg_selected : R.drawable.tab_main_bg_normal;
			}
		}
		else
		{
			return -1;
		}
	}

	/**
	 * Acts on the result code of ApkBroadcastReceiver. In the branches, 1 reads the stored
	 * need-update flag, 2 reports that there is no new version, 3 carries download progress, 4
	 * prompts for install and 5 shows a download failure. Codes 1, 2, 4 and 5 first hide the More
	 * tab's checking dialog when that tab is the current child. Any other code does nothing, and
	 * so does a null intent or a missing preference object.
	 */
	public void handleApkBroadcastMessage(Intent intent) {
		if(null != intent && null != mUserPreference) {
			int result = ApkBroadcastReceiver.getMessage(intent);			
			
			switch(result) {
				case 1:
					Activity activity = getCurrentActivity();
					if (null != activity && MoreActivity.class.isInstance(activity))
					{
						((MoreActivity)activity).hideCheckDialog();
					}
					boolean isNeedUpdate = mUserPreference.getIsNeedUpdateVersion();
					if(!isNeedUpdate) {
						alertNoNewClientVersion();
					} else {
						int updateType = mUserPreference.getVersionUpdateType();
						// Update type 3 asks the user first, type 2 downloads at once, and type 1
						// downloads only while the active network is Wi-Fi. Any other value does
						// nothing.
						if(3 == updateType) {
							alertNewClientVersion();
						} else if(2 == updateType) {
							downloadNewClient();
						} else if(1 == updateType) {
							// Type 1 starts the download silently only on Wi-Fi; on any other
							// network nothing happens and no prompt is shown.
							if(NetworkUtil.IsNetworkAvailable(this) && ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE))
									.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_WIFI) {
								downloadNewClient();
							}
						}
					}
					break;
				case 2:
					activity = getCurrentActivity();
					if (null != activity && MoreActivity.class.isInstance(activity))
					{
						((MoreActivity)activity).hideCheckDialog();
					}
					alertNoNewClientVersion();
					break;
				case 3:
					int updateType = mUserPreference.getVersionUpdateType();
					if(3 == updateType) {
						// Progress is shown only for update type 3, which is the one that asked
						// the user first, and only when above 0. A 0% update therefore opens no
						// dialog.
						int progress = ApkBroadcastReceiver.getDownloadProgress(intent);
						if(progress > 0)
							updateDownloadProgress(progress);
					}
					break;
				case 4:
					activity = getCurrentActivity();
					if (null != activity && MoreActivity.class.isInstance(activity))
					{
						((MoreActivity)activity).hideCheckDialog();
					}
					// The dialog is dismissed before the install prompt so the two are not
					// stacked.
					if(mApkProgressDialog != null)
						mApkProgressDialog.dismiss();
					alertInstallNewClient();
					break;
				case 5:
					activity = getCurrentActivity();
					if (null != activity && MoreActivity.class.isInstance(activity))
					{
						((MoreActivity)activity).hideCheckDialog();
					}
					if(mApkProgressDialog != null)
						mApkProgressDialog.dismiss();
					// Show download fail...
					ToastUtil.showToast(this, 1, R.string.download_fail);
					break;
			}
		}
	}
	
	/**
	 * Asks whether to download now, showing the stored change notes as the message when they are
	 * non-empty. The positive button first switches to the last tab unless the More tab is already
	 * current, and then looks the current activity up again. This order lets the second lookup
	 * find MoreActivity, which shows its "downloading" dialog before the download starts.
	 */
	private void alertNewClientVersion() {
		if (null != mUserPreference) {
			AlertDialogUtil.AlertDialogParams params = new AlertDialogUtil.AlertDialogParams();
			if (null != params) {
				params.mIconResId = R.drawable.notification;
				params.mTitleResId = R.string.new_client_version;

				String message = mUserPreference.getVersionModifyInfo();
				if (null != message && message.length() > 0) {
					params.mMessageString = message;
				}

				// Positive button
				params.mPositiveButtonResId = R.string.download_now;
				params.mPositiveButtonClickListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Download now...
						Activity activity = getCurrentActivity();
						if (null != activity
								&& !MoreActivity.class.isInstance(activity)) {
							// The last tab index is the tab count minus one, which is 4 with the
							// five tabs added in addTabs.
							getTabHost().setCurrentTab(getTabHost().getTabWidget().getTabCount() - 1);
						}
						Activity activity2 = getCurrentActivity();
						if (null != activity2&& MoreActivity.class.isInstance(activity2)) {
							((MoreActivity) activity2).showCheckDialog(R.string.downloading);
						}
						downloadNewClient();
					}
				};

				// Negative button
				// next time
				params.mNegativeButtonResId = R.string.next_time;
				params.mNegativeButtonClickListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Do your mission...
						if (null != dialog) {
							dialog.dismiss();
						}
					}
				};

				AlertDialogUtil.textAlert(this, params);
			}
		}
	}
	
	/**
	 * Informs the user that no newer client exists; both OK and cancel only dismiss the dialog.
	 */
	private void alertNoNewClientVersion() {
		if (null != mUserPreference) {
			AlertDialogUtil.AlertDialogParams params = new AlertDialogUtil.AlertDialogParams();
			if (null != params) {
				params.mIconResId = R.drawable.notification;
				params.mMessageResId = R.string.no_new_client_version;

				// Positive button
				params.mPositiveButtonResId = android.R.string.ok;
				params.mPositiveButtonClickListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Do your mission...
						dialog.dismiss();
					}
				};

				params.mOnCancelListener = new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						// Do your mission...
						dialog.dismiss();
					}
				};

				AlertDialogUtil.textAlert(this, params);
			}
		}
	}
	
	/**
	 * The version check is skipped while the install-next-time flag is set, the same flag
	 * checkInstallNewClient uses to show the install prompt again.
	 */
	private void checkNewClientVersion() {
		if(null != mUserPreference && !mUserPreference.getVersionInstallNextTime()) {
			CheckApkVersion checkVersion = CheckApkVersion.getInstance(getApplicationContext());
			if(null != checkVersion) {
				checkVersion.checkNewVersion();
			}
		}
	}
	
	/**
	 * Uses the application context, so the download singleton is not tied to this activity's
	 * lifetime.
	 */
	private void downloadNewClient() {
		DownloadApk downloadApk = DownloadApk.getInstance(getApplicationContext());
		if(null != downloadApk) {
			downloadApk.download();
		}
	}

	private void cancelDownloadNewClient() {
		DownloadApk downloadApk = DownloadApk.getInstance(getApplicationContext());
		if(null != downloadApk) {
			downloadApk.cancel();
		}
	}

	/**
	 * Spinner style draws no progress bar, so the percentage is put in the message text. For
	 * example, progress 42 yields the download_new_client string followed by "42%". The dialog is
	 * created once and shown again on every update.
	 */
	private void updateDownloadProgress(int progress) {
		if(null == mApkProgressDialog) {
			mApkProgressDialog = new ProgressDialog(this);
			if(null == mApkProgressDialog)
				return;
			
			mApkProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			// Cancel stops the download and dismisses the dialog, which stays in the field for
			// reuse on the next download.
			mApkProgressDialog.setButton(getString(android.R.string.cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							/* User clicked Cancel */
							cancelDownloadNewClient();
							mApkProgressDialog.dismiss();
						}
					});
		}
		
		String message = getString(R.string.download_new_client);
		if(null != message && message.length() > 0) {
			message += progress;
			message += "%";
			mApkProgressDialog.setMessage(message);
			mApkProgressDialog.setProgress(progress);
			mApkProgressDialog.show();
		}
	}

	/**
	 * Both choices post their work to mHandler, so the install or the postponement runs after the
	 * click callback returns. The More tab's "installing" dialog is shown first, when that tab is
	 * current, and installNewClient hides it again.
	 */
	private void alertInstallNewClient() {
		if (null != mUserPreference && null != mHandler) {
			AlertDialogUtil.AlertDialogParams params = new AlertDialogUtil.AlertDialogParams();
			if (null != params) {
				params.mIconResId = R.drawable.notification;
				params.mTitleResId = R.string.install_new_client;

				// Positive button
				params.mPositiveButtonResId = R.string.install_now;
				params.mPositiveButtonClickListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Install now...
						Activity activity = getCurrentActivity();
						if (null != activity
								&& MoreActivity.class.isInstance(activity)) {
							((MoreActivity) activity).showCheckDialog(R.string.installing);
						}

						mHandler.post(new Runnable() {
							public void run() {
								installNewClient();
							}
						});
					}
				};

				// Negative button
				// next time
				params.mNegativeButtonResId = R.string.next_time;
				params.mNegativeButtonClickListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Do your mission...
						mHandler.post(new Runnable() {
							public void run() {
								installNewClientNextTime();
							}
						});

					}
				};

				AlertDialogUtil.textAlert(this, params);
			}
		}
	}
	
	/**
	 * The install-next-time flag is reset whether or not the install succeeded, so a failed
	 * install is not offered again at the next entry; failure only shows a toast.
	 */
	private void installNewClient() {
		if(null != mUserPreference) {
			InstallApk installApk = InstallApk.getInstance(this);
			if(null != installApk) {
				boolean result = installApk.install();
				
				// Dismiss progress dialog...
				Activity activity = getCurrentActivity();
				if(null != activity && MoreActivity.class.isInstance(activity)){
					((MoreActivity)activity).hideCheckDialog();
				}
				
				// Handle result...
				if(!result) {
					// show install fail...
					ToastUtil.showToast(this, 1, R.string.install_fail);
				}
				// Reset flag
				mUserPreference.setVersionInstallNextTime(false);
			}
		}
	}
	
	/**
	 * Stores the postponement, which makes checkInstallNewClient show the install prompt again at
	 * the next entry and makes checkNewClientVersion skip its network check.
	 */
	private void installNewClientNextTime() {
		if(null != mUserPreference) {
			mUserPreference.setVersionInstallNextTime(true);
		}
	}
	
	/**
	 * Runs from handleMission and posts the prompt to mHandler only when the user had chosen "next
	 * time" before.
	 */
	private void checkInstallNewClient(){
		if(null != mUserPreference && mUserPreference.getVersionInstallNextTime()){
			mHandler.post(new Runnable() {
				public void run() {
					alertInstallNewClient();
				}
			});
		}
	}
	
	/**
	 * The pending-install prompt is handled before the version check; offline mode skips only the
	 * version check.
	 */
	protected void handleMission(){
		// Verify whether the user has installed the new client
		checkInstallNewClient();
		
		// Check new client version, only when not in offline mode
		if(null != mUserPreference && !mUserPreference.GetIsOfflineMode()) {
			checkNewClientVersion();
		}
	}
	
	/**
	 * The static pause and app-active flags are set before super.onResume. Receivers are
	 * registered only when their field is null, so repeated resumes do not register them twice.
	 */
	@Override
	public void onResume() {
		mActivityIsPause = false;
		BaseActivity.mAppIsActive = true;
		super.onResume();
		
		if(null == mApkReceiver)
			mApkReceiver = ApkBroadcastReceiver.register(this);
		
		if(null == mReceiver)
			mReceiver = MainWindowBroadCastReceiver.register(this);
	}
	
	/**
	 * Only the flags change on pause; the receivers stay registered, and haveNewCardReceived reads
	 * mActivityIsPause to hold back dialogs while paused.
	 */
	@Override
	protected void onPause() {
		mActivityIsPause = true;
		BaseActivity.mAppIsActive = false;
		super.onPause();
	}
	
	// 处理相关广播
	public void handleBroadcast(Intent intent) {
		if(null == intent)
			return;
		
		// In the branches, 10 handles newly received cards, 11 and 12 recount the contact and
		// message badges, 13 refreshes messages, 16 refreshes the exchange card, both badges and
		// the message list, 17 passes on a location change and 18 refreshes the exchange card. Any
		// other code is ignored.
		int message = MainWindowBroadCastReceiver.getMessage(intent);
		switch(message) {
			case 10:
				haveNewCardReceived(intent);
				break;
			case 11:
				showLocalNewConatctCardCount();
				break;
			case 12:
				showLocalNewMessageCount();
				break;
			case 13:
				haveNewMessageComming();
				break;
			// After refreshing messages, a count of 0 or less with no pending refresh refreshes
			// the contact list and its badge directly. Otherwise the count is broadcast again as
			// code 10 and goes to haveNewCardReceived. For example, a count of 3 becomes a code-10
			// broadcast carrying 3.
			case 15:
				haveNewMessageComming();
				int newIncommingCount = MainWindowBroadCastReceiver.getNewIncommingCount(intent);
				if(0 >= newIncommingCount && !mNeedRefreshContactList){
					refreshContactCard(null, true);
					showLocalNewConatctCardCount();
				} else {
					MainWindowBroadCastReceiver.sendBroadcast(this, 10, newIncommingCount, false);
				}
				break;
			case 16:
					updateExchangeCard();
					showLocalNewConatctCardCount();
					refreshMessageList();
					showLocalNewMessageCount();
				break;
			case 17:
				notifyExchangeCardActivityLocationChanged();
				break;
			case 18:
				updateExchangeCard();
				break;
		}
	}
	
	// Download company Logo
	private void downCompanyLogo(){
	    // Skips everything when a non-blank local logo path is already stored for the last login
	    // user. Otherwise a pool thread loads the user's company, stores it, and requests its logo
	    // only when the URL is non-blank; the download callback ignores the result.
	    CompanyDataControl dataControl = CompanyDataControl.getInstance(getApplicationContext());
		// 从数据库中读取，如果已经存在，则返回，否则添加
		if (null != dataControl) {
			String localFilePath=dataControl.getCompanyLogoUrlLocalPath(mUserPreference.GetLastLoginUser());
			if (localFilePath!=null&&localFilePath.trim().length()>0) {
				return;
			}
		}
		KhhNetThreadPool netThreadPool=KhhNetThreadPool.getInstance();
		if (netThreadPool!=null) {
			//Network task
			netThreadPool.runInThread(new Runnable() {
				public void run() {
					CompanyModel company=getUserCompanyModel();
					if (company!=null&&company.mLogoURL!=null&&company.mLogoURL.trim().length()>0) {
						addCompanyToTable(company);
						HttpNormalImage downImage=HttpNormalImage.getInstance(MainWindowActivity.this);
						downImage.get(company.mLogoURL, downImage.new CallBack() {
							@Override
							public void downloadOk(String url, String bitmapPath) {
								//do nothing
							}
						}, null);
					}}});}}
	
	// Insert company to table
	protected void addCompanyToTable(CompanyModel company) {
		// A null company is ignored; otherwise it is passed to CompanyDataControl.addCompany.
		if (company!=null) {
			CompanyDataControl dataControl=CompanyDataControl.getInstance(getApplicationContext());
			if (dataControl!=null) {
				dataControl.addCompany(company);
			}
		}
	}
	// 有新名片到来
	private void haveNewCardReceived(Intent intent) {
		// Picks the prompt text from the count: 0 or less gives the "no new card" text, more than
		// 1 gives the "new cards" text, and exactly 1 gives no text because the single card is
		// shown by the preview. The whole method does nothing when there is no current child
		// activity.
		if(null == intent)
			return;
		
		// Check new card count
		int newCardCount = MainWindowBroadCastReceiver.getNewIncommingCount(intent);
		
		int messageResid = 0;
		Activity currnrtActivity = getCurrentActivity();
		if (null != currnrtActivity) {
			// No card received by sync: prompt that there is no new card
			if (newCardCount <= 0) {
				messageResid = R.string.exchange_have_not_new_card_incomming;
			}else {
				// A single card is shown by the preview instead of this prompt
				if (1 != newCardCount) {
					messageResid = R.string.exchange_have_new_card_incomming;
				}
			}
			// Prompt the new card incomming
			if (!HomePageActivity.class.isInstance(currnrtActivity) && !mActivityIsPause) {
				// The else pairs with the inner if, so both branches run only when messageResid is
				// set and both show the same dialog; the else also clears the screen-on flag. The
				// prompt is skipped on the contact tab and while paused.
				if(messageResid > 0)
				if(!mIsSreenOnBroadCast) {
				showNewReceiveDialog(messageResid, false);
				}else{
					mIsSreenOnBroadCast = false;
		
					showNewReceiveDialog(messageResid, false);
				}
			}
			
			// dismiss exchange dialog
			ExchangeActivity.dismissExchangeDialog();

			// Update count...
			int localNewCardCount = getLocalNewContactCardCount();
			// Recounts stored new cards from the database rather than using the broadcast count,
			// so the contact badge matches local data.
			updateTabBackGroundCount(0, localNewCardCount);
			
			// Show new contact pre view...
			if(BaseActivity.mAppIsActive && !mActivityIsPause && (1 == newCardCount)) {
				mHandler.post(new Runnable() { public void run() { showNewContactPreView(); } });
			}
			
			// Refresh...
			if(newCardCount <= 0  && !mNeedRefreshContactList) {
				refreshContactCard(null, false);
			} else {
				mNeedRefreshContactList = false;
				refreshContactCard(null, true);
			}
		}
	}
	
	// Prompt the new card incomming
	private void showNewReceiveDialog(int msg, final boolean needShowPreViewNewContact) {
		// Only the "new cards" prompt gets a Cancel button, and only its OK switches to the
		// contact tab and sets HomePageActivity to show all groups. Cancel and back-cancel also
		// drop any pending preview list. If a prompt is already open the new one is built but
		// never shown.
		AlertDialogUtil.AlertDialogParams params = new AlertDialogUtil.AlertDialogParams();
		if (null != params) {
			params.mMessageResId = msg;

			// Positive button
			params.mPositiveButtonResId = android.R.string.ok;
			final int messageResid = msg;
			params.mPositiveButtonClickListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (null != dialog) {
						dialog.dismiss();
						mIsShowNewReceiveDialog = false;
						
						if(R.string.exchange_have_new_card_incomming == messageResid){
							HomePageActivity.mIsNeedChangeToAllGroup = true;
							switchToTab(0);

							if(needShowPreViewNewContact) {
								mHandler.post(new Runnable() { public void run() { showNewContactPreView(); } });
							}
						}
					}
				}
			};

			// Negative button
			if (R.string.exchange_have_new_card_incomming == msg) {
				params.mNegativeButtonResId = android.R.string.cancel;
				params.mNegativeButtonClickListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (null != dialog) {
							dialog.dismiss();
							
							mIsShowNewReceiveDialog = false;
							if (null != mNeedPreViewContactList) {
								mNeedPreViewContactList.clear();
								mNeedPreViewContactList = null;
							}
						}
					}
				};
			}

			params.mOnCancelListener = new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if (null != dialog) {
						dialog.dismiss();
						
						mIsShowNewReceiveDialog = false;
						if (null != mNeedPreViewContactList) {
							mNeedPreViewContactList.clear();
							mNeedPreViewContactList = null;
						}
					}
				}
			};

			if(!mIsShowNewReceiveDialog) {
				AlertDialogUtil.textAlert(this, params);
				mIsShowNewReceiveDialog = true;
			}
		}
	}

	// Show the new contact card pre view item...
	public void showNewContactPreView() {
		// A preview is shown only when exactly one card is pending; any other size discards the
		// list. The static list is copied and then set to null, so a second call does nothing
		// until a new list is stored. The item and the "view detail" button share one listener.
		if(null == mNeedPreViewContactList)
			return;
		
		// One new incomming card, next step show the pre view of contact card...
		if(1 != mNeedPreViewContactList.size()) {
			mNeedPreViewContactList.clear();
			mNeedPreViewContactList = null;
		} else {
			List<CardModel> cardList = null;
			cardList = new ArrayList<CardModel>(mNeedPreViewContactList);
			if(null != cardList) {
				mNeedPreViewContactList.clear();
				mNeedPreViewContactList = null;

				AlertDialogUtil.AlertDialogParams params = new AlertDialogUtil.AlertDialogParams();
				if (null != params) {
					params.mTitleResId = R.string.new_contactcard_incomming;

					String[] items = null;
					items = new String[cardList.size()];
					if (null != items) {
						int nIndex = 0;
						for (CardModel card : cardList) {
							items[nIndex] = card.mName;
							++nIndex;
						}

						params.mItems = items;
					}

					final List<CardModel> cardListRef = cardList;
					params.mItemClickListener = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (null != dialog) {
								dialog.dismiss();
							}

							if (null != cardListRef && 1 == cardListRef.size()) {
								// Opens the detail screen and then refreshes the contact list with
								// this card marked as incoming; the item index is not read because
								// the list holds exactly one card.
								gotoClientDetailActivity(cardListRef.get(0));
								
								// Refresh contact card...
								refreshContactCard(cardListRef.get(0), true);
							}
						}
					};

					// View detail
					params.mPositiveButtonResId = R.string.view_detail;
					params.mPositiveButtonClickListener = params.mItemClickListener;

					params.mNegativeButtonResId = android.R.string.cancel;
					params.mNegativeButtonClickListener = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (null != dialog) {
								dialog.dismiss();
							}
						}
					};

					params.mOnCancelListener = new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							if (null != dialog) {
								dialog.dismiss();
							}
						}
					};

					AlertDialogUtil.singleChoseAlert(this, params);
				}
			}
		}
	}

	/**
	 * The result comes back to onActivityResult with KHH_CARDBOOK_REQUEST_CODE_CARD_CLIENT_DETAIL;
	 * nothing opens when there is no current child activity.
	 */
	protected void gotoClientDetailActivity(CardModel cardModel) {
		if (null != cardModel) {
			Activity currnrtActivity = getCurrentActivity();
			if (null != currnrtActivity) {
				Intent intent = new Intent(this, ClientDetailActivity.class);
				intent.putExtra("card", cardModel);
				startActivityForResult(intent, KHH_CARDBOOK_REQUEST_CODE_CARD_CLIENT_DETAIL);
			}
		}
	}

	/**
	 * Posted to the handler so it can be called from broadcast handlers; a negative count leaves
	 * both the tab badge at index 0 and the contact screen's count unchanged.
	 */
	private void showLocalNewConatctCardCount() {
		if (null != mHandler) {
			// UI thread...
			mHandler.post(new Runnable() {
				public void run() {
					// Count...
					int newCardCount = getLocalNewContactCardCount();
					if (0 <= newCardCount) {
						// Update ui...
						updateTabBackGroundCount(0, newCardCount);
						refreshContactActivityNewCardCount(newCardCount);
					}
				}
			});
		}
	}
	
	/**
	 * Same pattern for messages: the badge goes on index 3, the message tab, and the count is also
	 * sent to the manage tab's CRMActivity.
	 */
	private void showLocalNewMessageCount() {
		if (null != mHandler) {
			// UI thread...
			mHandler.post(new Runnable() {
				public void run() {
					// Count...
					int newCardCount = getLocalNewMessageCount();
					if (0 <= newCardCount) {
						// Update ui...
						updateTabBackGroundCount(3, newCardCount);
						updateCRMActivityNewMessageCount(newCardCount);
					}
				}
			});
		}
	}
	
	private void haveNewMessageComming(){
		showLocalNewMessageCount();
		refreshMessageList();
	}
	
	/**
	 * Child activities are looked up in the local activity manager by the text of the same string
	 * resource that labels their tab in addTabs. The refresh is skipped when that child has not
	 * been created yet.
	 */
	private void refreshMessageList() {
		Activity activity = getLocalActivityManager().getActivity(getResources().getString(R.string.message));
		if (null != activity && MessageListActivity.class.isInstance(activity)) {
			((MessageListActivity)activity).refreshList();
		}
	}
	
	// 刷新通讯录卡片列表
	public void refreshContactCard(CardModel card, boolean isIncomming) {
		Activity activity = getLocalActivityManager().getActivity(getResources().getString(R.string.contact));
		if (null != activity && HomePageActivity.class.isInstance(activity)) {
			((HomePageActivity)activity).refreshContactCard(card, isIncomming);
		}
	}
	
	public void refreshContactActivityNewCardCount(int newCardCount) {
		Activity activity = getLocalActivityManager().getActivity(getResources().getString(R.string.contact));
		if (null != activity && HomePageActivity.class.isInstance(activity)) {
			((HomePageActivity)activity).refreshNewCardCount(newCardCount);
		}
	}

	/**
	 * Only a non-null check guards the cast; the exchange tab's child is expected to be the
	 * ExchangeActivity added in addTabExChange.
	 */
	private void updateExchangeCard() {
		Activity activity = getLocalActivityManager().getActivity(getResources().getString(R.string.exchange));
		if (null != activity) {
			((ExchangeActivity)activity).checkIsNeedRefreshExchangeCard();
		}
	}
	
	/**
	 * A count above 0 adds or updates the badge, and 0 or less removes it. For example, 0 removes
	 * the badge and 2 shows "2".
	 */
	private void updateTabBackGroundCount(int index, int newCardCount) {
		if (0 < newCardCount) {
			addOrUpdateCountView(index, newCardCount);
		} else {
			removeCountView(index);
		}
	}

	private void addOrUpdateCountView(int index, int newCardCount) {
		if (null != getTabHost() && null != getTabHost().getTabWidget() && 0 <= index && index < getTabHost().getTabWidget().getChildCount()) {
			RelativeLayout tab = getTabViewByIndex(index);
			// The badge view reuses R.drawable.message as its view id, which lets this lookup find
			// a badge added earlier instead of stacking a second one.
			TextView count = (TextView) tab.findViewById(R.drawable.message);
			if (null != count) {
				count.setText(String.valueOf(newCardCount));
			} else {
				count = new TextView(this);
				if (null != count) {
					count.setId(R.drawable.message);
					count.setTextColor(Color.WHITE);
					count.setText(String.valueOf(newCardCount));
					count.setTextSize(10);
					count.setGravity(Gravity.CENTER_HORIZONTAL);
					
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					if (null != params) {
						params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
						params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
						params.topMargin = -1;
						params.rightMargin = 10;
						WindowManager windowManager = getWindowManager();
				        Display dm = windowManager.getDefaultDisplay(); 
				        // The 10-pixel right margin is scaled by screen width with truncation: 240
				        // gives (int)7.5 = 7, 480 gives 15, and 320 or any other width keeps 10.
				        switch (dm.getWidth()) {
				        case 320:
				        	params.rightMargin = (int) (params.rightMargin * 1);
				        	break;
				        case 240:
				        	params.rightMargin = (int) (params.rightMargin * 0.75);
				        	break;
				        case 480:
				        	params.rightMargin = (int) (params.rightMargin * 1.5);
				        	break;
				        default:
				        	break;
				        }
						count.setBackgroundResource(R.drawable.message);
						tab.addView(count, params);
					}
				}
			}
		}
	}
	
	/**
	 * When the old badge shows a number above 1, the contact list is refreshed before the badge is
	 * removed; this happens for any tab index, not only the contact tab. Text that fails to parse
	 * is logged and the badge is still removed. For example, "3" triggers a refresh and "1" does
	 * not.
	 */
	private void removeCountView(int index) {
		if (null != getTabHost() && null != getTabHost().getTabWidget() && 0 <= index && index < getTabHost().getTabWidget().getChildCount()) {
			RelativeLayout tab = getTabViewByIndex(index);
			TextView count = (TextView) tab.findViewById(R.drawable.message);
			if (null != count) {
				try
				{
					if ( 1 < Integer.valueOf(count.getText().toString()) )
					{
						refreshContactCard(null, true);
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
					Log.e("CardbookProject", "removeCountView() : Integer.valueOf(count.getText().toString() error!");
				}		
				tab.removeView(count);
			}
		}
	}
	
	/**
	 * Back on any tab other than manage switches to tab 1 and is consumed; this happens for both
	 * the key-down and key-up events. On the manage tab, only the first key-down goes to onBack,
	 * and repeats and key-ups fall through to the base class.
	 */
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			Activity activity = getCurrentActivity();
			if(null != activity && !CRMActivity.class.isInstance(activity)){
				switchToTab(1);
				return true;
			}else{
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (event.getRepeatCount() == 0) {
						return this.onBack(event.getKeyCode());
					}
				}
			}
		}

		return super.dispatchKeyEvent(event);

	}

	/**
	 * Sends the user to the home screen with a new-task main intent instead of finishing, so this
	 * activity and its tabs stay alive in the background.
	 */
	public boolean onBack(int paramInt) {
		boolean result = false;
		
		if (paramInt == KeyEvent.KEYCODE_BACK) {
			Intent i = new Intent(Intent.ACTION_MAIN);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.addCategory(Intent.CATEGORY_HOME);
			startActivity(i);
			result = true;
          }
		
		return result;
	}
	
	@Override
	public void finish() {
		// Ends the whole process right after finishing, so static flags and singletons start fresh
		// on the next launch.
		super.finish();
		System.exit(0);
	}
	
	// Sync messages off the UI thread
		private void syncMessages(final boolean isFromTimer) {
			if (NetworkUtil.IsNetworkAvailable(this)) {
				KhhNetThreadPool threadPool = KhhNetThreadPool.getInstance();
				if (null != threadPool) {
					threadPool.runInThread(new Runnable() {
						public void run() {
							// Sync message...
							syncMessage();
							MainWindowBroadCastReceiver.sendBroadcast(MainWindowActivity.this, 13);
							
							// Send notification ...
							if(isFromTimer) {
								mHandler.post(new Runnable() { public void run() { notifyHasNewMesssge(); } });
							}
					}});
				}
			}
		}
		
		/**
		 * The notification text is built as sender, message_motify_message2, count and
		 * message_motify_message3. It is sent only when the count is above 0 and the sender name
		 * is not blank.
		 */
		private void notifyHasNewMesssge() {
			MessageDataControl dataControl = MessageDataControl.getInstance(getApplicationContext());
			if (null != dataControl) {
				int newMeaageCount = dataControl.getNewMessageCount();
				String messageSender = dataControl.getNewMessageSender();
				if (0 < newMeaageCount && null != messageSender && 0 < messageSender.trim().length()) {
					String messageString = null;
					StringBuilder messageStartBuilder = new StringBuilder();
					if (null != messageStartBuilder) {
						messageStartBuilder.append(messageSender);
						messageStartBuilder.append(getString(R.string.message_motify_message2));
						messageStartBuilder.append(newMeaageCount);
						messageStartBuilder.append(getString(R.string.message_motify_message3));
						messageString = messageStartBuilder.toString();						
					}
					
					if (null != messageString) {
						// Send new message notify now...
						CardBookNotifyUtil.newMeaasgeIncomming(MainWindowActivity.this, messageString, true);
					}
				}
			}
		}
	
		/** Sync messages */
		protected boolean syncMessage() {
			// Sync...
			MessageDataControl dataControl = MessageDataControl.getInstance(this);
			// Runs on the caller's thread; syncMessages calls it from a pool thread and does not
			// read the returned value.
			return dataControl.syncMessageList(true, true);
		}
			
		/**
		 * Returns null when CompanyDataControl gives no instance; downCompanyLogo then does
		 * nothing more.
		 */
		private CompanyModel getUserCompanyModel() {
			CompanyModel company = null;
			CompanyDataControl userDatactrol = CompanyDataControl.getInstance(getApplicationContext());
			if (null != userDatactrol) {
				company = userDatactrol.getUserCompanyModel();
			}
			return company;
		}
		
		private CardModel getDefaultReplyCard() {
			CardModel card = null;		
			MyCardDataControl userDataControl = MyCardDataControl.getInstance(getApplicationContext());
			if (null != userDataControl) {
			card = userDataControl.getDefaultReplyCard();
			}
			return card;
		}
		
		

		// Periodic message sync
		private void startTimeSchedule() {
			// Create timer...
			mMessageSyncTimer = new Timer();

			// Create timer task item...
			if (null != mTimeTask) {
				mTimeTask.cancel();
			}

			// Any earlier task is cancelled before the new one is made. The period is 30 × 60 ×
			// 1000 = 1,800,000 ms, and the first delay is one full period because afterEntryApp
			// has already synced once at entry.
			mTimeTask = new MyTimeTask();
			if (null != mTimeTask) {
				// Register timer schedule...
				mMessageSyncTimer.scheduleAtFixedRate(mTimeTask,KHH_XCARD_TASKSCHEDULE_PERIOD_TIME, KHH_XCARD_TASKSCHEDULE_PERIOD_TIME);
			}
		}

		/**
		 * Runs on the Timer's own thread; syncMessages only checks the network there, and the sync
		 * itself and the UI notification run elsewhere.
		 */
		private class MyTimeTask extends TimerTask {
			@Override
			public void run() {
				syncMessages(true);
			}
		}
		
		// 启动定位服务
			private void startLocationService() {
				// Starts the location singleton's service for the whole app; nothing in this class
				// stops it.
				MyLocationManager locationManager = MyLocationManager.getInstance(this);
				if(null != locationManager) {
					locationManager.startLocationService();
				}
			}
			
		//return  local new card count
		private int getLocalNewContactCardCount() {
			// Counts new cards stored locally; this is the number used for the contact tab badge.
			ReceiveCardDataControl dataControl=ReceiveCardDataControl.getInstance(this);
			return dataControl.getLocalNewContactCardCount();
		}
		protected int getLocalNewMessageCount() {
			MessageDataControl dataControl=MessageDataControl.getInstance(this);
			return dataControl.getNewMessageCount();
		}
		
		private void notifyExchangeCardActivityLocationChanged() {
			Activity activity = getLocalActivityManager().getActivity(getResources().getString(R.string.exchange));
			if (null != activity) {
				((ExchangeActivity)activity).handleLocationChanged();
			}
		}
		
		/**
		 * Only RESULT_OK results are handled, and super.onActivityResult is called only for them;
		 * a returning detail screen refreshes the contact list.
		 */
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {	
			if (RESULT_OK == resultCode) {
				switch (requestCode) {
				case KHH_CARDBOOK_REQUEST_CODE_CARD_CLIENT_DETAIL:
					refreshContactCard(null, true);
					break;

				default:
					break;
				}
				
				super.onActivityResult(requestCode, resultCode, data);
			}
		}		
		/**
		 * Does nothing when there are no tabs. An out-of-range index falls back to tab 1, the
		 * manage tab; for example, 7 with five tabs switches to 1.
		 */
		public void switchToTabbyIndex(int indexTab)
		{
			if (null != getTabWidget() && 0 < getTabWidget().getChildCount() )
			{
				if ( 0 <= indexTab && indexTab < getTabWidget().getChildCount() )
				{
					switchToTab(indexTab);
				}
				else
				{
					switchToTab(1);
				}
			}
			
		}
		/**
		 * Sends the message count to the manage tab, looked up by its label string and cast to
		 * CRMActivity after a null check only.
		 */
		private void updateCRMActivityNewMessageCount(int newMessageCount) {
			Activity activity = getLocalActivityManager().getActivity(getResources().getString(R.string.manage));
			if (null != activity) {
				((CRMActivity)activity).updateNewMessageCount(newMessageCount);
			}
		}
}
