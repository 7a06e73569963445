/*
 * Static helpers that read strings under jsonData in a server response: parse and parseTime both
 * return synTime, and parseID returns lastCardbookId.
 */
package com.ralbera.cardboo.http.parser;

import com.ralbera.middleware.http.JsonParseUtil;

import org.json.JSONObject;

public class ParseSyncTime {

	public static String parse(JSONObject jsonObject) {
		return JsonParseUtil.parseChildString(jsonObject, "jsonData", "synTime");
	}

    public static String parseTime(JSONObject jsonObject) {
    	return JsonParseUtil.parseChildString(jsonObject, "jsonData", "synTime");
    }

    public static String parseID(JSONObject jsonObject) {
    	return JsonParseUtil.parseChildString(jsonObject, "jsonData", "lastCardbookId");
    }
}
