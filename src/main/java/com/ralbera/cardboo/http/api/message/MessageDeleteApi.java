/*
 * Deletes messages on the server: the caller's id string goes out unchanged as the ids query
 * parameter of a GET request, and success means the reply's state code is 0. getInstance keeps one
 * shared instance, created on the first call with a non-null context.
 */
package com.ralbera.cardboo.http.api.message;

import android.content.Context;

import com.ralbera.cardboo.http.BaseHttpRestAPI;
import com.ralbera.cardboo.http.parser.ParseState;

import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 删除消息
 *
 */
public class MessageDeleteApi extends BaseHttpRestAPI {

	private static MessageDeleteApi mInstance = null;

	public static MessageDeleteApi getInstance(Context context) {
		if (mInstance == null && context != null) {
			mInstance = new MessageDeleteApi(context);
		}
		return mInstance;
	}

	private MessageDeleteApi(Context context) {
		super(context);
	}

	@Override
	protected String getMethod() {
		return "customFsendService.delete";
	}

	public boolean readMessage(String messages_id) {

		boolean ret = false;

		// A null, empty or whitespace-only string returns false with no request; any other string
		// is sent untrimmed.
		if (messages_id == null || messages_id.trim().length() <= 0)
		{
			return ret;
		}

		TreeMap<String, String> payLoadParam = new TreeMap<String, String>();
		if (payLoadParam == null) {
			return ret;
		}

		payLoadParam.put("ids", messages_id);

		String url = null;
		url = createUrl(payLoadParam);
		if (url != null) {
			JSONObject jsonObj = null;
			jsonObj = get(url, null);
			if (jsonObj != null) {
				int code = ParseState.parseState(jsonObj);
				if (code == 0) {
					ret = true;
				}
			}
			return ret;
		}

		return ret;
	}

}
