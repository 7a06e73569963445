/*
 * Changes the signed-in user's password through userPasswordService.updatePwd. modifyPassword
 * DES-encodes both passwords, puts them in a UTF-8 form through setParams, posts it with createUrl
 * and post, and lets parseResult reduce the reply to one of three codes. The singleton from
 * getInstance holds no state between calls.
 */
package com.ralbera.cardboo.http.account;

import android.content.Context;

import com.ralbera.cardboo.http.BaseHttpRestAPI;
import com.ralbera.cardboo.http.parser.ParseState;
import com.ralbera.middleware.http.DesCoder;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ModifyPasswordAPI extends BaseHttpRestAPI
{
	private static ModifyPasswordAPI mInstance = null;
	
	/* 内部错误号 */
	public final static int KHH_HTTP_REST_MODIFYPWD_RESULT_SUCCESS = 0;					/* 0  成功 */ 
	public final static int KHH_HTTP_REST_MODIFYPWD_RESULT_FAIL = -1;					/* -1 失败 */ 
	public final static int KHH_HTTP_REST_MODIFYPWD_RESULT_INCONSISTENT = -13;			/* -13 密码不一致 */  
	
	/**
	 * The first call with a non-null context creates the instance. A null context before that
	 * returns null.
	 */
	public static ModifyPasswordAPI getInstance(Context context)
	{
		if(mInstance == null && context != null)
		{
			mInstance = new ModifyPasswordAPI(context);
		}
		
		return mInstance;
	}
	
	public ModifyPasswordAPI(Context context) 
	{
		super(context);
	}
	
	@Override
	protected String getMethod() 
	{
		return "userPasswordService.updatePwd";
	}
	
	public int modifyPassword(String oldPassword, String newPassword)
	{
		int nRet = KHH_HTTP_REST_MODIFYPWD_RESULT_FAIL; 

		// Only null is rejected here; empty strings are encoded and sent.
		if( oldPassword == null || 
			newPassword == null )
		{
			nRet = KHH_HTTP_REST_MODIFYPWD_RESULT_FAIL;
		}
		else
		{
			HttpEntity entity = null;			
			JSONObject jsonObj = null;
			// Left empty, since both passwords are sent in the form body rather than in the URL.
			TreeMap<String, String> params = new TreeMap<String, String>();
			
			if(params == null)
				nRet = KHH_HTTP_REST_MODIFYPWD_RESULT_FAIL; 	
			else
			{
				/* 密码用DES加密 */
				oldPassword = DesCoder.encrypt("12345678", oldPassword);				
				// Both values are reassigned to their encoded form before setParams, so the raw
				// passwords are never sent.
				newPassword = DesCoder.encrypt("12345678", newPassword);
				
	           	List<NameValuePair> paramList = setParams(oldPassword, newPassword);
	           	if(paramList == null)
	           		nRet = KHH_HTTP_REST_MODIFYPWD_RESULT_FAIL;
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
	        		
	        		String httpUrl = createUrl(params);
	        		if(httpUrl == null)
	        			nRet = KHH_HTTP_REST_MODIFYPWD_RESULT_FAIL; 
	        		else
	        		{		        			        	
	    				jsonObj = post(httpUrl, entity);    				  			
	    				if(jsonObj == null)
	    					nRet = KHH_HTTP_REST_MODIFYPWD_RESULT_FAIL; 
	    				else
	    				{
	    					nRet = parseResult(jsonObj);
	    				}
	        		}			
	           	}
			}
		}  
		
		return nRet;
	}
	
	/**
	 * Any state other than 0 or -13 collapses to FAIL; for example, a reply state of -5 returns
	 * -1. A null reply also gives FAIL.
	 */
	private int parseResult(JSONObject jsonObj)
	{
		int nRet = KHH_HTTP_REST_MODIFYPWD_RESULT_FAIL; 

		if(jsonObj != null)
		{
			int state = ParseState.parseState(jsonObj);
			if(0 == state)
				nRet = KHH_HTTP_REST_MODIFYPWD_RESULT_SUCCESS;
			else if(-13 == state)
				nRet = KHH_HTTP_REST_MODIFYPWD_RESULT_INCONSISTENT;
		}
		
		return nRet;		
	}
	
	/**
	 * Sends the fields as oldPassword then newPassword. A null in either gives a null list.
	 */
	private List<NameValuePair> setParams(String oldPwd, String newPwd)
	{
		List<NameValuePair> list = null; 
		
		if(oldPwd == null || 
		   newPwd == null)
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
				if(oldPwd != null)
				{
					list.add(new BasicNameValuePair("oldPassword", oldPwd));
				}
				 
				if(newPwd != null)
				{
					list.add(new BasicNameValuePair("newPassword", newPwd));
				}
			}
		}
		
		return list;
	}
}
