/*
 * Ignores cityName and returns one fixed code for any input.
 */
package com.ralbera.middleware.map;

public class CityCodeMap {
	public static String getCityCode(String cityName) {
		// 默认杭州
		return "0571";
	}
}
