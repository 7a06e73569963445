/*
 * Binds message models to list rows that show a type, a time, a title line, an unread marker and a
 * more marker. getView inflates or reuses a row, and initView fills each part from the model at
 * that position, while a row tap hands the model to the list callback. When a row cannot be built,
 * it returns a blank placeholder view made in the constructor instead of null. The protected
 * getters and init methods let a subclass swap ids or binding.
 */
package com.ralbera.cardboo.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralbera.cardboo.R;
import com.ralbera.cardboo.database.model.MessageModel;
import com.ralbera.cardboo.ui.MyImageView;
import com.ralbera.cardboo.ui.callback.ListCallback;

import java.util.List;

public class MessageListAdapter extends BaseAdapter {
	protected List<MessageModel> mMessageList = null;	
	protected ListCallback mCallback = null;
	protected LayoutInflater mInflater = null;
	
	protected Context mContext = null;	
	protected View mView = null;
	private List<MessageModel> mChildList = null;
	
	private final long BAD_ITEM_ID = -1;

	public MessageListAdapter(Context context, final List<MessageModel> list, ListCallback callback) {
		mContext = context;
		mMessageList = list;
		mCallback = callback;
		mInflater = LayoutInflater.from(mContext);
		// The placeholder that getView hands back when the list is missing or empty or inflation
		// fails.
		mView = new View(context);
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
		// A null convertView means a fresh row must be inflated; a recycled one is rebound in
		// place.
		return convertView == null ? initItemView(position) : updateItemView(convertView, position);
	}
	
	private View initItemView(int position){
		if (mInflater == null || mContext == null || mMessageList == null || mMessageList.size() <= 0){
			return mView;
		}
		
		// Inflates this layout directly rather than through getViewResId, so overriding that
		// getter does not change the row built here.
		View tempView = mInflater.inflate(R.layout.module_message_list_item, null);
		if (tempView == null) {
			return mView;
		}

		initView(tempView, mMessageList.get(position));
		
		return tempView;
	}
	
	private View updateItemView(View convertView, int position){
		if (convertView == null || mMessageList == null || mMessageList.size() <= 0){
			return mView;
		}		
		
		initView(convertView, mMessageList.get(position));
		
		return convertView;
	}
	
	protected int getViewResId(){
		return R.layout.module_message_list_item;
	}
	
	protected int getMsgTypeTextViewResId(){
		return R.id.message_list_item_module_textView_message_first_line_type;
	}
	
	protected int getMsgTimeTextViewResId(){
		return R.id.message_list_item_module_textView_message_first_line_time;
	}
	
	protected int getMsgContentViewResId(){
		return R.id.message_list_item_module_second_line_textView;
	}
	
	protected void initView(View view, final MessageModel messageModel){
		if (view == null || messageModel == null)
			return;
		
		initItemOnClickListener(view, messageModel);
		
		initMsgTypeTextView(view, messageModel);
		
		initMsgTimeTextView(view, messageModel);
		
		initMsgContentTextView(view, messageModel);
		
		initMsgReadFlag(view, messageModel);
		
		initMsgMoreFlag(view, messageModel);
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
		
		// Unlike the edit list, the type line shows mMsgType even when a title exists.
		TextView msgTypeTextView = (TextView) view.findViewById(getMsgTypeTextViewResId());
		if (msgTypeTextView != null){
			msgTypeTextView.setText(messageModel.mMsgType);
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
			// A non-blank title is shown. With no title, a message whose id is above 0 shows the
			// no_title string, and any other message leaves the text as it was.
			if (messageModel.mMsgTitle != null && messageModel.mMsgTitle.trim().length() > 0){
				msgContentTextView.setText(messageModel.mMsgTitle);
			} else if (messageModel.mMsgID > 0) {
				msgContentTextView.setText(mContext.getString(R.string.no_title));				
			}
		}
	}
	
	private void initMsgReadFlag(View view, MessageModel messageModel){
		if (view == null || messageModel == null)
			return;
		
		MyImageView readImageView = (MyImageView) view.findViewById(R.id.message_list_item_module_unread);
		if (readImageView != null){			
			// The unread marker is made invisible rather than gone, so the row keeps its layout
			// space.
			if (messageModel.mIsRead == true){
				readImageView.setVisibility(View.INVISIBLE);
			} else {
				readImageView.setVisibility(View.VISIBLE);
			}
		}
	}
	
	private void initMsgMoreFlag(View view, MessageModel messageModel){
		if (view == null || messageModel == null)
			return;
		
		MyImageView readImageView = (MyImageView) view.findViewById(R.id.message_list_item_module_more);
		if (readImageView != null){
			// Only a message with id 0 hides the more marker, so negative ids still show it.
			if (messageModel.mMsgID == 0) {
				readImageView.setVisibility(View.INVISIBLE);
			} else {
				readImageView.setVisibility(View.VISIBLE);
			}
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
