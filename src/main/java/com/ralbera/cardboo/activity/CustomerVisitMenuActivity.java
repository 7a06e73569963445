/*
 * Shows a customer-visit menu. onCreate inflates the layout and builds the title bar from the
 * title id, text and button hooks overridden here. It then wires four image buttons (new plan,
 * complete visit, task list, task calendar) to their click listeners, each bound to this activity.
 */
package com.ralbera.cardboo.activity;

import android.os.Bundle;
import android.view.View;

import com.ralbera.cardboo.R;

public class CustomerVisitMenuActivity extends CardbooBaseActivity {

	@Override
	protected int getTitleResId() {
		return R.id.crm_customer_sub_title;
	}

	@Override
	protected void setupLeftButton() {
		// The left title button gets a back caption and a listener bound to this activity; the
		// right one gets empty text and no listener.
		setTitleButton(true, true, "返回", new BackClickListener3(this));

	}

	@Override
	protected void setupRightButton() {
		setTitleButton(false, false, "", null);
	}

	@Override
	protected int getTitleText() {
		return R.string.crm_custom_visit;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customer_sub);
		initTitleBar();
		initClickListeners();
	}

	private void initClickListeners() {
		// One variable is reused, but each button receives its own listener instance.
		View.OnClickListener listener = new NewPlanClickListener(this);
		findViewById(R.id.crm_iv_new_plan).setOnClickListener(listener);

		listener = new CompleteVisitClickListener(this);
		findViewById(R.id.crm_iv_new_complete_visit).setOnClickListener(
				listener);

		listener = new TaskListClickListener(this);
		findViewById(R.id.crm_iv_task_list).setOnClickListener(listener);

		listener = new TaskCalendarClickListener(this);
		findViewById(R.id.crm_iv_task_calendar).setOnClickListener(listener);
	}

}
