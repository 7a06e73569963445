/*
 * Creates a named group on the server. createGroup URL-encodes the name into group.groupName and
 * sends a GET. On a ParseState of 0 it returns jsonData.id, and otherwise -1.
 */
package com.ralbera.cardboo.http.api.group;

import android.content.Context;

import com.ralbera.cardboo.http.BaseHttpRestAPI;
import com.ralbera.cardboo.http.parser.ParseState;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateGroupAPI extends BaseHttpRestAPI {
	
	private static CreateGroupAPI mInstance = null;
	
	public static CreateGroupAPI getInstance(Context context){
		if(null == mInstance && null != context)
			mInstance = new CreateGroupAPI(context);
		return mInstance;
	}
	
	public CreateGroupAPI(Context context) {
		super(context);
	}

	@Override
	protected String getMethod() {
		return "groupService.addGroup";
	}
	
	
	public int createGroup(String groupName){
		
		int nRet = -1;
		
		// A null or empty name returns -1 without sending any request.
		if(null == groupName || 0 >= groupName.length())
			return nRet;
		
		TreeMap<String, String> params = new TreeMap<String,String>();
		if(null != params){
			try {
				// URLEncoder uses form encoding, so e.g. a name with a space is sent with a plus
				// sign in its place.
				params.put("group.groupName", URLEncoder.encode(groupName, "UTF-8"));
				
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
		}
		else
			return nRet;
		
		String createURL = this.createUrl(params);
		if(null == createURL)
			return nRet;
		
		JSONObject jsonObject = this.get(createURL, null);
		
		if(null == jsonObject)
			return nRet;
		
		int nState = ParseState.parseState(jsonObject);
		// A zero state alone is not enough: -1 is still returned if jsonData or its id is missing
		// or cannot be read as JSON.
		if(nState == 0){
			try{
				if(jsonObject.has("jsonData")){
					JSONObject data = jsonObject.getJSONObject("jsonData");
					if(null != data && data.has("id"))
						nRet = data.getInt("id");
				}
				
			}catch(JSONException e){
				e.printStackTrace();
			}
		}
		
		return nRet;
	}

}
