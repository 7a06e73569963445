/*
 * Fetches the user's own cards from the "kinghhCardService.synCard" method, optionally limited by
 * a last-update time. getCards builds the query, sends a GET through the base class and checks the
 * response state. Only a response with state 0 reaches parseCards, which packs the card list and
 * the response's sync timestamp into a Result. One shared instance is kept through getInstance,
 * and the parser comes from ParseMyCard's own getInstance.
 */
package com.ralbera.cardboo.http.api.card;

import android.content.Context;

import com.ralbera.cardboo.database.model.MyCardModel;
import com.ralbera.cardboo.http.BaseHttpRestAPI;
import com.ralbera.cardboo.http.parser.ParseMyCard;
import com.ralbera.cardboo.http.parser.ParseState;
import com.ralbera.cardboo.http.parser.ParseSyncTime;

import java.util.List;
import java.util.TreeMap;

import org.json.JSONObject;

public class GetCardAPI extends BaseHttpRestAPI {

	/**
	 * Lets a caller get both the parsed cards and the sync timestamp from one call; either field
	 * stays null if the parser yields nothing for it.
	 */
	public class Result {
		
		public List<MyCardModel> mCardList = null;
		public String mSyncTimeStamp = null;
		
	}
	
	private static GetCardAPI mInstance = null;
	private ParseMyCard mParser = null;
	
	/**
	 * Creates the instance on the first call that has a non-null context; a null context before
	 * that returns null, and contexts passed later are ignored.
	 */
	public static GetCardAPI getInstance(Context context) {
		
		if (mInstance == null && context != null) {
			
			mInstance = new GetCardAPI(context);
			
		}
		
		return mInstance;
	}
	
	public GetCardAPI(Context context) {
		
		super(context);
		
		mParser = ParseMyCard.getInstance();
		
	}

	@Override
	protected String getMethod() {
		
		return "kinghhCardService.synCard";
		
	}
	
	/**
	 * Returns null when no URI is built, no JSON comes back or the state is not 0. A null or empty
	 * date leaves lastUpdTime out of the query entirely.
	 */
	public Result getCards(String lastUpdateDateStr)
	{
		
		Result result = null;
		TreeMap<String, String> params = new TreeMap<String, String>();
		if (params != null) {
			
			if (lastUpdateDateStr != null && lastUpdateDateStr.length() > 0) {
				
				params.put("lastUpdTime", lastUpdateDateStr);
				
			}
			
			String uri = createUrl(params);
			if (uri != null) {
				
				JSONObject object = get(uri, null);
				if (object != null) {
					
					int nRet = ParseState.parseState(object);
					if (nRet == 0) {
						
						result = parseCards(object);
						
					}
					
				}
				
			}
			
		}
		
		return result;
		
	}
	
	private Result parseCards(JSONObject object)
	{
		
		Result result = null;
		
		if (mParser != null && object != null) {
			
			result = new Result();
			if (result == null) {
				
				return result;
				
			}
			
			result.mSyncTimeStamp = ParseSyncTime.parse(object);
			result.mCardList = mParser.getCardList(object);
			
		}
		
		return result;
		
	}
	
}
