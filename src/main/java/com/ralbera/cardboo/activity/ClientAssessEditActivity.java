/*
 * Builds an edit screen for a customer appraisal passed in through the launch intent under the key
 * "customer_appraise", with one text field for the important sign and star ratings for relation
 * degree and customer value. Each field is created, filled from the model and recorded in
 * mEditItems. Save checks the network, then on a pool thread copies every field back into the same
 * model and writes it through the self-built or contact data control. The result is handed back
 * through mHandler, which either returns the updated model to the caller or shows a failure toast.
 */
package com.ralbera.cardboo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ralbera.cardboo.R;
import com.ralbera.cardboo.data.ReceiveCardDataControl;
import com.ralbera.cardboo.data.SelfBuildCardDataControl;
import com.ralbera.cardboo.database.model.CustomerAppraiseModel;
import com.ralbera.cardboo.ui.BaseEditItemStar;
import com.ralbera.cardboo.ui.BaseEditItemTextWithPrefix;
import com.ralbera.cardboo.ui.edit.EditItemClientsValue;
import com.ralbera.cardboo.ui.edit.EditItemImportantSign;
import com.ralbera.cardboo.ui.edit.EditItemRelationExtend;
import com.ralbera.cardboo.util.CardBookNotifyUtil;
import com.ralbera.cardboo.util.ToastUtil;
import com.ralbera.cardboo.util.UiWidgetUtil;
import com.ralbera.middleware.threads.KhhNetThreadPool;
import com.ralbera.middleware.ui.interfaces.BaseEditItemInterface;
import com.ralbera.middleware.util.CommonUtil;
import com.ralbera.middleware.util.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

/** 
 * 这是“客户关系评估”界面编辑功能的实现<br>
 * 在修改客户关系的情况下使用。<br> 
 * */
public class ClientAssessEditActivity extends CardbooBaseActivity {
	//保存客户评估信息
    private CustomerAppraiseModel mCustomerAppraiseModel = null;
    
    //主容器视图
	private LinearLayout mMainContainer = null;
	
	//元素队列
	private List<BaseEditItemInterface> mEditItems = null;
		
	@Override
	protected int getTitleViewResId() {
		return R.id.activity_client_assess_edit_title;
	}

	@Override
	protected void initTitleLeftButton() {
		// Cancel discards any edits, because the model is only updated from the fields when
		// saving.
		View.OnClickListener l = new View.OnClickListener() {
            public void onClick(View v) {
            	exit(true);
            }
		};
		
        setTitleButton(true, true, android.R.string.cancel, l);
	}

	@Override
	protected void initTitleRightButton() {
		View.OnClickListener l = new View.OnClickListener() {
            public void onClick(View v) {
            	// The whole save runs from here; nothing is written while the user edits.
            	perpareSaveCustomerAppraise();
            }
		};
		
        setTitleButton(false, true, R.string.save, l);
	}

	@Override
	protected int getTitleNameResId() {
		return R.string.tab_clientaccess;
	}

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clients_assess_edit);
        // The list must exist before initElement, because both add helpers return early, adding
        // nothing, when mEditItems is null.
        mEditItems = new ArrayList<BaseEditItemInterface>();
        
        getParamsFromIntent();
        
        initElement();
	}
    
    /**
     * 从Intent中获取传入的参数<br>
     * 
     * */
    private void getParamsFromIntent() {
		Intent intent = getIntent();
		if (intent != null) {
			// If the extra is missing, the model stays null, every addXxxToContainer call returns
			// early and the screen shows only the separator lines.
			mCustomerAppraiseModel = (CustomerAppraiseModel)intent.getSerializableExtra("customer_appraise");
		}
	}

    /**
     * 添加界面元素
     * */
    private void initElement() {
		initTitle();
		
		mMainContainer = (LinearLayout) findViewById(R.id.activity_clients_assess_edit_main_container);
		// The order here sets both the on-screen order and the order of mEditItems: sign, line,
		// relation degree, line, customer value, line.
		if(mMainContainer != null) {
			//重要标记
			addSignToContainer(mMainContainer);
			addLine(mMainContainer);
			
			//关系程度
			addRelationExtendToContainer(mMainContainer);
			
			addLine(mMainContainer);
			
			//客户价值
			addClientValueToContainer(mMainContainer);
			addLine(mMainContainer);
		}
	}
    
    /* 按是否取消设置返回结果并关闭界面 */
	protected void exit(boolean isCancle){
		if ( isCancle ){
			setResult(RESULT_CANCELED);
		}else{
			setResult(RESULT_OK);
		}
		
		finish();
	}
	
    /**
     * 在容器中添加重要标记
     * @param editContainer 待添加的容器对象
     * */
    private void addSignToContainer(LinearLayout editContainer) {
    	if(editContainer == null || mCustomerAppraiseModel == null) {
    		return;
    	}
    	
    	// The fields are only created after the null check on the model, so each one is always
    	// filled from real data.
    	EditItemImportantSign importantSign = new EditItemImportantSign(this);
    	if (importantSign != null) {
    		addEditTextView(editContainer, importantSign, mCustomerAppraiseModel.mContactRemark);
    	}
    }
    
    /**
     * 在容器中添加关系程度
     * @param editContainer 待添加的容器对象
     * */
    private void addRelationExtendToContainer(LinearLayout editContainer) {
    	if(editContainer == null || mCustomerAppraiseModel == null) {
    		return;
    	}
    	
    	EditItemRelationExtend relationExtend = new EditItemRelationExtend(this);
    	if (relationExtend != null) {
    		addRatingStarView(editContainer, relationExtend, mCustomerAppraiseModel.mRelationDegree);
    	}
    }
    
    /**
     * 在容器中添加客户价值
     * @param editContainer 待添加的容器对象
     * */
    private void addClientValueToContainer(LinearLayout editContainer) {
    	if(editContainer == null || mCustomerAppraiseModel == null) {
    		return;
    	}
    	
    	EditItemClientsValue clientsValue = new EditItemClientsValue(this);
    	if (clientsValue != null) {
    		addRatingStarView(editContainer, clientsValue, mCustomerAppraiseModel.mCustomerValue);
    	}
    }
    
    /**
     * 添加分隔线
     * @param  editContainer	待添加的容器对象
     * @return void
     */
    private void addLine(LinearLayout editContainer) {
		if (editContainer == null) {
    		return;
    	}
    	
    	// Each separator is a one-unit-thick line view from UiWidgetUtil, appended after the item
    	// it follows.
    	View line = UiWidgetUtil.getLineView(this, 1);
    	if (line != null){
    		editContainer.addView(line);
    	}
	}
    
    /**
     * 创建文本编辑字段，并添加到容器中
     * @param  editContainer	待添加的容器对象
     * @param  edit				编辑字段对象
     * @param  text				字段初始文本值
     * @return void
     */
    private void addEditTextView(LinearLayout editContainer, BaseEditItemTextWithPrefix edit, String text) {
    	if(editContainer == null || edit == null || mEditItems == null) {
    		return;
    	}
    	
		View view = edit.create(null);
		if (view != null) {
			edit.setEditEnabled(true);
			// The label width is twice the pixel value CommonUtil.dip2px returns for 37dp, so
			// labels in this file line up across the text item and both star items.
			edit.resizeTextview(CommonUtil.dip2px(this, 37.0F) * 2, ViewGroup.LayoutParams.MATCH_PARENT);
			//仅输入单行文字
			edit.setEditInputType(InputType.TYPE_CLASS_TEXT);
			
			// Blank input is normalised, so "  " is shown as an empty field rather than as the
			// stored whitespace.
			if (text != null && text.trim().length() > 0) {
				edit.setText(text);
			} else {
				edit.setText("");
			}

			// Only views that were created are recorded, so mEditItems and the container stay in
			// step.
			mEditItems.add(edit);
			editContainer.addView(view);
		}
    }

    /**
     * 创建星级评分字段，并添加到容器中
     * @param  editContainer	待添加的容器对象
     * @param  edit				编辑字段对象
     * @param  v				字段初始值
     * @return void
     */
    private void addRatingStarView(LinearLayout editContainer, BaseEditItemStar edit, int v) {
    	if(editContainer == null || edit == null || mEditItems == null) {
    		return;
    	}
    	
		View view = edit.create(null);
		if (view != null) {
			edit.setRatingBarEnable(true);
			edit.resizeTextview(CommonUtil.dip2px(this, 37.0F) * 2, ViewGroup.LayoutParams.MATCH_PARENT);
			// The star value is passed as text, for example a relation degree of 3 becomes "3".
			edit.setText(String.valueOf(v));

			mEditItems.add(edit);
			editContainer.addView(view);
		}
    }
    
    /**
     * 准备保存客户信息，在此之前检测网络状态
     * @return void
     */
    protected void perpareSaveCustomerAppraise(){
    	// With no network the user is told, the progress bar is never shown and no thread is
    	// started.
    	if(!NetworkUtil.IsNetworkAvailable(this)) {
    		CardBookNotifyUtil.networkError(this);
    		return;
    	}
    	
    	showProgressBar(R.string.client_access_save_message);
    	
    	KhhNetThreadPool pool = KhhNetThreadPool.getInstance();
    	if (pool != null) {
    		pool.runInThread(new Runnable() {
				@Override
				public void run() {
					// Copying fields into the model and writing it run in the same background
					// task, so the database sees the latest edits.
					getLastestCustomerAppraiseModel();
					saveModel();
				}
			});
    	}
    }
    
    /**
     * 更新最后的客户修改和的信息到 CustomerAppraiseModel 中
     * @return void
     */
    protected void getLastestCustomerAppraiseModel(){
    	if ( mCustomerAppraiseModel == null || mEditItems == null || mEditItems.size() <= 0 ) {
    		return;
    	}
    	
    	//遍历所有可编辑字段
    	for ( BaseEditItemInterface edit : mEditItems){
     		if ( edit != null ) {
     			// Each item writes its own value into the shared model, so the model is changed in
     			// place before saving.
     			edit.save(mCustomerAppraiseModel);
     		}
     	}
    }
    
    /**
     * 保存客户信息的模型到数据库
     * @return void
     */
    protected void saveModel(){
    	if ( mCustomerAppraiseModel == null ) {
    		hideProgressBar();
    	}else{
    		boolean isSucess = false;
    		// The type is compared ignoring case, so "ME" and "me" both use the self-built store.
    		// A type that is neither "me" nor "linkman" leaves isSucess false and ends in the
    		// failure toast.
    		if (mCustomerAppraiseModel.mCustomType.equalsIgnoreCase("me")) {
    			isSucess = saveSelfBuildCustomerAppraiseModel();
    		} else if (mCustomerAppraiseModel.mCustomType.equalsIgnoreCase("linkman")) {
    			isSucess = saveConatctCustomerAppraiseModel();
    		}
    		
    		// A final copy is needed so the posted Runnable can read the result.
    		final boolean result = isSucess;
    		if (mHandler != null) {
    			// The follow-up is posted through mHandler, so hiding the progress bar, showing
    			// the toast and finishing run on the handler's thread rather than on the pool
    			// thread.
    			mHandler.post(new Runnable() {
					@Override
					public void run() {
						afterSaveCustomerModel(result);
					}
				});
    		}
    	}
    }
    
    /**
     * 在保存客户信息后被调用，进行一些后续处理
     * @return void
     */
    protected void afterSaveCustomerModel(boolean success){
    	hideProgressBar();
    	
    	// On failure the screen stays open with the user's edits still in the fields, so they can
    	// try again.
    	if ( success ){
    		goBack(false);
    	}else{
    		ToastUtil.showToast(this, Toast.LENGTH_SHORT, R.string.modify_failed);
    	}
    }
    	
    /**
     * 携带修改好的客户评估信息退出编辑界面.
     * @param isCancle 是否为启动后取消，true为取消。
     * @return void
     */
    protected void goBack(boolean isCancle){
		if (isCancle) {
			setResult(RESULT_CANCELED);
		} else {
			// The launch intent is reused, so the caller gets the updated model back under the
			// same "customer_appraise" key it passed in.
			Intent intent = getIntent();
			if (intent == null) {
				setResult(RESULT_OK);
			} else {
				intent.putExtra("customer_appraise", mCustomerAppraiseModel);
				setResult(RESULT_OK, intent);
			}
		}

		finish();
	}
    
    /**
     * 保存自建客户信息
     * @return 如果保存成功返回 true，否则返回 false
     */
    private boolean saveSelfBuildCustomerAppraiseModel() {
    	boolean isSuccess = false;
    	if (mCustomerAppraiseModel != null) {
    		SelfBuildCardDataControl control = SelfBuildCardDataControl.getInstance(getApplicationContext());
    		if (control == null) {
    			hideProgressBar();
    		} else {
    			//ID 为 -1 表示尚未存入数据库
    			if (-1 == mCustomerAppraiseModel.mID) {
    				isSuccess = control.addCustomerAppraiseModel(mCustomerAppraiseModel);
    			} else {
    				isSuccess = control.updateCustomerAppraiseModel(mCustomerAppraiseModel); 
    			}
    		}
    	}
    	
    	return isSuccess;
    }
    
    /**
     * 保存通讯录类型的客户信息
     * @return 如果保存成功返回 true，否则返回 false
     */
    private boolean saveConatctCustomerAppraiseModel() {
    	boolean isSuccess = false;
    	if (mCustomerAppraiseModel != null) {
    		ReceiveCardDataControl control = ReceiveCardDataControl.getInstance(getApplicationContext());
    		if (control == null) {
    			hideProgressBar();
    		} else {
    			//ID 为 -1 表示尚未存入数据库
    			if (-1 == mCustomerAppraiseModel.mID) {
    				isSuccess = control.addCustomerAppraiseModel(mCustomerAppraiseModel);
    			} else {
    				isSuccess = control.updateCustomerAppraise(mCustomerAppraiseModel); 
    			}
    		}
    	}
    	
    	return isSuccess;
    }
}
