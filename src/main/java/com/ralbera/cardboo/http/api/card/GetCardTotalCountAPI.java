/*
 * Asks "exchangeCardService.getReceiverCardBookSynCount" for a count, filtered by an optional
 * last-update time and last card book id. getCardCount adds only the non-empty filters, sends a
 * GET, and reads the count through ParseCardTotalCount only when ParseState reports 0.
 */
package com.ralbera.cardboo.http.api.card;

import android.content.Context;

import com.ralbera.cardboo.http.BaseHttpRestAPI;
import com.ralbera.cardboo.http.parser.ParseCardTotalCount;
import com.ralbera.cardboo.http.parser.ParseState;

import java.util.TreeMap;

import org.json.JSONObject;

public class GetCardTotalCountAPI extends BaseHttpRestAPI {

	private static GetCardTotalCountAPI mInstance = null;
	
	/**
	 * Builds the instance on the first call with a non-null context and returns that same object
	 * afterwards, whatever context is passed.
	 */
	public static GetCardTotalCountAPI getInstance(Context context) {
		
		if (mInstance == null && context != null) {
			
			mInstance = new GetCardTotalCountAPI(context);
			
		}
		
		return mInstance;
	}
	
	public GetCardTotalCountAPI(Context context) {
		
		super(context);
		
	}

	@Override
	protected String getMethod() {
		
		return "exchangeCardService.getReceiverCardBookSynCount";
		
	}
	
	/**
	 * Returns -1 when no URI is built, no JSON arrives or the state is non-zero, so callers must
	 * tell -1 apart from a real count of 0.
	 */
	public int getCardCount(String lastUpdTime, String lastCardbookid)
	{
		
		int count = -1;
		TreeMap<String, String> params = new TreeMap<String, String>();
		if (params != null) {
			
			if (lastUpdTime != null && lastUpdTime.length() > 0) {
				
				params.put("lastUpdTime", lastUpdTime);
				
			}
			
			if (lastCardbookid != null && lastCardbookid.length() > 0) {
				
				params.put("lastCardbookId", lastCardbookid);
				
			}
			
			String uri = createUrl(params);
			if (uri != null) {
				
				JSONObject object = get(uri, null);
				if (object != null) {
					
					int nRet = ParseState.parseState(object);
					if (nRet == 0) {
						
						count = ParseCardTotalCount.parseTotalCount(object);
						
					}
					
				}
				
			}
			
		}
		
		return count;
		
	}
	
}
