/*
 * Turns jsonData.groupList array elements into GroupModel objects through the inherited parseList.
 * A lazily created shared instance supplies the node names and a fresh result list. parseNode
 * copies id, groupName and userId when present. A bad value stops the copying but still returns
 * the partly filled group.
 */
package com.ralbera.cardboo.http.parser;

import com.ralbera.cardboo.database.model.GroupModel;
import com.ralbera.middleware.http.KhhHttpJsonParseBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ParseGroup extends KhhHttpJsonParseBase {

	private static ParseGroup mInstance = null;
	
	public static ParseGroup getInstance()
	{
		if (mInstance == null)
		{
			mInstance = new ParseGroup();
		}

		return mInstance;
	}
	
	protected ParseGroup() {
	}
	

	@Override
	protected String getRootString() {
		return "jsonData";
	}


	@Override
	protected <T> List<T> getStoreList() {
		List<T> group_list = new ArrayList<T>();
		return group_list;
	}

	@Override
	protected String getListNodeString() {
		return "groupList";
	}


	@Override
	protected String getListSingleNodeString() {
		return null;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected <T> T parseNode(JSONObject jsonObject) {
		// Missing id, groupName or userId keys leave the model's default values.
		GroupModel group = new GroupModel();

		if (group == null) {
			return null;
		} else {
			
			try {

				if (jsonObject.has("id")) {
					group.mID = jsonObject.getInt("id");
				}
				if (jsonObject.has("groupName")) {
					group.mName = jsonObject.getString("groupName");
				}
				if (jsonObject.has("userId")) {
					// "userId" is read as text and then parsed, so both 42 and "42" give 42.
					// Non-numeric text such as "4.2" throws NumberFormatException, which is
					// caught below like a JSONException.
					group.mUserID = Integer.parseInt(jsonObject.getString("userId"));
				}

			} catch (JSONException | NumberFormatException e) {
				// After a caught exception the group is returned with whatever fields were set
				// before it.
				e.printStackTrace();
			}
		}

		return (T) group;
	}

	/**
	 * 获取分组信息实例列表.
	 * <p>返回多个分组列表,用List<GroupModel>
	 * 
	 * @param jsonObject
	 * @return
	 */
	public List<GroupModel> getGroupList(JSONObject jsonObject) {
		return parseList(jsonObject);
	}
}
