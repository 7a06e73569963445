/*
 * Lists visit plans, either all of them or only those of the customer card passed in the intent,
 * and switches between a normal mode and a delete mode. init reads the extras, sets up the title
 * and both bottom bars, and then refreshList reloads mChildList from VisitPlanDataControl and
 * rebuilds the ListView through VisittListModule with the current mIsDel. The title's right button
 * and the bottom cancel button flip mIsDel and swap the bottom bars. In delete mode the left title
 * button selects every plan and asks for confirmation, and any return from the edit screen reloads
 * the list.
 */
package com.ralbera.cardboo.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.ralbera.cardboo.R;
import com.ralbera.cardboo.data.VisitPlanDataControl;
import com.ralbera.cardboo.database.model.CardModel;
import com.ralbera.cardboo.database.model.VisitPlanModel;
import com.ralbera.cardboo.ui.adapter.BaseListAdapter;
import com.ralbera.cardboo.ui.callback.ListCallback;
import com.ralbera.cardboo.ui.module.VisittListModule;
import com.ralbera.cardboo.util.AlertDialogUtil;

import java.util.ArrayList;
import java.util.List;

/**
* @ClassName VisitPlanListActivity
* @Description: 拜访计划列表显示的主Activity
*/
public class VisitPlanListActivity extends CardbooBaseActivity {
	/**
	 * One value for every child screen; onActivityResult reloads the list for any return that
	 * carries it.
	 */
	private static final int KHH_ACTIVITY_REQUEST_VISIT_PLAN = 11;
	/**
	 * Plans backing the list; replaced on every reload, and padded with blank models when no plan
	 * exists.
	 */
	private List<VisitPlanModel> mChildList = null;
	private VisittListModule mVisitModule = null;
	private ListView    mListView       = null;
	/**
	 * True in delete mode; it is passed to the adapter params and decides what the left title
	 * button does.
	 */
	private boolean     mIsDel          = false;
	/**
	 * Taken from the need_refresh extra; when true, every onResume reloads the list in addition to
	 * the reload after each child result.
	 */
	private boolean     mIsNeedRefresh  = false;
	private CardModel   mVisitCustomer  = null;
	/**
	 * Taken from the has_title extra, defaulting to true.
	 */
	private boolean     mIsShowTitle    = true;
	private LinearLayout mDelButtom = null;
	private RelativeLayout mEditButtom = null;

	public static int size=0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_visit_calendar_list);	
		init();
	}
	
    private void init() {
    	// The extras are read first, because setTitleVisible and refreshList depend on them.
    	getCustomIdFromIntent();
    	initTitle();
    	
    	setTitleVisible(mIsShowTitle);
    	
    	initBottomDelLayout();
    	initBottomEditeLayout();
    	
		refreshList();
	}
    
	private void getCustomIdFromIntent() {
		Intent intent = getIntent();
		if(intent != null) {
			mVisitCustomer = (CardModel)intent.getSerializableExtra("card");
			mIsShowTitle   = intent.getBooleanExtra("has_title", true);
			mIsNeedRefresh = intent.getBooleanExtra("need_refresh", false);
		}
	}
    
    /**
     * Wires the bottom delete bar; cancel flips mIsDel and swaps the bars the same way the title's
     * right button does, then rebuilds the list in the new mode.
     */
    private void initBottomDelLayout() {
    	Button cancelButton = (Button) findViewById(R.id.visit_edit_activity_button_cancle);
        Button delButton = (Button) findViewById(R.id.visit_edit_activity_button_delete);
    	cancelButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
                // Restores the title buttons that were hidden or relabelled when delete mode was
                // entered.
                mTitleRightButton.setVisibility(View.VISIBLE);
                mTitleLeftButton.setText(R.string.back);
				mIsDel = !mIsDel;
				
				if(mIsDel){
					mDelButtom.setVisibility(View.VISIBLE);
					mEditButtom.setVisibility(View.GONE);
					v.setVisibility(View.GONE);
					mTitleLeftButton.setText(R.string.delete_all);
				}else{
					mDelButtom.setVisibility(View.GONE);
					mEditButtom.setVisibility(View.VISIBLE);
				}

				doRefresh();
			}

		});
    	
    	
        delButton.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                
            }
        });
    }
    
    private void initBottomEditeLayout() {
        ImageView addButton = (ImageView)findViewById(R.id.visit_activity_button_add);
        addButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoAddVisitPlan();
			}
		});
    }

	/**
	 * Opens the edit screen for a new plan, given the customer card when there is one.
	 */
	private void gotoAddVisitPlan() {
		Intent intent = new Intent(this, VisitPlanEditActivity.class);
		if(mVisitCustomer != null) {
			intent.putExtra("card", mVisitCustomer);
		}
		
		if(intent != null) {
			startActivityForResult(intent,KHH_ACTIVITY_REQUEST_VISIT_PLAN);
		}
	}
	
	protected void doRefresh() {
		refreshList();
	}

	/**
	 * The data must be reloaded before the view is rebuilt, because initListView hands mChildList
	 * to the adapter.
	 */
	protected void refreshList() {
		initVisitList();
		initListView();
	}

	private void initVisitList() {
		if (mChildList != null && mChildList.size() > 0) {
			mChildList.clear();
		}
		
		// Without a card all plans are loaded; with one, mCardType picks the customer type as on
		// the calendar screen, 1 for link man and anything else for me.
		if(mVisitCustomer == null) {
			mChildList = VisitPlanDataControl.getInstance(this).getVisitPlanList();
		} else {
			String visitType = mVisitCustomer.mCardType == 1 ?
								VisitPlanModel.KHH_CUSTOMER_TYPE_LINK_MAN : VisitPlanModel.KHH_CUSTOMER_TYPE_ME;
			mChildList = VisitPlanDataControl.getInstance(this).getCustomerVisitPlans(
														mVisitCustomer.mID, visitType);
		}
		
		// A null result is treated as an empty list, so the padding below still runs.
		if(mChildList==null)
			mChildList = new ArrayList<VisitPlanModel>();

		// Pad an empty list with blank rows to fill the screen
		if (mChildList != null && mChildList.size() == 0) {
			// Adds blank plans until the count exceeds (MainWindowActivity.size - 200) / 56 in
			// integer division; for size 900 that is 700/56 = 12, plus 1, so 13 blank rows. A size
			// under 145 gives a bound of 0 or less and adds none.
			while ((MainWindowActivity.size-200) / 56 + 1 > mChildList.size()) {
				VisitPlanModel msgModel = new VisitPlanModel();
				mChildList.add(msgModel);
			}
		}
	}


	/**
	 * Removes the previous ListView from the container and adds a new one built from mChildList
	 * and mIsDel; if the module cannot be obtained, the container stays empty.
	 */
	private void initListView() {
		LinearLayout listContainer = (LinearLayout)findViewById(R.id.visit_activity_linearLayout_list_container);
		if(listContainer != null) {
			if (listContainer.getChildCount() > 0) {
				listContainer.removeAllViews();
			}
			
			if(mVisitModule == null) {
				mVisitModule = VisittListModule.getInstance();
	    		if(mVisitModule == null) {
	    			return ;
	    		}	
			}
			
    		BaseListAdapter.ListAdapterParams<VisitPlanModel> params = new BaseListAdapter.ListAdapterParams<VisitPlanModel>();
    		params.mList    = mChildList;
    		params.mIsDel   = mIsDel;
    		params.mCallback = new ListCallback() {

				@Override
				public <T> void onItemLongClick(T model, int position,
						List<Integer> checkList, boolean isLongClick) {}
				
				@Override
				public <T> void onItemLongClick(T model) {}
				
				@Override
				public <T> void onItemClick(T model) {
					// Rows open the edit screen in edit mode with the tapped plan, under the
					// shared request code, so coming back reloads the list.
					Intent intent = new Intent(VisitPlanListActivity.this, VisitPlanEditActivity.class);
					if(intent != null) {			
						intent.putExtra("is_edit", true);
						intent.putExtra("visit_plan", (VisitPlanModel)model);
						startActivityForResult(intent, KHH_ACTIVITY_REQUEST_VISIT_PLAN);
					}
				}
    		};
    		
        	mListView = mVisitModule.create(this,params);
    		if(mListView != null) {
    			listContainer.addView(mListView);
    		}
		}
	}
	
	/**
	 * Pushes mChildList into the existing ListView without rebuilding it; it does nothing before
	 * initListView has created one.
	 */
	private void updateVisteList() {
		if(mVisitModule != null && mListView != null) {
			mVisitModule.updateList(mListView, mChildList);
		}
	}
	
    @Override
    protected void onResume() {
    	if(mIsNeedRefresh) {
    		refreshList();
    	}
    	
    	super.onResume();
    }
    
	/**
	 * Reports RESULT_CANCELED to the caller; the calendar screen reloads on any result code
	 * anyway.
	 */
	protected void goBack() {
		setResult(RESULT_CANCELED);
		finish();
	}

	/**
	 * Shows a confirmation dialog titled delete_all with the given message. Cancelling dismisses
	 * it, and the negative button also clears every selection and rebuilds the list, undoing
	 * sellectAll.
	 */
	protected void prepareDeletePlan(int messageResId) {
		AlertDialogUtil.AlertDialogParams params = new AlertDialogUtil.AlertDialogParams();
		if(params != null){
			params.mIconResId = android.R.drawable.stat_notify_error;
			params.mTitleResId = R.string.delete_all;
			params.mMessageResId = messageResId;
			params.mPositiveButtonResId = android.R.string.ok;
			params.mPositiveButtonClickListener = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {}
			};
			
			params.mNegativeButtonResId = android.R.string.cancel;
			params.mNegativeButtonClickListener = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(dialog != null){
						dialog.dismiss();
					}
					unsellectAll();
					refreshList();
				}
				
			};
			
			params.mOnCancelListener = new DialogInterface.OnCancelListener(){

				@Override
				public void onCancel(DialogInterface dialog) {
					if(dialog != null){
						dialog.dismiss();
					}
				}
				
			};
			
			AlertDialogUtil.textAlert(this, params);
		}
	}
	
	/**
	 * Marks every plan as selected, skipping null entries; it is called just before the delete-all
	 * prompt.
	 */
	protected void sellectAll(){
		if(mChildList != null && mChildList.size() > 0){
			for(VisitPlanModel msg : mChildList){
				if(msg != null){
					msg.mIsSelected = true;
				}
			}
		}
	}
	
	protected void unsellectAll(){
		if(mChildList != null && mChildList.size() > 0){
			for(VisitPlanModel msg : mChildList){
				if(msg != null){
					msg.mIsSelected = false;
				}
			}
		}
	}

	@Override
	protected int getTitleViewResId() {
		return R.id.activity_visit_calendar_list_title;
	}

	@Override
	protected void initTitleLeftButton() {
		OnClickListener l = new OnClickListener(){
			@Override
			public void onClick(View v) {				
				// In delete mode this button acts as delete all, selecting every plan and showing
				// the prompt; otherwise it leaves the screen.
				if(mIsDel){
					sellectAll();
					prepareDeletePlan(R.string.delete_all_message);
				}else{
					goBack();
				}
			}
		};
		setTitleButton(true, true, R.string.back, l);
	}
	
	@Override
	protected void initTitleRightButton() {
		OnClickListener l = new OnClickListener(){
			@Override
			public void onClick(View v) {				
				mIsDel = !mIsDel;
				
				if(mIsDel){
					mDelButtom.setVisibility(View.VISIBLE);
					mEditButtom.setVisibility(View.GONE);
					// Entering delete mode hides this button itself, so leaving the mode goes
					// through the bottom cancel button, which shows it again.
					v.setVisibility(View.GONE);
					if(mTitleLeftButton != null){
						mTitleLeftButton.setText(R.string.delete_all);
					}
				}else{
					mDelButtom.setVisibility(View.GONE);
					mEditButtom.setVisibility(View.VISIBLE);

				}

				doRefresh();
			}
		};
		setTitleButton(false, false, R.string.delete, l);
		// The bottom bars are looked up here, and both toggle handlers and the cancel button use
		// these fields, so this method must have run before any of them is clicked.
		mDelButtom = (LinearLayout)findViewById(R.id.visit_edit_activity_linearLayout_bottom);
		mEditButtom = (RelativeLayout)findViewById(R.id.visit_activity_linearLayout_bottom);
	}

	@Override
	protected int getTitleNameResId() {
		return R.string.visit_calendar;
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// resultCode is ignored, so a cancelled edit also reloads the list.
    	switch(requestCode){
    		case KHH_ACTIVITY_REQUEST_VISIT_PLAN:
    		    refreshList();
    			break;
    		default:
    		    break;
    	}
    	
    	super.onActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * Replaces the customer filter; the change takes effect at the next refreshList.
     */
    public void refreshVisitCustomerModel(CardModel model) {
    	mVisitCustomer = model;
    }
}
