/*
 * Records one contact with a customer on the server. createCommunicateRecord URL-encodes the
 * mobile number and the type into query parameters and sends them with a GET through the base
 * class. It reports success when ParseState returns 0, and getInstance lazily hands out one shared
 * instance.
 */
package com.ralbera.cardboo.http.api.communicate;

import android.content.Context;

import com.ralbera.cardboo.http.BaseHttpRestAPI;
import com.ralbera.cardboo.http.parser.ParseState;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.TreeMap;

import org.json.JSONObject;

public class CreateCommunicateAPI extends BaseHttpRestAPI {
	
	/**
	 * Shared instance; stays null until getInstance is first called with a non-null context, and
	 * is not replaced after that.
	 */
	private static CreateCommunicateAPI mInstance = null;
	
	/**
	 * Values meant for the communicateType argument; createCommunicateRecord does not check
	 * against them, it only rejects a null or empty string.
	 */
	public static final String KHH_COMMUNICATE_TYPE_PHONE = "phone";
	public static final String KHH_COMMUNICATE_TYPE_MESSAGE = "message";
	
	@Override
	protected String getMethod() {
		return "communicateService.addCommunicateRecord";
	}
	
	public static CreateCommunicateAPI getInstance(Context context){
		if(null == mInstance && null != context)
			mInstance = new CreateCommunicateAPI(context);
		return mInstance;
	}
	
	public CreateCommunicateAPI(Context context) {
		super(context);
	}
	
	public boolean createCommunicateRecord(String customMobile, String communicateType){
		boolean bRet = false;
		
		// A null or empty argument fails fast with false, before any network work is done.
		if(null == customMobile || (0 >= customMobile.length()) || null == communicateType || (0 >= communicateType.length()))
			return bRet;
		
		TreeMap<String, String> params = new TreeMap<String,String>();
		if(null != params){
			try {
				params.put("record.customMobile", URLEncoder.encode(customMobile, "UTF-8"));	
				
				params.put("record.communiType", URLEncoder.encode(communicateType, "UTF-8"));

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
		}
		else
			return bRet;
		
		String createURL = this.createUrl(params);
		if(null == createURL)
			return bRet;
		
		JSONObject jsonObject = this.get(createURL, null);
		
		if(null == jsonObject)
			return bRet;
		
		int nRet = ParseState.parseState(jsonObject);
		if(nRet == 0){
			bRet = true;
		}
		
		return bRet;
	}

}
