/*
 * Downloads received contact cards from "exchangeCardService.getReceiverCardBookSyn", resuming
 * from an optional last-update time and card book id and optionally filtered by number. getCards
 * builds the query and fetches it through getGzip. On state 0, parseCards stores the response's
 * sync time and card book id in fields and returns the parsed list. Callers read those two values
 * through getSyncTimeStamp and getSyncCardBookID after getCards, so they describe the latest
 * successful parse and are shared by every user of the single instance.
 */
package com.ralbera.cardboo.http.api.card;

import android.content.Context;

import com.ralbera.cardboo.data.MyCardDataControl;
import com.ralbera.cardboo.database.model.ContactCardModel;
import com.ralbera.cardboo.http.BaseHttpRestAPI;
import com.ralbera.cardboo.http.parser.ParseContactCard;
import com.ralbera.cardboo.http.parser.ParseState;
import com.ralbera.cardboo.http.parser.ParseSyncTime;

import java.util.List;
import java.util.TreeMap;

import org.json.JSONObject;

public class GetContactCardAPI extends BaseHttpRestAPI {

	private static GetContactCardAPI mInstance = null;
	/**
	 * Written only by parseCards, so a failed request leaves the previous call's value in place
	 * rather than clearing it.
	 */
	private String mSyncTimeStamp = null;
	private String mSyncCardBookID = null;
	private ParseContactCard mParser = null;
	private MyCardDataControl mMyCardDataControl = null;
	
	public static GetContactCardAPI getInstance(Context context) {
		
		if (mInstance == null && context != null) {
			
			mInstance = new GetContactCardAPI(context);
			
		}
		
		return mInstance;
	}
	
	public GetContactCardAPI(Context context) {
		
		super(context);
		
		mParser = ParseContactCard.getInstance(context);
		
		mMyCardDataControl = MyCardDataControl.getInstance(context);
		
	}

	@Override
	protected String getMethod() {
		
		return "exchangeCardService.getReceiverCardBookSyn";
		
	}
	
	/**
	 * Returns null when no URI is built, no JSON arrives or the state is non-zero. For example,
	 * with only number given, the query holds number and isGZip=yes but neither lastUpdTime nor
	 * lastCardbookId.
	 */
	public List<ContactCardModel> getCards(String lastUpdTime, String lastUpdateID, String number)
	{
		
		List<ContactCardModel> contactCardList = null;
		TreeMap<String, String> params = new TreeMap<String, String>();
		if (params != null) {
			
			if (lastUpdTime != null && lastUpdTime.length() > 0) {
				
				params.put("lastUpdTime", lastUpdTime);
				
			}
			
			if (lastUpdateID != null && lastUpdateID.length() > 0) {
				
				params.put("lastCardbookId", lastUpdateID);
				
			}
			
			if (number != null && number.length() > 0) {
				
				params.put("number", number);
				
			}
			//只有传入number时才请求gzip
			if(number != null && number.length() > 0) {
				
				params.put("isGZip", "yes");
			}
			
			String uri = createUrl(params);
			if (uri != null) {
				
				// getGzip is used on every call, including when isGZip was not added to the query.
				JSONObject object = getGzip(uri, null);
				if (object != null) {
					
					int nRet = ParseState.parseState(object);
					if (nRet == 0) {
						
						contactCardList = parseCards(object);
						
					}
					
				}
				
			}
			
		}
		
		return contactCardList;
		
	}
	
	private List<ContactCardModel> parseCards(JSONObject object)
	{
		
		List<ContactCardModel> contactCardList = null;
		if (mParser != null && object != null) {
			
			mSyncTimeStamp = ParseSyncTime.parse(object);
			mSyncCardBookID = ParseSyncTime.parseID(object);
			
			contactCardList = mParser.getCardList(object);
			
		}
		
		return contactCardList;
		
	}
	
	/**
	 * Holds the value from the most recent successful parse, or null if there has been none yet.
	 */
	public String getSyncTimeStamp() {
		
		return mSyncTimeStamp;
		
	}
	
	public String getSyncCardBookID() {
		
		return mSyncCardBookID;
		
	}
	
}
