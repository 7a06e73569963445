/*
 * Syncs self-built cards from "kinghhPrivateCardService.synCard" with an optional since-time.
 * getCards sends a GET and checks ParseState for 0. parseCards then stores the response's sync
 * time in mSyncTimeStamp before returning the parsed list. getSyncTimeStamp therefore reflects
 * only the last successful getCards.
 */
package com.ralbera.cardboo.http.api.card;

import android.content.Context;

import com.ralbera.cardboo.database.model.SelfBuiltCardModel;
import com.ralbera.cardboo.http.BaseHttpRestAPI;
import com.ralbera.cardboo.http.parser.ParseSelfBuildCard;
import com.ralbera.cardboo.http.parser.ParseState;
import com.ralbera.cardboo.http.parser.ParseSyncTime;

import java.util.List;
import java.util.TreeMap;

import org.json.JSONObject;

public class GetSelfBuildCardAPI extends BaseHttpRestAPI {

	private static GetSelfBuildCardAPI mInstance = null;
	/**
	 * Keeps its previous value when a request fails, because only parseCards assigns it.
	 */
	private String mSyncTimeStamp = null;
	private ParseSelfBuildCard mParser = null;
	
	public static GetSelfBuildCardAPI getInstance(Context context) {
		
		if (mInstance == null && context != null) {
			
			mInstance = new GetSelfBuildCardAPI(context);
			
		}
		
		return mInstance;
	}
	
	public GetSelfBuildCardAPI(Context context) {
		
		super(context);
		
		mParser = ParseSelfBuildCard.getInstance();
		
	}

	@Override
	protected String getMethod() {
		
		return "kinghhPrivateCardService.synCard";
		
	}
	
	/**
	 * The key sent is lastUpdateDateStr, which differs from the lastUpdTime key used by the card
	 * and contact-card requests in this package. Returns null when no URI is built, no JSON
	 * arrives or the state is non-zero.
	 */
	public List<SelfBuiltCardModel> getCards(String lastUpdateDateStr)
	{
		
		List<SelfBuiltCardModel> cardList = null;
		TreeMap<String, String> params = new TreeMap<String, String>();
		if (params != null) {
			
			if (lastUpdateDateStr != null && lastUpdateDateStr.length() > 0) {
				
				params.put("lastUpdateDateStr", lastUpdateDateStr);
				
			}
			
			String uri = createUrl(params);
			if (uri != null) {
				
				JSONObject object = get(uri, null);
				if (object != null) {
					
					int nRet = ParseState.parseState(object);
					if (nRet == 0) {
						
						cardList = parseCards(object);
						
					}
					
				}
				
			}
			
		}
		
		return cardList;
		
	}
	
	private List<SelfBuiltCardModel> parseCards(JSONObject object)
	{
		
		List<SelfBuiltCardModel> cardList = null;
		if (mParser != null && object != null) {
			
			mSyncTimeStamp = ParseSyncTime.parse(object);
			
			cardList = mParser.getCardList(object);
			
		}
		
		return cardList;
		
	}
	
	/**
	 * Returns null until the first successful parse.
	 */
	public String getSyncTimeStamp() {
		
		return mSyncTimeStamp;
		
	}
	
}
