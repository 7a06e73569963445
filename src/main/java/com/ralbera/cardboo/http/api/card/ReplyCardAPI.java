/*
 * Sends one of the user's cards to a given receiver through
 * "sendCardService.sendCardByReceiverId", passing receiverId, cardId and version as query
 * parameters. replyCard returns true only when the response state is 0.
 */
package com.ralbera.cardboo.http.api.card;

import android.content.Context;

import com.ralbera.cardboo.http.BaseHttpRestAPI;
import com.ralbera.cardboo.http.parser.ParseState;

import java.util.TreeMap;

import org.json.JSONObject;

public class ReplyCardAPI extends BaseHttpRestAPI {

	private static ReplyCardAPI mInstance = null;
	
	public static ReplyCardAPI getInstance(Context context) {
		
		if (mInstance == null && context != null) {
			
			mInstance = new ReplyCardAPI(context);
			
		}
		
		return mInstance;
	}
	
	public ReplyCardAPI(Context context) {
		
		super(context);
		
	}

	@Override
	protected String getMethod() {
		
		return "sendCardService.sendCardByReceiverId";
		
		
	}
	
	/**
	 * Returns false before any request for a null receiverId, a cardid of 0 or below, or a null or
	 * empty version; an empty receiverId still passes. For example, cardid 0 returns false at
	 * once.
	 */
	public boolean replyCard(String receiverId, long cardid, String version)
	{
		
		boolean result = false;
		if ((receiverId == null) || (cardid <= 0) || (version == null) || (version.length() <= 0) ) {
			
			return result;
			
		}
		
		TreeMap<String, String> params = new TreeMap<String, String>();
		if (params == null) {
			
			return result;
			
		}
		
		params.put("receiverId", receiverId);
		params.put("cardId", String.valueOf(cardid));
		params.put("version", version);
		
		String uri = createUrl(params);
		if (uri != null) {
			
			JSONObject object = get(uri, null);
			if (object != null) {
				
				int nRet = ParseState.parseState(object);
				if (nRet == 0) {
					
					result = true;
					
				}
				
			}
			
		}
		
		return result;
		
	}
	
}
