/*
 * Fetches the templates used by a list of contact cards from
 * "kinghhTemplateService.getTemplateLisByIdAndVersion". getTemplates turns each card into an
 * "id-version" string with buildParams and joins the strings with StringUtil.transformListToString
 * into one templateIdAndVersions parameter. It then sends a GET. Unlike the card requests, the
 * response is parsed without a ParseState check. parsReturnData records the sync timestamp in a
 * field that getSyncTimeStamp reads later.
 */
package com.ralbera.cardboo.http.api.card;

import android.content.Context;

import com.ralbera.cardboo.database.model.ContactCardModel;
import com.ralbera.cardboo.database.model.TemplateModel;
import com.ralbera.cardboo.http.BaseHttpRestAPI;
import com.ralbera.cardboo.http.parser.ParseSyncTime;
import com.ralbera.cardboo.http.parser.ParseTemplate;
import com.ralbera.middleware.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONObject;

public class GetContactTemplateAPI extends BaseHttpRestAPI {

	private  static GetContactTemplateAPI mInstance = null;
	private String mSyncTimeStamp = null;
	private ParseTemplate mParser = null;
	
	public static GetContactTemplateAPI getInstance(Context context) {
		
		if (mInstance == null && context != null) {
			
			mInstance = new GetContactTemplateAPI(context);
			
		}
		
		return mInstance;
	}
	
	public GetContactTemplateAPI(Context context) {
		
		super(context);
		
		mParser = ParseTemplate.getInstance();
		
	}

	@Override
	protected String getMethod() {
		
		return "kinghhTemplateService.getTemplateLisByIdAndVersion";
		
	}
	
	/**
	 * A null or empty card list still sends the request, just without the templateIdAndVersions
	 * parameter. Returns null when no URI is built or no JSON arrives.
	 */
	public List<TemplateModel> getTemplates(List<ContactCardModel> cardList)
	{
		
		List<TemplateModel> templateList = null;
		TreeMap<String, String> params = new TreeMap<String, String>();
		if (params != null) {
			
			if (cardList != null && cardList.size() > 0) {
				
				List<String> tiList = buildParams(cardList);
				String sTiList = StringUtil.transformListToString(tiList);
				
				params.put("templateIdAndVersions", sTiList);
				
			}
			
			String uri = createUrl(params);
			if (uri != null) {
				
				// Any non-null response is parsed, whatever its state field holds.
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
	 * Returns the timestamp from the last parsed response; a failed request does not reset it.
	 */
	public String getSyncTimeStamp() {
		
		return mSyncTimeStamp;
		
	}
	
	/**
	 * Produces one entry per card in list order, with duplicates kept; a card with mID 12 and
	 * mVersion 3 yields "12-3".
	 */
	private List<String> buildParams(List<ContactCardModel> cardList)
	{
		
		List<String> tiList = new ArrayList<String>();
		StringBuffer tiBuffer = null;
		
		for (ContactCardModel card : cardList) {
			
			tiBuffer = new StringBuffer();
			tiBuffer.append(card.mID);
			tiBuffer.append("-");
			tiBuffer.append(card.mVersion);
			tiList.add(tiBuffer.toString());
			
		}
		
		return tiList;
		
	}
	
}
