/*
 * Shows a card as a two-tab screen: card detail first, visit plans second. The card comes from the
 * "card" intent extra and is handed on to the CardDetailActivity tab. The title's right button and
 * the preview area are hidden. Once updateModifySign has been called, the back button finishes
 * with RESULT_OK and sends a MainWindowBroadCastReceiver broadcast; otherwise it finishes with
 * RESULT_CANCELED.
 */
package com.ralbera.cardboo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralbera.cardboo.R;
import com.ralbera.cardboo.database.model.CardModel;
import com.ralbera.cardboo.ui.broadcast.MainWindowBroadCastReceiver;
import com.ralbera.middleware.ui.BaseTabActivity;

public class MyDetailActivity extends BaseTabActivity {
	private CardModel mCardModel = null;
	/**
	 * Set only by updateModifySign; chooses the result returned when back is pressed.
	 */
	private boolean isMyCardUpdate = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_client_detail);
		initElement();
	}
	
	private void initElement(){
		getCardModelFromIntent();
		initTitle();
		hidePreviewLayout();
	}
	
	private void initTitle(){
		View view = findViewById(R.id.activity_client_detail_title);
		if (view != null) {
			initTitleName(view);
			initBackButton(view);
			initDeleteButton(view);
		}
	}
	
	private void initTitleName(View view){
		if(view != null){
			TextView titleName = (TextView)view.
					findViewById(R.id.module_activity_title_textView);
			if(titleName != null){
				titleName.setText(R.string.detail_information);
			}
		}
	}
	
	private void initBackButton(View view) {
		if (view != null) {
			Button backButton = (Button) findViewById(R.id.module_activity_title_button_left);
			if (backButton != null) {
				backButton.setText(R.string.back);
				backButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if(isMyCardUpdate){
							exit(false);
						}
						else{
							exit(true);
						}
					}
				});
			}
		}
	}
	private void initDeleteButton(View view){
		if(view != null){
			Button deleteButton = (Button) findViewById(R.id.module_activity_title_button_right);
			if(deleteButton!= null){
				deleteButton.setVisibility(View.GONE);
			}
		}
	}

	private void hidePreviewLayout() {
		RelativeLayout preview = (RelativeLayout) findViewById(R.id.activity_client_detail_preview);
		if (preview != null) {
			preview.setVisibility(View.GONE);
		}
	}
	
	private void getCardModelFromIntent() {
		Intent intent = getIntent();
		// A null intent finishes the activity at once, leaving mCardModel null.
		if(intent == null){
			finish();
		}else{
			mCardModel = (CardModel) intent.getSerializableExtra("card");
			if(mCardModel == null){
				mCardModel = getDefaultCard();
			}
		}
	}
	
	private CardModel getDefaultCard(){
		return null;
	}
	
	/**
	 * true returns RESULT_CANCELED only; false returns RESULT_OK and also sends broadcast code 18
	 * before finishing.
	 */
	protected void exit(boolean isCancle){
		if(isCancle){
			setResult(RESULT_CANCELED);
		}else{
			setResult(RESULT_OK);
			MainWindowBroadCastReceiver.sendBroadcast(this, 18);
		}
		finish();
	}

	@Override
	protected void OnTabChanged(int index) {
		
	}

	/**
	 * Call order fixes tab order: card detail at index 0, visit plans at index 1. Styling runs
	 * last so both tab views exist. Exceptions are printed, so a failed tab setup does not crash
	 * the screen.
	 */
	@Override
	protected void addTabs() {
		try{
			addTabCardDetail();
			addTabVisitPlan();
			setTabTextColorAndSize();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Sets each tab title to opaque black. It stops at the first tab that lacks a view or a title
	 * TextView, leaving any later tabs unstyled.
	 */
	private void setTabTextColorAndSize(){
		if (getTabHost() != null && getTabHost().getTabWidget() != null) {
			for(int i = 0; i < getTabHost().getTabWidget().getChildCount(); i++){
				View tab = getTabHost().getTabWidget().getChildAt(i);
				if(tab == null){
					return;
				}
				TextView tabName = (TextView) tab.findViewById(android.R.id.title);
				if(tabName == null){
					return;
				}
				tabName.setTextColor(0xFF000000);
			}
		}
	}
	
	private void addTabVisitPlan(){
		Intent intent = new Intent(MyDetailActivity.this,VisitPlanListActivity.class);
		// Tells the embedded visit-plan list not to show its own title bar.
		intent.putExtra("has_title", false);
		addTab(R.string.tab_visitrecord, -1,intent);
	}
	
	private void addTabCardDetail(){
		Intent intent = new Intent(MyDetailActivity.this,CardDetailActivity.class);
		intent.putExtra("card", mCardModel);
		addTab(R.string.tab_vcard, -1,intent);
	}

	/**
	 * The screen always opens on the card tab; setLastestSelectedTabIndex is empty, so a selection
	 * is never remembered.
	 */
	@Override
	protected int getLastestSelectedTabIndex() {
		return 0;
	}

	/**
	 * The last tab gets the right-edge drawables and all others the plain ones; with two tabs,
	 * index 1 is the right edge. A missing tab host or an index beyond the tab count yields -1.
	 */
	@Override
	protected int getTabBackground(int index, boolean isSelected) {
		int res = -1;
		if ((getTabHost() != null && getTabHost().getTabWidget() != null)
				&& (getTabHost().getTabWidget().getChildCount() > index)) {
			if (index == getTabHost().getTabWidget().getChildCount() - 1) {
				res = isSelected ? R.drawable.tab_client_right_selected
						: R.drawable.tab_client_right_normal;
			}else {
				res = isSelected ? R.drawable.tab_client_selected
						: R.drawable.tab_client_normal;
			}
		}
		return res;
	}

	@Override
	protected int getTabIconRes(int index, boolean isSelected) {
		return -1;
	}

	@Override
	protected void setLastestSelectedTabIndex(int index) {

	}

	@Override
	public int getTabStripLineRes() {
		return R.drawable.tabel_line;
	}
	
	public void updateModifySign(){
		isMyCardUpdate = true;
	}
	
}
