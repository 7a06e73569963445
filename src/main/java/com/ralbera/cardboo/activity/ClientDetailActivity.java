/*
 * Shows one client's business card as a header (logo, name, job title, company), a hidden row of
 * action icons and a set of tabs hosting the card detail, visit records and client assessment
 * screens. onCreate reads the card from the launching intent, loads or builds its appraisal
 * record, then wires the title bar, header and icons. The tab-base override addTabs reuses that
 * card and the user's stored company ID to decide which tabs exist. Every touch-down hides the
 * icon row and records the time, which the logo click checks so one tap cannot both hide and
 * reopen the row. refreshCardModel swaps in a new card and pushes it to the header and the visit
 * tab.
 */
package com.ralbera.cardboo.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralbera.cardboo.R;
import com.ralbera.cardboo.data.ReceiveCardDataControl;
import com.ralbera.cardboo.data.SelfBuildCardDataControl;
import com.ralbera.cardboo.database.model.CardModel;
import com.ralbera.cardboo.database.model.CustomerAppraiseModel;
import com.ralbera.cardboo.ui.MyImageView;
import com.ralbera.cardboo.ui.manager.MyCallManager;
import com.ralbera.cardboo.ui.manager.MyEmailManager;
import com.ralbera.cardboo.ui.manager.MyReplyMnanger;
import com.ralbera.cardboo.ui.manager.MySMSManager;
import com.ralbera.cardboo.util.AlertDialogUtil;
import com.ralbera.cardboo.util.UserPreferences;
import com.ralbera.middleware.ui.BaseTabActivity;
import com.ralbera.middleware.util.SystemUtil;

/*
 * 客户详细信息
 */
public class ClientDetailActivity extends BaseTabActivity {

	/**
	 * Card being shown, taken from the "card" intent extra and replaceable later through
	 * refreshCardModel; it is null only when that extra was missing and finish() was called.
	 */
	private CardModel				mCardModel = null;
	/**
	 * Appraisal record handed to the assessment tab. It is loaded from the store matching the card
	 * type, or built with defaults when none exists. It stays null for card types other than 1 and
	 * 2, or when the matching data control is unavailable.
	 */
	private CustomerAppraiseModel	mCustomerAppraiseModel = null;
	
	/**
	 * Row holding the call, sms, email, visit plan and location icons; a logo click toggles it and
	 * every touch-down hides it.
	 */
	private LinearLayout			mImageContainer = null;
	
	private MyImageView				mLogoImageView = null;
	
	private TextView				mNameTextView = null;
	private TextView				mTitleTextView = null;
	private TextView				mCompanyTextView = null;
	
	/**
	 * Time from SystemUtil.getCurTime when hidenImageButtons last hid the icon row; 0 until the
	 * first hide.
	 */
	private long					mHideImageContainerTime = 0;
	
	private UserPreferences			mUserPreferences = null;
	
	/**
	 * Value of the "remove_edit" extra (false when absent), forwarded unchanged to the card detail
	 * and assessment tabs.
	 */
	private boolean mIsRemoveEdit;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_client_detail);
		
		// Must be set before initElement, because initImageButtons reads the user's company ID
		// from it.
		mUserPreferences = UserPreferences.getInstance(getApplicationContext());
		
		initElement();
	}

	/**
	 * 初始化
	 */
	private void initElement() {
		// 获取从上个页面传来的card model
		getCardModelFromIntent();
		
		// 初始化客户评价实体
		initCustomerAppraiseModel();
		
		// 头部
		initTitle();
		
		// 客户title
		initClientTitleInfo();
		
		// 头像按钮区域
		initImageButtons();
	}

	/**
	 * 初始化客户评价
	 */
	private void initCustomerAppraiseModel() {
		// Type 1 cards read from the received-card store and type 2 from the self-built store. Any
		// other type, or a null data control, returns early and leaves the record null.
		if (mCardModel != null) {
			// 初始化客户评价实体
			if (1 == mCardModel.mCardType) {
				ReceiveCardDataControl instance = ReceiveCardDataControl.getInstance(this.getApplicationContext());
				if (instance == null) {
					return;
				}
				
				mCustomerAppraiseModel = instance.getCustomerAppraiseModelByCardID(mCardModel.mID);
			} else if (2 == mCardModel.mCardType) {
				SelfBuildCardDataControl instance = SelfBuildCardDataControl.getInstance(this.getApplicationContext());
				if (instance == null) {
					return;
				}
				
				mCustomerAppraiseModel = instance.getCustomerAppraiseModelByCardID(mCardModel.mID);
			} else {
				return;
			}
			
			// Only types 1 and 2 reach this point. A missing record is replaced by a new one:
			// "linkman" for type 1, "me" for type 2. It is tied to the card ID and the last
			// logged-in user.
			if (mCustomerAppraiseModel == null) {
				mCustomerAppraiseModel = new CustomerAppraiseModel();
				
				if (1 == mCardModel.mCardType) {
					mCustomerAppraiseModel.mCustomType = "linkman";
				} else if (2 == mCardModel.mCardType) {
					mCustomerAppraiseModel.mCustomType = "me";
				}
				
				mCustomerAppraiseModel.mCustomCardId = mCardModel.mID;
				mCustomerAppraiseModel.mUserID = UserPreferences.getInstance(this).GetLastLoginRealUserId();
			}
			
		}

	}

	/**
	 * 初始头部客户信息
	 */
	private void initClientTitleInfo() {
		// logo
		initLogo();
		
		// 名字
		initName();
		
		// 职位
		initClientTitle();
		
		// 公司
		initCompany();
	}

	/**
	 * 头部
	 */
	private void initTitle() {
		View titleView = findViewById(R.id.activity_client_detail_title);
		if (titleView != null) {
			// 标题
			initTitleName(titleView);
			
			// left button
			initBackButton(titleView);
			
			// reply button
			initReplyButton(titleView);
		}
	}

	/**
	 * 标题
	 */
	private void initTitleName(View view) {
		if (view != null) {
			TextView title = (TextView)view.findViewById(R.id.module_activity_title_textView);
			if (title != null) {
				title.setText(R.string.detail_information);
			}
		}
	}
	
	/**
	 * 图片按钮初始化
	 */
	private void initImageButtons() {
		// 获取image container
		mImageContainer = (LinearLayout)findViewById(R.id.activity_client_detail_iamgebuttons_container);
		if (mImageContainer != null) {
			
			// 标志是否是自己公司人
			boolean myColleague = false;
			// The user is a colleague only when the stored company ID is not -1 and equals the
			// card's. For example, user 7 and card 7 hides the visit plan and location icons,
			// while a user ID of -1 never matches.
			if (mUserPreferences != null && mCardModel != null) {
				long userCoID = mUserPreferences.getUserCompanyID();
				if (-1 != userCoID &&
					userCoID == mCardModel.mCardCompanyID) {
					myColleague = true;
				}
				
			}
			
			// call按钮
			MyImageView callImage = (MyImageView)findViewById(R.id.activity_client_detail_myImageView_call);
			if (callImage != null) {
				callImage.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						callContact();
					}
				});
			}
			
			// message按钮
			MyImageView smsImage = (MyImageView)findViewById(R.id.activity_client_detail_myImageView_message);
			if (smsImage != null) {
				smsImage.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						smsContact();
					}
				});
			}
			
			// email按钮
			MyImageView emailImage = (MyImageView)findViewById(R.id.activity_client_detail_myImageView_email);
			if (emailImage != null) {
				emailImage.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						emailContact();
					}
				});
			}
			
			// visit plan按钮
			MyImageView visitPlanImage = (MyImageView)findViewById(R.id.activity_client_detail_myImageView_visitplan);
			if (visitPlanImage != null) {
				
				// This rule matches addTabs, which also leaves out the visit and assessment tabs
				// for colleagues.
				if (myColleague) {
					visitPlanImage.setVisibility(View.GONE);
				} else {
					visitPlanImage.setVisibility(View.VISIBLE);
				}
				
				visitPlanImage.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// false becomes the "is_take_photo" extra in gotoVisitPlan.
						gotoVisitPlan(false);
					}
				});
			}
			
			// locaion按钮
			MyImageView locationImage = (MyImageView)findViewById(R.id.activity_client_detail_myImageView_location);
			if (locationImage != null) {
				
				if (myColleague) {
					locationImage.setVisibility(View.GONE);
				} else {
					locationImage.setVisibility(View.VISIBLE);
				}
				
				locationImage.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						showAddressInMap();
					}
				});
			}
		}
	}

	/**
	 * 显示地址到地图
	 */
	private void showAddressInMap() {
		
		// A missing card and a null or empty address both show the same no-address error.
		if (mCardModel == null) {
			//名片错误
			AlertDialogUtil.showErrorDialog(ClientDetailActivity.this, R.string.no_address_to_locaion);
			
		} else {
			String address = mCardModel.mDetailAddress;
			if (address != null && address.length() > 0) {
				//地图页面
				Intent intentMap = new Intent(ClientDetailActivity.this, BMapMapActivity.class);
				if (intentMap != null) {
					
					intentMap.putExtra("province", mCardModel.mProvince);
					intentMap.putExtra("city", mCardModel.mCity);
					intentMap.putExtra("detail_addr", mCardModel.mDetailAddress);
					
					// The map label prefers the company name and falls back to the person's name
					// when the company is null or only whitespace.
					if (mCardModel.mCompanyName != null && mCardModel.mCompanyName.trim().length() > 0) {
						intentMap.putExtra("name", mCardModel.mCompanyName);
					} else {
						intentMap.putExtra("name", mCardModel.mName);
					}
					
					startActivity(intentMap);
				}
			} else {
				//名片错误
				AlertDialogUtil.showErrorDialog(ClientDetailActivity.this, R.string.no_address_to_locaion);
			}
		}
	}

	/**
	 * visit plan
	 */
	protected void gotoVisitPlan(boolean isFromCamera) {
		// Opens the visit plan editor for the current card. Nothing happens while the card is
		// null.
		if (mCardModel != null) {
			Intent intent = new Intent(this, VisitPlanEditActivity.class);
			
			if (intent != null) {
				// 当前名片
				intent.putExtra("card", mCardModel);
				intent.putExtra("is_take_photo", isFromCamera);
				startActivity(intent);
			}
		}
	}

	/**
	 * sms联系人
	 */
	protected void smsContact() {
		// Delegates to the shared SMS manager with the whole card. Nothing happens when the card
		// or the manager is null.
		if (mCardModel != null) {
			MySMSManager sms = MySMSManager.getInstance();
			if (sms != null) {
				sms.sms(this, mCardModel);
			}
		}
	}

	/**
	 * call联系人
	 */
	protected void callContact() {
		// Delegates to the shared call manager in the same way as smsContact.
		if (mCardModel != null) {
			MyCallManager call = MyCallManager.getInstance();
			if (call != null) {
				call.call(this, mCardModel);
			}
		}
	}

	/**
	 * 获取从上个页面传来的card model
	 */
	private void getCardModelFromIntent() {
		// finish() does not stop the rest of initElement, so the later init steps still run with
		// mCardModel possibly null; that is why each of them checks it.
		Intent intent = this.getIntent();
		if (intent == null) {
			// activity以外退出
			this.finish();
		} else {
			// 获取card model
			mCardModel = (CardModel)intent.getSerializableExtra("card");
			
			mIsRemoveEdit = intent.getBooleanExtra("remove_edit", false);
						
			if (mCardModel == null) {
				// activity以外退出
				this.finish();
			}
		}
	}
	
	/**
	 * 初始化logo
	 */
	private void initLogo() {
		// The logo keeps its layout default when the card's logo URL is null or blank.
		mLogoImageView = (MyImageView)findViewById(R.id.activity_client_detail_myImageView_logo);
		if (mLogoImageView != null) {
			if (mCardModel != null) {
				if (mCardModel.mLogoURL != null &&
					mCardModel.mLogoURL.trim().length() > 0) {
					mLogoImageView.setImageURI(Uri.parse(mCardModel.mLogoURL), false);
				}
				
			}
			
			// 设置监听
			mLogoImageView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (mImageContainer != null) {
						// 获取时间
						long curTime = SystemUtil.getCurTime();
						// dispatchTouchEvent hides an open row on the touch-down, before this
						// click fires on release. Without this check the click would then see the
						// row as GONE and reshow it. Example: hidden at 1000, click at 1120, 120 <
						// 500, so the click is ignored and the row stays closed.
						if (curTime - mHideImageContainerTime < 500) {
							// 在500毫秒内会点击visibility会是true
							return;
						}
						
						// 点击logo，切换button显示隐藏
						boolean isShow = mImageContainer.getVisibility() == View.VISIBLE ? true : false;
						if (isShow) {
							mImageContainer.setVisibility(View.GONE);
						} else {
							mImageContainer.setVisibility(View.VISIBLE);
						}
					}
				}
			});
		}
	}
	
	/**
	 * 更新logo
	 */
	private void updateLogo() {
		// A blank URL keeps whatever logo is already shown rather than clearing it.
		if (mLogoImageView != null &&
			mCardModel != null) {
			if (mCardModel != null) {
				if (mCardModel.mLogoURL != null &&
					mCardModel.mLogoURL.trim().length() > 0) {
					mLogoImageView.setImageURI(Uri.parse(mCardModel.mLogoURL), false);
				}
				
			}
		}
	}
	
	/**
	 * 初始化客户名字
	 */
	private void initName() {
		if (mCardModel != null) {
			mNameTextView = (TextView)findViewById(R.id.activity_client_detail_textView_name);
			if (mNameTextView != null) {
				// 设置color
				mNameTextView.setTextColor(Color.BLACK);
				
				// 设置名字
				mNameTextView.setText(mCardModel.mName);
			}
		}
	}
	
	/**
	 * 更新客户名字
	 */
	private void updateName() {
		// The update methods reuse the views found by the init methods. If those were skipped
		// because the card was null at startup, the updates do nothing.
		if (mCardModel != null &&
			mNameTextView != null) {
			mNameTextView.setText(mCardModel.mName);
		}
	}
	
	/**
	 * 客户title
	 */
	private void initClientTitle() {
		if (mCardModel != null) {
			mTitleTextView = (TextView)findViewById(R.id.activity_client_detail_textView_title);
			if (mTitleTextView != null) {
				// 设置color
				mTitleTextView.setTextColor(Color.BLACK);
				
				// 设置职位名字
				mTitleTextView.setText(mCardModel.mTitle);
			}
		}
	}
	
	/**
	 * 更新客户title
	 */
	private void updateClientTitle() {
		if (mCardModel != null &&
			mTitleTextView != null) {
			mTitleTextView.setText(mCardModel.mTitle);
		}
	}
	
	/**
	 * 初始化公司
	 */
	private void initCompany() {
		// Unlike name and title, the company text keeps its layout color.
		if (mCardModel != null) {
			mCompanyTextView = (TextView)findViewById(R.id.activity_client_detail_textView_company);
			if (mCompanyTextView != null) {
				mCompanyTextView.setText(mCardModel.mCompanyName);
			}
		}
	}
	
	/**
	 * 更新公司
	 */
	private void updateCompany() {
		if (mCardModel != null &&
			mCompanyTextView != null) {
			mCompanyTextView.setText(mCardModel.mCompanyName);
		}
	}
	
	/**
	 * 返回按钮初始化
	 */
	private void initBackButton(View view) {
		if (view != null) {
			Button back = (Button)view.findViewById(R.id.module_activity_title_button_left);
			if (back != null) {
				back.setText(R.string.back);
				back.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// 退出
						exit(true);
					}
				});
			}
		}
	}
	
	/**
	 * 回复按钮初始化
	 */
	private void initReplyButton(View view) {
		if (view != null) {
			// The reply button is looked up on the whole activity, while the back button is looked
			// up inside the title view.
			Button reply = (Button)findViewById(R.id.module_activity_title_button_right);
			if (reply != null) {
				reply.setText(R.string.reply);
				reply.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// 准备好回复名片
						prepareReplyCard();
					}
				});
			}
		}
	}
	
	/**
	 * 准备回复名片
	 */
	protected void prepareReplyCard() {
		if (mCardModel != null) {
			// A new reply manager is created on each click, bound to this activity, and shown with
			// the current card.
			MyReplyMnanger reply = new MyReplyMnanger(this);
			if (reply != null) {
				reply.show(mCardModel);
			}
		}
	}

	/**
	 * 退出该页面
	 */
	protected void exit(boolean isCancle) {
		// true gives RESULT_CANCELED and false gives RESULT_OK; the back button always passes
		// true.
		if (isCancle) {
			// 取消
			this.setResult(RESULT_CANCELED);
		} else {
			// OK
			this.setResult(RESULT_OK);
		}
		
		// 退出该页面
		this.finish();
	}

	@Override
	protected void OnTabChanged(int currentindex) {

	}

	@Override
	protected void addTabs() {
		// The card detail tab is always added first. The visit record and assessment tabs follow
		// only when the card ID is not -1 and the user is not a colleague. For example, card ID 5
		// of company 3 viewed by a user of company 3 gets one tab. Any exception is printed and
		// stops the remaining steps, including the tab text coloring.
		try {
			// 添加card详细信息
			addTabCardDetail();
			
			long userCoID = mUserPreferences.getUserCompanyID();
			if (-1 != mCardModel.mID) {
				if (-1 == userCoID ||
					mCardModel.mCardCompanyID != userCoID) {
					// 添加客户拜访记录
					addTabVisitPlan();
					
					// 添加客户评价
					addTabClientAssess();
				}
			}
			setTabTextColorAndSize();
		}
		catch(Exception e) {
			e.printStackTrace();
		}	
	}
	
	/**
	 * Stops at the first tab with no view or no title TextView, so later tabs keep their default
	 * text color.
	 */
	private void setTabTextColorAndSize() {
		if(getTabHost()!= null && getTabHost().getTabWidget()!= null){
			for (int i = 0; i < getTabHost().getTabWidget().getChildCount(); i++) {
				View v = getTabHost().getTabWidget().getChildAt(i);
				if (v==null) {
					return;
				}
												
				final TextView t = (TextView) v.findViewById(android.R.id.title);
				if (t==null) {
					return;
				}

				t.setTextColor(Color.BLACK);
			}
		}
	}
	
	/**
	 * 添加客户评价tab
	 */
	private void addTabClientAssess() {
		
		// 客户评论界面
		Intent intent = new Intent(this, ClientAssessActivity.class);
		
		// 当前客户评价
		intent.putExtra("customer_appraise", mCustomerAppraiseModel);
		
		intent.putExtra("remove_edit", mIsRemoveEdit);
		
		// 添加tab
		addTab(R.string.tab_clientaccess, -1, intent);
	}

	/**
	 * 添加拜访记录tab
	 */
	private void addTabVisitPlan() {
		
		// 客户拜访记录界面
		Intent intent = new Intent(this, VisitPlanListActivity.class);
		
		// 当前名片
		intent.putExtra("card", mCardModel);
		// The visit list receives the card plus has_title false and need_refresh true as extras.
		intent.putExtra("has_title", false);
		intent.putExtra("need_refresh", true);
		
		// 添加tab
		addTab(R.string.tab_visitrecord, -1, intent);
	}

	/**
	 * 添加名片详细信息tab
	 */
	private void addTabCardDetail() {
		
		// 名片详细界面
		Intent intent = new Intent(this, CardDetailActivity.class);
		// 当前名片
		intent.putExtra("card", mCardModel);
		
		intent.putExtra("remove_edit", mIsRemoveEdit);
		// 添加tab
		addTab(R.string.tab_vcard, -1, intent);
	}

	@Override
	protected int getLastestSelectedTabIndex() {
		
		return -1;
	}

	@Override
	protected int getTabBackground(int index, boolean isCurrentTab) {
		// Index 0 and the middle tabs share the tab_client drawables; only the last tab uses the
		// right-edge ones. With a single tab, index 0 takes the first branch, so it gets the plain
		// style. An index beyond the tab count, or a missing tab widget, returns -1.
		if(getTabHost() != null && getTabHost().getTabWidget() != null
				&& getTabHost().getTabWidget().getChildCount() > index){
			if (index == 0) {
				//最左边tab
				if(isCurrentTab) {
					return R.drawable.tab_client_selected;
				}
				
				return R.drawable.tab_client_normal;
			} else if(index == getTabHost().getTabWidget().getChildCount()-1) {
				//最右边tab
				if(isCurrentTab) {
					return R.drawable.tab_client_right_selected;
				}
				
				return R.drawable.tab_client_right_normal;
			} else {
				//中间tab
				if(isCurrentTab) {
					return R.drawable.tab_client_selected;
				}
				
				return R.drawable.tab_client_normal;
			}
		}
		
		return -1;
	}

	@Override
	protected int getTabIconRes(int index, boolean isCurrentTab) {		
		return -1;
	}

	@Override
	protected void setLastestSelectedTabIndex(int index) {

	}
	
	@Override
	public int getTabStripLineRes(){
		return R.drawable.tabel_line;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// A null event is not dispatched and reports false.
		if (ev == null) {
			return false;
		}
		
		// Dispatching first lets the views, including the icons, receive the touch before the row
		// is hidden on ACTION_DOWN.
		boolean ret =  super.dispatchTouchEvent(ev);
		
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// 按钮隐藏
			hidenImageButtons();
		}
		
		return ret;
	}

	/**
	 * 隐藏图片按钮
	 */
	private void hidenImageButtons() {
		// The time is recorded only when the row was actually visible, so touches while it is
		// hidden leave the logo's 500 window untouched.
		if (mImageContainer != null &&
			mImageContainer.getVisibility() == View.VISIBLE) {
			// 隐藏按钮
			mImageContainer.setVisibility(View.GONE);
			
			// 设置隐藏button的时间
			mHideImageContainerTime = SystemUtil.getCurTime();
		}
	}
	
	/**
	 * 刷新名片内容
	 */
	public void refreshCardModel(CardModel card) {
		// A null card is ignored. The appraisal record and the other tabs keep their earlier data.
		if (card != null) {
			
			// 设置名片model
			mCardModel = card;
			
			// 更新客户title信息
			updateClientTitleInfo();
			
			// 刷新VisitPlanListActivity的名片信息
			Activity activity = this.getLocalActivityManager().getActivity(getResources().getString(R.string.tab_visitrecord));
			if (activity != null) {
				VisitPlanListActivity visitListActivity = (VisitPlanListActivity)activity;
				visitListActivity.refreshVisitCustomerModel(card);
			}
		}
	}

	/**
	 * 更新客户title信息
	 */
	private void updateClientTitleInfo() {
		// Only refreshes views already found during init; a blank logo URL leaves the old logo in
		// place.
		if (mCardModel != null) {
			// 更新logo
			updateLogo();
			
			// 更新名字
			updateName();
			
			// 更新职位
			updateClientTitle();
			
			// 更新公司
			updateCompany();
		}
		
	}
	
	/**
	 * email联系人
	 */
	protected void emailContact() {
		// Delegates to the shared email manager with the whole card. Nothing happens when the card
		// or the manager is null.
		if (mCardModel != null) {
			MyEmailManager email = MyEmailManager.getInstance();
			if (email != null) {
				email.email(this, mCardModel);
			}
		}
	}

}
