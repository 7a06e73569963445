/*
 * Shows customer counts for five value levels as a funnel of images with number texts, for all
 * groups or for one group picked from the title's right button. init runs on every resume. It
 * attaches a fixed-level click listener to each image and fills the texts from
 * CustomerAppraiseDataControl for the group in mGroupID. The group dialog updates mGroupID and the
 * texts. Tapping level n opens AppraiseCustomerListActivity for level n in the current group,
 * flagged as not degree-based.
 */
package com.ralbera.cardboo.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralbera.cardboo.R;
import com.ralbera.cardboo.data.CustomerAppraiseDataControl;
import com.ralbera.cardboo.data.GroupDataControl;
import com.ralbera.cardboo.database.model.AppraiseCountModel;
import com.ralbera.cardboo.database.model.GroupModel;
import com.ralbera.cardboo.util.AlertDialogUtil;

import java.util.ArrayList;
import java.util.List;

public class CustomerValueFunnelActivity extends CardbooBaseActivity {

	/**
	 * -1 means all groups; the dialog sets it, and init and gotoCustomerList read it.
	 */
	private int mGroupID = -1;
    /**
     * Dialog labels: index 0 is the all-groups label and index i is the name of the (i-1)th
     * fetched group.
     */
    private String[] mGroupNameArr = null;
	
	/**
	 * Parallel to mGroupNameArr, with an all-groups GroupModel inserted at index 0 so the dialog's
	 * `which` indexes it directly.
	 */
	private List<GroupModel> mGroupList = null;
	
	private Button mTitleRightButton = null;
	
	/**
	 * Texts for levels 1 to 5, filled from mValue_1 to mValue_5 by initValueText and looked up
	 * again on each init.
	 */
	private TextView mCustomerValueOneText = null;
	private TextView mCustomerValueTwoText = null;
	private TextView mCustomerValueThreeText = null;
	private TextView mCustomerValueFourText = null;
	private TextView mCustomerValueFiveText = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customer_value_funnel);
		initTitle();
	}
	
	@Override
	protected int getTitleViewResId() {
		return R.id.activity_customer_value_funnel_title;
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
		return R.string.customer_value;
	}
	
	/**
	 * Runs on every resume. It rewires the five level images and reloads the counts of the picked
	 * group (all groups while mGroupID is -1) into the texts.
	 */
	protected void init() {
		ImageView customerValueOneImg = (ImageView) findViewById(R.id.customer_value_one_img);
		ImageView customerValueTwoImg = (ImageView) findViewById(R.id.customer_value_two_img);
		ImageView customerValueThreeImg = (ImageView) findViewById(R.id.customer_value_three_img);
		ImageView customerValueFourImg = (ImageView) findViewById(R.id.customer_value_four_img);
		ImageView customerValueFiveImg = (ImageView) findViewById(R.id.customer_value_five_img);
		// Each image always opens its own level, even when that level's count is zero; there is no
		// position-to-level mapping as in the pie chart.
		customerValueOneImg.setOnClickListener(new funnelItemClick(1));
		customerValueTwoImg.setOnClickListener(new funnelItemClick(2));
		customerValueThreeImg.setOnClickListener(new funnelItemClick(3));
		customerValueFourImg.setOnClickListener(new funnelItemClick(4));
		customerValueFiveImg.setOnClickListener(new funnelItemClick(5));
		
		mCustomerValueOneText = (TextView) findViewById(R.id.customer_value_one_text);
		mCustomerValueTwoText = (TextView) findViewById(R.id.customer_value_two_text);
		mCustomerValueThreeText = (TextView) findViewById(R.id.customer_value_three_text);
		mCustomerValueFourText = (TextView) findViewById(R.id.customer_value_four_text);
		mCustomerValueFiveText = (TextView) findViewById(R.id.customer_value_five_text);
		// Per-group counts when a group is chosen, otherwise the totals across all groups.
		AppraiseCountModel appraiseCountModel = mGroupID != -1 ? CustomerAppraiseDataControl.getInstance(this).getValueAppraiseCountModelByGroupID(mGroupID)
				: CustomerAppraiseDataControl.getInstance(this).getValueAppraiseCountModel();
		// A null result becomes an empty model, so initValueText never dereferences null.
		if (appraiseCountModel == null) {
			appraiseCountModel = new AppraiseCountModel();
		}
		initValueText(appraiseCountModel);
	}
	
	private void initValueText(AppraiseCountModel appraiseCountModel) {
		mCustomerValueOneText.setText(String.valueOf(appraiseCountModel.mValue_1));
		mCustomerValueTwoText.setText(String.valueOf(appraiseCountModel.mValue_2));
		mCustomerValueThreeText.setText(String.valueOf(appraiseCountModel.mValue_3));
		mCustomerValueFourText.setText(String.valueOf(appraiseCountModel.mValue_4));
		mCustomerValueFiveText.setText(String.valueOf(appraiseCountModel.mValue_5));
	}
	
	/**
	 * Holds the fixed level from 1 to 5 that its image passes to gotoCustomerList when tapped.
	 */
	private class funnelItemClick implements View.OnClickListener {

		int mClickValue = -1;
		public funnelItemClick(int value) {
			mClickValue = value;
		}
		
		@Override
		public void onClick(View v) {
			gotoCustomerList(mClickValue);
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
			mGroupList = GroupDataControl.getInstance(this).getGroupModelList();
			if (mGroupList != null && mGroupList.size() > 0) {
				// Example: two groups give an array of length 3, with the all-groups label at 0
				// and the group names at 1 and 2.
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
					// A position out of range or an entry without a name changes nothing, and the
					// dialog is still dismissed.
					if (mGroupList.size() > which && mGroupList.get(which) != null && mGroupList.get(which).mName != null) {
						mTitleRightButton.setText(mGroupList.get(which).mName);
						AppraiseCountModel appraiseCountModel;
						if (mGroupList.get(which).mID != -1) {
							mGroupID = mGroupList.get(which).mID;
							appraiseCountModel = CustomerAppraiseDataControl.getInstance(CustomerValueFunnelActivity.this).getValueAppraiseCountModelByGroupID(mGroupList.get(which).mID);
						} else {
							// The all-groups choice explicitly resets mGroupID to -1, so later
							// list launches and resumes use the totals.
							mGroupID = -1;
							appraiseCountModel = CustomerAppraiseDataControl.getInstance(CustomerValueFunnelActivity.this).getValueAppraiseCountModel();
						}
						
						// A null count model leaves the previously shown numbers in the texts.
						if (appraiseCountModel != null) {
							initValueText(appraiseCountModel);
						}
					}
					dialog.dismiss();
				}
			};
			
			params.mNegativeButtonResId = android.R.string.cancel;
			
			// Cancel and back-dismissal only close the dialog, without touching the selection.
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
	
	/**
	 * mGroupID is read at tap time, so the list opens for whichever group is chosen now.
	 */
	private void gotoCustomerList(int value) {
		Intent intent = new Intent(this, AppraiseCustomerListActivity.class);
		if (intent != null) {
			if (value != -1) {
				intent.putExtra("customer_value", value);
				intent.putExtra("group_id", mGroupID);
				// false tells the list screen that customer_value is a value level, not a relation
				// degree.
				intent.putExtra("is_customer_degree", false);
			}
			startActivityForResult(intent, 11);
		}
	}
	
	@Override
	protected void onResume() {
		// Calling init here refreshes the counts and listeners each time the screen returns to the
		// front, for example after the customer list closes.
		init();
		super.onResume();
	}
	
}
