/*
 * Downloads pending messages in one GET request with no parameters and splits the reply three
 * ways: MessageModel objects from ParseMessage, contact cards from ParseMessageContactCard, and
 * the fsendIds string under jsonData. The messages are returned, while the cards and id string are
 * kept in fields on the shared instance for getNewContactCards and getCardMsgIDString to read
 * after the call. Each returned message is stamped with the last logged-in real user id from
 * UserPreferences.
 */
package com.ralbera.cardboo.http.api.message;

import android.content.Context;

import com.ralbera.cardboo.database.model.ContactCardModel;
import com.ralbera.cardboo.database.model.MessageModel;
import com.ralbera.cardboo.http.BaseHttpRestAPI;
import com.ralbera.cardboo.http.parser.ParseMessage;
import com.ralbera.cardboo.http.parser.ParseMessageContactCard;
import com.ralbera.cardboo.http.parser.ParseState;
import com.ralbera.cardboo.util.UserPreferences;
import com.ralbera.middleware.http.JsonParseUtil;

import java.util.List;
import java.util.TreeMap;

import org.json.JSONObject;

public class MessageListAPI extends BaseHttpRestAPI {

	private static MessageListAPI mInstance = null;
	
	private ParseMessage mMsgParser = null;
	private ParseMessageContactCard mContactParser = null;
	/**
	 * Cleared by each call and set only by a reply with state 0, so a failed call leaves none. The
	 * instance is shared, so read these right after getMessageList.
	 */
	private List<ContactCardModel> mContactList = null;
	/**
	 * Raw fsendIds string from the jsonData part of the last reply with state 0; cleared together
	 * with the contact list at the start of each call.
	 */
	private String mCardMessageIDStr = null;
	

	public static MessageListAPI getInstance(Context context) {
		if (mInstance == null && context != null) {
			mInstance = new MessageListAPI(context);
		}
		return mInstance;
	}

	public MessageListAPI(Context context) {
		super(context);
		mMsgParser = ParseMessage.getInstance();
		mContactParser = ParseMessageContactCard.getInstance(context);
	}

	@Override
	protected String getMethod() {
		return "customFsendService.list";
	}

	/**
	 * get new messages
	 * 
	 * @return the new messages, or null on failure or when there are none
	 * */
	public List<MessageModel> getMessageList() {

		List<MessageModel> ret = null;
		// Reset first so values from an earlier call never survive a failed one.
		mContactList = null;
		mCardMessageIDStr = null;
		if (mMsgParser == null || mContactParser == null) 
		{ 			
			return ret;
		}

		TreeMap<String, String> payLoadParam = new TreeMap<String, String>();
		String url_Str = createUrl(payLoadParam);
		if (url_Str == null) 
		{
			return ret;
		} 
		else 
		{
			JSONObject jsonObj = null;
			jsonObj = get(url_Str, null);			
			if (jsonObj == null) 
			{
				return ret;
			} 
			else 
			{
				int code = ParseState.parseState(jsonObj);
				if (code != 0) 
				{
					return ret;				
				}
				
				ret = mMsgParser.getMessageList(jsonObj);
				mContactList = mContactParser.getCardList(jsonObj);
				mCardMessageIDStr = JsonParseUtil.parseChildString(jsonObj, "jsonData",
						"fsendIds");
				// An empty parsed list becomes null, yet the contact cards and id string read just
				// above stay set, so cards can arrive with no messages.
				if((ret != null) && (ret.size() > 0))
				{
					int userID = UserPreferences.getInstance(mContext).GetLastLoginRealUserId();
					for (MessageModel message : ret) 
					{						
						message.mUserID = userID;
					}
				}
				else
				{
					ret = null;
				}
			}
		}		
		return ret;
	}
	
	public List<ContactCardModel> getNewContactCards()
	{
		return mContactList;
	}
	
	public String getCardMsgIDString()
	{
		return mCardMessageIDStr;
	}

}
