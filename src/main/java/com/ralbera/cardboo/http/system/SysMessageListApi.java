/*
 * Fetches the system message list from the REST API through a lazily created singleton and returns
 * it as MessageModel objects tagged with the last logged-in real user id. A request URL is built
 * from an empty parameter map and fetched with get. The reply continues only if ParseState reports
 * state 0, and only then does the shared ParseSysMessage parser convert it. Every failure, and an
 * empty list, yields null.
 */
package com.ralbera.cardboo.http.system;

import android.content.Context;

import com.ralbera.cardboo.database.model.MessageModel;
import com.ralbera.cardboo.http.BaseHttpRestAPI;
import com.ralbera.cardboo.http.parser.ParseState;
import com.ralbera.cardboo.http.parser.ParseSysMessage;

import java.util.List;
import java.util.TreeMap;

import org.json.JSONObject;

public class  SysMessageListApi extends BaseHttpRestAPI{
	private static SysMessageListApi mInstance = null;
	private ParseSysMessage mParseSysMessage = null;
	private SysMessageListApi(Context context){
		super(context);
		mParseSysMessage = ParseSysMessage.getInstance(context);
	}
	
	/**
	 * Only the first call with a non-null context creates the instance, and later contexts are
	 * ignored; a call with a null context before that returns null.
	 */
	public static SysMessageListApi getInstance(Context context){
		if(mInstance == null && context != null){
			mInstance = new SysMessageListApi(context);
		}
		return mInstance;
	}

	public List<MessageModel> getMessageList(){
		if(mParseSysMessage == null)
			return null;
		
		// No request-specific parameters are sent; TreeMap keeps any added keys in sorted order.
		TreeMap<String, String> paramsMap = new TreeMap<String, String>();//请求参数
		String url = createUrl(paramsMap);
		if(url == null)
			return null;
		
		//执行请求步骤
		JSONObject jsonObj = get(url,null);
		if(jsonObj == null)
			return null;
		
		// 解析返回状态
		int state = ParseState.parseState(jsonObj);
		// Any state other than 0 is treated as failure and returns null, so callers never receive
		// a partial list.
		if(state != 0)
			return null;
		
		List<MessageModel> result = mParseSysMessage.getMessageList(jsonObj);
		// A null or empty parse result returns null, so callers need only a null check.
		if (result != null && result.size() > 0) {
			// Without user preferences, the messages keep whatever mUserID the parser assigned.
			if( mUserPreferences != null){
				// 将消息归属到当前登录用户
				int userId = mUserPreferences.GetLastLoginRealUserId();
				for(MessageModel v : result){
					v.mUserID = userId;
				}
			}
		} else{
			return null;
		}

		return result;
	}

	
	@Override
	protected String getMethod() {
		// Remote method name this request reports to the base class through the getMethod
		// override.
		return "tellActiveService.getTellActive";
	}
}
