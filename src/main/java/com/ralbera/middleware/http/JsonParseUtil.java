/*
 * Reads typed values from org.json objects without throwing, mapping absent, null or mistyped
 * entries to null or -1. The child variants look up a nested object first and pass it on, so a
 * missing parent reaches the same null checks.
 */
package com.ralbera.middleware.http;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * json取值工具。没有的键（或值为null、类型不符）取"没有"的值：字符串和列表为null，数字为-1，
 * 所以缺少的state不会被当成0（成功）。
 */
public class JsonParseUtil {

	public static String parseString(JSONObject object, String key) {
		if (object == null || key == null || !object.has(key) || object.isNull(key)) {
			return null;
		}
		// optString turns numbers and booleans into text, so only a JSON null or a missing key
		// yields null here.
		return object.optString(key, null);
	}

	public static int parseInteger(JSONObject object, String key) {
		if (object == null || key == null || !object.has(key) || object.isNull(key)) {
			return -1;
		}
		try {
			// getInt accepts numeric strings and truncates doubles, e.g. "12" and 12.7 both give
			// 12; non-numeric text throws and becomes -1, and a stored -1 looks the same as a
			// missing value.
			return object.getInt(key);
		} catch (Exception e) {
			return -1;
		}
	}

	public static long parseLong(JSONObject object, String key) {
		if (object == null || key == null || !object.has(key) || object.isNull(key)) {
			return -1;
		}
		try {
			return object.getLong(key);
		} catch (Exception e) {
			return -1;
		}
	}

	/**
	 * 取字符串数组，不是数组时返回null
	 */
	public static List<String> parseStringList(JSONObject object, String key) {
		if (object == null || key == null) {
			return null;
		}
		JSONArray array = object.optJSONArray(key);
		if (array == null) {
			return null;
		}
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < array.length(); i++) {
			// Null elements are dropped, so the list can be shorter than the array; other types
			// become their string form.
			if (!array.isNull(i)) {
				list.add(array.optString(i));
			}
		}
		return list;
	}

	public static String parseChildString(JSONObject object, String parent, String child) {
		return parseString(getChild(object, parent), child);
	}

	public static int parseChildInteger(JSONObject object, String parent, String child) {
		return parseInteger(getChild(object, parent), child);
	}

	public static long parseChildLong(JSONObject object, String parent, String child) {
		return parseLong(getChild(object, parent), child);
	}

	private static JSONObject getChild(JSONObject object, String parent) {
		if (object == null || parent == null) {
			return null;
		}
		return object.optJSONObject(parent);
	}
}
