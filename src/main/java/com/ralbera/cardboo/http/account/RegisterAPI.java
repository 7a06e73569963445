/*
 * Creates an account through accountService.registerAccountNew. register needs a mobile and a
 * password. It DES-encodes the password, builds a UTF-8 form through setParams, posts it with
 * createUrlEX and postEX, and reads the reply with parseRegisterResult. Its String result carries
 * the new user id on success or a result code in text otherwise.
 */
package com.ralbera.cardboo.http.account;

import android.content.Context;

import com.ralbera.cardboo.http.BaseHttpRestAPI;
import com.ralbera.cardboo.http.parser.ParseState;
import com.ralbera.middleware.http.DesCoder;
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

public class RegisterAPI extends BaseHttpRestAPI
{
	private static RegisterAPI mInstance = null;
	
	public final static int KHH_HTTP_REST_REGISTER_RESULT_SUCCESS = 0;					/* 0  注册成功 */ 
	public final static int KHH_HTTP_REST_REGISTER_RESULT_FAIL = -1;					/* -1 失败 */ 
	public final static int KHH_HTTP_REST_REGISTER_RESULT_ERROR_SERVER_INTERNAL_ERROR = -2;	/* -2 服务器内部错误 */ 
	public final static int KHH_HTTP_REST_REGISTER_RESULT_ERROR_ALREADY_EXISTS = -3;	/* -3 该用户已存在 */ 
	
	/**
	 * The first call with a non-null context creates the instance, and later contexts are ignored.
	 */
	public static RegisterAPI getInstance(Context context)
	{
		if(mInstance == null && context != null)
		{
			mInstance = new RegisterAPI(context);
		}
		
		return mInstance;
	}
	
	private RegisterAPI(Context context) 
	{
		super(context);
	}

	@Override
	protected String getMethod() 
	{
		return "accountService.registerAccountNew";
	}
	
	/**
	 * Returns null when mobile or password is null, or when no reply arrives. For a reply it
	 * returns the user id on success or the code as text, for example "-3" when the user already
	 * exists.
	 */
	public String register(String username, String mobile, String password, String cnyCompanyName, String strInviteCode)
	{
		String nRet = null; 
		
		if( mobile == null || 
			password == null )
		{
			
		}
		else
		{
			HttpEntity entity = null;			
			JSONObject jsonObj = null;
			TreeMap<String, String> params = new TreeMap<String, String>();
			
			if(params == null)
				nRet = null; 	
			else
			{
				/* 密码用DES加密 */
				password = DesCoder.encrypt("12345678", password);
				
	           	// The mobile is sent as accountNo, so the phone number serves as the login
	           	// account.
	           	List<NameValuePair> paramList = setParams(username, mobile, password, cnyCompanyName, strInviteCode);
	           	if(paramList == null)
	           		nRet = null;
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
	        			nRet = null; 
	        		else
	        		{		        			        	
	    				jsonObj = postEX(httpUrl, entity);    				  			
	    				if(jsonObj == null)
	    					nRet = null; 
	    				else
	    				{
	    					int n = parseRegisterResult(jsonObj);  
	    					if(KHH_HTTP_REST_REGISTER_RESULT_SUCCESS == n) 
	    					{
	    						nRet = parseUserID(jsonObj);
	    					}
	    					else
	    					{
	    						// Codes pass through parseRegisterResult first; an unmapped state
	    						// such as -7 becomes FAIL and is returned as "-1".
	    						nRet = String.valueOf(n); 
	    					}
	    				}
	        		}			
	           	}
			}
		} 
		
		return nRet;
	}
	
	/**
	 * Maps 0, -2 and -3 to their own constants and every other state, or a null reply, to FAIL.
	 */
	private int parseRegisterResult(JSONObject jsonObj)
	{
		int nRet = KHH_HTTP_REST_REGISTER_RESULT_FAIL; 
		
		if(jsonObj != null)
		{
			int state = ParseState.parseState(jsonObj);
			if(0 == state)
				nRet = KHH_HTTP_REST_REGISTER_RESULT_SUCCESS;
			else if(-2 == state)
				nRet = KHH_HTTP_REST_REGISTER_RESULT_ERROR_SERVER_INTERNAL_ERROR;
			else if(-3 == state)   
				nRet = KHH_HTTP_REST_REGISTER_RESULT_ERROR_ALREADY_EXISTS;
		}
		
		return nRet;		
	}
	
	private String parseUserID(JSONObject jsonObj)
	{
		String userId = null; 

		userId = JsonParseUtil.parseChildString(jsonObj, "jsonData", "id"); 
		
		return userId;
	}
	
	private List<NameValuePair> setParams(String username, String mobile, String password, String cnyCompanyName, String strInviteCode)
	{
		List<NameValuePair> list = null; 
		
		if( mobile == null || 
			password == null )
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
					list.add(new BasicNameValuePair("accountNo", mobile));
				}
				 
				if(password != null)
				{
					list.add(new BasicNameValuePair("userPassword", password));
				}
				
				// username is optional; a null name is simply left out of the form.
				if(username != null)
				{
					list.add(new BasicNameValuePair("userName", username));
				}
				
				// Blank company names and invite codes are left out. A non-blank value is sent as
				// given, without trimming.
				if(cnyCompanyName != null && cnyCompanyName.trim().length() > 0)
				{
					list.add(new BasicNameValuePair("companyName", cnyCompanyName));			
				}
				
				if(strInviteCode != null && strInviteCode.trim().length() > 0)
				{
					list.add(new BasicNameValuePair("inviteCode", strInviteCode));			
				}
			}
		}
		
		return list;
	}
}
