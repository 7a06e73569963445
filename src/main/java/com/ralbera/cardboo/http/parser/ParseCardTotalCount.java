/*
 * Reads the integer count field nested inside jsonData of a response.
 */
package com.ralbera.cardboo.http.parser;

import com.ralbera.middleware.http.JsonParseUtil;

import org.json.JSONObject;

public class ParseCardTotalCount {
	
	public static int parseTotalCount(JSONObject json)
	{
		return JsonParseUtil.parseChildInteger(json, "jsonData", "count");
	}
}
