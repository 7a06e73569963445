/*
 * Builds signed REST request URLs and sends HTTP calls whose replies are parsed into JSON, as the
 * base for REST API classes. A subclass supplies getMethod(). createUrl and createUrlEX add
 * method, timestamp and format to the caller's sorted params and pass them to HttpRestApi.genUrl
 * with the sign parameter name and secret key. get, getGzip and post send the last logged-in user
 * id and password from UserPreferences through KhhHttpClient, while postEX and getStream send
 * none. The constructor sets every field only for a non-null Context, so with a null Context every
 * call returns null or does nothing.
 */
package com.ralbera.cardboo.http;

import android.content.Context;

import com.ralbera.cardboo.util.UserPreferences;
import com.ralbera.middleware.http.Base64Coder;
import com.ralbera.middleware.http.HttpRestApi;
import com.ralbera.middleware.http.KhhHttpClient;
import com.ralbera.middleware.http.KhhHttpJson;
import com.ralbera.middleware.util.SystemUtil;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.json.JSONObject;

/*
 *The base class for all the rest api, which implements some http-rest related functions.
*/
public abstract class BaseHttpRestAPI {
	
	protected static final String KHH_HTTP_REST_BASE_URL = "http://www.vendor.example/cardbook/rest";
	
	protected static final String KHH_HTTP_REST_BASE_URL_EX = "http://www.vendor.example/cardbook/registerOrLogin";
	
	protected static final String KHH_HTTP_REST_BASE_DES_KEY = "YOUR_DES_KEY";
	
	protected static final int KHH_HTTP_REST_PROJECT_ID = 1;
	
	protected static final int KHH_HTTP_REST_DEFAULT_PORT = 80;
	
	protected static final String KHH_HTTP_REST_DEFAULT_FORMAT = "json";
	
	/**
	 * Passed to genUrl, together with KHH_HTTP_REST_SING_NAME, by both URL builders.
	 */
	protected static final String KHH_HTTP_REST_SECRET_KEY = "YOUR_SECRET_KEY";
	
	protected static final String KHH_HTTP_REST_SING_NAME = "sign";
	
	protected static final String KHH_HTTP_REST_BASE_URL_INTENERAL = "http://192.168.1.151:9999/XCardServer/rest";
	
	protected static final String KHH_HTTP_REST_BASE_URL_INTENERAL_DARU = "http://192.168.1.61:8080/XCardServer/rest";
	
	protected static final String KHH_HTTP_REST_BASE_URL_EXTERNAL = "http://203.0.113.10:8080/XCardServer/rest";
	
	protected static final String KHH_HTTP_REST_BASE_URL_PRODUCT = "http://www.vendor.example/cardbook/rest";
	
	protected static final String KHH_HTTP_REST_BASE_URL_PRODUCT_TEST = "http://www.vendor.example/XCardServerTest/rest";
	
	protected static final String KHH_HTTP_REST_BASE_URL_INTENERAL_EXTENTED = "http://s2.vendor.example:9999/XCardServer/rest";
	
	protected static final String KHH_HTTP_REST_BASE_URL_INTENERAL_HAIBO = "http://192.168.1.70:8081/XCardServer/rest";
	
	protected static final String KHH_HTTP_REST_BASE_URL_INTENERAL_DAHAI = "http://192.168.1.30:8081/XCardServer/rest";
	
	protected static final String KHH_HTTP_REST_BASE_URL_INTENERAL_EX = "http://192.168.1.151:9999/XCardServer/registerOrLogin";
	
	protected static final String KHH_HTTP_REST_BASE_URL_INTENERAL_EX_DARU = "http://192.168.1.61:8080/XCardServer/registerOrLogin";

	protected static final String KHH_HTTP_REST_BASE_URL_EXTERNAL_EX = "http://203.0.113.10:8080/XCardServer/rest";
	
	protected static final String KHH_HTTP_REST_BASE_URL_PRODUCT_EX = "http://www.vendor.example/cardbook/registerOrLogin";
	
	protected static final String KHH_HTTP_REST_BASE_URL_PRODUCT_TEST_EX = "http://www.vendor.example/XCardServerTest/registerOrLogin";
	
	protected static final String KHH_HTTP_REST_BASE_URL_INTENERAL_EX_EXTENTED = "http://s2.vendor.example:9999/XCardServer/registerOrLogin";
	
	protected static final String KHH_HTTP_REST_BASE_URL_INTENERAL_EX_HAIBO = "http://192.168.1.70:8081/XCardServer/registerOrLogin";
	
	protected static final String KHH_HTTP_REST_BASE_URL_INTENERAL_EX_DAHAI = "http://192.168.1.30:8081/XCardServer/registerOrLogin";

	//user preferences manage
	protected UserPreferences mUserPreferences = null;
	
	//http rest api
	protected HttpRestApi mRestApi =null;	
	
	//http api
	protected KhhHttpClient mHttpClient = null;
	
	//http json
	protected KhhHttpJson mHttpJson = null;
	
	//context
	protected Context mContext = null;
	
	/**
	 * Keeps the Context as given but hands the application Context to UserPreferences and
	 * KhhHttpClient. All five fields are set together, so a non-null mHttpClient implies a
	 * non-null mUserPreferences, which get, getGzip and post rely on without checking it.
	 */
	public BaseHttpRestAPI(Context context){
		if(context != null){
			mContext = context;
			mUserPreferences = UserPreferences.getInstance(context.getApplicationContext());
			mRestApi = HttpRestApi.getInstance();
			mHttpClient = new KhhHttpClient(context.getApplicationContext());
			mHttpJson = KhhHttpJson.getInstance();
		}
	}
	
	/**
	 * Builds the request URL against KHH_HTTP_REST_BASE_URL. It writes method, timestamp and
	 * format into the caller's map, so a reused map has those keys overwritten, and the TreeMap
	 * hands genUrl its keys in sorted order. Returns null when params is null or when getMethod()
	 * gives null or an empty string.
	 */
	protected String createUrl(TreeMap<String, String> params){
		String url = null;
		
		if(mRestApi != null && params != null){
			//get the http rest function method
			String method = getMethod();
			if(method != null && method.length() > 0){
				params.put("method", method);
				// Set anew on every call, replacing any timestamp already in params.
				params.put("timestamp",  Long.toString(SystemUtil.getCurTime()));
				params.put("format", KHH_HTTP_REST_DEFAULT_FORMAT);
				url = mRestApi.genUrl(KHH_HTTP_REST_BASE_URL, KHH_HTTP_REST_SING_NAME, KHH_HTTP_REST_SECRET_KEY, params);
			}
		}
		return url;
	}
	
	/**
	 * Follows the same steps as createUrl but against KHH_HTTP_REST_BASE_URL_EX, so a change to
	 * the added parameters belongs in both methods.
	 */
	protected String createUrlEX(TreeMap<String, String> params){
		String url = null;
		
		if(mRestApi != null && params != null){
			//get the http rest function method
			String method = getMethod();
			if(method != null && method.length() > 0){
				params.put("method", method);
				params.put("timestamp",  Long.toString(SystemUtil.getCurTime()));
				params.put("format", KHH_HTTP_REST_DEFAULT_FORMAT);
				url = mRestApi.genUrl(KHH_HTTP_REST_BASE_URL_EX, KHH_HTTP_REST_SING_NAME, KHH_HTTP_REST_SECRET_KEY, params);
			}
		}
		return url;
	}
	
	/**
	 * Sends a GET with the stored user id, the stored password and headParams, then parses the
	 * body with KhhHttpJson. Returns null when the client is missing, url is null or no response
	 * comes back.
	 */
	public JSONObject get(String url,HashMap<String, String> headParams){
		JSONObject result = null;
		
		if((mHttpClient!=null)&&(mHttpJson!=null)&&(url!=null)){
			String id=mUserPreferences.GetLastLoginUserId();
			String pass=mUserPreferences.GetLastLoginPwd();
			HttpResponse response = mHttpClient.get(url, mUserPreferences.GetLastLoginUserId(), mUserPreferences.GetLastLoginPwd(), headParams);
			if(response != null){
				result = mHttpJson.parse(response);
			}
		}
		
		return result;
	}
	
	/**
	 * Same as get, except the body goes through parseGzip instead of parse.
	 */
	public JSONObject getGzip(String url,HashMap<String, String> headParams){
		JSONObject result = null;
		
		if((mHttpClient!=null)&&(mHttpJson!=null)&&(url!=null)){
			String id=mUserPreferences.GetLastLoginUserId();
			String pass=mUserPreferences.GetLastLoginPwd();
			HttpResponse response = mHttpClient.get(url, mUserPreferences.GetLastLoginUserId(), mUserPreferences.GetLastLoginPwd(), headParams);
			if(response != null){
				result = mHttpJson.parseGzip(response);
			}
		}
		
		return result;
	}
	
	/**
	 * POSTs data with the stored user id and password and parses the reply as JSON. Returns null
	 * for a null url or when no response comes back.
	 */
	public JSONObject post(String url, HttpEntity data){
		JSONObject result = null;
		
		if((mHttpClient!=null)&&(mHttpJson!=null)&&(url!=null)){
			HttpResponse response = mHttpClient.post(url, mUserPreferences.GetLastLoginUserId(), mUserPreferences.GetLastLoginPwd(), data);

			if(response != null){
				result = mHttpJson.parse(response);
			}
		}
		return result;
	}
	
	/**
	 * POSTs through KhhHttpClient.postEX, which is given only the url and data and no stored
	 * credentials.
	 */
	public JSONObject postEX(String url, HttpEntity data){
		JSONObject result = null;
		
		if((mHttpClient!=null)&&(mHttpJson!=null)&&(url!=null)){
			HttpResponse response = mHttpClient.postEX(url, data);

			if(response != null){
				result = mHttpJson.parse(response);
			}
		}
		return result;
	}
	
	/**
	 * Returns the raw body stream only for a 2xx status with an entity, and the caller must close
	 * it. Any other status, a missing entity or an exception from getContent gives null. The GET
	 * carries only headParams, so a caller that needs credentials can add them with
	 * setAuthHeaderParams first.
	 */
	public InputStream getStream(String url,HashMap<String, String> headParams){
		InputStream result = null;
		
		if((mHttpClient!=null)&&(mHttpJson!=null)&&(url!=null)){
			HttpResponse response = mHttpClient.get(url, headParams);
			
			if(response != null){
				if(response == null){
					result = null;
				}else{
					int statusCode = response.getStatusLine().getStatusCode();
					// Example: 200 and 299 pass, while 304 or 404 give null.
					if(!(statusCode >=200 && statusCode < 300)){
						result = null;
					}else{
						HttpEntity entity = response.getEntity();
						if(entity == null){
							result = null;
						}else{
							try {
								result = entity.getContent();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Registers the stored user name from GetLastLoginUser, rather than the user id used by get
	 * and post, and the stored password with the client for the realm. Does nothing when realm is
	 * null.
	 */
	protected void setAuth(String realm){
		String username = null;
		String password = null;
		
		if(mUserPreferences != null && mHttpClient != null && realm != null){
			username = mUserPreferences.GetLastLoginUser();
			password = mUserPreferences.GetLastLoginPwd();
			
			mHttpClient.setUserPwdCredentials(username, password, realm);
		}
	}
	
	/**
	 * Adds a Basic Authorization header by Base64-encoding "userId:password". For id u1 and
	 * password p, the encoded text is u1:p. Any earlier Authorization entry is replaced, and a
	 * null stored value appears as the text "null".
	 */
	public void setAuthHeaderParams(HashMap<String, String> headParams){
		if(headParams != null && mUserPreferences !=null){
			String userPwd = mUserPreferences.GetLastLoginUserId() + ":" + mUserPreferences.GetLastLoginPwd(); 
			if(userPwd != null){
				String authorization = Base64Coder.encodeString(userPwd);
				if(authorization != null){
					headParams.put("Authorization", "Basic "+authorization);
				}
			}
		}
	}
	
	/**
	 * Whitespace-only strings count as empty: "  " gives false and " a " gives true.
	 */
	protected boolean isNotNull(String p){
		return (p != null && p.trim().length() >0);
	}
	
	/**
	 * True only for a non-null list with at least one element.
	 */
	protected <T> boolean isNotNull(List<T> list){
		return (list != null && list.size() >0);
	}
	
	/**
	 * Name of the REST function that both URL builders put in the method parameter. A null or
	 * empty name makes them return null.
	 */
	protected abstract String getMethod();
}
