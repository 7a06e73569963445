/*
 * Syncs templates changed since an optional time through "kinghhTemplateService.synTemplate".
 * getTemplates sends a GET and passes any non-null response to parsReturnData without a state
 * check. parsReturnData saves the sync timestamp in a field for getSyncTimeStamp and returns
 * ParseTemplate's template list.
 */
package com.ralbera.cardboo.http.api.card;

import android.content.Context;

import com.ralbera.cardboo.database.model.TemplateModel;
import com.ralbera.cardboo.http.BaseHttpRestAPI;
import com.ralbera.cardboo.http.parser.ParseSyncTime;
import com.ralbera.cardboo.http.parser.ParseTemplate;

import java.util.List;
import java.util.TreeMap;

import org.json.JSONObject;

public class GetTemplateAPI extends BaseHttpRestAPI {

	private static GetTemplateAPI mInstance = null;
	private String mSyncTimeStamp = null;
	private ParseTemplate mParser = null;
	
	/**
	 * Builds the instance once, on the first call with a non-null context.
	 */
	public static GetTemplateAPI getInstance(Context context) {
		
		if (mInstance == null && context != null) {
			
			mInstance = new GetTemplateAPI(context);
			
		}
		
		return mInstance;
	}
	
	public GetTemplateAPI(Context context) {
		
		super(context);
		
		mParser = ParseTemplate.getInstance();
		
	}

	@Override
	protected String getMethod() {
		
		return "kinghhTemplateService.synTemplate";
		
	}
	
	/**
	 * A null or empty date omits lastUpdateDateStr. Returns null when no URI is built or no JSON
	 * arrives.
	 */
	public List<TemplateModel> getTemplates(String lastUpdateDateStr)
	{
		
		List<TemplateModel> templateList = null;
		TreeMap<String, String> params = new TreeMap<String, String>();
		if (params != null) {
			
			if (lastUpdateDateStr != null && lastUpdateDateStr.length() > 0) {
				
				params.put("lastUpdateDateStr", lastUpdateDateStr);
				
			}
			
			String uri = createUrl(params);
			if (uri != null) {
				
				JSONObject object = get(uri, null);
				if (object != null) {
					
						templateList = parsReturnData(object);
						
					
					
				}
				
			}
			
		}
		
		return templateList;
		
	}
	
	private List<TemplateModel> parsReturnData(JSONObject object)
	{
		
		List<TemplateModel> templateList = null;
		if (mParser != null && object != null) {
			
			mSyncTimeStamp = ParseSyncTime.parse(object);
			
			templateList = mParser.getTemplateList(object);
			
		}
		
		return templateList;
		
	}
	
	/**
	 * Returns the timestamp from the last parsed response, so it is read after getTemplates.
	 */
	public String getSyncTimeStamp() {
		
		return mSyncTimeStamp;
		
	}
	
}
