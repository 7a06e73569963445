/*
 * Fetches groups from the server: getGroups builds a multipart body holding the optional card and
 * parent ids, posts it to a URL made from an empty parameter map, and turns the JSON reply into
 * GroupModel objects through the shared ParseGroup parser. A null URL or reply ends the call with
 * a null list. One instance is kept in a static field and handed out by getInstance.
 */
package com.ralbera.cardboo.http.api.group;

import android.content.Context;

import com.ralbera.cardboo.database.model.GroupModel;
import com.ralbera.cardboo.http.BaseHttpRestAPI;
import com.ralbera.cardboo.http.parser.ParseGroup;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.TreeMap;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONObject;

public class GetGroupAPI extends BaseHttpRestAPI {
	private ParseGroup     mParseGroup = null;
	private static GetGroupAPI mInstance = null;
	/**
	 * Creates the shared instance on the first call with a non-null context; until then a null
	 * context yields null, and later calls ignore the context passed in.
	 */
	public static GetGroupAPI getInstance(Context context)
	{
		if(mInstance == null && context != null)
		{
			mInstance = new GetGroupAPI(context);
		}
		return mInstance;
	}
	
	public GetGroupAPI(Context context) {
		super(context);
		mParseGroup = ParseGroup.getInstance();
	}

	@Override
	protected String getMethod() {
		return "groupService.getAllGroups";
	}
	
	
	/**
	 * Any non-null reply goes straight to the parser; no state code is read here, unlike the other
	 * requests.
	 */
	public List<GroupModel> getGroups(int cardID, int parentID)
	{
		List<GroupModel> resultList = null;
		TreeMap<String, String> payLoadParam = new TreeMap<String, String>();
		if(payLoadParam == null)
		{
			return resultList;
		}
		
		MultipartEntity payLoad = null;
		payLoad = createEntity(cardID, parentID);
		if(payLoad != null)
		{
			String url = null;
			url = createUrl(payLoadParam);
			
			if(url != null)
			{
				JSONObject jsonObj = null;
				jsonObj = post(url, payLoad);
				if(jsonObj != null)
				{
					resultList = parsReturnData(jsonObj);
				}
			}
		}
		
		return resultList;
	}
	
	private MultipartEntity createEntity(int cardID, int parentID)
	{
		MultipartEntity entity = new MultipartEntity();
		if(entity == null) 
		{
			return entity;
		}
		try {
				// A value of -1 leaves the field out: cardID 5 with parentID -1 yields only
				// group.cardId = "5". If StringBody throws, the parts added so far are kept and
				// the entity is still returned.
				if(cardID != -1)
				{
					entity.addPart("group.cardId", new StringBody(Integer.toString(cardID)));
				}
				
				if(parentID != -1)
				{
					entity.addPart("group.parentId", new StringBody(Integer.toString(parentID)));
				}
		}
		catch (UnsupportedEncodingException e) 
		{
			e.printStackTrace();
		}
		return entity;
	}
	
   private List<GroupModel> parsReturnData(JSONObject jsonData)
   {
	   List<GroupModel> list = null;
	   
	   if((jsonData == null) || (mParseGroup == null))
	   {
		   return list;
	   }
	   
	   list = mParseGroup.getGroupList(jsonData);
	   return list;
   }
}
