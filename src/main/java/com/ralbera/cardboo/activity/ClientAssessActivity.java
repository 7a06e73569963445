/*
 * Shows a customer's appraisal read-only: one important-sign text row and two star rows, for
 * relation degree and customer value. All three come from a CustomerAppraiseModel passed in the
 * intent under "customer_appraise". When no model arrives, the main container is replaced with a
 * centred message instead. An image button opens ClientAssessEditActivity with the model, and a
 * RESULT_OK reply carrying a new model replaces it and rebuilds the rows.
 */
package com.ralbera.cardboo.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralbera.cardboo.R;
import com.ralbera.cardboo.database.model.CustomerAppraiseModel;
import com.ralbera.cardboo.ui.BaseEditItemStar;
import com.ralbera.cardboo.ui.BaseEditItemTextWithPrefix;
import com.ralbera.cardboo.ui.MyImageView;
import com.ralbera.cardboo.ui.edit.EditItemClientsValue;
import com.ralbera.cardboo.ui.edit.EditItemImportantSign;
import com.ralbera.cardboo.ui.edit.EditItemRelationExtend;
import com.ralbera.middleware.util.CommonUtil;

/**
 * 客户评价
 */
public class ClientAssessActivity extends CardbooBaseActivity {
	
	/**
	 * Request code matched in onActivityResult to recognise replies from the edit screen.
	 */
	private final int KHH_REQUESTCODE_CLIENTASSESS_EDIT = 10;
	private CustomerAppraiseModel mCustomerAppraiseModel = null;
	/**
	 * Read from the "remove_edit" extra, default false; when true, the edit button is hidden. The
	 * click listener is still attached either way.
	 */
	private boolean mIsRemoveEdit = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clients_assess);
		getParamsFromIntent();
		initImageButton();
		initElement();
	}
	
	
	private void initImageButton(){
		MyImageView myImageView = (MyImageView)findViewById(
				R.id.activity_clients_assess_myImageView);
		if(null != myImageView){
			if(mIsRemoveEdit){
				myImageView.setVisibility(View.GONE);
			}
			myImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					gotoEditClientAssess();
				}
			});
		}
	}
	
	
	protected void gotoEditClientAssess(){
		Intent intent = new Intent(this, ClientAssessEditActivity.class);
		if(intent != null){
			intent.putExtra("customer_appraise", 
					mCustomerAppraiseModel);
			startActivityForResult(intent, 
					KHH_REQUESTCODE_CLIENTASSESS_EDIT);
		}
	}
	
	
	private void getParamsFromIntent(){
		Intent intent = getIntent();
		if(intent != null){
			mCustomerAppraiseModel = 
						(CustomerAppraiseModel)intent.getSerializableExtra(
								"customer_appraise");
			mIsRemoveEdit = intent.getBooleanExtra("remove_edit", false);
		}
	}
	
	
	/**
	 * Each container is emptied before it is filled because this method also runs after an edit;
	 * without removeAllViews the rows would be appended a second time. The lookups are nested, so
	 * a missing sign container also leaves the other two unfilled.
	 */
	private void initElement(){
		if(mCustomerAppraiseModel != null){
			LinearLayout signContainer = 
						(LinearLayout)findViewById(
								R.id.activity_clients_assess_important_sign_container);
			if(signContainer != null){
				signContainer.removeAllViews();
				addSignToContainer(signContainer);
				LinearLayout relationExtendContainer = 
								(LinearLayout)findViewById(
										R.id.activity_clients_assess_relations_to_expand_container);
				if(relationExtendContainer != null){
					relationExtendContainer.removeAllViews();
					addRelationExtendToContainer(relationExtendContainer);
					LinearLayout clientsValueContainer = 
									(LinearLayout)findViewById(
											R.id.activity_clients_assess_clients_value_container);
					if(clientsValueContainer != null){
						clientsValueContainer.removeAllViews();
						addClientValueToContainer(clientsValueContainer);
					}
				}
			}
		}
		else{
			// With no model, the main container's content is swapped for a single 18 sp black
			// message that fills the whole area.
			LinearLayout mainContainer = (LinearLayout)findViewById(
					R.id.activity_clients_assess_main_container);
			if(mainContainer != null){
				TextView textView = new TextView(this);
				if(textView != null){
					textView.setText(R.string.customer_contact_can_not_appraise);
					textView.setTextSize(18);
					textView.setTextColor(Color.BLACK);
					textView.setGravity(Gravity.CENTER);
					textView.setLayoutParams(new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.MATCH_PARENT, 
										LinearLayout.LayoutParams.MATCH_PARENT));
					mainContainer.removeAllViews();
					mainContainer.addView(textView);
				}
			}
		}
	}
	
	
	private void addSignToContainer(LinearLayout container){
		if(container != null && mCustomerAppraiseModel != null){
			EditItemImportantSign editItem = new EditItemImportantSign(this);
			if(editItem != null){
				addEditTextView(container, editItem, mCustomerAppraiseModel.mContactRemark);
			}
		}
	}
	
	
	private void addRelationExtendToContainer(LinearLayout container){
		if(container != null && mCustomerAppraiseModel != null){
			EditItemRelationExtend editItem = new EditItemRelationExtend(this);
			if(editItem != null){
				addRatingStarView(container, editItem, mCustomerAppraiseModel.mRelationDegree);
			}
		}
	}
	
	private void addClientValueToContainer(LinearLayout container){
		if(container != null && mCustomerAppraiseModel != null){
			EditItemClientsValue editItem = new EditItemClientsValue(this);
			if(editItem != null){
				addRatingStarView(container, editItem, mCustomerAppraiseModel.mCustomerValue);
			}
				
		}
	}
	
	
	/**
	 * Builds a disabled text row with input type NULL and a label width of 74 dp converted to
	 * pixels. Null or blank text becomes a single space; for example, null or "  " is shown as "
	 * ".
	 */
	private void addEditTextView(LinearLayout container,
			BaseEditItemTextWithPrefix editItemText, String text){
		if(container != null && editItemText != null){
			View view = editItemText.create(null);
			if(view != null){
				editItemText.setEditEnabled(false);
				editItemText.resizeTextview(CommonUtil.dip2px(this, 74), LinearLayout.LayoutParams.MATCH_PARENT);
				editItemText.setEditInputType(InputType.TYPE_NULL);
				if(null != text && text.trim().length() > 0){
					
				}
				else{
					text = " ";
				}
				editItemText.setText(text);
				container.addView(view);
			}
		}
	}
	
	
	/**
	 * Star rows receive their value as text, so a relation degree of 3 is passed as "3". The
	 * rating bar is disabled, which makes the row display-only.
	 */
	private void addRatingStarView(LinearLayout container, 
			BaseEditItemStar editItemStar, int value){
		if(container != null && editItemStar != null){
			View view = editItemStar.create(null);
			if(view != null){
				editItemStar.setRatingBarEnable(false);
				editItemStar.resizeTextview(CommonUtil.dip2px(this, 74), LinearLayout.LayoutParams.MATCH_PARENT);
				editItemStar.setText(String.valueOf(value));
				container.addView(view);
			}
		}
	}
	

	/**
	 * Only RESULT_OK replies are handled, and super.onActivityResult is reached only in that case.
	 * A reply with no data or no model keeps the current model and screen.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(RESULT_OK == resultCode){
			switch(requestCode){
			
			case KHH_REQUESTCODE_CLIENTASSESS_EDIT:
				if(null != data){
					CustomerAppraiseModel model = (CustomerAppraiseModel)data.getSerializableExtra(
							"customer_appraise");
					if(model != null){
						mCustomerAppraiseModel = model;
						//重新更新界面
						initElement();
					}
				}
				break;
				default:
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}


	/**
	 * Both title resource hooks return 0, and the title button hooks are empty here.
	 */
	@Override
	protected int getTitleViewResId() {
		
		return 0;
	}


	@Override
	protected void initTitleLeftButton() {
		
		
	}


	@Override
	protected void initTitleRightButton() {
		
		
	}


	@Override
	protected int getTitleNameResId() {
		
		return 0;
	}


}
