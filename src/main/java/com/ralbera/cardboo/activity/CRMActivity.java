/*
 * Dashboard screen that wires a set of image buttons to CRM features and runs a full server sync
 * from the title bar. Each button gets its own ClickListener carrying a feature code. On click,
 * the contacts, my-info, message and setting codes switch tabs in a parent MainWindowActivity,
 * while the others open a separate activity. The sync button shows a progress label, then a pool
 * thread runs the sync steps in a fixed sequence, posting each new label and the final hide to
 * mHandler so the UI is only touched on the main thread. updateNewMessageCount adds, updates or
 * removes a badge TextView in the title container.
 */
package com.ralbera.cardboo.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralbera.cardboo.R;
import com.ralbera.cardboo.data.GroupDataControl;
import com.ralbera.cardboo.data.MessageDataControl;
import com.ralbera.cardboo.data.MyCardDataControl;
import com.ralbera.cardboo.data.ReceiveCardDataControl;
import com.ralbera.cardboo.data.SyncDataControl;
import com.ralbera.cardboo.data.VisitPlanDataControl;
import com.ralbera.cardboo.database.model.CardModel;
import com.ralbera.cardboo.ui.broadcast.MainWindowBroadCastReceiver;
import com.ralbera.cardboo.ui.manager.MyLocationManager;
import com.ralbera.cardboo.util.ToastUtil;
import com.ralbera.cardboo.util.UserPreferences;
import com.ralbera.middleware.threads.KhhNetThreadPool;

public class CRMActivity extends CardbooBaseActivity{

	/**
	 * Feature codes handed to ClickListener; they only select a branch in onClick and carry no
	 * meaning outside this class.
	 */
	private final static int KHH_CRM_MY_INFO_ACTIVITY = 1;//我的名片 
	private final static int KHH_CRM_RADAR_ACTIVITY = 2;//客户等级
	private final static int KHH_CRM_VISIT_PLAN_ACTIVITY = 3;//拜访日历；
	private final static int KHH_CRM_FUNNEL_ACTIVITY = 4;//客户漏斗
	private final static int KHH_CRM_CONTACTS_ACTIVITY = 5;//客户名片
	private final static int KHH_CRM_SIGN_ACTIVITY = 6;//签到
	private final static int KHH_CRM_MESSAGE_ACTIVITY = 7;//消息；
	private final static int KHH_CRM_SETTING_ACTIVITY = 8;//设置；
	/**
	 * Each init method overwrites this field with a new listener, so it holds only the most
	 * recently created one; the buttons keep their own instances.
	 */
	private ClickListener    mOnClickListener                      = null           ;
	private ReceiveCardDataControl mReceiveCardDataControl = null;
	private VisitPlanDataControl mVisitPlanDataControl = null;
	private GroupDataControl mGroupDataControl = null;
	private SyncDataControl mSyncDataControl = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState)        ;
		// Must come before init(), whose findViewById calls would otherwise return null and make
		// setOnClickListener throw.
		setContentView(R.layout.activity_crm_boss);
		
		initTitle();
		init();
	}
	
	/***
     * 获取需要定制的界面title控件ID
     */
	@Override
    protected int getTitleViewResId() {
        return R.id.activity_manager_title;
    }

	@Override
    protected void initTitleLeftButton() {
    	// The left title button reuses ClickListener with the message code, so it switches to tab
    	// index 3 instead of opening an activity.
    	mOnClickListener = new ClickListener(KHH_CRM_MESSAGE_ACTIVITY);
		setTitleButton(true , true , R.string.message ,
				mOnClickListener);
    }
    
    @Override
    protected void initTitleRightButton() {
        
        View.OnClickListener listener = new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                
                // The label is shown on the UI thread before the work moves to the pool; the
                // background task then replaces it step by step and hides it at the end.
                showProgressBar(R.string.sync_mycard);
                syncDataWithServer();
                
            }
        };
        setTitleButton(false, true, R.string.sync, listener);
    }
    
    @Override
    protected int getTitleNameResId() {
        return R.string.app_name;
    }

	protected void init(){
		// Singletons taken from the application context; each sync helper reads its field and
		// skips its step when the field is null.
		mReceiveCardDataControl = ReceiveCardDataControl.getInstance(getApplicationContext());
		mVisitPlanDataControl = VisitPlanDataControl.getInstance(getApplicationContext());
		mGroupDataControl = GroupDataControl.getInstance(getApplicationContext());
		mSyncDataControl = SyncDataControl.getInstance(getApplicationContext());
    	initVisitPlanActivity();
    	initMyInfoActivity();
    	initSignInActivity();
    	initRadarActivity();
    	initFunnelActivity();
    	initContactsActivity();
    	initSettingActivity();
	}
	
	private void initVisitPlanActivity(){
		ImageView visitPlanBtn = (ImageView)findViewById(R.id.crm_rili);
		mOnClickListener = new ClickListener(KHH_CRM_VISIT_PLAN_ACTIVITY);
		visitPlanBtn.setOnClickListener(mOnClickListener);
	}
	
	private void initMyInfoActivity(){
		ImageView myInfoBtn = (ImageView)findViewById(R.id.crm_me);
		mOnClickListener = new ClickListener(KHH_CRM_MY_INFO_ACTIVITY);
		myInfoBtn.setVisibility(View.VISIBLE);
		myInfoBtn.setOnClickListener(mOnClickListener);
	}
	
	/**
	 * 获取用户默认的名片
	 */
	private CardModel getUserDefaultCard(){
		MyCardDataControl myCardDataControl = MyCardDataControl.getInstance(getApplicationContext());
		// Returns null when no control instance is available; otherwise the default reply card
		// comes straight from it.
		if (null == myCardDataControl){
			return null;
		}
		return myCardDataControl.getDefaultReplyCard();
	}
	
	private void initSignInActivity(){
		ImageView signIn = (ImageView)findViewById(R.id.crm_qiandao);
		// Company ID zero or below hides the button and leaves it without a listener; INVISIBLE
		// keeps its layout space. For example, ID 0 hides it, while ID 5 wires it. If
		// mUserPreferences is null, the button is still wired.
		if (mUserPreferences != null && mUserPreferences.getUserCompanyID() <= 0){
			signIn.setVisibility(View.INVISIBLE);
		}else {
			mOnClickListener = new ClickListener(KHH_CRM_SIGN_ACTIVITY);
			signIn.setOnClickListener(mOnClickListener);
		}
	}
	
	/**
	 * 初始化雷达图
	 */
	private void initRadarActivity(){
		ImageView radarActivityBtn = (ImageView)findViewById(R.id.crm_leida);
		mOnClickListener = new ClickListener(KHH_CRM_RADAR_ACTIVITY);
		radarActivityBtn.setOnClickListener(mOnClickListener);
	}
	
	/**
	 * 初始化漏斗表
	 */
	private void initFunnelActivity(){
		ImageView funneActivitylBtn = (ImageView)findViewById(R.id.crm_loudou);
		mOnClickListener = new ClickListener(KHH_CRM_FUNNEL_ACTIVITY);
		funneActivitylBtn.setOnClickListener(mOnClickListener);
	}
	
	/**
	 * 初始化客户名片
	 */
	private void initContactsActivity(){
		ImageView managerBtn = (ImageView)findViewById(R.id.crm_contacts);
		mOnClickListener = new ClickListener(KHH_CRM_CONTACTS_ACTIVITY);
		managerBtn.setOnClickListener(mOnClickListener);
	}
	/**
	 * 初始化设置
	 */
	private void initSettingActivity(){
		ImageView managerBtn = (ImageView)findViewById(R.id.crm_setting);
		mOnClickListener = new ClickListener(KHH_CRM_SETTING_ACTIVITY);
		managerBtn.setOnClickListener(mOnClickListener);
	}
	
	/**
	 * 打开“我的名片”页面
	 */
	protected void gotoMyDetail() {
	    Intent intent = new Intent(this , MyDetailActivity.class);
	    if (intent != null) {
            intent.putExtra("card", MyCardDataControl.getInstance(this).getDefaultReplyCard());
            // Request code 10 identifies this launch when its result comes back.
            startActivityForResult(intent, 10);
	    }
    }
	
	/**
	 * 和服务器数据同步
	 */
	protected void syncDataWithServer() {
	    
	    KhhNetThreadPool netThreadPool = KhhNetThreadPool.getInstance();
		if (netThreadPool != null) {
			// Every sync step below blocks this pool thread in turn, not the UI thread, so each
			// step starts only after the previous one returns.
			netThreadPool.runInThread(new Runnable() {
				
				@Override
				public void run() {
				    sycnAll();
                    // Progress views may only change on the main thread, hence the post; when
                    // mHandler is null the label is skipped but the sync step still runs.
                    if (mHandler != null) {
                        mHandler.post(new Runnable() {
                            
                            @Override
                            public void run() {
                                showProgressBar(R.string.sync_contactcard);
                            }
                        });
                    }
					syncAllContactCard();
					
					if (mHandler != null) {
                        mHandler.post(new Runnable() {
                            
                            @Override
                            public void run() {
                                showProgressBar(R.string.sync_customer_appraise);
                            }
                        });
                    }
					syncCustomerAppraise();
					
					if (mHandler != null) {
                        mHandler.post(new Runnable() {
                            
                            @Override
                            public void run() {
                                showProgressBar(R.string.sync_visit_plan);
                            }
                        });
                    }
					syncVisitPlan();
					
					if (mHandler != null) {
                        mHandler.post(new Runnable() {
                            
                            @Override
                            public void run() {
                                showProgressBar(R.string.sync_groups);
                            }
                        });
                    }
					syncGroups();
					
					if (mHandler != null) {
                        mHandler.post(new Runnable() {
                            
                            @Override
                            public void run() {
                                showProgressBar(R.string.sync_private_template);
                            }
                        });
                    }
					syncPrivateTemplate();
					// Messages, the location restart and the refresh flags run without their own
					// progress label; the static flags tell HomePageActivity to reload its card
					// and group lists, and broadcast code 16 notifies the main window receiver.
					MessageDataControl.getInstance(CRMActivity.this).syncMessageList(true, false);
					reLocation();
					HomePageActivity.mIsNeedRefreshCardList = true;
					HomePageActivity.mIsNeedRefreshGroupList = true;
					MainWindowBroadCastReceiver.sendBroadcast(CRMActivity.this, 16);
					
					// Posted only after every step above has returned, so the progress bar stays
					// up for the whole sync.
					if (mHandler != null) {
                        mHandler.post(new Runnable() {
                            
                            @Override
                            public void run() {
                                hideProgressBar();
                            }
                        });
                    }
					
				}
			});
		}
	}
	
	/**
	 * 同步所有数据
	 */
	protected void sycnAll(){
	    if (mSyncDataControl != null) {
            mSyncDataControl.sync(true);
            // The shared syncing flag on MainWindowActivity is cleared only after sync(true)
            // returns, and only when the control exists.
            MainWindowActivity.mIsSyncing =false;
        }
	}
	
	/**
	 * 同步所有联系人(客户)名片
	 */
	protected int syncAllContactCard(){
		ReceiveCardDataControl receiveCardDataControl = mReceiveCardDataControl;
		if (receiveCardDataControl != null){
		    int numberOfCards = 0;
		    // Pages through contact cards 20 at a time; the loop ends only once a result is null
		    // or lacks a comma. Traced: "x,20", then "x,15", then null gives 35. A result with a
		    // comma but not exactly two parts adds nothing, yet the loop goes on, and a
		    // non-numeric second part makes Integer.valueOf throw.
		    while (true) {
		        String result = receiveCardDataControl.syncContactCard(false ,"20");
		        if (result == null || !result.contains(",")) {
		            break;
		        }
		        String[] contactArray = result.split(",");
		        if (contactArray != null && 2 == contactArray.length) {
		            numberOfCards += Integer.valueOf(contactArray[1]);
                }
		    }
		    return numberOfCards;
		}
		return 0;
	}
	
	/**
	 * 同步客户评级
	 */
	protected void syncCustomerAppraise(){
		ReceiveCardDataControl receiveCardDataControl = mReceiveCardDataControl;
		if (receiveCardDataControl != null){
			receiveCardDataControl.syncCustomerAppraiseAPI();
		}
	}
	
	/**
	 * 同步所有拜访计划
	 */
	protected void syncVisitPlan(){
		VisitPlanDataControl visitPlanDataControl = mVisitPlanDataControl;
		if (visitPlanDataControl != null){
			visitPlanDataControl.syncVisitPlan();
		}
	}
	/**
	 * 同步所有群名片
	 */
	protected void syncGroups(){
		GroupDataControl groupDataControl = mGroupDataControl;
		if (groupDataControl != null){
			groupDataControl.syncGroups();
		}
	}
	
	/**
	 * 同步私有模板
	 */
	protected void syncPrivateTemplate(){
	    ReceiveCardDataControl receiveCardDataControl = mReceiveCardDataControl;
        if (receiveCardDataControl != null){
            receiveCardDataControl.syncPrivateTemplate();
        }
	}
	/**
	 * 重新定位
	 */
	protected void reLocation(){
		// Called from the sync worker thread, so the location service is started off the UI
		// thread.
		MyLocationManager myLocationManager = MyLocationManager.getInstance(getApplicationContext());
		if (myLocationManager != null){
			myLocationManager.startLocationService();
		}
	}
	
	public void updateNewMessageCount(int newCount){
	   // Counts of zero or below remove the badge; for example, 3 shows a badge reading "3".
	   if (newCount <= 0){
		   removeCountView();
	   }else {
		   addOrUpdateCountView(newCount);
	   }
	}
	
	private void addOrUpdateCountView(int count){
		if (mTitleLayoutContainer != null){
			// The badge uses the drawable ID R.drawable.message as its view ID (set when it is
			// created), so later calls find and update the same view instead of adding another.
			TextView numberView = (TextView)mTitleLayoutContainer.findViewById(R.drawable.message);
			if (numberView != null){
				//更新新消息数
				numberView.setText(String.valueOf(count));
			}else {
				//添加新消息数
				numberView = new TextView(CRMActivity.this);
				// Built once on first use: white 9sp text on the message drawable, centred
				// horizontally.
				if (numberView != null){
					numberView.setId(R.drawable.message);
					numberView.setTextColor(Color.WHITE);
					numberView.setText(String.valueOf(count));
					numberView.setTextSize(9);
					numberView.setGravity(Gravity.CENTER_HORIZONTAL);
					RelativeLayout.LayoutParams numberlParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT , RelativeLayout.LayoutParams.WRAP_CONTENT);
					if (numberlParams != null){
						// Pinned to the top of the title container with its right edge aligned to
						// the left title button; topMargin is in pixels.
						numberlParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
						numberlParams.addRule(RelativeLayout.ALIGN_RIGHT, R.id.module_activity_title_button_left);
						numberlParams.topMargin = 2;
						numberView.setBackgroundResource(R.drawable.message);
						mTitleLayoutContainer.addView(numberView, numberlParams);
					}
				}
			}
		}
	}
	
	/**
	 * 删除显示新消息数的对象；
	 */
	private void removeCountView(){
		if (mTitleLayoutContainer != null){
			// Looked up by the same drawable-based ID the badge was given when added; nothing
			// happens if no badge is present.
			TextView numberView = (TextView)mTitleLayoutContainer.findViewById(R.drawable.message);
			if (numberView != null){
				mTitleLayoutContainer.removeView(numberView);
			}
		}
	}
	
	class ClickListener implements View.OnClickListener{
		/**
		 * Feature code chosen at construction; it decides in onClick whether to switch tabs or
		 * open an activity.
		 */
		int    mActIndex                                                  = 0;
		
		public ClickListener(int actIndex){
			mActIndex = actIndex;
		}
		
		@Override
		public void onClick(View arg0) {
			
			Intent intent = null;
			// -1 means no tab switch; the tab codes set 0, 2, 3 or 4 and leave intent null.
			int targetIndex = -1;
			switch(mActIndex){
			
				case KHH_CRM_CONTACTS_ACTIVITY:
					targetIndex = 0;
					break;
					
				case KHH_CRM_MY_INFO_ACTIVITY:
					targetIndex = 2;
					break;
					
				case KHH_CRM_VISIT_PLAN_ACTIVITY:
					intent = new Intent(CRMActivity.this , VisitCalendarActivity.class);
					break;
					
				case KHH_CRM_RADAR_ACTIVITY:
					intent = new Intent(CRMActivity.this , CustomerDegreeChartActivity.class);
					break;
					
				case KHH_CRM_FUNNEL_ACTIVITY:
					intent = new Intent(CRMActivity.this , CustomerValueFunnelActivity.class);
					break;
					
				case KHH_CRM_SIGN_ACTIVITY:
					//名片资料没完善，不允许签到。
					CardModel cardModel = MyCardDataControl.getInstance(CRMActivity.this).getDefaultReplyCard();
					// Sign-in is refused only when both the default card's company ID and the
					// user's company ID are -1; then a toast is shown and intent stays null, so
					// nothing is started.
					if (cardModel.mCardCompanyID == -1 && UserPreferences.getInstance(CRMActivity.this).getUserCompanyID() == -1){
						ToastUtil.showToast(CRMActivity.this, 1, R.string.about_sign_in);
					}else{
						intent = new Intent(CRMActivity.this , SignInActivity.class);
						intent.putExtra("card_id", cardModel.mID);
					}
					break;
				case KHH_CRM_MESSAGE_ACTIVITY:
					targetIndex = 3;
					break;
				case KHH_CRM_SETTING_ACTIVITY:
					targetIndex = 4;
					break;
					
					default:
						break;
			}
			// A tab switch needs both a tab index and a MainWindowActivity parent. Otherwise the
			// intent is used, which is null for the tab codes, so such a click does nothing
			// outside that parent.
			if (-1 != targetIndex && getParent() != null && MainWindowActivity.class.isInstance(getParent())){
				((MainWindowActivity)getParent()).switchToTabbyIndex(targetIndex);
			}else if (intent != null){
				CRMActivity.this.startActivity(intent);
			}
		}
	}
}
