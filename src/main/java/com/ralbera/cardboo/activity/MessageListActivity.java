/*
 * Shows the message list, padded with blank read rows to fill the screen, and lets the user open a
 * message, sync with the server or go to the edit screen. The list is built on the first onResume
 * and rebuilt by refreshList; doRefresh also sends a broadcast before rebuilding. A sync runs on
 * KhhNetThreadPool, and its result is posted through mHandler back to the UI thread, where the
 * list is rebuilt and the timeout timer and progress bar are cleared. Results from the detail and
 * edit screens arrive in onActivityResult, told apart by the two request codes.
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
import com.ralbera.cardboo.data.MessageDataControl;
import com.ralbera.cardboo.database.model.MessageModel;
import com.ralbera.cardboo.ui.broadcast.MainWindowBroadCastReceiver;
import com.ralbera.cardboo.ui.callback.ListCallback;
import com.ralbera.cardboo.ui.manager.MyTimeManager;
import com.ralbera.cardboo.ui.module.MessageListModule;
import com.ralbera.cardboo.util.ToastUtil;
import com.ralbera.middleware.threads.KhhNetThreadPool;
import com.ralbera.middleware.util.NetworkUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MessageListActivity extends CardbooBaseActivity {

	/**
	 * The two request codes let onActivityResult tell a returning detail screen from a returning
	 * edit screen.
	 */
	private final int KHH_XCARD_MESSAGE_DETAIL_REQUESTCODE = 100;
	private final int KHH_XCARD_MESSAGE_EDIT_REQUESTCODE = 101;
	
	
	private List<MessageModel> mChildList = null;
	private MessageListModule mMessageList = null;
	private ListView mListView = null;
	private MyComparator mMyComparator = null;
	/**
	 * Set by refreshList; together with a null mChildList it makes onResume build the list only
	 * the first time.
	 */
	private boolean mIsRefreshed = false;
	private MessageDataControl mMessageDataControl = null;
	private MyTimeManager mTimeManager = null;
	private ImageView mEditImageView = null;
	
	@Override
	protected int getTitleViewResId() {
		return R.id.activity_message_list_title;
	}

	@Override
	protected void initTitleLeftButton() {
		
		OnClickListener listener = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				goBack();
			}
		};
		
		setTitleButton(true, true, R.string.back, listener);
	}

	@Override
	protected void initTitleRightButton() {
		
		OnClickListener listener = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				perpareSyncMessage();
			}
		};
		
		setTitleButton(false, true, R.string.refresh, listener);
	}

	@Override
	protected int getTitleNameResId() {
		return R.string.message;
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_list);
		
		mMessageDataControl = MessageDataControl.getInstance(getApplicationContext());

		initTitle();
		initButtomEditButton();
	}
	
	private void initButtomEditButton(){
		mEditImageView = (ImageView)findViewById(R.id.activity_messagelist_myImageView_edit);
		
		if(mEditImageView != null)
		{
			mEditImageView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					jumpToEditMessageListActivity();
				}
			});
		}
	}
	
	
	protected void jumpToEditMessageListActivity(){
		Intent intent = new Intent(this, MessageEditListActivity.class);
		
		if(intent != null)
		{
			startActivityForResult(intent, KHH_XCARD_MESSAGE_EDIT_REQUESTCODE);
		}
	}

	
	protected void doRefresh(){
		
		// The broadcast with code 13 goes out before the local list is rebuilt.
		MainWindowBroadCastReceiver.sendBroadcast(this, 13);
		
		refreshList();
	}

	protected void refreshList(){
		mIsRefreshed = true;
		
		initMessageList();
		initListView();
	}
	
	/**
	 * 获取消息列表数据
	 */
	private void initMessageList(){
		
		// Empties the previous list before the reference is replaced by a fresh fetch.
		if(mChildList != null && mChildList.size() > 0)
		{
			mChildList.clear();
		}
		
		mChildList = getMessageList();
		
		if(mChildList == null)
		{
			mChildList = new ArrayList<MessageModel>();
		}
		
		if(mChildList != null)
		{
			// 用空白的已读条目填满屏幕
			int count = (MainWindowActivity.size - 146) / 56 + 1;
			
			while (count > mChildList.size() ) {
				MessageModel msgModel = new MessageModel();
				// Padding rows are marked read, so sorting keeps them among the read rows.
				msgModel.mIsRead = true;
				mChildList.add(msgModel);
			}
		}
	}
	
	/**
	 * 获取listview 内容
	 */
	private void initListView(){
        LinearLayout listContainer = (LinearLayout) findViewById(R.id.message_activity_linearLayout_list_container);
    	
    	if(listContainer != null)
    	{
    		
    		// Removes the old ListView so that each rebuild leaves only one list in the container.
    		if(listContainer.getChildCount() > 0)
    		{
    			listContainer.removeAllViews();
    		}
    		
    		if(mMessageList == null)
    		{
    			mMessageList = MessageListModule.getInstance();
    			
    			if(mMessageList == null)
    			{
    				return;
    			}
    		}
    		
    		mListView = mMessageList.create(MessageListActivity.this, mChildList, new ListCallback() {
				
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
					
					// Rows whose mMsgID is 0 do nothing when clicked.
					if(messageModel != null && messageModel.mMsgID != 0)
					{
						
						if (NetworkUtil.IsNetworkAvailable(MessageListActivity.this)) 
						{
							// The read flag is only changed while online, but the detail screen
							// opens in either case.
							checkReadFlag(messageModel);
						}else
						{
							ToastUtil.showToast(MessageListActivity.this, 0, R.string.messgae_network_error_can_not_read);
						}
						
						jumpToMessageDetailActivity(messageModel);
					}
					
				}
			});
    		
    		if(mListView != null)
    		{
    			listContainer.addView(mListView);
    		}
    	}
    }
	
	private void checkReadFlag(MessageModel model){
		
		// Only unread messages are changed, so opening one that is already read does not re-sort
		// the list.
		if(model != null &&  !model.mIsRead)
		{
			if(mListView != null && mMessageList != null)
			{
				model.mIsRead = true;
				
				updateReadState(model, true);
				
				// Sorting after the flag changes moves the newly read message below the unread
				// ones.
				sortList();
				
				updateMessageList();
			}
		}
	}
	
	private void sortList(){
		
		if(mChildList != null && mChildList.size() > 0)
		{			
			if(mMyComparator == null)
			{
				mMyComparator = new MyComparator();
				
				if(mMyComparator == null)
				{
					return;
				}
			}
			
			Collections.sort(mChildList, mMyComparator);
		}
	}
	
	/**
	 * 跳转到消息明细
	 * @param model
	 */
	private void jumpToMessageDetailActivity(MessageModel model){
		
		if(model != null)
		{
			Intent intent = new Intent(this, MessageContentActivity.class);
			if(intent != null)
			{
				// The model travels as a Serializable extra, and the detail screen returns it
				// under the same key.
				intent.putExtra("message", model);
				startActivityForResult(intent, KHH_XCARD_MESSAGE_DETAIL_REQUESTCODE);
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if(RESULT_OK == resultCode)
		{
			
			switch (requestCode) {
			case KHH_XCARD_MESSAGE_DETAIL_REQUESTCODE:
				
				if(data != null)
				{
					MessageModel model = (MessageModel)data.getSerializableExtra("message");
					
					if(model != null)
					{
						// The returned model is matched by equals, because the instance that comes
						// back is deserialized, not the one in the list.
						if(mChildList != null && mChildList.contains(model))
						{
							mChildList.remove(model);
						}
						
						updateMessageList();
					}
				}
				
				break;

			case KHH_XCARD_MESSAGE_EDIT_REQUESTCODE:
				
				// The edit screen returns RESULT_OK only after a deletion was attempted, so the
				// list is rebuilt from stored data.
				doRefresh();
				
				break;
			default:
				break;
			}
			
		}
	}
	
	private void updateMessageList(){
		if(mMessageList != null && mListView != null)
		{
			mMessageList.updateCardList(mListView, mChildList);	
		}
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		if(mChildList == null && !mIsRefreshed)
		{
			refreshList();
		}
		
		if(mEditImageView != null)
		{
			// The edit button is shown only when the list has rows, padding rows included.
			if(mChildList != null && mChildList.size() > 0)
			{
				mEditImageView.setVisibility(View.VISIBLE);
			}else
			{
				mEditImageView.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * 与服务器同步消息
	 */
	protected void perpareSyncMessage(){
		// The progress bar and timeout timer start before the work is queued; cancelTimer and
		// hideProgressBar run once the result has been posted back.
		showProgressBar(R.string.sycn_message, false);
		
		initTimmer();
		KhhNetThreadPool threadPool = KhhNetThreadPool.getInstance();
		
		if(threadPool == null)
		{
			hideProgressBar();
		}else
		{
			threadPool.runInThread(new Runnable() {
				
				@Override
				public void run() {
					
					// Runs on a worker thread, so every view change is posted back through
					// mHandler.
					final boolean refresh = syncMessageWithServer();
					
					if(mHandler != null)
					{
						mHandler.post(new Runnable() {
							
							@Override
							public void run() {
								if(refresh)
								{
									doRefresh();
								}
								
								cancelTimer();
								hideProgressBar();
							}
						});
					}
				}
			});
		}
	}
	
	private boolean syncMessageWithServer(){
		
		if(mMessageDataControl == null)
		{
			return false;
		}else
		{
			return mMessageDataControl.syncMessageList(true, true);
		}
	}
	
	private List<MessageModel> getMessageList(){
		
		if(mMessageDataControl == null)
		{
			return null;
		}else
		{
			return mMessageDataControl.getMessageList();
		}
	}
	
	private void updateReadState(MessageModel model, boolean isRead){
		if(mMessageDataControl != null)
		{
			// The store takes the message id as a string.
			mMessageDataControl.updateReadState(String.valueOf(model.mMsgID),  isRead, model.mIsSystem,true);
		}
	}
	
	
	private void initTimmer(){
		if (mTimeManager == null) {
			mTimeManager = new MyTimeManager(this);

			if (mTimeManager == null) {
				return;
			}
		}

		mTimeManager.startTimeOutTimer();
	}

	private void cancelTimer() {
		if (mTimeManager != null) 
		{
			mTimeManager.cancelTimer();
		}
	}
	
	protected void goBack(){
		// Only acts when the activity is hosted inside MainWindowActivity, where it switches the
		// parent to tab index 1; otherwise it does nothing.
		if(getParent() != null && MainWindowActivity.class.isInstance(getParent()))
		{
			((MainWindowActivity)getParent()).switchToTabbyIndex(1);
		}
	}

    /**
     * Sorts unread messages before read ones, and within each group puts the greatest mMsgTime
     * first, comparing times as strings while ignoring case. Rows with a time come before rows
     * without one, and two rows without times put the higher mMsgID first: for ids 5 (left) and 9
     * (right), 9 - 5 = 4 places 9 first. A null model compares as equal.
     */
    private class MyComparator implements Comparator<MessageModel> {

		/* (non-Javadoc)
		 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
		 */
		@Override
		public int compare(MessageModel lmodel, MessageModel rmodel) {
			
			int result = 0;
			
			if(lmodel == null || rmodel == null)
			{
				return result;
			}
			
			if(lmodel.mIsRead != rmodel.mIsRead)
			{
				// A positive result puts the read left model after the unread right one.
				result = lmodel.mIsRead ?  1 :  -1;
				
			}else
			{
				if(rmodel.mMsgTime == null  && lmodel.mMsgTime == null)
				{
					result = rmodel.mMsgID - lmodel.mMsgID;
				}else if (rmodel.mMsgTime == null && lmodel.mMsgTime != null) {
					result = -1;
				}else if (rmodel.mMsgTime != null && lmodel.mMsgTime == null)
				{
					result = 1;
				}else
				{
					// Reversing the operands gives descending order, so the greater time string
					// comes first.
					result = rmodel.mMsgTime.compareToIgnoreCase(lmodel.mMsgTime);
				}
			}
			
			return result;
		}
    }
}
