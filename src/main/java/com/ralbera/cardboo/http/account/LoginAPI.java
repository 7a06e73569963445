/*
 * Logs a user in through the accountService.login call and, on success, saves the session facts in
 * UserPreferences. login checks the account and password, DES-encodes the password, builds a UTF-8
 * form with setParams, and posts it through createUrlEX and postEX. It then passes the JSON reply
 * to parseResult. parseResult turns the reply's state into a result code and records the bound
 * mobile in mBindingMobile, which getBindingMobile and isBinding read, so those two only mean
 * something after a login call. On state 0 the user id, account, password, company id and
 * permission level are written to UserPreferences.
 */
package com.ralbera.cardboo.http.account;

import android.content.Context;

import com.ralbera.cardboo.database.model.UserModel;
import com.ralbera.cardboo.http.BaseHttpRestAPI;
import com.ralbera.cardboo.http.parser.ParseState;
import com.ralbera.cardboo.util.ConstantUtil;
import com.ralbera.cardboo.util.UserPreferences;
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

public class LoginAPI extends BaseHttpRestAPI
{
	private static LoginAPI mInstance = null;
	private UserPreferences mUserPreferences = null;
	
	/**
	 * Overwritten by every parseResult call, whatever the state, and kept on the shared instance.
	 * It keeps its old value when a request fails before any reply arrives.
	 */
	private String mBindingMobile = null;
	
	/**
	 * parseResult returns the ParseState value unchanged, so callers can also receive codes not
	 * listed here.
	 */
	public final static int KHH_HTTP_REST_LOGIN_RESULT_SUCCESS = 0;			
	public final static int KHH_HTTP_REST_LOGIN_RESULT_FAILED = -1;			/* -1 	失败 */ 
	public final static int KHH_HTTP_REST_LOGIN_RESULT_DB_EXCEPTION = -2;		/* -2 	数据库异常 */ 
	public final static int KHH_HTTP_REST_LOGIN_RESULT_EXPIRED = -4;			/* -4	用户过期 */
	public final static int KHH_HTTP_REST_LOGIN_RESULT_NOT_EXIST = -5;		/* -5	用户不存在 */
	
	/**
	 * Only the first call with a non-null context builds the instance, and later contexts are
	 * ignored. A null context before that returns null.
	 */
	public static LoginAPI getInstance(Context context)
	{
		if(mInstance == null && context != null)
		{
			mInstance = new LoginAPI(context);
		}
		
		return mInstance;
	}
	
	private LoginAPI(Context context) 
	{
		super(context);
		mUserPreferences = UserPreferences.getInstance(context);
	}

	@Override
	protected String getMethod() 
	{
		return "accountService.login";
	}	
	
	public int login(String loginType, String accountNo, String userPassword)
	{
		int nRet = KHH_HTTP_REST_LOGIN_RESULT_FAILED; 
		
		// A null or empty account or password makes no request and leaves nRet at FAILED.
		if( accountNo == null || 
		    accountNo.length() <= 0 )
		{
			
		}
		else if( userPassword == null || 
			     userPassword.length() <= 0 )
		{
		
		}
		else
		{
			HttpEntity entity = null;			
			JSONObject jsonObj = null;
			// The map stays empty and only feeds URL building, because every login field travels
			// in the form body.
			TreeMap<String, String> params = new TreeMap<String, String>();	
			
			if(params == null)
				nRet = KHH_HTTP_REST_LOGIN_RESULT_FAILED; 	
			else
			{
				/* 密码用DES加密 */
				String desPassword = DesCoder.encrypt("12345678", userPassword);
	           	// loginType is not checked above, so a null loginType reaches here, setParams
	           	// returns null and the result is FAILED.
	           	List<NameValuePair> paramList = setParams(loginType, accountNo, desPassword);
	           	if(paramList == null)
	           		nRet = KHH_HTTP_REST_LOGIN_RESULT_FAILED;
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
	        			nRet = KHH_HTTP_REST_LOGIN_RESULT_FAILED; 
	        		else
	        		{		        			        	
	    				jsonObj = postEX(httpUrl, entity);    				  			
	    				if(jsonObj == null)
	    					nRet = KHH_HTTP_REST_LOGIN_RESULT_FAILED; 
	    				else
	    				{
	    					// Besides the state, this call also refreshes mBindingMobile from the
	    					// same reply.
	    					nRet = parseResult(jsonObj); 
	    					/* 如果登录成功，保存最后一次登录的帐号和密码 */
	    					if( KHH_HTTP_REST_LOGIN_RESULT_SUCCESS == nRet )
	    					{
	    					   	// The caller's plain userPassword is stored here, not desPassword.
	    					   	storeUserIDAndPwd(jsonObj,
	    					   	                  loginType, 
	    					   			          accountNo, 
	    					   			          userPassword);	    					   			    					   				       					   	
	    					   	/* 存储用户所属的公司ID */
	    					   	long companyId = JsonParseUtil.parseChildLong(jsonObj, 
	    					   	                                              "jsonData", 
	    					   	                                              "companyId");
	    					   	if(mUserPreferences != null)
	    					   	{
	    					   		mUserPreferences.setUserCompanyID(companyId);
	    					   	}

	    						/* 设置用户权限 */
	    					   	String permissionname = JsonParseUtil.parseChildString(jsonObj, 
                                                                                       "jsonData", 
                                                                                       "permissionName");
	    					   	// Names are compared without regard to case. A name that matches
	    					   	// none of the four stores -1, and a missing name leaves the saved
	    					   	// permission as it was.
	    					   	if(mUserPreferences != null && permissionname != null)
	    					   	{
	    					   		int userpermission = -1;
	    					   		if(permissionname.compareToIgnoreCase(ConstantUtil.KHH_CARDBOOK_USER_PERMISSION_ORDINARY) == 0)
	    					   		{
	    					   			userpermission = UserModel.KHH_CARDBOOK_USER_PERMISSION_ORDINARY;
	    					   		}
	    					   		else if(permissionname.compareToIgnoreCase(ConstantUtil.KHH_CARDBOOK_USER_PERMISSION_EMPLOYEE) == 0)
	    					   		{
	    					   			userpermission = UserModel.KHH_CARDBOOK_USER_PERMISSION_EMPLOYEE;
	    					   		}
	    					   		else if(permissionname.compareToIgnoreCase(ConstantUtil.KHH_CARDBOOK_USER_PERMISSION_DEPARTMENT) == 0)
	    					   		{
	    					   			userpermission = UserModel.KHH_CARDBOOK_USER_PERMISSION_DEPARTMENT;
	    					   		}
	    					   		else if(permissionname.compareToIgnoreCase(ConstantUtil.KHH_CARDBOOK_USER_PERMISSION_BOSS) == 0)
	    					   		{
	    					   			userpermission = UserModel.KHH_CARDBOOK_USER_PERMISSION_BOSS;
	    					   		}
	    					   		
	    					   		mUserPreferences.setUserPermission(userpermission);
	    					   	}
	    					}
	    				}
	        		}			
	           	}
			}
		} 
		
		return nRet;
	}
	
	private int parseResult(JSONObject jsonObj)
	{
		int nRet = KHH_HTTP_REST_LOGIN_RESULT_FAILED; 
		
		if( null == jsonObj )
		{
			nRet = KHH_HTTP_REST_LOGIN_RESULT_FAILED;
		}
		else
		{
			nRet = ParseState.parseState(jsonObj);
			
			// The mobile is read even when the state is a failure code, so isBinding reflects the
			// last reply received.
			mBindingMobile = parseMobile(jsonObj);
		}		
		
		return nRet;		
	}
	
	/**
	 * Returns null if any argument is null. Otherwise the fields are added in the order loginType,
	 * accountNo, userPassword.
	 */
	private List<NameValuePair> setParams(String loginType, String accountNo, String userPassword)
	{
		List<NameValuePair> list = null; 
		
		if( loginType == null || 
			accountNo == null || 
			userPassword == null )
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
				if(loginType != null)
				{
					list.add(new BasicNameValuePair("loginType", loginType));
				}
				 
				if(accountNo != null)
				{
					list.add(new BasicNameValuePair("accountNo", accountNo));
				}
				
				if(userPassword != null)
				{
					list.add(new BasicNameValuePair("userPassword", userPassword));
				}
			}
		}
		
		return list;
	}
	
	private String parseUserID(JSONObject jsonObj)
	{
		String userId = null; 

		userId = JsonParseUtil.parseChildString(jsonObj, "jsonData", "id"); 
		
		return userId;
	}
	
	private void storeUserIDAndPwd(JSONObject jsonObj,
								   String loginType, 
								   String account, 
								   String password)
	{
		if( null != jsonObj && 
			null != password &&
			null != account &&
			null != loginType &&
			null != mUserPreferences )
		{
			String id = parseUserID(jsonObj);
			if( null != id )
			{
				// For an "ID" login the account is saved as null, so only the returned id and the
				// password are remembered.
				if(loginType.equals("ID"))
				{
					mUserPreferences.setLastLoginAccount(id, 
							                             null, 
							                             password);
				}
				else
				{
					mUserPreferences.setLastLoginAccount(id, 
			                 							 account, 
							    						 password);
				}
			}
		}
	}
	
	private static String parseMobile(JSONObject jsonObj)
	{
        return JsonParseUtil.parseChildString( jsonObj, 
               								   "jsonData", 
               								   "mobile" );	       
	}
	
	/** 返回用户绑定的手机号码，
	 * @Title: getBindingMobile 
	 */ 
	public String getBindingMobile()
	{
		return mBindingMobile;
	}
	
	/** 判断用户是否绑定过手机号码，true表示绑定过，flase表示没有绑定过。
	 * @Title: isBinding 
	 */ 
	public boolean isBinding()
	{
		// Blank values count as unbound; for example, "  " trims to length 0 and gives false.
		return mBindingMobile != null && mBindingMobile.trim().length() > 0;
	}
}
