package com.ralbera.cardboo.http.parser;

import android.content.Context;

import com.ralbera.cardboo.R;
import com.ralbera.cardboo.database.model.MessageModel;
import com.ralbera.middleware.http.JsonParseUtil;
import com.ralbera.middleware.http.KhhHttpJsonParseBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Parses the "jsonData" → "tellActives" array into system messages. Each title is the app name,
 * and mIsSystem is true.
 */
public class ParseSysMessage extends KhhHttpJsonParseBase {

	private static ParseSysMessage mInstance = null;
	private Context mContext = null;
		
	private ParseSysMessage(Context context) {
		mContext = context;
	}

	/**
	 * get ParseSysMessage instance
	 *
	 * @return the single ParseSysMessage instance, or null if it was never
	 *         created and context is null
	 */
	public static ParseSysMessage getInstance(Context context) {
		// Returns null when no instance exists and context is null. Otherwise the first non-null
		// context is kept for the process.
		if (mInstance == null && context != null) {
			mInstance = new ParseSysMessage(context);
		}

		return mInstance;
	}
	
	@Override
	protected String getListNodeString() {
		return "tellActives";
	}

	@Override
	protected String getListSingleNodeString() {
		return null;
	}

	@Override
	protected String getRootString() {
		return "jsonData";
	}

	@Override
	protected <T> List<T> getStoreList() {
		return new ArrayList<T>();
	}

	@Override
	protected <T> T parseNode(JSONObject childNode) {
		MessageModel contactMessage = null;
		if (childNode == null) {
			return null;
		}

		contactMessage = new MessageModel();
		if (contactMessage == null) {
			return null;
		}
		// mContext is non-null here, because getInstance never builds the parser with a null
		// context.
		contactMessage.mMsgTitle = mContext.getString(R.string.app_name);
		contactMessage.mMsgType = JsonParseUtil.parseString(childNode, "col1");
		contactMessage.mMsgID = JsonParseUtil.parseInteger(childNode, "id");
		contactMessage.mMsgContent = getMessageContent(childNode);
		contactMessage.mMsgTime = JsonParseUtil.parseString(childNode, "gmtCreateTime");
		contactMessage.mIsSystem = true;

		return (T)contactMessage;
	}
	
	/**
	 * Builds the text as message, "\n\t", the begin label, startTime, "\t", the end label, then
	 * endTime. new StringBuilder(null) throws NullPointerException, so "message" must parse to a
	 * non-null value.
	 */
	private String getMessageContent(JSONObject jsonObject) {
		String value = null;
		if (jsonObject == null || mContext == null) {
			return null;
		}
		
		StringBuilder builder = new StringBuilder(JsonParseUtil.parseString(jsonObject, "message"));
		if (builder != null) {
			builder.append("\n\t");
			builder.append(mContext.getString(R.string.activity_begin_time));
			builder.append(JsonParseUtil.parseString(jsonObject, "startTime"));
			builder.append("\t");
			builder.append(mContext.getString(R.string.activity_end_time));
			builder.append(JsonParseUtil.parseString(jsonObject, "endTime"));
			value = builder.toString();
		}
		
		return value;
	}
	
	/**
	 * parse the system message list refresh from server
	 *
	 * @param jsonObject the server response
	 *
	 * @return the MessageModel list
	 */
	public List<MessageModel> getMessageList(JSONObject jsonObject) {
		return parseList(jsonObject);
	}
	
	/**
	 * parse a single system message refresh from server
	 *
	 * @param jsonObject the message node; if null, returns null
	 *
	 * @return the MessageModel, or null
	 */
	public MessageModel getMessage(JSONObject jsonObject) {
		return parseNode(jsonObject);
	}
}
