/*
 * Converts between ';'-joined text and string lists, and builds quoted, comma-separated values for
 * a SQL IN clause.
 */
package com.ralbera.middleware.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 字符串与列表的转换。列表以 ";" 连接并以 ";" 结尾保存（如 "a;b;"），
 * 所以 LIKE '%a%' 之类的查询能在保存的文本中找到其中一项
 */
public class StringUtil {

	/**
	 * 以 ";" 拆分。null 或空串返回 null。String.split 去掉末尾的空项，
	 * 所以 "a;b;" 得到 [a, b]，而 ";a" 得到 ["", a]
	 */
	public static List<String> transformStringToList(String str) {
		List<String> strList = null;
		if ((null == str) || (str.length() <= 0))
			return strList;

		// Only trailing empty items are dropped: "a;;b" gives [a, "", b].
		String strArray[] = str.split(";");
		strList = new ArrayList<String>();
		for (String s : strArray) {
			strList.add(s);
		}

		return strList;
	}

	/**
	 * 以 ";" 连接，结果不为空白时末尾再加 ";"。[a, b] 得到 "a;b;"，空列表得到 ""，null 得到 null
	 */
	public static String transformListToString(List<String> strList) {
		if (null == strList)
			return null;
		StringBuffer strBf = new StringBuffer();
		boolean first = true;
		Iterator<String> iterator = strList.iterator();
		while (iterator.hasNext()) {
			if (!first) {
				strBf.append(";");
			}
			// A null item is appended as the text "null".
			strBf.append(iterator.next());
			first = false;
		}
		// A list of only blank items, such as [" "], gives " " with no closing ';', so splitting
		// it back yields [" "].
		if (strBf.toString().trim().length() > 0) {
			strBf.append(";");
		}
		return strBf.toString();
	}

	/**
	 * 转为 SQL 的 IN 列表：每项加单引号（项内的单引号成对），以 "," 连接。
	 * [1, 2] 得到 "'1','2'"，null 或空列表得到 ""（"IN ()" 不匹配任何行）
	 */
	public static String transformListToStringEX(List<String> strList) {
		StringBuffer strBf = new StringBuffer();
		if (null == strList)
			return strBf.toString();
		boolean first = true;
		for (String str : strList) {
			if (!first) {
				strBf.append(",");
			}
			strBf.append("'");
			// Doubling single quotes keeps each value inside its quotes: O'Neil becomes 'O''Neil',
			// and a null item becomes ''.
			strBf.append(str == null ? "" : str.replace("'", "''"));
			strBf.append("'");
			first = false;
		}
		return strBf.toString();
	}
}
