/*
 * Fetches the current user's card-to-group links. getAllCardIDsInGroups GETs a URL built from no
 * parameters and hands the whole response to the shared ParseCardGroup parser. Unlike the create
 * and delete calls, it does not check ParseState first, so the result is whatever the parser
 * returns for that response.
 */
package com.ralbera.cardboo.http.api.group;

import android.content.Context;

import com.ralbera.cardboo.database.model.CardGroupModel;
import com.ralbera.cardboo.http.BaseHttpRestAPI;
import com.ralbera.cardboo.http.parser.ParseCardGroup;

import java.util.List;
import java.util.TreeMap;

import org.json.JSONObject;

public class GetAllCardGroupAPI extends BaseHttpRestAPI {
	
	private static GetAllCardGroupAPI mInstance = null;
	
	/**
	 * Parser obtained once in the constructor; if it is null, parsReturnData returns null.
	 */
	private ParseCardGroup mParseCardGroup = null;
	
	public GetAllCardGroupAPI(Context context) {
		super(context);
		mParseCardGroup = ParseCardGroup.getInstance();
	}
	
	public static GetAllCardGroupAPI getInstance(Context context){
		if(null == mInstance && null != context)
			mInstance = new GetAllCardGroupAPI(context);
		return mInstance;
	}

	@Override
	protected String getMethod() {
		return "cardGroupService.getCardIdsByCurrUser";
	}
	
	//获取名片所隶属的全部群组ID 
	public List<CardGroupModel> getAllCardIDsInGroups(){
		
		List<CardGroupModel> ret = null;
		
		TreeMap<String, String> params = new TreeMap<String,String>();
		if(null == params)
			return ret;
		
		String createURL = this.createUrl(params);
		if(null == createURL)
			return ret;
		
		JSONObject jsonObject = (JSONObject)this.get(createURL, null);
		if(null == jsonObject)
			return ret;
		
		return parsReturnData(jsonObject);
	}
		
	
	/**
	 * Returns null when either the JSON or the parser is null; otherwise the parser's list is
	 * returned directly.
	 */
	private List<CardGroupModel> parsReturnData(JSONObject jsonData){
		
		List<CardGroupModel> ret = null;
		
		if(null == jsonData || null == mParseCardGroup)
			return ret;
		
		return mParseCardGroup.getCardGroupList(jsonData);
		
	}

}
