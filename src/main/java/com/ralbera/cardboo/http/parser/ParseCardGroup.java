/*
 * Turns a response's jsonData.cardGroupList array into CardGroupModel objects. The overrides
 * supply the root and list node names, a fresh ArrayList for results, and a null single-node name.
 * getCardGroupList passes the whole response to the inherited parseList. Each array element goes
 * through parseNode, which keeps an element only if its cardType is "linkman" or "me".
 */
package com.ralbera.cardboo.http.parser;

import com.ralbera.cardboo.database.model.CardGroupModel;
import com.ralbera.middleware.http.KhhHttpJsonParseBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 类 ParseCardGroup:名片分组信息Json对象解析器 
 * 
 *
 */
public class ParseCardGroup extends KhhHttpJsonParseBase {

	private static ParseCardGroup mInstance = null;
	
	public static ParseCardGroup getInstance()
	{
		if (mInstance == null)
		{
			mInstance = new ParseCardGroup();
		}

		return mInstance;
	}
	
	protected ParseCardGroup() {
	}


	/**
	 * 获取 JsonArray的root节点名
	 * 
	 * @return 
	 */
	@Override
	protected String getRootString() {
		return "jsonData";
	}

	/**
	 * @return List<CardGroupModel> 名片组列表
	 */
	@Override
	protected <T> List<T> getStoreList() {
		List<T> cardgroup_list = new ArrayList<T>();
		return cardgroup_list;
	}

	/**
	 * 获取 JsonArray节点名
	 * @return 名片组信息列表节点名
	 */
	@Override
	protected String getListNodeString() {
		return "cardGroupList";
	}

	@Override
	protected String getListSingleNodeString() {
		// Null means each array element is itself the group object, not wrapped under another key.
		return null;
	}

	/**
	 * 对名片组节点解析
	 * <p>解析名片组个体，返回对象CardGroupModel
	 * 
	 * @param jsonObject 名片组信息对象节点
	 * @return 名片组信息个体
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected <T> T parseNode(JSONObject jsonObject) {
		// Missing id, cardId or groupId keys leave the model's default values in place.
		CardGroupModel cardgroup = new CardGroupModel();

		if (cardgroup == null) {
			return null;
		} else {
			try {
				// A missing cardType, or any value other than "linkman" or "me" in any letter
				// case, returns null. The type codes are 1 for linkman and 2 for me, so "ME" gives
				// 2.
				if (jsonObject.has("cardType")) {
					String cardType = jsonObject.getString("cardType");
					if (cardType == null) {
						return null;
					} else {
						if (cardType.compareToIgnoreCase("linkman") == 0) {
							cardgroup.mCardType = 1; //linkman
						} else if (cardType.compareToIgnoreCase("me") == 0) {
							cardgroup.mCardType = 2; //me
						} else {
							return null;
						}
					}
					if (jsonObject.has("id")) {
						cardgroup.mID = jsonObject.getInt("id");
					}
					if (jsonObject.has("cardId")) {
						cardgroup.mCardID = jsonObject.getInt("cardId");
					}
					if (jsonObject.has("groupId")) {
						cardgroup.mGroupID = jsonObject.getInt("groupId");
					}
				} else {
					return null;
				}

			} catch (JSONException e) {
				// On a JSONException, such as a non-numeric id, the partly filled group is still
				// returned, not null.
				e.printStackTrace();
			}
		}

		return (T) cardgroup;
	}

	/**
	 * 获取的cardgroup列表.
	 * <p>返回多个名片组列表
	 * 
	 * @param jsonObject 名片组信息对象
	 * @return 名片组信息列表
	 */
	public List<CardGroupModel> getCardGroupList(JSONObject jsonObject) {
		return parseList(jsonObject);
	}
}
