/*
 * Shows the user's own card and exchanges it with a nearby device by a "bump", started from a
 * button or from sensor broadcasts that NetServiceBroadcastReceiver delivers to handleBroadcast. A
 * bump passes a network check, a 3000 ms throttle and an in-progress guard, then optionally waits
 * for a new location fix, and then starts the exchange behind a progress dialog. That dialog is
 * closed by a result broadcast, by a one-second countdown thread or by a 16 s timeout timer. The
 * dialog, the in-progress flag and both timers are static so that the static dismissExchangeDialog
 * can reset them. A second feature downloads all contact cards in batches on a network thread,
 * shows a cancellable progress dialog and posts its UI updates through mHandler.
 */
package com.ralbera.cardboo.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ralbera.cardboo.R;
import com.ralbera.cardboo.data.GroupDataControl;
import com.ralbera.cardboo.data.MyCardDataControl;
import com.ralbera.cardboo.data.ReceiveCardDataControl;
import com.ralbera.cardboo.data.VisitPlanDataControl;
import com.ralbera.cardboo.database.model.CardModel;
import com.ralbera.cardboo.database.model.CardSlideModel;
import com.ralbera.cardboo.database.model.MyCardModel;
import com.ralbera.cardboo.database.model.UserModel;
import com.ralbera.cardboo.service.NetServiceBroadcastReceiver;
import com.ralbera.cardboo.ui.SyncAllProgressDialog;
import com.ralbera.cardboo.ui.broadcast.MainWindowBroadCastReceiver;
import com.ralbera.cardboo.ui.manager.MyExchangeNewManager;
import com.ralbera.cardboo.ui.manager.MyLocationManager;
import com.ralbera.cardboo.ui.manager.MySensorManager;
import com.ralbera.cardboo.ui.module.CardWithSlideIconsModule;
import com.ralbera.cardboo.util.AnimationStoreUtil;
import com.ralbera.cardboo.util.CardBookNotifyUtil;
import com.ralbera.cardboo.util.ToastUtil;
import com.ralbera.middleware.threads.KhhNetThreadPool;
import com.ralbera.middleware.threads.KhhThreadPool;
import com.ralbera.middleware.util.NetworkUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 换名片界面
 */
public class ExchangeActivity extends CardbooBaseActivity {

	/** 选择名片请求码 */
	private static final int KHH_REQUEST_CODE_SELECT_CARD = 100;

	/** 修改名片请求码 */
	private static final int KHH_REQUEST_CODE_MODIFYCARD = 101;

	/** 碰交换 没有交换 */
	private static final int JHH_BUMP_EXCHANGE_NO_EXCHANGE = -21;

	/** 碰交换 成功 */
	private final int JHH_BUMP_EXCHANGE_RESULT_OK = 0;

	/** 碰交换 失败 */
	private final int JHH_BUMP_EXCHANGE_RESULT_FAIL = -1;

	/** 碰交换 没有经纬度 */
	private final int JHH_BUMP_EXCHANGE_NOT_LONGITUDE_AND_LATITUDE = -14;

	/** 成功任务调度时间 */
	private final int KHH_XCARD_TASKSCHEDULE_SUCCESS_DELAY_TIME = 10;

	/** 显示匹配成功名片对话框时间 */
	private final int KHH_XCARD_DIALOG_SHOW_TIME = 15;

	/**
	 * Timer that runs the delayed contact sync after a successful exchange. It is created in
	 * onCreate, purged by dismissExchangeDialog and cancelled in onDestroy; being static, each new
	 * onCreate replaces it.
	 */
	private static Timer mSyncTimer = null;

	/** 交换名片进行中的标志 */
	private static boolean mIsDuringBumpExchange = false;

	/** 等待中的对话框 */
	private static ProgressDialog mProgressDialog = null;

	/** 等待超时的对话框任务调度 */
	private static Timer mDialogOutTimer = null;

	/** 计时 */
	private int mSumTime = 0;

	/**
	 * The single pending delayed-sync task; startTimeSchedule cancels it before scheduling a new
	 * one, so only the latest success triggers a sync.
	 */
	private MyTimeTask mTimeTask = null;

	/** 我的名片 */
	private CardModel mCard = null;

	/** 包含滑动图标和logo的名片模块UI层 **/
	private CardWithSlideIconsModule mCardModule = null;

	/**
	 * 传感器管理
	 */
	private MySensorManager sensorManger = null;

	/**
	 * 网络服务广播receiver
	 */
	private NetServiceBroadcastReceiver receiver = null;

	/**
	 * 碰交换时间
	 */
	private int mBumpExchangeTime = 0;

	/**
	 * 上次传感器触发时间
	 */
	private int thatSensorTime = (int) System.currentTimeMillis() - 3000;

	/**
	 * Resource id of the message the exchange dialog currently shows; mMyHandler rebuilds the
	 * countdown text from it, and handleLocationChanged checks it to tell whether the dialog is
	 * the locating one.
	 */
	private int dialogMessageResId = 0;

	/**
	 * Card id string taken from the last successful exchange broadcast.
	 */
	private String mSendCardId = "0";

	/**
	 * Passes the current card to the editor; the edited card comes back through onActivityResult
	 * under KHH_REQUEST_CODE_MODIFYCARD.
	 */
	protected void gotoModifyCardActivity() {
		Intent intent = new Intent(this, ModifyCardActivity.class);
		if (intent != null) {
			intent.putExtra("card", mCard);
			startActivityForResult(intent, KHH_REQUEST_CODE_MODIFYCARD);
		}
	}

	@Override
	protected int getTitleNameResId() {
		return R.string.exchange;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The data controls are fetched before initElements because checkButton and getCardInfo
		// read them; the shared instances receive the application context rather than the
		// activity.
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_exchange);

		mReceiveCardDataControl = ReceiveCardDataControl
				.getInstance(getApplicationContext());
		mVisitPlanDataControl = VisitPlanDataControl
				.getInstance(getApplicationContext());
		mMyCardDataControl = MyCardDataControl
				.getInstance(getApplicationContext());
		mGroupDataControl = GroupDataControl.getInstance(getApplicationContext());

		// A null argument makes initIntentParams read the card from the launching intent.
		initIntentParams(null);

		// @create cardModule
		mCardModule = new CardWithSlideIconsModule(this);
		// 定时器
		mSyncTimer = new Timer();
		// mCardModule must exist before this call, otherwise initCardElement returns without
		// building the card view.
		initElements();
	}

	/**
	 * 初始化界面参数
	 */
	private void initIntentParams(Intent paramIntent) {
		// The passed intent is preferred and getIntent is the fallback; when both are null mCard
		// stays as it was, but an intent without a "card" extra sets mCard to null.
		Intent intent = paramIntent;
		if (null == intent) {
			intent = getIntent();
			if (null == intent) {
				return;
			}
		}
		// 获取card参数
		mCard = (CardModel) intent.getSerializableExtra("card");
	}

	/**
	 * 初始化界面的界面
	 */
	private void initElements() {
		// The card is built first because checkEditButtonVisible, which runs last, reads mCard and
		// does nothing while mCard or mTitleRightButton is null.
		initCardElement();// @ 初始化名片
		initTitle();
		initExchangeButton();// 初始化交换按钮
		initSendButton();
		initCheckNewCardButton();
		checkEditButtonVisible();
	}

	/**
	 * 初始化名片模块
	 */
	private void initCardElement() {
		// Rebuilds the card view from scratch on every call: it clears the container, picks a
		// layout, creates the module view and stores it in the view field that animateBumpExchange
		// animates.
		if (mCardModule == null) {
			return;
		}
		LinearLayout cardContainer = (LinearLayout) findViewById(R.id.exchange_activity_LinearLayout_card_container);

		if (cardContainer == null) {
			return;
		}
		if (cardContainer.getChildCount() > 0) {
			cardContainer.removeAllViews();
		}

		final boolean isShowCardModuleProgressBar = false;// 是请求名片模块显示进度条
		if (mCard != null) {
			// Records the shown card's id in a static that getCardInfo later reads to decide
			// whether to refresh from the card list or fall back to the default card.
			ModifyCardActivity.mCardStatic = mCard.mID;// 取当前名片
		}

		int cardResID = R.layout.module_card_normal_exchange;
		// A vertical template gets the vertical layout; a null card or a null template keeps the
		// normal exchange layout.
		if(mCard != null && mCard.mTemplate != null && mCard.mTemplate.mIsVertical){
			cardResID = R.layout.module_card_vertical;
		}

		// @ 初始化名片模块
		CardWithSlideIconsModule.CardWithSlideIconsModuleParams cardSlideIconsModuleParams = new CardWithSlideIconsModule.CardWithSlideIconsModuleParams();

		if (cardSlideIconsModuleParams == null) {
			return;
		}
		cardSlideIconsModuleParams.mCardModel = mCard;
		cardSlideIconsModuleParams.mCardViewResID = cardResID;
		cardSlideIconsModuleParams.mFocusSlideIndex = 0;
		cardSlideIconsModuleParams.mIshowDefalultBg = true;
		cardSlideIconsModuleParams.mIsShowCardModuleProgressBar = isShowCardModuleProgressBar;
		cardSlideIconsModuleParams.mIsPreview = false;
		cardSlideIconsModuleParams.mIsShowSlideButton = true;

		// Held in a field so animateBumpExchange can hide and re-show the same view.
		view = mCardModule.create(cardSlideIconsModuleParams);// @创建名片块UI
		if (view == null) {
			return;
		}
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);// @布局参数--撑满父控件（不包含padding值）
		if (params == null) {
			return;
		}

		view.setLayoutParams(params);// @重设布局参数，仅对最外层容器设置用于可配置默认效果

		cardContainer.addView(view);
		cardContainer.invalidate();
	}

	private View view;

	/**
	 * The button calls the same doBumpExchange as a sensor broadcast, but without
	 * handleBroadcast's own 3000 ms check; doBumpExchange applies its throttle to both paths.
	 */
	private void initExchangeButton() {
		ImageView exchangeButton = (ImageView) findViewById(R.id.exchange_activity_imageview_exchange);
		if (exchangeButton == null) {
			return;
		}
		exchangeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doBumpExchange();
			}
		});
	}

	private void initSendButton() {
		ImageView sendMobileButton = (ImageView) findViewById(R.id.exchange_activity_imageview_send_mobile);
		if (sendMobileButton == null) {
			return;
		}
		sendMobileButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goToSendToCard();
			}
		});
	}

	/**
	 * 设置更换名片按钮
	 * 
	 * @param isShow
	 */
	private void setChangeCardButton(boolean isShow) {
		// When shown, this replaces the left title button's back listener from initTitleLeftButton
		// with one that calls jumpToSelectCard; when hidden, that listener is left in place.
		if (mTitleLeftButton == null) {
			return;
		}
		if (isShow == false) {
			mTitleLeftButton.setVisibility(View.GONE);
			return;
		}
		mTitleLeftButton.setVisibility(View.VISIBLE);
		mTitleLeftButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				jumpToSelectCard();
			}
		});
	}

	protected void jumpToSelectCard() {
	}

	/**
	 * 进入发送到手机界面
	 */
	protected void goToSendToCard() {
		// Without a card it only shows a toast, so SendToMobileActivity always receives a card.
		if (mCard == null) {
			ToastUtil.showToast(this, Toast.LENGTH_LONG,
					R.string.exchange_activity_send_card_is_null);
			return;
		}

		Intent intent = new Intent();
		intent.putExtra("card", mCard);
		intent.setClass(getApplicationContext(), SendToMobileActivity.class);
		startActivity(intent);
	}

	/**
	 * 重写onResume
	 */
	@Override
	protected void onResume() {
		// The receiver is registered on every resume and unregistered in onPause, so broadcasts
		// reach handleBroadcast only while the activity is in front.
		receiver = NetServiceBroadcastReceiver.register(this);
		// The sensor manager is created once and restarted on each resume; onPause stops it.
		if(sensorManger == null){
			sensorManger = new MySensorManager(this);
		}
		sensorManger.startSensorRunnable();
		super.onResume();
	}

	private int checkButton() {
		// With 0 or 1 cards the change button is hidden, with 2 or more it is shown; the count is
		// returned so checkCardUpdate can skip card loading when it is 0.
		int cardCount = getMyCardCount();
		if (cardCount <= 1) {
			// 隐藏右上角更换按钮
			setChangeCardButton(false);
		} else {
			// 显示右上角更换按钮
			setChangeCardButton(true);
		}
		return cardCount;
	}

	/**
	 * 检测名片模块
	 */
	public void checkCardUpdate() {
		// Hides the module's progress bar and loads card data only when at least one card exists.
		int cardCount = checkButton();

		if (mCardModule == null) {
			return;
		}
		mCardModule.switchCardModuleProgressBar(false);
		if (cardCount > 0) {
			getCardInfo();
		}
	}

	private void getCardInfo() {
		// Runs only when a card is shown and the static is -2: the card is replaced by the entry
		// with the same id from the card list and rebuilt. Because initCardElement sets the static
		// to that card's id, this branch does not run again until the static is set back to -2. If
		// no entry matches, the card stays unchanged.
		if (!(mCard == null || ModifyCardActivity.mCardStatic != -2)) {
			List<MyCardModel> mlist = getMyCards();
			for (CardModel cardModel : mlist) {
				if (mCard.mID == cardModel.mID) {
					mCard = cardModel;
					initCardElement();
					return;
				}
			}
			return;
		}
		// Falls back to the default reply card when the static is -1, no card is shown, or the
		// card's id is -1. For example, a card with id 5 and a static of 5 leaves everything
		// unchanged.
		if (!(-1 == ModifyCardActivity.mCardStatic || mCard == null || -1 == mCard.mID)) {
			return;
		}
		mCard = getDefaultCard();
		initCardElement();
	}
	
	
	/**
	 * Rebuilds the card view when the default reply card differs from the shown one; with no card
	 * shown, nothing happens.
	 */
	public void checkIsNeedRefreshExchangeCard(){
		if(mCard != null){
			CardModel card=getDefaultCard();
			// Id, version or template id differing triggers a rebuild, and so do background URLs
			// that differ ignoring case when both templates exist; a missing template on either
			// side counts as equal.
			if(!(mCard.mID == card.mID && mCard.mVersion == card.mVersion && mCard.mTemplateID == card.mTemplateID && 
				(mCard.mTemplate == null || card.mTemplate == null || mCard.mTemplate.mBackgroundURL.equalsIgnoreCase(card.mTemplate.mBackgroundURL)))){
			    mCard = card;
			    initCardElement();
			    return;
			}
			List<CardSlideModel> slideList1 = mCard.mSlideList;
			List<CardSlideModel> slideList2 = card.mSlideList;
			boolean noSlides1 = slideList1 == null || slideList1.isEmpty();
			boolean noSlides2 = slideList2 == null || slideList2.isEmpty();
			// Otherwise rebuild if only one card has slides, or compare the first slide's URL to decide on a rebuild.
			if(noSlides1 != noSlides2 || (!noSlides1 && (slideList1.get(0) == null || slideList2.get(0) == null || !slideList1.get(0).mURL.equalsIgnoreCase(slideList2.get(0).mURL)))){
				mCard = card;
				initCardElement();
			}
		}
	}

	/**
	 * onPause阶段关闭和传感器关闭
	 */
	@Override
	protected void onPause() {
		// Mirrors onResume, so the receiver and the sensor are not left running in the background.
		if (receiver != null) {
			NetServiceBroadcastReceiver.unRegister(this, receiver);
		}
		if (sensorManger != null) {
			sensorManger.stop();
		}
		super.onPause();
	}

	public void handleBroadcast(Intent paramIntent) {
		if (paramIntent == null) {
			return;
		}

		// Each failure code below closes the exchange dialog (which also clears the in-progress
		// flag) and shows its own toast.
		final int message = NetServiceBroadcastReceiver
				.getMessage(paramIntent);
		switch (message) {
		case JHH_BUMP_EXCHANGE_NO_EXCHANGE: {
			dismissExchangeDialog();
			ToastUtil.showToast(this, Toast.LENGTH_LONG,
					R.string.bump_exchange_no_exchange);
			break;
		}
		case JHH_BUMP_EXCHANGE_NOT_LONGITUDE_AND_LATITUDE: {
			dismissExchangeDialog();
			ToastUtil.showToast(this, Toast.LENGTH_LONG,
					R.string.bump_exchange_not_longitude_and_latitude);
			break;
		}
		// 交换错误
		case JHH_BUMP_EXCHANGE_RESULT_FAIL: {
			dismissExchangeDialog();
			ToastUtil.showToast(this, Toast.LENGTH_LONG,
					R.string.bump_exchange_failed);
			break;
		}
		// 交换成功
		case JHH_BUMP_EXCHANGE_RESULT_OK:

			// A missing or non-numeric id makes parseInt throw and leaves cardId at 0, which
			// exchangeCardIsExist treats as absent, so a delayed sync is scheduled instead of a
			// preview.
			mSendCardId = paramIntent
					.getStringExtra("JHH_SYNC_MSG_ATTR_SEND_CARDID");
			int cardId = 0;
			try {
				cardId = Integer.parseInt(mSendCardId);
			} catch (Exception e) {
			}
			// In the sync branch the dialog stays open until the countdown or the timeout closes
			// it; Timer.schedule takes milliseconds, so the sync starts after 10 ms.
			if (exchangeCardIsExist(cardId)) {
				// 已存在, 直接预览
				dismissExchangeDialog();
				showPreViewDialog(cardId);
			} else {
				// 尚不存在，延迟同步通讯录名片
				startTimeSchedule(KHH_XCARD_TASKSCHEDULE_SUCCESS_DELAY_TIME);// 任务调度延迟时间
			}

			break;

		// 触发传感器
		case 100:

			// Sensor triggers closer than 3000 ms apart are dropped; for example, triggers at 0 ms
			// and 1500 ms start only one exchange.
			int thisSensorTime = (int) System.currentTimeMillis();
			if (thisSensorTime - thatSensorTime >= 3000) {
				doBumpExchange();
				thatSensorTime = thisSensorTime;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 传感器触发函数
	 */
	private void doBumpExchange() {
		// Steps: network check, throttle, in-progress guard, feedback, an optional wait for a
		// location fix, then the exchange. The order matters because the guard must run before the
		// dialog and flag are set again.
		if (!NetworkUtil.IsNetworkAvailable(this)) {
			CardBookNotifyUtil.networkError(this);
			return;
		}

		int thisSensorTime = (int) System.currentTimeMillis();
		// Subtracting the int-truncated millisecond times still gives the right difference as long
		// as the real gap is under about 24 days.
		if (thisSensorTime - thatSensorTime <= 3000) {
			return;
		}
		thatSensorTime = thisSensorTime;

		// A flag younger than 15000 ms rejects the trigger with a toast, and an older one is
		// treated as stale and cleared. For example, an exchange started at 0 s blocks a trigger
		// at 10 s but not one at 16 s.
		if (mIsDuringBumpExchange) {
			// 已在进行中，是否在等待交换结果时间范围内
			if (isDuringBumpExchangeWaitingTime()) {
				ToastUtil.showToast(this, Toast.LENGTH_LONG,
						R.string.bump_exchange_during);
				return;
			} else {
				mIsDuringBumpExchange = false;
			}
		}
		animateBumpExchange();
		vibrator(this);

		// With an expired location only the locating dialog is shown and the method returns;
		// handleLocationChanged finishes the exchange once a fix arrives. If no location manager
		// is available, the exchange proceeds with the old location.
		if (mUserPreferences.isLocationExpires()) {
			// 定位已过期，先重新定位
			MyLocationManager myLocationManager = MyLocationManager
					.getInstance(this);
			if (myLocationManager != null) {
				showExchangeDialog(R.string.locating);
				myLocationManager.startLocationService();
				return;
			}
		}
		showExchangeDialog(R.string.bump_exchange_waitting);
		exchangeCard();
		// The flag and the time stamp set here feed the guard above and are cleared by
		// dismissExchangeDialog.
		mIsDuringBumpExchange = true;
		mBumpExchangeTime = (int) System.currentTimeMillis();// 碰交换时间

	}

	// 延迟同步通讯录名片
	private class MyTimeTask extends TimerTask {
		/**
		 * Runs on the Timer's thread, so the contact sync happens off the UI thread; its result
		 * code is ignored.
		 */
		@Override
		public void run() {
			syncContactCard();
		}
	}

	// 启动 延迟时间
	private void startTimeSchedule(int waitTime) {
		// Without a timer nothing is scheduled.
		if (mSyncTimer == null) {
			return;
		}
		if (mTimeTask != null) {
			mTimeTask.cancel();
		}
		mTimeTask = new MyTimeTask();
		if (mTimeTask == null) {
			return;
		}
		mSyncTimer.schedule(mTimeTask, waitTime);
	}

	/**
	 * 是否在交换等待时间范围内
	 * 
	 * @return
	 */
	private boolean isDuringBumpExchangeWaitingTime() {
		int curTime = (int) System.currentTimeMillis();
		// The window is 15 × 1000 = 15000 ms from the last exchange start.
		if (curTime - mBumpExchangeTime < (KHH_XCARD_DIALOG_SHOW_TIME * 1000)) {
			return true;
		} else {
			return false;
		}
	}

	/*
	 * 震动
	 */
	public static void vibrator(Context context) {
		if (context == null) {
			return;
		}
		Vibrator vibrator = (Vibrator) context
				.getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrator == null) {
			return;
		}
		// Android reads the pattern as off/on pairs in milliseconds; a repeat index of -1 plays it
		// once.
		long[] pattern = { 300, 100, 300, 100 }; // OFF/ON/OFF/ON...
		vibrator.vibrate(pattern, -1);
	}

	/**
	 * Hides the card view, blocks the calling thread for 200 ms, then shows the view again with a
	 * push-right-in animation.
	 */
	private void animateBumpExchange() {
		if (view == null) {
			return;
		}
		view.setVisibility(View.GONE);
		try {
			Thread.sleep(200);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		view.setVisibility(View.VISIBLE);
		view.setAnimation(AnimationStoreUtil.pushRightIn(this));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// -1 is Activity.RESULT_OK; cancelled or failed results leave the card unchanged.
		if (!(-1 == resultCode)) {
			return;
		}
		switch (requestCode) {
		case KHH_REQUEST_CODE_SELECT_CARD:

			refreshCard(data);
			break;

		case KHH_REQUEST_CODE_MODIFYCARD:
			if (data == null) {
				break;
			}
			// A result without a card extra sets mCard to null and skips the rebuild.
			mCard = (CardModel) data.getSerializableExtra("card");
			if (mCard != null) {
				initCardElement();
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * With null data, initIntentParams falls back to the launching intent's card.
	 */
	private void refreshCard(Intent data) {
		initIntentParams(data);
		initCardElement();
	}

	/**
	 * 显示交换对话框，
	 * 
	 * @param resId
	 */
	private void showExchangeDialog(final int resId) {
		// The dialog is reused while it is static and non-null, and it is built on getParent(),
		// the activity hosting this one.
		dialogMessageResId = resId;
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(getParent());
		}
		if (mProgressDialog == null) {
			return;
		}
		mProgressDialog.setMessage(getResources().getString(resId));
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.setCancelable(true);
		// Returning true consumes every key, so Back does not cancel the dialog directly; it
		// zeroes mSumTime, which ends the countdown thread, and that thread then dismisses the
		// dialog.
		mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			// 捕捉返回键
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				switch (keyCode) {
				case KeyEvent.KEYCODE_BACK:
					mSumTime = 0;
				}
				return true;
			}
		});
		mProgressDialog.show();

		// 线程每秒更改Dialog内容
		dialogOutTime();
		prepareDialog();
	}

	/**
	 * 配置对话框
	 */
	private void prepareDialog() {
		// A countdown still running (the locating one, when the exchange follows a new fix) starts
		// over instead of a second one counting down beside it.
		if (mSumTime > 0) {
			mSumTime = KHH_XCARD_DIALOG_SHOW_TIME - 1;
			return;
		}
		// The countdown loop sleeps, so it runs on a pool thread rather than the UI thread.
		KhhThreadPool thread;
		thread = KhhThreadPool.getInstance();
		if (thread == null) {
			return;
		}
		thread.runInThread(runnable);
	}

	/**
	 * Replaces the static timeout timer. It fires after (15 + 1) × 1000 = 16000 ms and posts a
	 * dismiss and a timeout toast to the UI thread unless dismissExchangeDialog cancelled it
	 * first.
	 */
	private void dialogOutTime() {
		mDialogOutTimer = new Timer();
		if (mDialogOutTimer == null) {
			dismissExchangeDialog();
		} else {
			mDialogOutTimer.schedule(new TimerTask() {
				@Override
				public void run() {

					if (mHandler == null) {
						return;
					}
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							dismissExchangeDialog();
							ToastUtil.showToast(ExchangeActivity.this,
									Toast.LENGTH_LONG, R.string.network_timeout);
						}
					});
				}
			}, (KHH_XCARD_DIALOG_SHOW_TIME + 1) * 1000);
		}
	}

	// Runnables
	final Runnable runnable = new Runnable() {

		@Override
		public void run() {
			// Starts at 14 and asks the handler once a second to show and decrement the count, so
			// the message runs from "  14" down to about "  1". After that the dialog is dismissed
			// if it is still showing.
			mSumTime = KHH_XCARD_DIALOG_SHOW_TIME - 1;
			while (mSumTime > 0) {
				try {
					Thread.sleep(1000);
					changeDialogMessage();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			if (mProgressDialog == null || !mProgressDialog.isShowing()) {
				return;
			}
			dismissExchangeDialog();
		}
	};

	// 非UI线程更新对话框内容
	Handler mMyHandler = new Handler() {
		// Runs on the thread that built the activity; when the dialog has gone it sets mSumTime to
		// 0 so the countdown thread stops.
		@Override
		public void handleMessage(Message msg) {
			if (mProgressDialog == null || !mProgressDialog.isShowing()) {
				mSumTime = 0;
				return;
			}
			mProgressDialog.setMessage(getResources().getString(
					dialogMessageResId)
					+ "  " + mSumTime);
			mSumTime--;
		}
	};

	/**
	 * 改变对话框内容，每秒一次
	 */
	private void changeDialogMessage() {
		if (mMyHandler == null) {
			return;
		}
		mMyHandler.sendEmptyMessage(1);
	}

	/**
	 * 关闭交换对话框
	 */
	public static void dismissExchangeDialog() {

		// Clears the in-progress flag and nulls a showing dialog so the next showExchangeDialog
		// builds a fresh one. purge only drops cancelled tasks, so a pending delayed sync still
		// runs, while the timeout timer is cancelled and dropped.
		mIsDuringBumpExchange = false;
		if (!(mProgressDialog == null || !mProgressDialog.isShowing())) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
		if (mSyncTimer != null) {
			mSyncTimer.purge();
		}
		if (mDialogOutTimer != null) {
			mDialogOutTimer.purge();
			mDialogOutTimer.cancel();
			mDialogOutTimer = null;
		}
	}

	@Override
	protected void onDestroy() {
		// Cancels the shared static timer and any pending delayed-sync task.
		if (mSyncTimer != null) {
			mSyncTimer.cancel();
		}
		if (mTimeTask != null) {
			mTimeTask.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected int getTitleViewResId() {
		return R.id.activity_exchange_title;
	}

	@Override
	protected void initTitleLeftButton() {
		View.OnClickListener onClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Goes back by switching the host's tab to index 1, and only when the host is a
				// MainWindowActivity.
				if (getParent() != null
						&& MainWindowActivity.class.isInstance(getParent())) {
					((MainWindowActivity) getParent()).switchToTabbyIndex(1);
				}
			}
		};
		setTitleButton(true, true, R.string.back, onClickListener);
	}

	@Override
	protected void initTitleRightButton() {
		View.OnClickListener onClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				gotoModifyCardActivity();
			}
		};
		// The edit button's visibility is adjusted afterwards by checkEditButtonVisible.
		setTitleButton(false, true, R.string.edit, onClickListener);
	}

	/**
	 * 数据控制
	 */
	private ReceiveCardDataControl mReceiveCardDataControl;
	private GroupDataControl mGroupDataControl;
	private VisitPlanDataControl mVisitPlanDataControl;
	private MyCardDataControl mMyCardDataControl;

	/** 要求下载的名片总数 */
	private int mContactCardCount;

	/** 取消下载标记 */
	private boolean mIsCancle = false;

	/**
	 * Shows a waiting bar and starts the full contact download; syncAllContacts hides the bar once
	 * the server total is known.
	 */
	private void initCheckNewCardButton() {
		ImageView receiveCard = (ImageView) findViewById(R.id.exchange_activity_imageview_receive_card);
		if (receiveCard == null) {
			return;
		}
		receiveCard.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showProgressBar(R.string.check_new_card_waiting);
				syncAllContacts();
			}
		});

	}

	/**
	 * 获取我的名片数
	 * 
	 * @return
	 */
	private int getMyCardCount() {
		// Without a data control the count is 1, which hides the change button yet still lets
		// checkCardUpdate load the card.
		if (mMyCardDataControl == null) {
			return 1;
		}
		return mMyCardDataControl.getMyCardCount();
	}

	/**
	 * 获取我的名片列表
	 * 
	 * @return
	 */
	private List<MyCardModel> getMyCards() {
		if (mMyCardDataControl == null) {
			return null;
		}
		return mMyCardDataControl.getMyCardList();
	}

	/**
	 * 获取默认回复名片
	 * 
	 * @return
	 */
	private MyCardModel getDefaultCard() {
		if (mMyCardDataControl == null) {
			return null;
		}
		return mMyCardDataControl.getDefaultReplyCard();
	}

	/**
	 * 交换名片是否存在
	 * 
	 * @param cardId
	 * @return
	 */
	private boolean exchangeCardIsExist(int cardId) {
		// Ids of 0 or below are never looked up and count as absent.
		if (cardId <= 0 || mReceiveCardDataControl == null) {
			return false;
		}
		return mReceiveCardDataControl.isExistInContactCard(cardId);
	}

	/**
	 * 交换名片
	 */
	private void exchangeCard() {
		// Without a card nothing is sent, yet doBumpExchange still shows the dialog and sets the
		// flag; the countdown or the timeout then closes it.
		if (mCard == null) {
			return;
		}
		MyExchangeNewManager manager = MyExchangeNewManager
				.getInstance(getApplicationContext());
		if (manager != null) {
			manager.startExchangeCardRunnable(mCard);
		}
	}

	/**
	 * 碰交换名片 同步通讯录名片
	 */
	public int syncContactCard() {
		// Returns -1 when no data control is available; otherwise it returns the data control's
		// result.
		if (mReceiveCardDataControl == null) {
			return -1;
		}
		return mReceiveCardDataControl.syncLatestContactCard();
	}

	/**
	 * 同步全部联系人
	 */
	private void syncAllContacts() {
		// Runs on the network pool: it fetches the server total, downloads 20-card batches until
		// cancelled or a reply lacks a comma, syncs related data, then broadcasts the new-card
		// count and closes the dialog on the UI thread.
		KhhNetThreadPool netThreadPool = KhhNetThreadPool.getInstance();
		if (netThreadPool == null) {
			return;
		}
		netThreadPool.runInThread(new Runnable() {
			@Override
			public void run() {
				int newCardCount = 0;// 新名片数
				int totalCount = 0;// 分次下载的名片总数
				// Written on this worker thread and read on the UI thread when
				// updateDownloadProgress sets the dialog's maximum.
				mContactCardCount = mReceiveCardDataControl
						.getServerTotalContactCount();// 获取要求下载的名片总数接口

				mHandler.post(new Runnable() {
					@Override
					public void run() {
						hideProgressBar();
					}
				});
				if (mContactCardCount > 0) {

					while (!mIsCancle) {
						// 显示取消对话框
						final int progress = totalCount;
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								updateDownloadProgress(progress);
							}
						});

						// 下载名片
						String countInfo = null; // 当次下载,总的下载名片数目,新增加的名片数
						countInfo = mReceiveCardDataControl.syncContactCard(
								false, "20");
						if (countInfo != null && countInfo.contains(",")) {
							// A reply "a,b" adds a to the downloaded total and b to the new cards.
							// For example, "20,3" then "15,1" give 35 and 4. A reply with a comma
							// but not exactly two parts adds nothing and the loop goes on.
							String[] counts = countInfo.split(",");
							if (counts != null && 2 == counts.length) {
								totalCount += Integer.valueOf(counts[0]);
								newCardCount += Integer.valueOf(counts[1]);
							}
						} else {
							break;
						}
					}
				} else {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							// With no server cards the maximum becomes 100 and the progress 98, so
							// the dialog appears almost full.
							mContactCardCount = 100;
							updateDownloadProgress(98);// 让进度完全显示
						}
					});
				}
				// 同步客户评价、访问计划、组信息和私有模板
				syncOtherContactInfo();
				// Skipped after a cancel; updateDownloadProgress also returns early when
				// cancelled.
				if (!mIsCancle) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							updateDownloadProgress(mContactCardCount);
						}
					});
				}
				MainWindowBroadCastReceiver.sendBroadcast(
						ExchangeActivity.this,
						10, newCardCount);

				// The cancel flag is reset on the UI thread after the dialog closes, so the next
				// sync starts uncancelled.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (!(mSyncProgressDialog == null)) {
							mSyncProgressDialog.dismiss();// 关闭下载对话框
							mSyncProgressDialog = null;
						}
						// 重置标记
						mIsCancle = false;

						HomePageActivity.mIsNeedRefreshCardList = true;// 刷新名片列表
						HomePageActivity.mIsNeedRefreshGroupList = true;
					}
				});
			}
		});
	}

	private SyncAllProgressDialog mSyncProgressDialog = null;

	/**
	 * 更新下载进度条
	 */
	private void updateDownloadProgress(int progress) {
		// The dialog is created on the first call, and its maximum is fixed then from
		// mContactCardCount. Cancelling sets the flag that the batch loop checks before each batch
		// and that syncOtherContactInfo checks between steps.
		if (mIsCancle) {
			return;
		}
		if (mSyncProgressDialog == null) {
			mSyncProgressDialog = new SyncAllProgressDialog(this);
			if (mSyncProgressDialog == null) {
				return;
			}
			mSyncProgressDialog.setMax(mContactCardCount);
			String message = getString(R.string.sync_contactcard);
			if (message == null || message.length() <= 0) {
				return;
			}
			mSyncProgressDialog.setMessage(message);
			mSyncProgressDialog
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							Toast.makeText(ExchangeActivity.this,
									R.string.sync_all_cancle, Toast.LENGTH_LONG)
									.show();
							mIsCancle = true;
						}
					});
		}
		mSyncProgressDialog.setProgress(progress);
		mSyncProgressDialog.show();
	}

	/**
	 * 批量下载名片后，同步客户评价、访问计划、组信息和私有模板
	 */
	protected void syncOtherContactInfo() {
		// Appraisals, visit plans and groups are each skipped once cancelled, but the private
		// template sync runs regardless of the flag.
		if (mReceiveCardDataControl == null || mVisitPlanDataControl == null
				|| mGroupDataControl == null) {
			return;
		}

		if (!mIsCancle) {
			updateDownloadTitle(R.string.sync_customer_appraise);
			mReceiveCardDataControl.syncCustomerAppraiseAPI();
		}
		if (!mIsCancle) {
			updateDownloadTitle(R.string.sync_visit_plan);
			mVisitPlanDataControl.syncVisitPlan();
		}
		if (!mIsCancle) {
			updateDownloadTitle(R.string.sync_groups);
			mGroupDataControl.syncGroups();
		}
		mReceiveCardDataControl.syncPrivateTemplate();
	}

	private void updateDownloadTitle(final int titleResID) {
		// Does nothing until the download dialog exists; the message is set on the UI thread.
		if (mSyncProgressDialog == null || mHandler == null) {
			return;
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				String message = getString(titleResID);
				if (message == null || message.length() <= 0) {
					return;
				}
				mSyncProgressDialog.setMessage(message);
			}
		});
	}

	public void handleLocationChanged() {
		// Acts only while the dialog is showing the locating message, so location updates at other
		// times are ignored. It then repeats the tail of doBumpExchange; the countdown still
		// running is restarted by prepareDialog.
		if (!(mProgressDialog == null || !mProgressDialog.isShowing() || dialogMessageResId != R.string.locating)) {
			dismissExchangeDialog();
			showExchangeDialog(R.string.bump_exchange_waitting);
			exchangeCard();
			mIsDuringBumpExchange = true;
			mBumpExchangeTime = (int) System.currentTimeMillis();// 碰交换时间
		}
	}

	/**
	 * 显示预览界面或者新名片提醒对话框
	 */
	private void showPreViewDialog(int cardId) {
		// Works only inside a MainWindowActivity host; the host's shared preview list is replaced
		// by this one card before the preview is shown.
		if (mReceiveCardDataControl == null || getParent() == null
				|| !MainWindowActivity.class.isInstance(getParent())) {
			return;
		}
		CardModel model = mReceiveCardDataControl.getCardByID(cardId);
		if (model == null) {
			return;
		}
		if (MainWindowActivity.mNeedPreViewContactList == null) {
			MainWindowActivity.mNeedPreViewContactList = new ArrayList<CardModel>();
			if (MainWindowActivity.mNeedPreViewContactList == null) {
				return;
			}
		}
		MainWindowActivity.mNeedPreViewContactList.clear();
		MainWindowActivity.mNeedPreViewContactList.add(model);
		((MainWindowActivity) getParent()).showNewContactPreView();
	}

	private void checkEditButtonVisible(){
		if(mUserPreferences == null || mCard == null || mTitleRightButton == null){
			return;
		}
		int permission = mUserPreferences.getUserPermission();
		// Edit is hidden for a type-0 card with a company id above 0 when the user is not a boss,
		// and for a card with id -1. For example, type 0 with company 12 is hidden for a non-boss
		// and shown for a boss.
		if((mCard.mCardType == 0 && mCard.mCardCompanyID > 0 && permission != UserModel.KHH_CARDBOOK_USER_PERMISSION_BOSS) || -1 == mCard.mID){
			mTitleRightButton.setVisibility(View.GONE);
			return;
		}
		mTitleRightButton.setVisibility(View.VISIBLE);
	}
}
