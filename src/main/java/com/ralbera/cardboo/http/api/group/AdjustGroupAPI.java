/*
 * Adds cards to a group or removes cards from it. addCardToGroup and deleteCardFromGroup each
 * build a two-part multipart body: the group id plus the cardIdAndTypes string. Each POSTs that
 * body to a URL built from an empty parameter map and returns true when ParseState gives 0. The
 * two paths differ only in whether the id goes under addGroupId or delGroupId, and both use the
 * one remote method.
 */
package com.ralbera.cardboo.http.api.group;

import android.content.Context;
import android.util.Log;

import com.ralbera.cardboo.http.BaseHttpRestAPI;
import com.ralbera.cardboo.http.parser.ParseState;

import java.util.TreeMap;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONObject;

public class AdjustGroupAPI extends BaseHttpRestAPI {
	
	private static AdjustGroupAPI mInstance = null;
	
	public static AdjustGroupAPI getInstance(Context context){
		if(null == mInstance && null != context)
			mInstance = new AdjustGroupAPI(context);
		return mInstance;
	}
	
	public AdjustGroupAPI(Context context) {
		super(context);
	}

	@Override
	protected String getMethod() {
		return "cardGroupService.addOrDelCardGroup";
	}
	
	/**
	 * strAdd is passed through unchanged as cardIdAndTypes; an empty or blank value makes
	 * createEntity return null, so the call returns false.
	 */
	public boolean addCardToGroup(int groupID, String strAdd){
		boolean bRet = false;
		
		if(-1 == groupID ||  null == strAdd)
			return bRet;
		
		MultipartEntity entity = createEntity(groupID, strAdd);
		if(null == entity)
			return bRet;
		
		TreeMap<String, String> params = new TreeMap<String,String>();
		if(null == params)
			return bRet;
		
		String createURL = this.createUrl(params);
		if(null == createURL)
			return bRet;
		
		JSONObject jsonObject = this.post(createURL, entity);
		if(null == jsonObject)
			return bRet;
		
		int nRet = ParseState.parseState(jsonObject);
		
		if(nRet == 0){
			bRet = true;
		}
		
		
		return bRet;
	}
	
	/**
	 * Returns null for groupID -1, for a null or whitespace-only string, or when a part cannot be
	 * built; e.g. groupID 3 with "  " trims to length 0 and yields null.
	 */
	private MultipartEntity createEntity(int groupID, String strAdd){
		
		MultipartEntity retEntity = null;
		
		if(-1 == groupID || null == strAdd || 0 >= strAdd.trim().length())
			return retEntity;
		
		retEntity = new MultipartEntity();  
		if(null == retEntity)
			return retEntity;
		
		try {
			retEntity.addPart("addGroupId",new StringBody(String.valueOf(groupID)));
			retEntity.addPart("cardIdAndTypes",new StringBody(strAdd));
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("cardbook Project", "create multiypart entity fail");
			// Nulling the entity stops the caller from posting a half-built body.
			retEntity = null;
		}
		return retEntity;
	}
	
	/**
	 * Same flow as addCardToGroup, except the body comes from createDeleteEntity.
	 */
	public boolean deleteCardFromGroup(int groupID, String strDelete){
		boolean bRet = false;
		
		if(-1 == groupID ||  null == strDelete)
			return bRet;
		
		MultipartEntity entity = createDeleteEntity(groupID, strDelete);
		if(null == entity)
			return bRet;
		
		TreeMap<String, String> params = new TreeMap<String,String>();
		if(null == params)
			return bRet;
		
		String createURL = this.createUrl(params);
		if(null == createURL)
			return bRet;
		
		JSONObject jsonObject = this.post(createURL, entity);
		if(null == jsonObject)
			return bRet;
		
		int nRet = ParseState.parseState(jsonObject);
		
		if(nRet == 0){
			bRet = true;
		}
		
		
		return bRet;
	}
	
	private MultipartEntity createDeleteEntity(int groupID, String strAdd){
		
		MultipartEntity retEntity = null;
		
		if(-1 == groupID || null == strAdd || 0 >= strAdd.trim().length())
			return retEntity;
		
		retEntity = new MultipartEntity();  
		if(null == retEntity)
			return retEntity;
		
		try {
			// delGroupId here, versus addGroupId in createEntity, is the only difference from the
			// add body.
			retEntity.addPart("delGroupId",new StringBody(String.valueOf(groupID)));
			retEntity.addPart("cardIdAndTypes",new StringBody(strAdd));
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("cardbook Project", "create multiypart entity fail");
			retEntity = null;
		}
		return retEntity;
	}

}
