/*
 * Binds message models to editable list rows that show a type or title, a time, the content and a
 * selection check box. getView inflates a new row or reuses the given one, then initView fills
 * each part from the model at that position. A tap on the row and a tap on the check box both hand
 * the model to the list callback, and the box shows the model's mIsSelected flag. The protected
 * resource-id getters and init methods let a subclass use another layout with the same binding.
 */
package com.ralbera.cardboo.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ralbera.cardboo.R;
import com.ralbera.cardboo.database.model.MessageModel;
import com.ralbera.cardboo.ui.callback.ListCallback;

import java.util.List;

public class MessageEditListAdapter extends BaseAdapter {
	protected List<MessageModel> mMessageList = null;	
	protected ListCallback mCallback = null;
	protected LayoutInflater mInflater = null;	
	
	protected Context mContext = null;
	private List<MessageModel> mChildList = null;
	
	private final long BAD_ITEM_ID = -1;

	public MessageEditListAdapter(Context context, final List<MessageModel> list, ListCallback callback) {
		mContext = context;
		mMessageList = list;
		mCallback = callback;
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		// Counts mChildList when it is set, otherwise mMessageList, and returns 0 when neither
		// exists.
		return mChildList != null ? mChildList.size() : mMessageList != null ? mMessageList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Only mChildList is range-checked; a position read from mMessageList must be below its
		// size.
		return ((mChildList != null) && (position >= 0) && (position < mChildList.size())) ? mChildList.get(position) : 
			   mMessageList != null ? mMessageList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return ((mChildList != null) && (position >= 0) && (position < mChildList.size())) ? position : 
			   mMessageList != null ? position : BAD_ITEM_ID;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {		
		// A null convertView means there is no row to recycle, so one is inflated; otherwise the
		// old row is rebound, which overwrites its text, listeners and check state.
		return convertView == null ? initItemView(position) : updateItemView(convertView, position);
	}
	
	private View initItemView(int position){
		// A missing inflater, a missing list or an empty list yields a null row.
		if (mInflater == null || mContext == null || mMessageList == null || mMessageList.size() <= 0){
			return null;
		}
		
		View tempView = mInflater.inflate(getViewResId(), null);
		if (tempView == null) {
			return null;
		}

		initView(tempView, mMessageList.get(position));
		
		return tempView;
	}
	
	private View updateItemView(View convertView, int position){
		if (convertView == null || mMessageList == null || mMessageList.size() <= 0){
			return null;
		}		
		
		initView(convertView, mMessageList.get(position));
		
		return convertView;
	}
	
	protected int getViewResId(){
		return R.layout.module_message_edit_list_item;
	}
	
	protected int getMsgTypeTextViewResId(){
		return R.id.message_edit_list_item_module_textView_message_first_line_type;
	}
	
	protected int getMsgTimeTextViewResId(){
		return R.id.message_edit_list_item_module_textView_message_first_line_time;
	}
	
	protected int getMsgContentViewResId(){
		return R.id.message_edit_list_item_module_second_line_textView;
	}
	
	/**
	 * Each step looks up its own child view, so a layout that lacks one of them just skips that
	 * part.
	 */
	protected void initView(View view, final MessageModel messageModel){
		if (view == null || messageModel == null)
			return;
		
		initItemOnClickListener(view, messageModel);
		
		initMsgTypeTextView(view, messageModel);
		
		initMsgTimeTextView(view, messageModel);
		
		initMsgContentTextView(view, messageModel);
		
		initMsgSelelctedFlag(view, messageModel);
	}
	
	protected void initItemOnClickListener(View view, final MessageModel messageModel){
		if (view == null){
			return;
		}
		
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mCallback != null){
					mCallback.onItemClick(messageModel);
				}
			}
		});
	}
	
	protected void initMsgTypeTextView(View view, MessageModel messageModel){
		if (view == null || messageModel == null)
			return;
		
		TextView msgTypeTextView = (TextView) view.findViewById(getMsgTypeTextViewResId());
		if (msgTypeTextView != null){
			// A title that is blank after trimming falls back to the message type.
			if (messageModel.mMsgTitle != null && messageModel.mMsgTitle.trim().length() > 0){
				msgTypeTextView.setText(messageModel.mMsgTitle);
			} else {
				msgTypeTextView.setText(messageModel.mMsgType);
			}
		}
	}
	
	protected void initMsgTimeTextView(View view, MessageModel messageModel){
		if (view == null || messageModel == null)
			return;
		
		TextView msgTimeTextView = (TextView) view.findViewById(getMsgTimeTextViewResId());
		if (msgTimeTextView != null){
			msgTimeTextView.setText(messageModel.mMsgTime);
		}
	}
	
	protected void initMsgContentTextView(View view, MessageModel messageModel){
		if (view == null || messageModel == null)
			return;
		
		TextView msgContentTextView = (TextView) view.findViewById(getMsgContentViewResId());
		if (msgContentTextView != null){
			msgContentTextView.setText(messageModel.mMsgContent);
		}
	}
	
	private void initMsgSelelctedFlag(View view, final MessageModel messageModel){
		if (view == null || messageModel == null)
			return;
		
		// The check box uses the same callback as the row, so the callback receives the same model
		// whichever one is tapped.
		CheckBox checkBox = (CheckBox) view.findViewById(R.id.message_edit_list_item_module_checkBox_edit);
		if (checkBox != null){
			checkBox.setOnClickListener(new  View.OnClickListener() { 				
				@Override
				public void onClick(View v) { 
					if (mCallback != null){
						mCallback.onItemClick(messageModel);
					}
				}  
			});
			// Set after the listener; setChecked fires no click, so binding a row does not call
			// the callback.
			checkBox.setChecked(messageModel.mIsSelected);
		}
	}	
		
	/**
	 * Replaces the list reference and asks the list view to redraw.
	 */
	public void updateCardList(List<MessageModel> messageList) {
		mMessageList = messageList;
		notifyDataSetChanged();
	}
}
