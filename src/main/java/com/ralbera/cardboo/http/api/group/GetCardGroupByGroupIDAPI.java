/*
 * Fetches the card-to-group links of one group. getCardIDsByGroupID puts cardGroup.groupId in the
 * query and GETs it. It passes the response straight to the shared ParseCardGroup parser without a
 * ParseState check.
 */
package com.ralbera.cardboo.http.api.group;

import android.content.Context;

import com.ralbera.cardboo.database.model.CardGroupModel;
import com.ralbera.cardboo.http.BaseHttpRestAPI;
import com.ralbera.cardboo.http.parser.ParseCardGroup;

import java.util.List;
import java.util.TreeMap;

import org.json.JSONObject;

public class GetCardGroupByGroupIDAPI  extends BaseHttpRestAPI {

	private static GetCardGroupByGroupIDAPI mInstance = null;
	
	private ParseCardGroup mParseCardGroup = null;
	
	public GetCardGroupByGroupIDAPI(Context context) {
		super(context);
		mParseCardGroup = ParseCardGroup.getInstance();
	}
	
	public static GetCardGroupByGroupIDAPI getInstance(Context context){
		if(null == mInstance && null != context)
			mInstance = new GetCardGroupByGroupIDAPI(context);
		return mInstance;
	}

	@Override
	protected String getMethod() {
		return "cardGroupService.getCardIdsByGroupId";
	}
	

	//获取群组内的全部名片ID 
	public List<CardGroupModel> getCardIDsByGroupID(int nGroupID){
		
		List<CardGroupModel> ret = null;
		
		TreeMap<String, String> params = new TreeMap<String,String>();
		if(null == params)
			return ret;
		
		// A groupID of -1 drops the parameter, so the request goes out with no cardGroup.groupId;
		// e.g. 5 adds cardGroup.groupId with the value "5".
		if (-1 != nGroupID)
			params.put("cardGroup.groupId", String.valueOf(nGroupID));
		
		String createURL = this.createUrl(params);
		if(null == createURL)
			return ret;
		
		JSONObject jsonObject = (JSONObject)this.get(createURL, null);
		if(null == jsonObject)
			return ret;
		
		return parsReturnData(jsonObject);
	}
	
	/**
	 * Null JSON or a null parser yields null; otherwise the parser's list is returned as it is,
	 * the same as GetAllCardGroupAPI's helper of the same name.
	 */
	private List<CardGroupModel> parsReturnData(JSONObject jsonData){
		List<CardGroupModel> ret = null;
		
		if(null == jsonData || null == mParseCardGroup)
			return ret;
		
		return mParseCardGroup.getCardGroupList(jsonData);
	}
	

}
