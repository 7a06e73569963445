/*
 * Fetches a single template by id from "kinghhTemplateService.getOnlyTemplate". getTemplates adds
 * templateId when it is non-empty and sends a GET. For any non-null JSON, ParseTemplate's
 * getTemplate builds the model, with no state check first.
 */
package com.ralbera.cardboo.http.api.card;

import android.content.Context;

import com.ralbera.cardboo.database.model.TemplateModel;
import com.ralbera.cardboo.http.BaseHttpRestAPI;
import com.ralbera.cardboo.http.parser.ParseTemplate;

import java.util.TreeMap;

import org.json.JSONObject;

public class GetOnlyTemplateAPI extends BaseHttpRestAPI {

	private static GetOnlyTemplateAPI mInstance = null;
	private ParseTemplate mParser = null;
	
	/**
	 * Builds the instance on the first call with a non-null context and reuses it afterwards.
	 */
	public static GetOnlyTemplateAPI getInstance(Context context) {
		
		if (mInstance == null && context != null) {
			
			mInstance = new GetOnlyTemplateAPI(context);
			
		}
		
		return mInstance;
	}
	
	public GetOnlyTemplateAPI(Context context) {
		
		super(context);
		
		mParser = ParseTemplate.getInstance();
		
	}

	@Override
	protected String getMethod() {
		
		return "kinghhTemplateService.getOnlyTemplate";
		
	}
	
	/**
	 * Despite the plural name, returns a single TemplateModel or null. A null or empty id sends
	 * the request without a templateId parameter.
	 */
	public TemplateModel getTemplates(String templateId)
	{
		
		TemplateModel template = null;
		TreeMap<String, String> params = new TreeMap<String, String>();
		if (params != null) {
			
			if (templateId != null && templateId.length() > 0) {
				
				params.put("templateId", templateId);
				
			}
			
			String uri = createUrl(params);
			if (uri != null) {
				
				JSONObject object = get(uri, null);
				if (object != null) {
					
						template = parsReturnData(object);
						
					
					
				}
				
			}
			
		}
		
		return template;
		
	}
	
	/**
	 * Returns null when the object or the parser is missing.
	 */
	private TemplateModel parsReturnData(JSONObject object)
	{
		
		TemplateModel template = null;
		if (object != null && mParser != null) {
			
			template = mParser.getTemplate(object);
			
		}
		
		return template;
		
	}
	
}
