/*
 * Sends a card to mobile numbers through "sendCardService.sendCard" and returns the raw response
 * state. When the state is 1 (KHH_CARD_EXCHANGE_ISEXSIST), it reads jsonData.note and counts its
 * ';'-separated entries into mExistPhoneNumCount. Callers read that count through
 * getExistPhoneNumCount after sendCard.
 */
package com.ralbera.cardboo.http.api.card;

import android.content.Context;

import com.ralbera.cardboo.http.BaseHttpRestAPI;
import com.ralbera.cardboo.http.parser.ParseState;
import com.ralbera.middleware.http.JsonParseUtil;

import java.util.TreeMap;

import org.json.JSONObject;

public class SendCardByMobileAPI extends BaseHttpRestAPI {

	public static final int KHH_CARD_EXCHANGE_SUCCESS = 0;
	public static final int KHH_CARD_EXCHANGE_ISEXSIST = 1;
	
	private static SendCardByMobileAPI mInstance = null;
	/**
	 * Changed only on state 1 with a non-empty note; otherwise it keeps the value from an earlier
	 * call on the shared instance.
	 */
	private int mExistPhoneNumCount = 0;
	
	public SendCardByMobileAPI(Context context) {
		
		super(context);
		
	}

	public static SendCardByMobileAPI getInstance(Context context) {
		
		if (mInstance == null && context != null) {
			
			mInstance = new SendCardByMobileAPI(context);
			
		}
		
		return mInstance;
		
	}

	@Override
	protected String getMethod() {
		
		return "sendCardService.sendCard";
		
	}

	/**
	 * Returns -1 without a request for a null or empty mobile or a cardID of exactly -1; other
	 * negative ids and any version are sent as given.
	 */
	public int sendCard(String mobile, int cardID, int version) {
		
		int nRet = -1;
		if (mobile == null || mobile.length() <= 0 || -1 == cardID) {
			
			return nRet;
			
		}
		
		TreeMap<String, String> params = new TreeMap<String, String>();
		if (params == null) {
			
			return nRet;
			
		}

		// The whole mobile string goes under the single "mobiles" key, with any separators in it
		// sent unchanged.
		params.put("mobiles", mobile);
		params.put("cardId", Integer.toString(cardID));
		params.put("version", Integer.toString(version));
		
		String uri = createUrl(params);
		if (uri != null) {
			
			JSONObject object = get(uri, null);
			if (object != null) {
				
				nRet = ParseState.parseState(object);
				
				//如果存在号码无法推送 就需要对号码数进行处理
				if (KHH_CARD_EXCHANGE_ISEXSIST == nRet) {
					
					String result = JsonParseUtil.parseChildString(object, "jsonData", "note");
					if (null != result && result.length() > 0) {
						
						// For example, note "a;b;c" gives 3. split drops trailing empty pieces, so
						// "a;b;" gives 2.
						mExistPhoneNumCount = result.split(";").length;
						
					}
					
				}
				
			}
			
		}
		
		return nRet;
		
	}
	
	public int getExistPhoneNumCount() {
		
		return mExistPhoneNumCount;
		
	}
	
}
