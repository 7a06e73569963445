/*
 * Lists the stored messages so the user can tick rows and delete them through MessageDataControl
 * after a confirmation dialog. onCreate gets the data control before init, because init loads
 * mChildList from it and hands that same list to the list module. Row clicks flip each model's
 * mIsSelected flag and mirror it into mSelectedList, and the bottom delete button is enabled only
 * while that list is non-empty. Both delete paths first need a network connection, and goBack
 * reports RESULT_OK once a deletion has been attempted so the caller can rebuild its list.
 */
package com.ralbera.cardboo.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ralbera.cardboo.R;
import com.ralbera.cardboo.data.MessageDataControl;
import com.ralbera.cardboo.database.model.MessageModel;
import com.ralbera.cardboo.ui.callback.ListCallback;
import com.ralbera.cardboo.ui.module.MessageEditListModule;
import com.ralbera.cardboo.util.AlertDialogUtil;
import com.ralbera.cardboo.util.AlertDialogUtil.AlertDialogParams;
import com.ralbera.cardboo.util.ToastUtil;
import com.ralbera.middleware.util.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

public class MessageEditListActivity extends CardbooBaseActivity {
	
	/**
	 * The list the adapter shows; deletions remove entries from it directly and then refreshList
	 * redraws it.
	 */
	private List<MessageModel> mChildList = null;
	/**
	 * Models currently ticked, kept in step with each model's mIsSelected flag.
	 */
	private List<MessageModel> mSelectedList = null;
	private MessageEditListModule mMessageList = null;
	private ListView mListView = null;
	private Button mDeleteButton = null;
	private MessageDataControl mMessageDataControl = null;
	/**
	 * Set as soon as a deletion is attempted, whether or not it succeeds; goBack turns it into
	 * RESULT_OK.
	 */
	private boolean isModify = false;
	
	@Override
	protected int getTitleViewResId() {
		return R.id.activity_messgae_edit_title;
	}

	@Override
	protected void initTitleLeftButton() {
		
		OnClickListener listener = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(NetworkUtil.IsNetworkAvailable(MessageEditListActivity.this))
				{
					// Marks every row selected before the dialog opens, so that confirming makes
					// deleteMessage see all rows; the dialog's Cancel undoes this through
					// unsellectAll.
					sellectAll();
					
					prepareDeleteMessage(R.string.message_edit_delete_all);
				}else
				{
					//提示  不能删除
					ToastUtil.showToast(MessageEditListActivity.this, 0, R.string.messgae_network_error_can_not_delete);
				}
			}
		};
		
		setTitleButton(true, true, R.string.delete_all, listener);
		
	}

	@Override
	protected void initTitleRightButton() {
		
		setTitleButton(false, false, -1, null);
	}

	@Override
	protected int getTitleNameResId() {
		return R.string.message;
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_edit_list);
		
		mMessageDataControl = MessageDataControl.getInstance(getApplicationContext());
		
		init();
	}
	
	
	/**
	 * 初始化
	 */
	private void init(){
		initTitle();
		// Must run before initListView, which passes mChildList to the list module.
		initMessageList();
		initListView();
		initButtomDeleteButton();
		initButtomCancleButton();
		
		// With no messages there is nothing to delete, so the delete-all button is hidden.
		if(mTitleLeftButton != null && (mChildList == null || mChildList.size() <= 0))
		{
			mTitleLeftButton.setVisibility(View.GONE);
		}
	}
	
	protected void sellectAll(){
		if(mChildList != null && mChildList.size() > 0)
		{
			for(MessageModel model : mChildList)
			{
				if(model != null)
				{
					model.mIsSelected = true;
				}
			}
			
			if(mSelectedList == null)
			{
				// Copies mChildList, so later clears of the selection leave the displayed list
				// intact.
				mSelectedList = new ArrayList<MessageModel>(mChildList);
			}else
			{
				mSelectedList.clear();
				mSelectedList.addAll(mChildList);
			}
		}
	}
	
	protected void unsellectAll(){
		if(mChildList != null && mChildList.size() > 0)
		{
			for(MessageModel model : mChildList)
			{
				if(model != null)
				{
					model.mIsSelected = false;
				}
			}
			
			if(mSelectedList != null)
			{
				mSelectedList.clear();
			}
			
			mDeleteButton.setEnabled(false);
		}
	}
	
	private void initButtomDeleteButton(){
		mDeleteButton = (Button)findViewById(R.id.message_edit_activity_button_delete);
		
		if(mDeleteButton != null)
		{
			// Starts disabled because no row is selected yet.
			mDeleteButton.setEnabled(false);
			mDeleteButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(NetworkUtil.IsNetworkAvailable(MessageEditListActivity.this))
					{
						prepareDeleteMessage(R.string.message_edit_delete_mul);
					}else
					{
						//提示  不能删除
						ToastUtil.showToast(MessageEditListActivity.this, 0, R.string.messgae_network_error_can_not_delete);
					}
				}
			});
		}
	}
	
	private void initButtomCancleButton(){
		Button cancle = (Button)findViewById(R.id.message_edit_activity_button_cancle);
		
		if(cancle != null)
		{
			cancle.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					goBack();
				}
			});
		}
		
	}
	

	
	/**
	 * 获取listview 内容
	 */
	private void initListView(){
        LinearLayout listContainer = (LinearLayout) findViewById(R.id.message_edit_activity_linearLayout_list_container);
    	
    	if(listContainer != null)
    	{
    		if(mMessageList == null)
    		{
    			mMessageList = MessageEditListModule.getInstance();
    			
    			if(mMessageList == null)
    			{
    				return;
    			}
    		}
    		
    		mListView = mMessageList.create(MessageEditListActivity.this, mChildList, new ListCallback() {
				
				@Override
				public <T> void onItemLongClick(T model, int position, List<Integer> listGroupId,
						boolean isFromGrid) {
					
				}
				
				@Override
				public <T> void onItemLongClick(T model) {
					
				}
				
				@Override
				public <T> void onItemClick(T model) {
					
					MessageModel messageModel = (MessageModel)model;
					
					if(messageModel != null)
					{
						// Toggles the row first; checkSelectedModel then adds or removes it
						// according to the new flag.
						messageModel.mIsSelected = !messageModel.mIsSelected;
						checkSelectedModel(messageModel);
					}
					
				}
			});
    		
    		if(mListView != null)
    		{
    			listContainer.addView(mListView);
    		}
    	}
    }
	
	
	protected void checkSelectedModel(MessageModel model){
		
		if(model == null)
		{
			return;
		}
		
		if(mSelectedList == null)
		{
			mSelectedList = new ArrayList<MessageModel>();
			
			if(mSelectedList == null)
			{
				return;
			}
		}
		
		
		if(model.mIsSelected)
		{
			mSelectedList.add(model);
		}else if (mSelectedList.contains(model)) {
			mSelectedList.remove(model);
		}
		
		// For example, ticking two rows makes the size 2 and enables the button, and unticking
		// both brings it to 0 and disables it again.
		if(mSelectedList.size() > 0)
		{
			mDeleteButton.setEnabled(true);
		}else 
		{
			mDeleteButton.setEnabled(false);
		}
		
		// Redraws so that the rows show their changed tick state.
		refreshList();
	}
	
	/**
	 * 刷新列表
	 */
	private void refreshList(){
	
		if(mMessageList != null && mListView != null)
		{
			mMessageList.updateCardList(mListView, mChildList);
			
			if(mTitleLeftButton != null && (mChildList == null || mChildList.size() <= 0))
			{
				mTitleLeftButton.setVisibility(View.GONE);
			}
		}
	}
	
	
	
	
	protected void prepareDeleteMessage(int tipResID){
		
		// A non-positive resource id falls back to the multi-delete prompt.
		if(tipResID <= 0)
		{
			tipResID = R.string.message_edit_delete_mul;
		}
		
		AlertDialogParams params = new AlertDialogParams();
		
		if(params != null)
		{
			params.mIconResId = android.R.drawable.stat_notify_error;
			params.mTitleResId = R.string.message_edit_delete_dialog_title;
			params.mMessageResId = tipResID;
			
			params.mPositiveButtonResId = android.R.string.ok;
			params.mPositiveButtonClickListener = new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					deleteMessage();
					// The selection is cleared or emptied after the delete, so the button is
					// disabled again.
					mDeleteButton.setEnabled(false);
				}
			};
			
			params.mNegativeButtonResId = android.R.string.cancel;
			params.mNegativeButtonClickListener = new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					if(dialog != null)
					{
						dialog.dismiss();
					}
					
					// Clears the selection, including one made by delete-all, and redraws the rows
					// without ticks.
					unsellectAll();
					refreshList();
				}
			};
			
			// Cancelling with back or an outside tap only dismisses, leaving any selection in
			// place.
			params.mOnCancelListener =  new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					
					if(dialog != null)
					{
						dialog.dismiss();
					}
				}
			};
			
			AlertDialogUtil.textAlert(MessageEditListActivity.this, params);
		}
	}
	
	protected void deleteMessage(){
		if(mSelectedList != null && mSelectedList.size() > 0)
		{
			isModify = true;
			
			if(!deleteMessgaes())
			{
				AlertDialogUtil.showErrorDialog(this, R.string.message_delete_failed);
			}else
			{	
				// Only a successful delete removes the models from the displayed list; on failure
				// both lists stay as they were.
				mChildList.removeAll(mSelectedList);
				mSelectedList.clear();
				refreshList();
			}
		}
	}
	
	protected void goBack(){
		
		// The caller reads RESULT_OK as a sign that messages may have changed.
		if(!isModify)
		{
			setResult(RESULT_CANCELED);
		}else
		{
			setResult(RESULT_OK);
		}
		
		finish();
	}
	
	private void initMessageList(){

		if(mMessageDataControl != null)
		{
			mChildList = mMessageDataControl.getMessageList();			
		}
	}
	
	/**
	 * Returns false when nothing is selected or there is no data control, which deleteMessage then
	 * reports as a failed delete.
	 */
	private boolean deleteMessgaes(){
		
		if(mSelectedList != null && mSelectedList.size() > 0 && mMessageDataControl != null)
		{
			return mMessageDataControl.deleteMessages(mSelectedList);
		}else
		{
			return false;
		}
	}
	
}
