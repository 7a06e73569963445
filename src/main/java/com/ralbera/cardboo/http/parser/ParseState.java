/*
 * Reads the integer state field nested under jsonData in a server response through JsonParseUtil.
 */
package com.ralbera.cardboo.http.parser;

import com.ralbera.middleware.http.JsonParseUtil;

import org.json.JSONObject;

public class ParseState {

	public static int parseState(JSONObject jsonObject) {
		return JsonParseUtil.parseChildInteger(jsonObject, "jsonData", "state");
	}
}
