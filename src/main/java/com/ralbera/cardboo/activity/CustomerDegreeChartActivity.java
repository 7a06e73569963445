/*
 * Shows a pie chart of how many customers fall in each of the five relation degrees, either across
 * all groups or for one chosen group. The title's right button opens a single-choice group dialog.
 * Its listener stores the chosen group in mGroupID and redraws the chart, and init reads mGroupID
 * again on every onResume. Tapping a slice turns the slice's position into a degree with
 * getCustomerDegree. It then opens AppraiseCustomerListActivity with that degree, the group and a
 * flag marking the request as degree-based.
 */
package com.ralbera.cardboo.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ralbera.cardboo.R;
import com.ralbera.cardboo.data.CustomerAppraiseDataControl;
import com.ralbera.cardboo.data.GroupDataControl;
import com.ralbera.cardboo.database.model.AppraiseCountModel;
import com.ralbera.cardboo.database.model.GroupModel;
import com.ralbera.cardboo.ui.callback.ChartItemCallback;
import com.ralbera.cardboo.ui.module.CustomerRelationPieChartModule;
import com.ralbera.cardboo.util.AlertDialogUtil;

import java.util.ArrayList;
import java.util.List;

public class CustomerDegreeChartActivity extends CardbooBaseActivity {

	/**
	 * Dialog labels, rebuilt each time the dialog opens: index 0 is the all-groups label and index
	 * i holds the name of the (i-1)th group from GroupDataControl.
	 */
	private String[] mGroupNameArr = null;
	
	/**
	 * Kept parallel to mGroupNameArr, with an extra all-groups GroupModel at index 0, so the
	 * dialog's position `which` picks the matching model directly.
	 */
	private List<GroupModel> mGroupList = null;
	
	private Button mTitleRightButton = null;
	
	private LinearLayout mChartLayout = null;
	
	/**
	 * -1 means all groups; the dialog listener writes it and init reads it on each resume, so the
	 * choice survives a trip to the customer list.
	 */
	private int mGroupID = -1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is set first so the later findViewById lookups for the title button and chart
		// container can resolve.
		setContentView(R.layout.activity_customer_degree_chart_pie);
		initTitle();
	}
	
	@Override
	protected int getTitleViewResId() {
		return R.id.activity_customer_degree_chart_pie_title;
	}

	@Override
	protected void initTitleLeftButton() {
		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goBack();
			}
		};
		setTitleButton(true, true, R.string.back, listener);
	}

	@Override
	protected void initTitleRightButton() {
		// The right title button doubles as the group picker, and its text is replaced by the
		// chosen group's name.
		mTitleRightButton = (Button) findViewById(R.id.module_activity_title_button_right);
        mTitleRightButton.setBackgroundResource(R.drawable.btn_group);
        mTitleRightButton.setText(R.string.fix_group_all);
        mTitleRightButton.setVisibility(View.VISIBLE);
        mTitleRightButton.setTextColor(Color.WHITE);
        mTitleRightButton.setSingleLine(true);
        mTitleRightButton.setTextSize(11);
        mTitleRightButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	showSelectGroupDialog();
            }
        });
	}

	@Override
	protected int getTitleNameResId() {
		return R.string.relation_degree;
	}
	
	/**
	 * Rebuilds the chart from the counts of the picked group (all groups while mGroupID is -1).
	 * removeAllViews runs first so that repeated calls from onResume do not stack charts.
	 */
	protected void init() {
		mChartLayout = (LinearLayout) findViewById(R.id.chartLayout);
		if (mChartLayout != null) {
			mChartLayout.removeAllViews();
			AppraiseCountModel appraiseCountModel = mGroupID != -1 ? CustomerAppraiseDataControl.getInstance(this).getDegreeAppraiseCountModelByGroupID(mGroupID)
					: CustomerAppraiseDataControl.getInstance(this).getDegreeAppraiseCountModel();
			// A missing count model is replaced by an empty one, so module.create always gets a
			// model and a chart is still drawn.
			if (appraiseCountModel == null) {
				appraiseCountModel = new AppraiseCountModel();
			}
			CustomerRelationPieChartModule module = new CustomerRelationPieChartModule(this);
			// The callback returns the model and the clicked slice's 1-based position, which
			// getCustomerDegree maps back to a degree from 1 to 5.
			LinearLayout layout = module.create(appraiseCountModel, mGroupID, new ChartItemCallback() {
				
				@Override
				public <T> void onItemClick(T model, int value, int groupID) {
					int customerDegreeValue = getCustomerDegree((AppraiseCountModel) model, value);
					gotoCustomerList(customerDegreeValue, groupID);
				}
			});
			mChartLayout.addView(layout);
		}
	}
	
	protected void goBack() {
		setResult(RESULT_CANCELED);
		finish();
	}
	
	private void showSelectGroupDialog() {
		
		AlertDialogUtil.AlertDialogParams params = new AlertDialogUtil.AlertDialogParams();
		if (params != null) {
			params.mTitleResId = R.string.group;
			// Groups are fetched again on each open so that new groups appear; the all-groups
			// entry is then inserted at index 0 of the returned list itself.
			mGroupList = GroupDataControl.getInstance(this).getGroupModelList();
			if (mGroupList != null && mGroupList.size() > 0) {
				// Example: three groups give an array of length 4, with the names at 1..3 and the
				// all-groups label at 0.
				mGroupNameArr = new String[mGroupList.size() + 1];
				// index 0 is reserved for the "all groups" entry
				for(int i = 1; i < mGroupNameArr.length; i++) {
					mGroupNameArr[i] = mGroupList.get(i - 1).mName;
				}
				mGroupNameArr[0] = getString(R.string.fix_group_all);
				GroupModel groupModel = new GroupModel();
				groupModel.mName = getString(R.string.fix_group_all);
				mGroupList.add(0, groupModel);
			} else {
				mGroupList = new ArrayList<GroupModel>();
				GroupModel groupModel = new GroupModel();
				groupModel.mName = getString(R.string.fix_group_all);
				mGroupList.add(groupModel);
				mGroupNameArr = new String[1];
				mGroupNameArr[0] = getString(R.string.fix_group_all);
			}
			
			params.mItems = mGroupNameArr;
			
			params.mItemClickListener = new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// An out-of-range position or an entry without a name leaves the chart and
					// mGroupID unchanged, and the dialog just closes.
					if (mGroupList.size() > which && mGroupList.get(which) != null && mGroupList.get(which).mName != null) {
						mTitleRightButton.setText(mGroupList.get(which).mName);
						// Stored so the init on the next resume rebuilds the chart for this same
						// group.
						mGroupID = mGroupList.get(which).mID;
						AppraiseCountModel appraiseCountModel;
						if (mGroupList.get(which).mID != -1) {
							appraiseCountModel = CustomerAppraiseDataControl.getInstance(CustomerDegreeChartActivity.this).getDegreeAppraiseCountModelByGroupID(mGroupList.get(which).mID);
						} else {
							appraiseCountModel = CustomerAppraiseDataControl.getInstance(CustomerDegreeChartActivity.this).getDegreeAppraiseCountModel();
						}
						
						// The old chart is cleared before the null check, so a null count model
						// here leaves the area empty, whereas init would draw an empty model.
						mChartLayout.removeAllViews();
						if (appraiseCountModel != null) {
							CustomerRelationPieChartModule module = new CustomerRelationPieChartModule(CustomerDegreeChartActivity.this);
							// The chosen group's mID goes into the chart, so the groupID passed
							// back to the callback is this group.
							LinearLayout layout = module.create(appraiseCountModel, mGroupList.get(which).mID, new ChartItemCallback() {

								@Override
								public <T> void onItemClick(T model, int value, int groupID) {
									int customerDegreeValue = getCustomerDegree((AppraiseCountModel) model, value);
									gotoCustomerList(customerDegreeValue, groupID);
								}
							});
							mChartLayout.addView(layout);
						}
					}
					dialog.dismiss();
				}
			};
			
			params.mNegativeButtonResId = android.R.string.cancel;
			
			// Cancel and back-dismissal only close the dialog, and the current group stays
			// selected.
			params.mNegativeButtonClickListener = new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (dialog != null) {
						dialog.dismiss();
					}
				}
			};
			
			params.mOnCancelListener = new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					if (dialog != null) {
						dialog.dismiss();
					}
				}
			};
			
			AlertDialogUtil.singleChoseAlert(this, params);
		}
	}
	
	// value is the 1-based position among the degrees that have customers
	private int getCustomerDegree(AppraiseCountModel appraiseCountModel, int value) {
		// Example: counts 0, 4, 0, 2, 7 give the list [2, 4, 5], so position 2 returns degree 4; a
		// position outside 1..size throws IndexOutOfBoundsException.
		List<Integer> customerValue = new ArrayList<Integer>();
		if (appraiseCountModel.mValue_1 > 0) {
			customerValue.add(1);
		}
		if (appraiseCountModel.mValue_2 > 0) {
			customerValue.add(2);
		}
		if (appraiseCountModel.mValue_3 > 0) {
			customerValue.add(3);
		}
		if (appraiseCountModel.mValue_4 > 0) {
			customerValue.add(4);
		}
		if (appraiseCountModel.mValue_5 > 0) {
			customerValue.add(5);
		}
		
		return customerValue.get(value - 1);
	}
	
	private void gotoCustomerList(int value, int groupID) {
		Intent intent = new Intent(this, AppraiseCustomerListActivity.class);
		if (intent != null) {
			// getCustomerDegree only yields 1 to 5, so when called from the chart this branch
			// always adds the three extras.
			if (value != -1) {
				intent.putExtra("customer_value", value);
				intent.putExtra("group_id", groupID);
				intent.putExtra("is_customer_degree", true);
			}
			// Request code 11; on return, onResume calls init and the chart is redrawn.
			startActivityForResult(intent, 11);
		}
	}
	
	@Override
	protected void onResume() {
		// init runs before super.onResume on every resume, so the chart is rebuilt with the picked
		// group's counts after returning from the customer list.
		init();
		super.onResume();
	}
	
}
