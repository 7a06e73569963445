/*
 * Posts a company name to the company message service and returns the company's logo URL, or null
 * on any failure. getInstance keeps one shared instance, created lazily from the first non-null
 * Context. getCompanyLogo builds the request URL with createUrl from an empty parameter map. It
 * then encodes the name with setParams as a URL-encoded form, posts it, and reads
 * jsonData.companyLogo only when ParseState reports state 0.
 */
package com.ralbera.cardboo.http.company;

import android.content.Context;

import com.ralbera.cardboo.http.BaseHttpRestAPI;
import com.ralbera.cardboo.http.parser.ParseState;
import com.ralbera.middleware.http.JsonParseUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 
 * 	class <code>GetCompanyLogoAPI</code> fetches a company's logo URL over HTTP
 * 
 *
 */
public class GetCompanyLogoAPI extends BaseHttpRestAPI {

	private static GetCompanyLogoAPI mInstance = null;

	/**
	 * Returns null while no instance exists and context is null; once an instance exists, any
	 * later context is ignored.
	 */
	public static GetCompanyLogoAPI getInstance(Context context) {
		if (mInstance == null && context != null) {
			mInstance = new GetCompanyLogoAPI(context);
		}

		return mInstance;
	}

	/**
	 * default constructor
	 * @param context
	 */
	public GetCompanyLogoAPI(Context context) {
		super(context);
	}

	@Override
	protected String getMethod() {
		return "kinghhCompanyService.getCompanyMessage";
	}
	
	/**
	 * Returns null for a null or empty name, a null URL, a null response, or a state other than 0.
	 */
	public String getCompanyLogo(String companyName)
	{
		String logoURL = null;
		
		if (companyName != null && companyName.length() > 0)
		{
			TreeMap<String, String> paramMap = new TreeMap<String, String>();
			if (paramMap != null)
			{
				String url = createUrl(paramMap);
				
				if (url != null)
				{
					HttpEntity entity = null;
					List<NameValuePair> nameValueParams = this.setParams(companyName);
					if (nameValueParams != null)
					{
						try {
							// If UTF-8 is unsupported, the exception is only printed, entity stays
							// null and the post below still runs.
							entity = new UrlEncodedFormEntity(nameValueParams, "UTF-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					
						JSONObject jsonObj = null;
						jsonObj = post(url, entity);
						if (jsonObj != null)
						{
							int result = -1;
							result = ParseState.parseState(jsonObj);
							if (result == 0)
							{
								// The logo is read from the companyLogo field nested inside the
								// jsonData object of the response.
								logoURL = JsonParseUtil.parseChildString(jsonObj, "jsonData", "companyLogo");
							}
						}
					}
				}					
			}			
		}
		
		return logoURL;
	}

	/**
	 * 根据公司名生成提交的参数列表
	 * @return
	 */
	private List<NameValuePair> setParams(String companyName) {
		// Builds a single pair, so a name such as "ABC Ltd" becomes the form body
		// companyName=ABC+Ltd once UrlEncodedFormEntity encodes it.
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		if (nameValuePairs == null) {
			nameValuePairs = null;
		} else {
			nameValuePairs.add(new BasicNameValuePair("companyName", companyName));
		}
		
		return nameValuePairs;
	}
}
