/*
 * Asks "exchangeCardService.getReceiverCardBookLast" for the newest received contact card.
 * getLatestContactCard sends a GET with no query parameters, using headers filled in by
 * setAuthHeaderParams. On state 0, parseCard passes the JSON together with the string from
 * getMyCompanyIds to ParseLatestContactCard.
 */
package com.ralbera.cardboo.http.api.card;

import android.content.Context;

import com.ralbera.cardboo.database.model.ContactCardModel;
import com.ralbera.cardboo.http.BaseHttpRestAPI;
import com.ralbera.cardboo.http.parser.ParseLatestContactCard;
import com.ralbera.cardboo.http.parser.ParseState;

import java.util.HashMap;
import java.util.TreeMap;

import org.json.JSONObject;

public class GetLatestContactCardAPI extends BaseHttpRestAPI {

	private static GetLatestContactCardAPI mInstance = null;
	private ParseLatestContactCard mParse = null;
	
	public static GetLatestContactCardAPI getInstance(Context context) {
		
		if (mInstance == null && context != null) {
			
			mInstance = new GetLatestContactCardAPI(context);
			
		}
		
		return mInstance;
	}
	
	public GetLatestContactCardAPI(Context context) {
		
		super(context);
		
		mParse = ParseLatestContactCard.getInstance();
		
	}

	@Override
	protected String getMethod() {
		
		return "exchangeCardService.getReceiverCardBookLast";
		
	}
	
	/**
	 * Unlike the other requests in this package, this one passes a header map, filled by the base
	 * class's setAuthHeaderParams before the request. Returns null if no URI is built, no JSON
	 * arrives or the state is non-zero.
	 */
	public ContactCardModel getLatestContactCard()
	{
		
		ContactCardModel contactCard = null;
		TreeMap<String, String> params = new TreeMap<String, String>();
		if (params != null) {
			
			String uri = createUrl(params);
			if (uri != null) {
				
				HashMap<String, String> headParams = new HashMap<String, String>();
				if (headParams != null) {
					
					setAuthHeaderParams(headParams);
					
				}
				
				JSONObject object = get(uri, headParams);
				if (object != null) {
					
					int nRet = ParseState.parseState(object);
					if (nRet == 0) {
						
						contactCard = parseCard(object);
						
					}
					
				}
				
			}
			
		}
		
		return contactCard;
		
	}
	
	/**
	 * Returns null without parsing when the constructor got no parser.
	 */
	private ContactCardModel parseCard(JSONObject object)
	{
		
		ContactCardModel contactCard = null;
		if (mParse == null) {
			
			return contactCard;
			
		}
		
		String cardbookids = getMyCompanyIds();
		contactCard = mParse.getLatestCardModel(object, cardbookids);
		
		return contactCard;
		
	}
	
	private String getMyCompanyIds()
	{
		
		String ids = "";
		
		return ids;
		
	}
	
}
