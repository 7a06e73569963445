/*
 * Shows a calendar of visit plans next to the plans for one chosen day, optionally limited to the
 * single customer card passed in the intent. onCreate reads the card, builds the calendar through
 * VisitCalendarModule, and fills the day list with today's plans from VisitPlanDataControl.
 * Tapping a calendar day replaces the list with that day's plans and shows or hides the add button
 * depending on the date. Every child screen is started with the same request code;
 * onActivityResult only sets a flag, and the next onResume rebuilds both the calendar and the
 * list.
 */
package com.ralbera.cardboo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ralbera.cardboo.R;
import com.ralbera.cardboo.data.VisitPlanDataControl;
import com.ralbera.cardboo.database.model.CardModel;
import com.ralbera.cardboo.database.model.VisitPlanDayModel;
import com.ralbera.cardboo.database.model.VisitPlanModel;
import com.ralbera.cardboo.ui.adapter.BaseListAdapter;
import com.ralbera.cardboo.ui.callback.ListCallback;
import com.ralbera.cardboo.ui.module.VisitCalendarModule;
import com.ralbera.cardboo.ui.module.VisittListModule;
import com.ralbera.cardboo.util.DateFormatUtil;

import java.text.ParseException;
import java.util.Calendar;
import java.util.List;

/**
* @ClassName VisitCalendarActivity
* @Description: 拜访计划日历显示的主Activity
*/
public class VisitCalendarActivity extends CardbooBaseActivity {

	/**
	 * Last day tapped in the calendar; it carries that day's date string and its plans.
	 */
	private VisitPlanDayModel mVisitPlanDayModel = null;
    private VisitCalendarModule mCalendarModule = null;
    /**
     * Obtained from VisittListModule.getInstance() the first time a non-empty list must be shown,
     * then reused for later lists.
     */
    private VisittListModule mVisitPlanListModule = null;
    private VisitPlanDataControl mVisitPlanDataControl = null;

    private LinearLayout mVisitPlanLayout = null;
    private ImageView mVisitPlanAddBtn = null;
    
    private ListView mListView = null;
    private LinearLayout mCalendarLayout = null;
    /**
     * Customer card from the "card" extra; null means the plans of all customers are shown.
     */
    private CardModel mVisitCustomer = null;
    
    /**
     * Shared by every screen started from here, so onActivityResult cannot tell an edit, an add or
     * a list visit apart.
     */
    private static final int KHH_ACTIVITY_REQUEST_VISIT_PLAN     = 11;
	/**
	 * Set by onActivityResult and cleared by onResume once the reload has run.
	 */
	private boolean mIsAddVisitPlan = false;
	/**
	 * Date string of the tapped day, null until the first tap; it decides whether the add screen
	 * receives a "date" extra.
	 */
	private String mSelectDate = null;
	
	@Override
	protected int getTitleViewResId() {
		return R.id.activity_visit_calendar_title;
	}

	@Override
	protected void initTitleLeftButton() {
		OnClickListener l = new OnClickListener(){
			@Override
			public void onClick(View v) {				
				goBack();
			}
		};
		setTitleButton(true, true, R.string.back, l);
	}
	
	@Override
	protected void initTitleRightButton() {
		OnClickListener l = new OnClickListener(){
			@Override
			public void onClick(View v) {	
				gotoVisitListActivity();
			}
		};
		setTitleButton(false, true, R.string.show_all, l);
	}

	@Override
	protected int getTitleNameResId() {
		return R.string.visit_calendar;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_visit_calendar);
		init();
	}
	
    private void init() {
    	// The card must be read first, because both the calendar module and the day list filter by
    	// mVisitCustomer.
    	getCustomIdFromIntent();
    	mVisitPlanDataControl = VisitPlanDataControl.getInstance(this);
    	
    	initTitle();
    	 
    	// Looked up before initVisitCalendarLayout, which adds the calendar view into this layout.
    	mCalendarLayout    = (LinearLayout)findViewById(R.id.calendarLay);   
    	
    	initVisitCalendarLayout();
    	initVisitPlanInfoLayout();
	}    
    
    /**
     * Finds the plan container and the add button, loads today's plans, and wires the add button
     * to open VisitPlanEditActivity.
     */
    private void initVisitPlanInfoLayout() {
    	mVisitPlanLayout  = (LinearLayout)findViewById(R.id.VisitPlanLay);
    	mVisitPlanAddBtn  = (ImageView)findViewById(R.id.visit_activity_button_add);
    	
    	String customerType = null;
    	Calendar calendar = Calendar.getInstance();
    	List<VisitPlanModel> visiPlanModels = null;
    	// A card whose mID is -1 counts as no customer, so all plans for the day are loaded;
    	// mCardType 1 maps to the link-man type and any other value to the "me" type.
    	if(mVisitCustomer != null && mVisitCustomer.mID != -1) {
    		customerType = mVisitCustomer.mCardType == 1 ? 
    				VisitPlanModel.KHH_CUSTOMER_TYPE_LINK_MAN : VisitPlanModel.KHH_CUSTOMER_TYPE_ME;
    		// Calendar.MONTH is zero-based, hence the +1: on 5 March the query receives year, 3,
    		// 5.
    		visiPlanModels = mVisitPlanDataControl.getSelectDayVisitPlansByCustomer(calendar.get(Calendar.YEAR),
    											calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH), 
    											mVisitCustomer.mID, customerType);
    	}
    	else {
    		visiPlanModels = mVisitPlanDataControl.getSelectDayVisitPlans(calendar.get(Calendar.YEAR) ,
    						calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
    	}
    	
		initVisitPlanList(visiPlanModels);	
		
		mVisitPlanAddBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(VisitCalendarActivity.this, VisitPlanEditActivity.class);
				if(intent != null) {
					if(mVisitCustomer != null) {
						intent.putExtra("card", mVisitCustomer);
					}
					try {
						// The date is passed only when a day was tapped, that day is not today,
						// and timeIsPast returns true for it; otherwise the edit screen opens
						// without a date. A parse failure is logged and the screen still opens,
						// without the date.
						if(mSelectDate != null 
								&& !DateFormatUtil.equalsDateToday(DateFormatUtil.parseStringToDate(mSelectDate))
								&& DateFormatUtil.timeIsPast(mSelectDate)) {
							intent.putExtra("date", mSelectDate);	
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
					
					startActivityForResult(intent, KHH_ACTIVITY_REQUEST_VISIT_PLAN);
				}
			}
		});
    }

	/**
	 * Builds a new calendar module with a day-click callback and adds its view to mCalendarLayout;
	 * refreshVisitPlanList calls this again after clearing the layout, so each call makes a fresh
	 * module.
	 */
	private void initVisitCalendarLayout() {
		mCalendarModule = new VisitCalendarModule(this, new ListCallback() {
			
			@Override
			public <T> void onItemLongClick(T model, int position,
					List<Integer> checkList, boolean isLongClick) {}
			
			@Override
			public <T> void onItemLongClick(T model) {}
			
			@Override
			public <T> void onItemClick(T model) {
				if(model != null) {
					// The cast is unchecked, so the calendar module must deliver VisitPlanDayModel
					// items to this callback.
					mVisitPlanDayModel = (VisitPlanDayModel)model;
					if(mVisitPlanDayModel != null && mVisitPlanDayModel.mDate != null){
						mSelectDate = mVisitPlanDayModel.mDate;
						try {
							// The add button is shown only for today or for a date that timeIsPast
							// accepts; on a parse failure its visibility stays as it was.
							if(DateFormatUtil.equalsDateToday(DateFormatUtil.parseStringToDate(mSelectDate))
								|| DateFormatUtil.timeIsPast(mSelectDate)){
								mVisitPlanAddBtn.setVisibility(View.VISIBLE);
							} else {
								mVisitPlanAddBtn.setVisibility(View.GONE);
							}
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}
					
					// A day without a plan list, like a null model below, only empties the plan
					// container.
					if(mVisitPlanDayModel != null && mVisitPlanDayModel.mVisitPlanModels != null) {
						initVisitPlanList(mVisitPlanDayModel.mVisitPlanModels);
					} else {
						if (mVisitPlanLayout.getChildCount() > 0) {
							mVisitPlanLayout.removeAllViews();
						}
					}
				} else {
					if (mVisitPlanLayout.getChildCount() > 0) {
						mVisitPlanLayout.removeAllViews();
					}
				}
			}
										
		},mVisitCustomer);
		
		View calendarView = mCalendarModule.create();
		mCalendarLayout.addView(calendarView);
	}

	/**
	 * Reports RESULT_OK to the starting screen before closing.
	 */
	protected void goBack() {
		setResult(RESULT_OK);
		finish();
	}

    /**
     * Always clears the container first, so a null or empty list leaves it blank; otherwise it
     * builds a ListView through VisittListModule with deletion off and adds it. If getInstance
     * returns null, the container stays empty.
     */
    private void initVisitPlanList(List<VisitPlanModel> visiPlanModels) {
    	if(mVisitPlanLayout != null && mVisitPlanLayout.getChildCount() > 0) {
    		mVisitPlanLayout.removeAllViews();
    	}
    	if(mVisitPlanLayout != null && visiPlanModels != null && visiPlanModels.size() > 0) {
			
			if(mVisitPlanListModule == null) {
				mVisitPlanListModule = VisittListModule.getInstance();
	    		if(mVisitPlanListModule == null) {
	    			return ;
	    		}	
			}
			
    		BaseListAdapter.ListAdapterParams<VisitPlanModel> params = new BaseListAdapter.ListAdapterParams<VisitPlanModel>();
    		params.mList    = visiPlanModels;
    		params.mIsDel   = false;
    		params.mCallback = new ListCallback() {

				@Override
				public <T> void onItemLongClick(T model, int position,
						List<Integer> checkList, boolean isLongClick) {}
				
				@Override
				public <T> void onItemLongClick(T model) {}
				
				@Override
				public <T> void onItemClick(T model) {
					// Each row opens the edit screen with is_edit set and the tapped plan, under
					// the shared request code, so coming back triggers a reload.
					Intent intent = new Intent(VisitCalendarActivity.this, VisitPlanEditActivity.class);
					if(intent != null) {			
						intent.putExtra("is_edit", true);
						intent.putExtra("visit_plan", (VisitPlanModel)model);
						startActivityForResult(intent, KHH_ACTIVITY_REQUEST_VISIT_PLAN);
					}
				}
    		};
    		
    		mListView = mVisitPlanListModule.create(this,params);
    		if(mListView != null) {
    			mVisitPlanLayout.addView(mListView);
    		}
		}
    }
    
	/**
	 * A missing "card" extra leaves mVisitCustomer null, which means no customer filter.
	 */
	private void getCustomIdFromIntent(){
		Intent intent = getIntent();
		if(intent != null) {
			mVisitCustomer = (CardModel)intent.getSerializableExtra("card");
		}
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Only the request code is checked; resultCode and data are ignored, so even a cancelled
    	// child screen causes a reload.
    	switch(requestCode) {
    		case KHH_ACTIVITY_REQUEST_VISIT_PLAN:{
    			mIsAddVisitPlan = true;
    		}
    			break;
    		default:
    			break;
    	}
    	super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    protected void onResume() {
    	// The reload runs here rather than in onActivityResult, which the platform calls just
    	// before onResume when a child screen returns.
    	if(mIsAddVisitPlan) {
    		refreshVisitPlanList();
    		mIsAddVisitPlan = false;
    	}
    	
    	super.onResume();
    }

	/**
	 * Rebuilds the calendar only if it was already added, so its per-day data is read again, then
	 * reloads today's plans the same way initVisitPlanInfoLayout does. After any return the list
	 * therefore shows today's plans, whichever day was tapped before.
	 */
	private void refreshVisitPlanList() {
		if(mCalendarLayout.getChildCount() > 0) {
			mCalendarLayout.removeAllViews();
			initVisitCalendarLayout();
		}
			
    	String customerType = null;
    	Calendar calendar = Calendar.getInstance();
    	List<VisitPlanModel> visiPlanModels = null;
    	if(mVisitCustomer != null && mVisitCustomer.mID != -1) {
    		customerType = mVisitCustomer.mCardType == 1 ? 
    				VisitPlanModel.KHH_CUSTOMER_TYPE_LINK_MAN : VisitPlanModel.KHH_CUSTOMER_TYPE_ME;
    		visiPlanModels = mVisitPlanDataControl.getSelectDayVisitPlansByCustomer(calendar.get(Calendar.YEAR),
    											calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH), 
    											mVisitCustomer.mID, customerType);
    	}
    	else {
    		visiPlanModels = mVisitPlanDataControl.getSelectDayVisitPlans(calendar.get(Calendar.YEAR) ,
    						calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
    	}
    	
		initVisitPlanList(visiPlanModels);	
	}
	
	/**
	 * Opens the full plan list with its title shown; the shared request code makes a return reload
	 * this screen as well.
	 */
	protected void gotoVisitListActivity() {
		 Intent intent = new Intent(this,
			    	VisitPlanListActivity.class);
		 intent.putExtra("has_title", true);
		 startActivityForResult(intent, KHH_ACTIVITY_REQUEST_VISIT_PLAN);
	}
}
