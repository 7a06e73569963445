/*
 * Shows one client card: a header with logo, name, title and company, and below it a tab host with
 * card-detail, visit-record and assessment tabs. onCreate sets the layout and the account manager,
 * then initViews reads the "card" extra and loads or creates the card's appraisal. It then fills
 * the title bar and header and wires the action buttons. The tab intents carry the card and
 * appraisal fields as they stand when setupTabs runs. setCard later swaps the card, refreshes the
 * header and passes it on to the visit-record tab. A touch-down anywhere hides the action button
 * row.
 */
package com.ralbera.cardboo.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.ralbera.cardboo.R;
import com.ralbera.cardboo.db.CacheManager;
import com.ralbera.cardboo.db.CompanyStore;
import com.ralbera.cardboo.data.model.CardInfo;
import com.ralbera.cardboo.data.model.CustomerAppraise;
import com.ralbera.cardboo.util.AccountManager;
import com.ralbera.cardboo.util.DialogUtil;
import com.ralbera.cardboo.ui.MyImageView;
import com.ralbera.cardboo.ui.dialog.ActionSheetManager;
import com.ralbera.cardboo.ui.dialog.CardEmailDialog;
import com.ralbera.cardboo.ui.dialog.CardMessageDialog;
import com.ralbera.cardboo.ui.dialog.PopupMenu;
import com.ralbera.middleware.util.TimeUtil;
import com.ralbera.middleware.ui.BaseTabActivity;

public class ClientDetailOriginalActivity extends BaseTabActivity {

	/**
	 * Card being shown, set from the "card" extra in readIntent and replaced by setCard; nearly
	 * every method returns early or skips work while it is null.
	 */
	private CardInfo card = null;
	/**
	 * Appraisal passed to the assessment tab; stays null when the card type is neither 1 nor 2 or
	 * the matching store is unavailable.
	 */
	private CustomerAppraise appraise = null;
	
	/**
	 * Row of action buttons; it is hidden on each touch-down that finds it visible.
	 */
	LinearLayout buttonContainer = null; 

	private MyImageView logoView = null;
	private TextView nameView = null;
	private TextView titleView = null;
	private TextView companyView = null;	
	
	/**
	 * Time of the last hide, written by hideButtons.
	 */
	long lastTouchTime = 0;
	private AccountManager accountManager = null;
	
	/**
	 * Value of the "remove_edit" extra, false when absent; it is forwarded to the card-detail and
	 * assessment tabs.
	 */
	private boolean removeEdit = false;
	
	private void openCardDetail () {
		Intent intent = new Intent(this,CardDetailActivity.class);
		intent.putExtra("card", this.card);
		intent.putExtra("remove_edit", this.removeEdit);
		addTab(R.string.tab_vcard, -1, intent);
	}
	
	private void openClientAssess () {
		Intent intent = new Intent(this,ClientAssessActivity.class);
		intent.putExtra("customer_appraise", this.appraise);	
		intent.putExtra("remove_edit", removeEdit);			
		addTab(R.string.tab_clientaccess, -1, intent);
	}
	
	/**
	 * setCard later finds this tab's activity by the text of the same tab_visitrecord string, so
	 * that label and the lookup must stay in step.
	 */
	private void openVisitRecords () {
		 Intent intent = new Intent(this,VisitPlanListActivity.class);
     	 intent.putExtra("card", this.card);	
     	 intent.putExtra("has_title", false);
     	 intent.putExtra("need_refresh", true);
    	 addTab(R.string.tab_visitrecord, -1, intent);
	}
	
	/**
	 * The time is recorded only when the row was actually visible, so repeated touches do not move
	 * it.
	 */
	private void hideButtons(){
		if(buttonContainer!=null&&buttonContainer.getVisibility()==View.VISIBLE){
			buttonContainer.setVisibility(View.GONE);
			lastTouchTime = TimeUtil.now();
		}
	}
	
	/** 刷新界面内容 */
	private void refreshViews(){
		// Re-applies the current card to the views cached by bindInfoViews; each refresh step does
		// nothing while its view is still null, so binding must happen first.
		if(this.card == null)return;
		//logo
		refreshLogo();
		//name
		refreshName();
		//title
		refreshTitle();
		//company
		refreshCompany();
	}
	
    /** 设置标题栏内容 */
	private void setTitleText(View titleBar) {
		if (titleBar == null) {
			return;
		}

		TextView textView = (TextView) titleBar
				.findViewById(R.id.module_activity_title_textView);
		if (textView != null) {
			textView.setText(R.string.detail_information);
		}
	}
	   /** 设置返回按钮 */
		private void setBackButton(View titleBar) {
			if (titleBar == null) {
				return;
			}

			Button button = (Button) titleBar
					.findViewById(R.id.module_activity_title_button_left);
			if (button != null) {
				button.setText(R.string.back);
				button.setOnClickListener(new BackClickListener2(this));
			}
		}
	/** 回复按钮 */	
		private void setReplyButton(View titleBar) {
			if (titleBar == null) {
				return;
			}
			Button toButton = (Button) findViewById(R.id.module_activity_title_button_right);
			if (toButton != null) {
				toButton.setText(R.string.reply);
				toButton.setOnClickListener(new ReplyClickListener(this));
			}
		}
	/**
	 * readIntent must run first because every later step reads card. If it calls finish, the
	 * remaining steps still execute, but the card-dependent ones skip themselves on the null card.
	 */
	private void initViews(){
		readIntent();
		
		loadAppraise();
		
		initTitleBar();
		bindInfoViews();
		initActionButtons();
	}
	
	/**
	 * Type 1 cards read their appraisal from CacheManager and type 2 from CompanyStore; any other
	 * type returns with appraise unchanged. When no stored appraisal exists, a blank one is built.
	 * For example, a type 2 card with id 7 gets sourceType "me", cardId 7 and the current account
	 * id.
	 */
	private void loadAppraise(){
		if(this.card==null)return;
		if(1 == this.card.type){
			CacheManager cache = CacheManager.getInstance(getApplicationContext());
			if(cache==null)return;
			appraise = cache.getAppraise(this.card.id);
		} else if(2 == this.card.type){
			CompanyStore company = CompanyStore.getInstance(getApplicationContext());
			if(company==null)return;
			appraise = company.getAppraise(this.card.id);
		} else {
			return;
		}
		if(appraise==null){
			this.appraise = new CustomerAppraise();
			if(1==this.card.type){
				appraise.sourceType = "linkman";
			} else if(2==this.card.type){
				appraise.sourceType = "me";
			}
			appraise.cardId = this.card.id;
			appraise.userId = AccountManager.getInstance(this)
					.getAccountId();
		}
	}
	
	private void bindInfoViews(){
		bindLogo();
		bindName();
		bindTitle();
		bindCompany();
	}
	
	private void initTitleBar(){
		View view = findViewById(R.id.activity_client_detail_title);
		if(view!=null){
			setTitleText(view);
			setBackButton(view);
			setReplyButton(view);
		}
	}
	
	/**
	 * Listeners are attached to the call, message, email, visit-plan and location buttons, each
	 * one only if its view is found. Nothing is wired when the container itself is missing from
	 * the layout.
	 */
	private void initActionButtons(){
		buttonContainer = (LinearLayout)findViewById(
				R.id.activity_client_detail_iamgebuttons_container);
		if(buttonContainer!=null){
			if(this.accountManager!=null&&this.card!=null){
				long userId = this.accountManager.getUserId();
				if(-1!=userId&&userId==this.card.ownerId){
				}
			}
			MyImageView call = (MyImageView)findViewById(
					R.id.activity_client_detail_myImageView_call);
			if(call!=null){
				call.setOnClickListener(new CallClickListener(this));
			}
			MyImageView message = (MyImageView)findViewById(
					R.id.activity_client_detail_myImageView_message);
			if(message!=null){
				message.setOnClickListener(new MessageClickListener(this));
			}
			MyImageView email = (MyImageView)findViewById(
					R.id.activity_client_detail_myImageView_email);
			if(email!=null){
				email.setOnClickListener(new EmailClickListener(this));
			}
			MyImageView visitplan = (MyImageView)findViewById(
					R.id.activity_client_detail_myImageView_visitplan);
			if(visitplan!=null){
				visitplan.setOnClickListener(new VisitPlanClickListener(this));
			}
	
			MyImageView location = (MyImageView)findViewById(
					R.id.activity_client_detail_myImageView_location);
			if(location!=null){
				location.setOnClickListener(new LocationClickListener(this));
			}
		}
	}
	
	/**
	 * A map opens only when detailAddress is non-empty; otherwise the same no-address message
	 * shows as for a null card. The place name is the company when it is non-blank after trimming,
	 * so a company of "  " falls back to the person's name.
	 */
	final void openMap(){
		if (this.card == null) {
			DialogUtil.showMessage(this, R.string.no_address_to_locaion);
		} else {
			String addr = this.card.detailAddress;
			if (addr != null && addr.length() > 0) {
				Intent intent = new Intent(this, BMapMapActivity.class);
				if (intent != null) {
					intent.putExtra("province", this.card.province);
					intent.putExtra("city", this.card.city);
					intent.putExtra("detail_addr", this.card.detailAddress);
					if (this.card.company != null && this.card.company.trim().length() > 0) {
						intent.putExtra("name", this.card.company);
					} else {
						intent.putExtra("name", this.card.name);
					}
					startActivity(intent);
				}
			} else {
				DialogUtil.showMessage(this, R.string.no_address_to_locaion);
			}
		}
	}
	
    /**
     * The activity finishes when it has no intent or no "card" extra. finish does not stop the
     * caller, so initViews continues with a null card.
     */
    private void readIntent () {
    	Intent intent = this.getIntent();
    	if(intent==null){
    		finish();
    	} else {
    		this.card = (CardInfo)intent.getSerializableExtra("card");
    		this.removeEdit = intent.getBooleanExtra("remove_edit", false);
    		if(this.card ==null){
    			finish();
    		}
    	}
    }
	
	/**
	 * The logo image loads only for a non-blank logoUri, but the click listener is attached even
	 * when no image was loaded.
	 */
	private void bindLogo(){
		logoView = (MyImageView)findViewById(
				R.id.activity_client_detail_myImageView_logo);
		if(logoView!=null){
			if(this.card!=null&&this.card.logoUri!=null&&this.card.logoUri.trim().length()>0){
				logoView.loadImage(Uri.parse(
						this.card.logoUri), false);
			}
			logoView.setOnClickListener(new LogoClickListener(this));
		}
	}
	
	private void refreshLogo (){
		if(logoView ==null || this.card == null || this.card==null){
			return;
		}
		
		if (this.card != null) {
			if (this.card.logoUri != null
					&& this.card.logoUri.trim().length() > 0) {
				logoView.loadImage(
						Uri.parse(this.card.logoUri),
						false);
			}
		}
	}

	
	private void bindName(){
		if(this.card!=null){
			nameView = (TextView)findViewById(
					R.id.activity_client_detail_textView_name);
			if(nameView!=null){
				nameView.setTextColor(Color.BLACK);
				nameView.setText(this.card.name);
			}
		}
	}
	
	private void refreshName(){
		if(this.card==null || nameView==null)return;
		
		nameView.setText(this.card.name);
	}
	private void bindTitle(){
		if(this.card!=null){
			titleView = (TextView)findViewById(
					R.id.activity_client_detail_textView_title);
			if(titleView!=null){
				titleView.setTextColor(Color.BLACK);
				titleView.setText(this.card.title);
			}
		}
	}
	
	private void refreshTitle(){
		if(this.card==null || titleView==null)return;
		
		titleView.setText(this.card.title);
	}
	
	private void bindCompany(){
		if(this.card!=null){
			companyView = (TextView)findViewById(
					R.id.activity_client_detail_textView_company);
			if(companyView!=null){
				companyView.setText(this.card.company);
			}
		}
	}
	
	private void refreshCompany() {
		if(this.card==null || companyView==null)return;
		
		companyView.setText(this.card.company);
	}
	
	/**
	 * Each tab title is tinted black. The loop returns at the first tab without a view or title
	 * text view, leaving any later tabs untinted.
	 */
	private void tintTabTitles(){
		if(this.getTabHost()==null||this.getTabHost().getTabWidget()==null)return;
		  
		  //设置tab字体颜色
		   for(int i=0;i<this.getTabHost().getTabWidget().getChildCount();i++){
			   View view = this.getTabHost().getTabWidget().getChildAt(i);
			   if(view==null)return;
			   TextView titleView = (TextView)view.findViewById(android.R.id.title);
			   if(titleView==null)return;
			   titleView.setTextColor(Color.BLACK);
		   }
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initViews looks up views, and accountManager must exist
        // before initActionButtons reads it.
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_client_detail);
        this.accountManager = AccountManager.getInstance(this.getApplicationContext());
        initViews();
     }
    @Override
    protected int getTabContainerId() {
    	return -1;
    }

    @Override
	public int getTabDividerResource() {
		return R.drawable.tabel_line;
	}

  	@Override
	protected void setupTabs() {
		// Tabs are added in the order card detail, visit records, assessment. An exception is only
		// printed, so the tabs after the failing step are not added.
		try {
			openCardDetail();
			
			this.accountManager.getUserId();
			openVisitRecords();
			openClientAssess();
			tintTabTitles();
		} catch(Exception e){
			e.printStackTrace();
		}
 	}

	@Override
	protected void onTabSelected(int tabId) {
	}
	
	@Override
    protected int getTabBackground(int tabId, boolean focus){
    	// A tabId at or beyond the tab count gets -1. The last tab uses the right-edge drawables
    	// unless it is also the only tab. For example, with three tabs, tabId 2 is the right edge
    	// and tabs 0 and 1 use the plain drawables.
    	TabHost tab = this.getTabHost();
    	if(tab==null||tab.getTabWidget()==null
    			||tab.getTabWidget().getChildCount()<=tabId){
    		return -1;
    	}
    	
    	if(tabId==tab.getTabWidget().getChildCount()-1&&tabId!=0){
    		return focus?R.drawable.tab_client_right_selected
    			:R.drawable.tab_client_right_normal;
    	}
    	return focus?R.drawable.tab_client_selected
    			:R.drawable.tab_client_normal;
    }
	
	@Override
	protected void onTabUnselected(int tabId) {
	}
	
	/** 显示编辑窗口 */
	protected void showEditDialog(){
		if(this.card==null)return;
		CardMessageDialog dlg = CardMessageDialog.getInstance();
		if(dlg!=null){
			dlg.show(this, card);
		}
	}
	
	/** 显示操作窗口 */
	protected void showActionDialog(){
		if(card==null)return;
		ActionSheetManager manager = 
				ActionSheetManager.getInstance();
		if(manager==null)return;
		manager.show(ClientDetailOriginalActivity.this, 
				card);
	}
	
	/** 显示操作窗口 */
    protected void showPopup(){
    	if(this.card!=null){
    	   	PopupMenu menu =
	          new PopupMenu(this);
	    	if(menu!=null){
	    		menu.show(this.card);
	    	}
	    }
    }
    
    /** 显示分享窗口 */
	protected void showShareDialog(){
		if(card==null)return;
		CardEmailDialog dlg = CardEmailDialog.getInstance();
		if(dlg!=null){
			dlg.show(this, card);
		}
	}
	/**
	 * Opens the visit-plan editor for the current card; isTakePhoto is passed as "is_take_photo".
	 */
	protected void openVisitPlanEdit(boolean isTakePhoto){
		if(this.card!=null){
			Intent intent = new Intent(this,VisitPlanEditActivity.class);
			intent.putExtra("card", card);
			intent.putExtra("is_take_photo", isTakePhoto);
			if(intent!=null){
				this.startActivity(intent);
			}
		}
	}
	/**
	 * A null card is ignored. The header is refreshed and the new card is handed to the
	 * visit-record tab's activity when that activity exists; appraise keeps what was loaded for
	 * the earlier card.
	 */
	public void setCard(CardInfo card){
		if(card==null){
			return;
		}
		
		this.card = card;
		
		refreshViews();
		
	    Activity activity = this.getLocalActivityManager().getActivity(this.getResources()
	    		.getString(R.string.tab_visitrecord));
	    if(activity==null){
	    	return;
	    } 
	    ((VisitPlanListActivity)activity).setCard(card);
	}
	
	@Override
	protected int getTabIcon(int tabId, boolean focus) {
		return -1;
	}
	
	/**
	 * cancel selects RESULT_CANCELED, otherwise RESULT_OK, before the activity closes.
	 */
	protected void finishWithResult(boolean cancel) {
		if(cancel){
			setResult(RESULT_CANCELED);
		} else {
			setResult(RESULT_OK);
		}
		finish();
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {   
		if(ev == null){
			return false;
		}
	
		boolean bRet =  super.dispatchTouchEvent(ev);   
		
		if(ev.getAction() == MotionEvent.ACTION_DOWN) {
			hideButtons();
		}
		
		return bRet;   
	} 
}
