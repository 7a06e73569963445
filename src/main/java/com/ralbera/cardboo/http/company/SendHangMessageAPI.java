/*
 * Sends a mobile number to the hang-up SMS service as a multipart form and reports whether the
 * server accepted it. getInstance lazily creates one shared instance from the first non-null
 * Context. sendMessage builds the URL with an empty parameter map, wraps the number in a multipart
 * entity with createEntity, posts it, and returns true only when ParseState yields 0.
 */
package com.ralbera.cardboo.http.company;

import android.content.Context;

import com.ralbera.cardboo.http.BaseHttpRestAPI;
import com.ralbera.cardboo.http.parser.ParseState;

import java.io.UnsupportedEncodingException;
import java.util.TreeMap;

import org.apache.http.HttpEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONObject;

public class SendHangMessageAPI extends BaseHttpRestAPI{

	private static SendHangMessageAPI mInstance = null;

	/**
	 * Returns null while no instance exists and context is null; a later context never replaces
	 * the first instance.
	 */
	public static SendHangMessageAPI getInstance(Context context) {
		if (mInstance == null && context != null) {
			mInstance = new SendHangMessageAPI(context);
		}

		return mInstance;
	}
	
	public SendHangMessageAPI(Context context) {
		super(context);
	}
	
	@Override
	protected String getMethod() {
		return "hangPhoneMsgService.sendHangPhoneMsg";
	}

	/**
	 * 发送挂机短信提示
	 * @param mobile
	 * @return
	 */
	public boolean sendMessage(String mobile)
	{
		// Stays false unless every step succeeds and the parsed state is exactly 0.
		boolean bSuc = false;
		
		TreeMap<String, String> paramMap = new TreeMap<String, String>();
		if (paramMap != null)
		{
			String url = createUrl(paramMap);
			
			if (url != null)
			{
				HttpEntity entity = null;
				
				// A null or empty mobile still yields an entity, just one with no parts, and that
				// empty body is posted.
				entity = createEntity(mobile);
				
				if (entity != null)
				{
					JSONObject jsonObj = null;
					jsonObj = post(url, entity);
					if (jsonObj != null)
					{
						int result = -1;		
						result = ParseState.parseState(jsonObj);
						
						if (result == 0)
							bSuc = true;
					}		
				}	
			}			
		}
		
		return bSuc;
	}
	
	private HttpEntity createEntity(String mobile)
	{
		MultipartEntity entity = null;
		entity = new MultipartEntity();
		if (entity == null) {
			entity = null;
		} else {
			try {
				
				if (mobile != null && mobile.length() > 0)
				{
					// If the StringBody cannot be built, the exception is printed and the entity
					// is returned without the mobile part.
					StringBody mobileBody = new StringBody(mobile);
					entity.addPart("mobile", mobileBody);
				}				

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return entity;
	}
}
