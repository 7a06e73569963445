/*
 * Fetches customer appraisals changed since a sync timestamp. getCustomerAppraise adds lastUpdTime
 * when a timestamp is given and GETs the URL. On a ParseState of 0 it wraps the timestamp and
 * appraisal list from the response in a Result. Null is returned for a missing URL or response or
 * a non-zero state.
 */
package com.ralbera.cardboo.http.api.customer;

import android.content.Context;

import com.ralbera.cardboo.database.model.CustomerAppraiseModel;
import com.ralbera.cardboo.http.BaseHttpRestAPI;
import com.ralbera.cardboo.http.parser.ParseCustAppraise;
import com.ralbera.cardboo.http.parser.ParseState;
import com.ralbera.cardboo.http.parser.ParseSyncTime;

import java.util.List;
import java.util.TreeMap;

import org.json.JSONObject;

public class GetCustAppraiseAPI extends BaseHttpRestAPI {
	
	private static GetCustAppraiseAPI mInstance = null;
	
	/**
	 * Shared parser from ParseCustAppraise.getInstance, set once in the constructor.
	 */
	private ParseCustAppraise mParser = null;
	
	public GetCustAppraiseAPI(Context context) {
		super(context);
		mParser = ParseCustAppraise.getInstance();
	}
	
	public static GetCustAppraiseAPI getInstance(Context context){
		if(null == mInstance && null != context)
			mInstance = new GetCustAppraiseAPI(context);
		return mInstance;
	}

	@Override
	protected String getMethod() {
		return "customerAppraiseService.synCustomerAppraise";
	}
	
	
	//返回客户关系测评模型列表
	public Result getCustomerAppraise(String lastSyncTimeStamp){
		
		Result ret = null;
		
		TreeMap<String, String> params = new TreeMap<String,String>();
		if(null == params)
			return ret;
		
		// A null or empty timestamp leaves lastUpdTime out, so the request carries no such
		// parameter at all.
		if(null != lastSyncTimeStamp && 0 < lastSyncTimeStamp.length()){
			params.put("lastUpdTime", lastSyncTimeStamp);
		}
		
		String createURL = this.createUrl(params);
		if(null == createURL)
			return ret;
		
		JSONObject jsonObject = (JSONObject)this.get(createURL, null);
		if(null == jsonObject)
			return ret;
		
		int nRet = ParseState.parseState(jsonObject);
		
		if(nRet == 0){
			ret = parseCustomerAppraiseModel(jsonObject);
		}
		
		return ret;
		
	}
	
	/**
	 * Holds both pieces of a sync reply; either field may stay null if the parser behind it
	 * returns null.
	 */
	public class Result{
		public  List<CustomerAppraiseModel> mCustomerAppraiseModels = null; 
		public  String mSyncTimeStamp = null;	
	}
	
	/**
	 * Returns null only when the parser or the JSON is null; otherwise it returns a Result whose
	 * two fields are both read from the whole response object.
	 */
	private Result parseCustomerAppraiseModel(JSONObject jsonData){

		Result ret = null;
		
		if(null != mParser && null != jsonData){
			
			ret = new Result();
			if(null != ret){
				ret.mSyncTimeStamp = ParseSyncTime.parse(jsonData);
				ret.mCustomerAppraiseModels  = mParser.getAppraiseList(jsonData);
			}
		}
		
		return ret;
	}

}
