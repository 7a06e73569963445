/*
 * Maps user-sent message nodes to MessageModel objects. getMessageList hands a whole response to
 * the inherited parseList, while getMessage runs parseNode directly on one node. The overrides
 * name jsonData as the root and fsendList as the list node, and they supply a fresh ArrayList for
 * storage. One lazily created instance is shared.
 */
package com.ralbera.cardboo.http.parser;

import com.ralbera.cardboo.database.model.MessageModel;
import com.ralbera.middleware.http.JsonParseUtil;
import com.ralbera.middleware.http.KhhHttpJsonParseBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ParseMessage extends KhhHttpJsonParseBase {

	private static ParseMessage mInstance = null;

	/**
	 * get ParseMessage instance
	 *
	 * @return the single ParseMessage instance
	 */
	public static ParseMessage getInstance() {
		if (mInstance == null) {
			mInstance = new ParseMessage();
		}

		return mInstance;
	}

	private ParseMessage() {

	}
	
	@Override
	protected String getListNodeString() {
		return "fsendList";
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

		contactMessage.mMsgTitle = JsonParseUtil.parseString(childNode, "col1");
		// The sender stored in mMsgType comes from col4, falling back to companyName when col4 is
		// missing or empty.
		String fromName = JsonParseUtil.parseString(childNode,"col4");
		if (null == fromName || fromName.length() <= 0) {
			fromName = JsonParseUtil.parseString(childNode, "companyName");
		}
		contactMessage.mMsgType = fromName;
		contactMessage.mMsgID = JsonParseUtil.parseInteger(childNode, "id");
		contactMessage.mMsgContent = JsonParseUtil.parseString(childNode, "message");
		contactMessage.mMsgImageLink = JsonParseUtil.parseString(childNode, "imgPath");
		contactMessage.mMsgTime = JsonParseUtil.parseString(childNode, "gmtSendTime");
		contactMessage.mSenderID = JsonParseUtil.parseInteger(childNode, "userId");
		// mIsSystem false separates these from the system messages that ParseSysMessage builds
		// with true.
		contactMessage.mIsSystem = false;
		
		// col3 and col2 hold numbers as strings, parsed with Integer.valueOf; an absent or empty
		// value leaves the field untouched, and a non-numeric one throws NumberFormatException,
		// which is not caught here.
		if (childNode.has("col3")) {
			String col3String = JsonParseUtil.parseString(childNode, "col3");
			if (col3String != null && col3String.length() > 0) {
				contactMessage.mMsgCallADVersion = Integer.valueOf(col3String);
			}
		}
		if (childNode.has("col2")) {
			String col2String = JsonParseUtil.parseString(childNode, "col2");
			if (col2String != null && col2String.length() > 0) {
				contactMessage.mMsgCallADID = Integer.valueOf(col2String);
			}
		}

		return (T)contactMessage;
	}
	
	/**
	 * parse the message list refresh from server
	 *
	 * @param jsonObject the server response
	 *
	 * @return the MessageModel list
	 */
	public List<MessageModel> getMessageList(JSONObject jsonObject) {
		return parseList(jsonObject);
	}
	
	/**
	 * parse a single message refresh from server
	 *
	 * @param jsonObject the message node; if null, returns null
	 *
	 * @return the MessageModel, or null
	 */
	public MessageModel getMessage(JSONObject jsonObject) {
		// Works on the message node itself, with no jsonData or fsendList lookup; a null node
		// gives null.
		return parseNode(jsonObject);
	}
}
