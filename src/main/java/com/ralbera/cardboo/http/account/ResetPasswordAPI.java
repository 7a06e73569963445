/*
 * Asks the server to reset the password tied to a mobile number through
 * userPasswordService.resetPwd. resetPassword posts a one-field UTF-8 form built by setParams
 * through createUrlEX and postEX. It returns the reply's state as it arrives, or FAILED when no
 * request or reply happens.
 */
package com.ralbera.cardboo.http.account;

import android.content.Context;

import com.ralbera.cardboo.http.BaseHttpRestAPI;
import com.ralbera.cardboo.http.parser.ParseState;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ResetPasswordAPI extends BaseHttpRestAPI
{
	private static ResetPasswordAPI mInstance = null;
	
	/* 内部错误号 */
	public static int KHH_RESETPWD_SUCCESS = 0;					/* 0 成功 */  
	/**
	 * The listed codes are not the only possible results; resetPassword returns whatever state the
	 * reply carries.
	 */
	public static int KHH_RESETPWD_FAILED = -1;					/* -1 失败 */
	public static int KHH_RESETPWD_FREQUENTLY = -6;				/* -6 重置过于频繁 */
	
	/**
	 * The first call with a non-null context creates the instance, and later contexts are ignored.
	 */
	public static ResetPasswordAPI getInstance(Context context)
	{
		if(mInstance == null && context != null)
		{
			mInstance = new ResetPasswordAPI(context);
		}
		
		return mInstance;
	}
	
	public ResetPasswordAPI(Context context) 
	{
		super(context);
	}
	
	@Override
	protected String getMethod() 
	{
		return "userPasswordService.resetPwd";
	}
	
	public int resetPassword(String mobile)
	{
		int nRet = KHH_RESETPWD_FAILED; 

		// A null or empty mobile makes no request and returns FAILED.
		if( mobile == null || 
			mobile.length() <= 0 )
		{
			
		}
		else
		{
			HttpEntity entity = null;			
			JSONObject jsonObj = null;
			TreeMap<String, String> params = new TreeMap<String, String>();			
			
			if(params == null)
				nRet = KHH_RESETPWD_FAILED; 	
			else
			{				
	           	List<NameValuePair> paramList = setParams(mobile);
	           	if(paramList == null)
	           		nRet = KHH_RESETPWD_FAILED;
	           	else
	           	{	           		
	        		try 
	        		{
	        			entity = new UrlEncodedFormEntity(paramList, "UTF-8");
	        		} 
	        		catch (UnsupportedEncodingException e) 
	        		{
	        			e.printStackTrace();
	        		}
	        		
	        		String httpUrl = createUrlEX(params);
	        		if(httpUrl == null)
	        			nRet = KHH_RESETPWD_FAILED; 
	        		else
	        		{		        			        	
	    				jsonObj = postEX(httpUrl, entity);    				  			
	    				if(jsonObj == null)
	    					nRet = KHH_RESETPWD_FAILED; 
	    				else
	    				{
	    					// The state is not mapped, so a code such as -6 (too frequent) or any
	    					// unlisted value reaches the caller unchanged.
	    					nRet = ParseState.parseState(jsonObj); 
	    				}
	        		}			
	           	}
			}
		}  
		
		return nRet;
	}
			
	/**
	 * Builds a single mobile field, sent as it is, or returns null for a null mobile.
	 */
	private List<NameValuePair> setParams(String mobile)
	{
		List<NameValuePair> list = null; 
		
		if( mobile == null )
		{
			list = null;
		}
		else
		{
			list = new ArrayList<NameValuePair>();
			if(list == null)
			{
				list = null;
			}
			else
			{							 
				if(mobile != null)
				{
					list.add(new BasicNameValuePair("mobile", mobile));
				}
			}
		}
		
		return list;
	}
}
