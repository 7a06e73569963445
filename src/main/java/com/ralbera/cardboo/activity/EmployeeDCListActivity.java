/*
 * Shows the employee_dc_list layout with no views wired up; the title-bar hooks do nothing, and
 * both title methods return 0.
 */
package com.ralbera.cardboo.activity;

import android.os.Bundle;

import com.ralbera.cardboo.R;

public class EmployeeDCListActivity extends CardbooBaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.employee_dc_list);
		initViews();
	}
	
	
	/**
	 * Has no body, so the layout is shown as inflated.
	 */
	private void initViews(){
		
	}

	@Override
	protected void setupLeftButton() {

	}

	@Override
	protected void setupRightButton() {

	}

	@Override
	protected int getTitleText() {

		return 0;
	}

	@Override
	protected int getTitleResId() {

		return 0;
	}

}
