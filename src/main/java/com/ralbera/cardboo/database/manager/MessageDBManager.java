package com.ralbera.cardboo.database.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.ralbera.cardboo.R;
import com.ralbera.cardboo.database.model.MessageModel;
import com.ralbera.cardboo.database.table.MessageTable;
import com.ralbera.cardboo.util.UserPreferences;
import com.ralbera.middleware.sqlite.BaseDbHelper;
import com.ralbera.middleware.sqlite.BaseDbManager;

import java.util.List;

/**
 * Message storage for the current user, keyed by id and by the is_system flag. System messages are
 * hidden through is_delete, while the others are removed outright.
 */
public class MessageDBManager extends CardbookBaseDBManager {
	
	private static MessageDBManager mInstance = null; 
	private MessageTable mMsgTable = null;
	private UserPreferences mUserPreferences = null;
	
	public MessageDBManager(Context mContext) {
		super(mContext);
		mMsgTable = MessageTable.getInstance();
		mUserPreferences = UserPreferences.getInstance(mContext);
	}

	public static MessageDBManager getInstance(Context mContext) {
		if(mInstance == null && mContext != null) {
			mInstance = new MessageDBManager(mContext.getApplicationContext());
		}
		return mInstance;
	}
	
	public void addMessage (MessageModel mMsgItem) {
		if(mMsgItem != null && mMsgTable != null) {
			// A stored message is rewritten only when the incoming one has both an ad id and an ad
			// version above 0. Otherwise the stored row stays as it is.
			if(isExist(mMsgItem.mMsgID, mMsgItem.mIsSystem)) {
				if(mMsgItem.mMsgCallADID > 0 && mMsgItem.mMsgCallADVersion > 0) {
					updateMessage(mMsgItem);
				}
			}else{
				execSQL(mMsgTable.generateSQL(mMsgItem));
			}
		}
	}
	
	public MessageModel getMessageItem (int mID) {
		MessageModel mRet = null;
		String whereClause = "id = ? AND user_id = ?";
		String[] whereArgs = {Integer.toString(mID), String.valueOf(mUserPreferences.GetLastLoginRealUserId())};
        List<MessageModel> mList = query(mMsgTable, null, whereClause, whereArgs, new BaseDbManager.QueryHandler() {
			@Override
			public <T> T handle(Cursor mCursor) {
				return (T) toModel(mCursor);
			}});

        if(mList != null && mList.size()> 0) {
        	MessageModel mMessageModelItem = mList.get(0);
        	if(mMessageModelItem != null) {
        		mRet = mMessageModelItem;
        	}
        }
        
        return mRet;
	}
	
	protected MessageModel toModel(Cursor mCursor) {
		
		if(mCursor == null) {
			return null;
		}
		
		MessageModel mRet = new MessageModel();
		
		if(mRet != null) {
			mRet.mMsgID 		= BaseDbHelper.getIntegerValue(mCursor, "id");
			mRet.mUserID 		= BaseDbHelper.getIntegerValue(mCursor, "user_id");
			mRet.mSenderID 		= BaseDbHelper.getIntegerValue(mCursor, "sender_id");
			mRet.mMsgType 		= BaseDbHelper.getStringValue(mCursor, "type");
			mRet.mMsgTitle 		= BaseDbHelper.getStringValue(mCursor, "msg_title");
			mRet.mMsgTime 		= BaseDbHelper.getStringValue(mCursor, "time");
			mRet.mMsgContent 	= BaseDbHelper.getStringValue(mCursor, "content");
			mRet.mMsgImageLink 	= BaseDbHelper.getStringValue(mCursor, "image_link");
			mRet.mMsgCallADID 	= BaseDbHelper.getIntegerValue(mCursor, "msg_call_ad_id");
			mRet.mMsgCallADVersion 	= BaseDbHelper.getIntegerValue(mCursor, "msg_call_ad_version");
			
			// Any positive stored value counts as true, 0 or below as false.
			int mIsRead = BaseDbHelper.getIntegerValue(mCursor, "is_read");
			if(mIsRead > 0) {
				mRet.mIsRead = true;
			}else{
				mRet.mIsRead = false;
			}
			
			int mIsSystem = BaseDbHelper.getIntegerValue(mCursor, "is_system");
			if(mIsSystem > 0) {
				mRet.mIsSystem = true;
			}else{
				mRet.mIsSystem = false;
			}
			
		}
		
		return mRet;
	}
	
	public List<MessageModel> getAllMsgs() {
		List<MessageModel> mList = null;
		
		if(mUserPreferences != null) {
			final int mUserID = mUserPreferences.GetLastLoginRealUserId();
			// Rows flagged with is_delete = 1 are left out.
			String whereClause = "user_id = ? AND is_delete = ?";
			String[] whereArgs = { Integer.toString(mUserID), "0" };
			// Unread rows (0) come before read rows (1). Within each, time is read as text, so the
			// newest-first order follows its text order.
			String mOrderBy =  "is_read ASC, time DESC";
	        mList = query(mMsgTable, null, 
					whereClause, whereArgs, 
					null, 
					null, 
					mOrderBy, 
					new BaseDbManager.QueryHandler() {
						@Override
						public <T> T handle(Cursor mCursor) {
							return (T) toModel(mCursor);
					}
				});
		}
		return mList;
	}
	
	public boolean updateReadState (String mMessageIDs, boolean isRead) {
		boolean ret = false;

		// the id list is put into the SQL text, so it may only hold numbers and commas
		if(mMessageIDs != null && mMessageIDs.trim().length() > 0 && mMessageIDs.matches("[0-9,\\s-]+")
				&& mUserPreferences != null && mMsgTable != null) {
			String whereClause = "id in ( " + mMessageIDs + " ) AND user_id = ?";
	        String[] whereArgs = new String[] { String.valueOf(mUserPreferences.GetLastLoginRealUserId())};
	        
			ContentValues mCV = new ContentValues();
			
			if(mCV != null) {
				if(isRead) {
					mCV.put("is_read", 1);
				}else{
					mCV.put("is_read", 0);
				}
				
				// Reports true only when at least one of the current user's rows changed.
				int mRet = update(mMsgTable, mCV, whereClause, whereArgs);
				if(mRet > 0) {
					ret = true;
				}
			}
		}
		
		return ret;
	}
	
	public boolean updateDeleteState (int mMsgID, boolean isDelete) {
		boolean ret = false;

		if(mMsgID >= 0 && mUserPreferences != null && mMsgTable != null) {
			// Only system messages are hidden this way. Non-system messages go through
			// deleteMessageById, which matches only is_system = 0.
			String whereClause = "id = ? AND user_id = ? AND is_system = ?";
	        String[] whereArgs = new String[] { String.valueOf(mMsgID), String.valueOf(mUserPreferences.GetLastLoginRealUserId()), String.valueOf(1)};
	        
			ContentValues mCV = new ContentValues();
			
			if(mCV != null) {
				if(isDelete) {
					mCV.put("is_delete", 1);
				}else{
					mCV.put("is_delete", 0);
				}
				
				int mRet = update(mMsgTable, mCV, whereClause, whereArgs);
				if(mRet > 0) {
					ret = true;
				}
			}
		}
		
		return ret;
	}
	
	public boolean updateMessage(MessageModel mMsgItem) {
		boolean ret = false;
		
		if(mMsgItem != null && mMsgItem.mMsgID >= 0 && mUserPreferences != null && mMsgTable != null) {
			String whereClause = "id = ? AND user_id = ?";
	        String[] whereArgs = new String[] { Integer.toString(mMsgItem.mMsgID), String.valueOf(mUserPreferences.GetLastLoginRealUserId())};
	        
	        // The row is matched on id and current user, and every column from the model is
	        // written.
	        ContentValues mCV = mMsgTable.getInsertValue(mMsgItem);
			if(mCV != null) {
				int mRet = update(mMsgTable, mCV, whereClause, whereArgs);
				if(mRet > 0) {
					ret = true;
				}
			}
		}
		return ret;
	}
	
	public boolean deleteMessages (List<MessageModel> mMsgList) {
		boolean ret = false;
		if(mMsgList != null && mMsgList.size() > 0 && mUserPreferences != null && mMsgTable != null) {
			String mMsgIDs = getMessageIds(mMsgList);
			if(mMsgIDs != null && mMsgIDs.trim().length() > 0) {
				ret = deleteMessageById(mMsgIDs);
			}
		}
		return ret;
	}
	
	public boolean deleteMessageById (String mMsgIDs) {
		boolean ret = false;
		// the id list is put into the SQL text, so it may only hold numbers and commas
		if(mMsgIDs != null && mMsgIDs.trim().length() > 0 && mMsgIDs.matches("[0-9,\\s-]+")) {
			
			// System messages are never removed here, because the match requires is_system = 0.
			String whereClause = "id in ( " + mMsgIDs + " ) AND user_id = ? AND is_system = ?";
            String[] whereArgs = new String[] { String.valueOf(mUserPreferences.GetLastLoginRealUserId()), String.valueOf(0) };
            ret = delete(mMsgTable, whereClause, whereArgs);
		}
		return ret;
	}
	
	private String getMessageIds(List<MessageModel> mMsgList) {
		String ret = null;
		
		if(mMsgList != null && mMsgList.size() > 0) {
			StringBuilder mBuilder = new StringBuilder();
			if(mBuilder != null) {
				for(MessageModel mMsgItem:mMsgList) {
					if(mMsgItem != null) {
						// Messages 3, 7 and 12 give "3,7,12," and then "3,7,12" after the trim
						// below. If every entry is null the text is empty, which deleteMessages
						// treats as nothing to delete.
						mBuilder.append(mMsgItem.mMsgID).append(",");
					}
				}
				if(mBuilder.length() > 1)
					mBuilder.deleteCharAt(mBuilder.length() - 1);
				
				ret = mBuilder.toString();
			}
		}
		
		return ret;
	}
	
	private boolean isExist(int mID, boolean isSystem) {
		boolean ret = false;
		
		if(mID > 0 && mUserPreferences != null && mMsgTable != null) {
			if(mID <=0) {
				return ret;
			}
			
			int mIsSystem = 0; 
			if(isSystem) {
				mIsSystem = 1;
			}
			// The same id may exist once as a system message and once as a user message, so the
			// flag is part of the key.
			String[] mArgs = new String[]{Integer.toString(mID), String.valueOf(mUserPreferences.GetLastLoginRealUserId()), String.valueOf(mIsSystem)};
			List<Boolean> mRetList = query(mMsgTable, 
					null, 
					"id = ? AND user_id = ? AND is_system = ?", 
					mArgs, 
					new BaseDbManager.QueryHandler() {
						@Override
						public <T> T handle(Cursor mCursor) {
							if(mCursor != null && mCursor.getCount() > 0) {
								return (T) Boolean.valueOf(true);
							} else {
								return (T) Boolean.valueOf(false);
							}
						}
					});
			
			if(null != mRetList && mRetList.size() > 0)  {
				ret = mRetList.get(0);
			}
		}
		return ret;
	}
	
	public int getNewMessageCount() {
		int ret = 0;
		if(mUserPreferences != null && mMsgTable != null) {
			
			// Counts unread, not hidden rows of the current user. The handler returns the cursor's
			// total row count, so the first list entry is the whole count.
			String[] mArgs = new String[]{Integer.toString(0), String.valueOf(mUserPreferences.GetLastLoginRealUserId()), Integer.toString(0)};
			List<Integer> mRetList = query(
					mMsgTable, 
					null, 
					"is_read = ? AND user_id = ? AND is_delete =? " , 
					mArgs, 
					new BaseDbManager.QueryHandler() {
						@Override
						public <T> T handle(Cursor mCursor) {
							if(mCursor != null && mCursor.getCount() > 0) {
								return (T) Integer.valueOf(mCursor.getCount());
							} else {
								return (T) Integer.valueOf(0);
							}
						}
					});
			
			if(null != mRetList && mRetList.size() > 0)  {
				ret = mRetList.get(0);
			}
		}
		return ret;
	}
	
	public String getNewMessageSender() {
		String ret = null;
		if(mUserPreferences != null && mMsgTable != null && mContext != null) {
			String[] mArgs = new String[]{Integer.toString(0), String.valueOf(mUserPreferences.GetLastLoginRealUserId()), Integer.toString(0)};
			// Only the type column is requested. One result is returned as is, while several
			// become their count followed by a resource string, e.g. 3 results give "3" plus that
			// string.
			List<String> mRetList = query(true,
					mMsgTable, 
					new String[] {"type"},
					"is_read = ? AND user_id = ? AND is_delete =? " , 
					mArgs,
					null,
					null,
					null,
					null,
					new BaseDbManager.QueryHandler() {
						@Override
						public <T> T handle(Cursor mCursor) {
							if(mCursor != null && mCursor.getCount() > 0) {
								String mRet = null;
								mRet = BaseDbHelper.getStringValue(mCursor, "type");
								return (T) mRet;
							} else {
								return null;
							}
						}
					});
			
			if(null != mRetList && mRetList.size() > 0)  {
				if(mRetList.size() > 1) {
					ret = String.valueOf(mRetList.size()) + mContext.getString(R.string.message_motify_message1);
				}else if(mRetList.size() == 1){
					ret = mRetList.get(0);
				}
			}
		}
		
		return ret;
	}
	
	public MessageModel getLatestMessageModel(boolean isEncompassSystem) {
		MessageModel ret = null;
		if(mUserPreferences != null && mMsgTable != null && mContext != null) {
			
			final int mUserID = mUserPreferences.GetLastLoginRealUserId();
			String whereClause = null;
			String[] whereArgs = null;
			// Only messages with an ad id above 0 count. The flag decides whether system messages
			// are included.
			if(isEncompassSystem) {
				whereClause = "user_id = ? AND is_delete = ? AND msg_call_ad_id > 0";
				whereArgs = new String[]{ Integer.toString(mUserID), "0"};
			}else{
				whereClause = "user_id = ? AND is_delete = ? AND is_system = ? AND msg_call_ad_id > 0";
				whereArgs = new String[]{ Integer.toString(mUserID), "0", "0"};
			}
			// Newest by the text order of time, limited to one row.
			String mOrderBy = "time DESC ";
		
			List<MessageModel> mRetList = query(mMsgTable, 
					null, 
					whereClause, 
					whereArgs, 
					null, 
					null, 
					mOrderBy, 
					"1",
					new BaseDbManager.QueryHandler() {
						@Override
						public <T> T handle(Cursor mCursor) {
							return (T) toModel(mCursor);
					}
		        });
			
			if(null != mRetList && mRetList.size() > 0)  {
				ret = mRetList.get(0);
			}
		}
		
		return ret;
	}
}
