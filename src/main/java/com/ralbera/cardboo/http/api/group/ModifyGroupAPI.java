/*
 * Renames a group on the server by sending its id and new name as query parameters in a GET
 * request, and reports whether the reply's state code is 0. A shared instance is kept in a static
 * field and returned by getInstance.
 */
package com.ralbera.cardboo.http.api.group;

import android.content.Context;

import com.ralbera.cardboo.http.BaseHttpRestAPI;
import com.ralbera.cardboo.http.parser.ParseState;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.TreeMap;

import org.json.JSONObject;

public class ModifyGroupAPI extends BaseHttpRestAPI{
	private static ModifyGroupAPI mInstance = null;
	public static ModifyGroupAPI getInstance(Context context)
	{
		if(mInstance == null && context != null)
		{
			mInstance = new ModifyGroupAPI(context);
		}
		return mInstance;
	}
	
	public ModifyGroupAPI(Context context) {
		super(context);
	}
	
	@Override
	protected String getMethod() {
		return "groupService.updateGroup";
	}		
	
	public boolean modifyGroup(int groupID, String groupName)
	{
		// An id of -1 or a null or empty name returns false without any request.
		if((-1 == groupID) || (groupName == null) || (groupName.length() <= 0))
		{
			return false;
		}
		
		boolean ret = false;
		TreeMap<String, String> payLoadParam = new TreeMap<String, String>();
		if (payLoadParam == null)
		{
			return ret;
		}
		payLoadParam.put("group.id", String.valueOf(groupID));
		if(groupName != null && groupName.length() > 0)
		{
			try
			{
				// The name is URL-encoded as UTF-8, so "My Team" is sent as "My+Team"; if encoding
				// fails the name is left out and the request still goes with only the id.
				payLoadParam.put("group.groupName",
						URLEncoder.encode(groupName, "UTF-8"));
			} catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}
		}
		
		String url = null;
		url = createUrl(payLoadParam);
		if (url == null)
		{
			return ret;
		} else
		{
			JSONObject jsonObj = null;
			jsonObj = get(url, null);
			if (jsonObj == null)
			{
				return ret;
			} else
			{
				int code = ParseState.parseState(jsonObj);
				if (code == 0)
				{
					ret = true;
				}
			}
			return ret;
		}
		
	}
}
