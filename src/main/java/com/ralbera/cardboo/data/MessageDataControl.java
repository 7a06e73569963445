/*
 * Keeps the local message store in step with the server and offers message queries, read marking
 * and deletion. One shared instance holds database managers and HTTP API objects taken from the
 * first context it is given. Each method checks those objects for null and falls back to false,
 * zero or null. Syncing fetches ordinary messages, system messages when asked, and new contact
 * cards over the network. It writes the messages in one transaction, syncs the cards, then marks
 * the card-exchange messages read on the server. Deleting marks unread messages read first, and
 * system messages are only flagged as deleted, not removed.
 */
package com.ralbera.cardboo.data;

import android.content.Context;

import com.ralbera.cardboo.database.manager.ContactCardDBManager;
import com.ralbera.cardboo.database.manager.MessageDBManager;
import com.ralbera.cardboo.database.model.ContactCardModel;
import com.ralbera.cardboo.database.model.MessageModel;
import com.ralbera.cardboo.http.api.message.MessageDeleteApi;
import com.ralbera.cardboo.http.api.message.MessageListAPI;
import com.ralbera.cardboo.http.system.SysMessageListApi;
import com.ralbera.cardboo.ui.broadcast.MainWindowBroadCastReceiver;
import com.ralbera.middleware.util.NetworkUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 消息数据控制类
 */
public class MessageDataControl {

	/**
	 * Created lazily by getInstance, so the context of the first call is the one all later calls
	 * share.
	 */
	private static MessageDataControl mInstance = null;
	
	private MessageDBManager mMsgDbMgr = null;
	private ContactCardDBManager mContactCardDBManager = null;
	private MessageListAPI mMessageListAPI = null;
	private MessageDeleteApi mMessageDeleteApi = null;
	private SysMessageListApi mSysMessageListApi = null;
	
	private Context mContext = null;

	/**
	 * 消息数据控制类构造函数
	 * 
	 * @param context 应用程序上下文
	 */
	private MessageDataControl(Context context) {
		
		// With a null context every field stays null and each method returns its failure value,
		// and getInstance keeps handing out that same instance.
		if (context != null) {
			
			mContext = context;
			
			mMsgDbMgr = MessageDBManager.getInstance(context);
			mContactCardDBManager = ContactCardDBManager.getInstance_2(context);
			mMessageListAPI = MessageListAPI.getInstance(context);
			mMessageDeleteApi = MessageDeleteApi.getInstance(context);
			mSysMessageListApi = SysMessageListApi.getInstance(context);
		}
	}

	/**
	 * 获取消息数据控制类单例
	 * 
	 * @param context 应用程序上下文
	 */
	public static MessageDataControl getInstance(Context context) {
		
		if (mInstance == null) {
			mInstance = new MessageDataControl(context);
		}
		
		return mInstance;
	}
	
	public List<MessageModel> getMessageList() {
		
		return mMsgDbMgr == null ? null : mMsgDbMgr.getAllMsgs();
	}
	
	/**
	 * Returns true only when at least one message was written to the database. The contact card
	 * sync and the read marking below use only what this fetch returned.
	 */
	public boolean syncMessageList(boolean isNeedSystem, boolean isSendBroadCast_HasContact) {
		
		boolean isSuccess = false;
		
		if (mMsgDbMgr != null && mContext != null && 
				mMessageListAPI != null && mSysMessageListApi != null) {
			
			List<MessageModel> msgList = new ArrayList<MessageModel>();
			List<ContactCardModel> cardList = null;
			String cardMsgIDStr = null;
			
			if (msgList != null) {
				
				// Without network nothing is fetched, so msgList stays empty, no cards or IDs are
				// set, and the method returns false with no other effect.
				if (NetworkUtil.IsNetworkAvailable(mContext)) {
					
					//同步消息列表
					List<MessageModel> tmpModelList = mMessageListAPI.getMessageList();
					cardList = mMessageListAPI.getNewContactCards();
					cardMsgIDStr = mMessageListAPI.getCardMsgIDString();
					
					if (tmpModelList != null && tmpModelList.size() > 0) {
						msgList.addAll(tmpModelList);
					}
					
					// System messages are appended after the ordinary ones so that both sets are
					// written in the same transaction below.
					if (isNeedSystem) {

						//同步系统消息列表
						tmpModelList = mSysMessageListApi.getMessageList();
						
						if (tmpModelList != null && tmpModelList.size() > 0) {
							msgList.addAll(tmpModelList);
						}
					}
				}
				
				int newCardCount = 0;
				//插入名片交换消息，自动更新最近联系人
				if (cardList != null && cardList.size() > 0) {
					// newCardCount stays 0 when no cards came back, and that suppresses the
					// broadcast at the end.
					newCardCount = mContactCardDBManager.syncCards(cardList);
				}
				
				if (msgList != null && msgList.size() > 0) {

					// All inserts share one transaction, committed by setTransactionSuccessful
					// before endTransaction, and null entries are skipped.
					mMsgDbMgr.beginTransaction();
					
					for (MessageModel msgModel : msgList) {
						if (msgModel != null) {
							mMsgDbMgr.addMessage(msgModel);
						}
					}
					
					mMsgDbMgr.setTransactionSuccessful();
					mMsgDbMgr.endTransaction();
					
					isSuccess = true;
				}
			
				//处理名片交换消息已读
				if (cardMsgIDStr != null && cardMsgIDStr.length() > 0) {
					// The server call's result is ignored, so a failure here does not change the
					// returned value.
					mMessageDeleteApi.readMessage(cardMsgIDStr);
				}
				
				// Broadcast code 11 is sent only when the caller asks for it and syncCards
				// reported at least one new card.
				if (isSendBroadCast_HasContact && newCardCount > 0) {
					MainWindowBroadCastReceiver.sendBroadcast(mContext, 11);
				}
			}
		}
		
		return isSuccess;
	}
	
	/**
	 * Without network it returns false even when marking unread, because the network check wraps
	 * both branches. Marking unread touches only the local database. Marking an ordinary message
	 * read needs the server call to succeed first, while system messages skip that call. msgID may
	 * be a comma-joined list, as deleteMessages passes one.
	 */
	public boolean updateReadState(String msgID, boolean isRead, boolean isSytem, boolean isNeedBroadCast) {
		
		boolean isSuccess = false;
		
		if (mMsgDbMgr != null && msgID != null && msgID.trim().length() > 0) {
			
			if (mMessageDeleteApi != null && mContext != null && 
					NetworkUtil.IsNetworkAvailable(mContext)) {
				
				if (!isRead) {
					isSuccess = mMsgDbMgr.updateReadState(msgID, isRead);
				} else {
					
					//系统消息直接标记已读，一般消息需先在服务端标记已读
					if (isSytem || mMessageDeleteApi.readMessage(msgID)) {
						
						if (isNeedBroadCast) {
							// Broadcast code 12 goes out before the local update, whatever that
							// update returns.
							MainWindowBroadCastReceiver.sendBroadcast(mContext, 12);
						}
						
						isSuccess = mMsgDbMgr.updateReadState(msgID, isRead);
					}
				}
			}
		}
		
		return isSuccess;	
	}
	
	/**
	 * System messages are flagged deleted and dropped from the working list. Unread ordinary IDs
	 * are joined and marked read on the server in one call whose outcome is ignored. The remaining
	 * messages, read or not, are then deleted from the database.
	 */
	public boolean deleteMessages(List<MessageModel> msgModelList) {
		
		boolean isSuccess = false;
		
		if (msgModelList != null && msgModelList.size() > 0 && mMsgDbMgr != null) {
			
			StringBuilder builder = new StringBuilder();
			
			if (builder != null) {
				
				// Works on a copy so that removing system messages does not change the caller's
				// list.
				msgModelList = new ArrayList<MessageModel>(msgModelList);
				
				if (msgModelList != null) {
					
					boolean isDelSystemMsg = false;
					
					Iterator<MessageModel> it = msgModelList.iterator();
					
					while (it.hasNext()) {
						
						MessageModel msgModel = it.next();
						
						if (msgModel != null) {
							
							if (msgModel.mIsSystem) {
								mMsgDbMgr.updateDeleteState(msgModel.mMsgID, true);
								it.remove();
								isDelSystemMsg = true;
							} else if (!msgModel.mIsRead) {
								builder.append(msgModel.mMsgID);
								builder.append(",");
							}
						}
					}
					
					// Trims the trailing comma, so IDs 5 and 9 build "5,9," and become "5,9".
					if (builder.length() > 1) {
						builder.deleteCharAt(builder.length() - 1);
					}
					
					String msgIDList = builder.toString();
					
					if (msgIDList != null && msgIDList.trim().length() > 0) {
						updateReadState(msgIDList, true, false, false);
					}
					
					// When every message was a system one the working list is empty, so two system
					// messages give true with no database delete.
					if (isDelSystemMsg && (msgModelList == null || msgModelList.size() <= 0)) {
						isSuccess = true;
					} else {
						isSuccess = mMsgDbMgr.deleteMessages(msgModelList);
					}
				}
			}
		}
		
		return isSuccess;
	}
	
	/**
	 * The read marking runs first and its result is ignored, so the local delete still happens
	 * offline or when the server refuses.
	 */
	public boolean deleteMessage(MessageModel msgModel) {
		
		boolean isSuccess = false;
		
		if (msgModel != null && mMsgDbMgr != null) {
			
			if (!msgModel.mIsRead) {
				updateReadState(String.valueOf(msgModel.mMsgID), true, msgModel.mIsSystem, false);
			}

			// System messages are kept and only flagged deleted, while ordinary ones are removed
			// by ID.
			if (msgModel.mIsSystem) {
				isSuccess = mMsgDbMgr.updateDeleteState(msgModel.mMsgID, true);
			} else {
				isSuccess = mMsgDbMgr.deleteMessageById(String.valueOf(msgModel.mMsgID));
			}
		}
		
		return isSuccess;
	}
	
	public int getNewMessageCount() {
		
		// Returns 0 when the database manager was never set up.
		return mMsgDbMgr == null ? 0 : mMsgDbMgr.getNewMessageCount();
	}

	public String getNewMessageSender() {
		
		return mMsgDbMgr == null ? null : mMsgDbMgr.getNewMessageSender();
	}
	
	public MessageModel getLatestMessageModel(boolean isEncompassSystem) {
		
		return mMsgDbMgr == null ? null : mMsgDbMgr.getLatestMessageModel(isEncompassSystem);
	}
}
