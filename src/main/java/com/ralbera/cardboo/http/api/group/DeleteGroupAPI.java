/*
 * Deletes one group by id with a GET that carries group.id, returning true only when ParseState
 * gives 0; getInstance lazily makes one shared instance.
 */
package com.ralbera.cardboo.http.api.group;

import android.content.Context;

import com.ralbera.cardboo.http.BaseHttpRestAPI;
import com.ralbera.cardboo.http.parser.ParseState;

import java.util.TreeMap;

import org.json.JSONObject;

public class DeleteGroupAPI extends BaseHttpRestAPI {
	
	private static DeleteGroupAPI mInstance = null;
	
	public static DeleteGroupAPI getInstance(Context context){
		if(null == mInstance && null != context)
			mInstance = new DeleteGroupAPI(context);
		return mInstance;
	}
	
	public DeleteGroupAPI(Context context) {
		super(context);
	}

	@Override
	protected String getMethod() {
		return "groupService.deleteGroup";
	}
	
	public boolean deleteGroup(int groupID){
		boolean bRet = false;
		
		// -1 is treated as no group and returns false before any request; every other value,
		// including 0, is sent as it is.
		if(-1 == groupID )
			return bRet;
				
		TreeMap<String, String> params = new TreeMap<String,String>();
		if(null == params)
			return bRet;
		
		// e.g. groupID 12 becomes the string "12" under group.id.
		params.put("group.id", String.valueOf(groupID));
		
		String createURL = this.createUrl(params);
		if(null == createURL)
			return bRet;
		
		JSONObject jsonObject = this.get(createURL, null);
		if(null == jsonObject)
			return bRet;
		
		int nRet = ParseState.parseState(jsonObject);
		
		if(nRet == 0){
			bRet = true;
		}
		
		
		return bRet;
	}

}
