/*
 * Builds a signed GET url from a sorted parameter map. One pass over the TreeMap writes key=value
 * pairs into the query and key-value concatenations into the signature source. That source is then
 * wrapped in the secret key and hashed by md5 into uppercase hex.
 */
package com.ralbera.middleware.http;

import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

/**
 * 生成REST调用的URL：基础地址 + 参数（按TreeMap的键顺序）+ 签名
 */
public class HttpRestApi {
	private static HttpRestApi mInstance = null;

	public static synchronized HttpRestApi getInstance() {
		if (mInstance == null) {
			mInstance = new HttpRestApi();
		}
		return mInstance;
	}

	private HttpRestApi() {
	}

	/**
	 * 生成URL
	 * 
	 * @param baseUrl   基础地址
	 * @param signName  签名参数名
	 * @param secretKey 签名密钥
	 * @param params    请求参数，值原样写入URL（需要编码的由调用者先编码）
	 * @return baseUrl?k1=v1&k2=v2...&signName=签名，参数为空时返回null
	 */
	public String genUrl(String baseUrl, String signName, String secretKey, TreeMap<String, String> params) {
		if (baseUrl == null || params == null) {
			return null;
		}

		StringBuilder query = new StringBuilder();
		//签名：密钥 + 依次的键值 + 密钥，取MD5
		StringBuilder signSource = new StringBuilder();
		if (secretKey != null) {
			signSource.append(secretKey);
		}
		for (Map.Entry<String, String> entry : params.entrySet()) {
			// Null values become empty strings in both the query and the signature, so null and ""
			// sign the same.
			String value = entry.getValue() == null ? "" : entry.getValue();
			if (query.length() > 0) {
				query.append('&');
			}
			query.append(entry.getKey()).append('=').append(value);
			signSource.append(entry.getKey()).append(value);
		}
		if (secretKey != null) {
			signSource.append(secretKey);
		}

		// Example: params {a=1, b=2}, key K and signName sign give ?a=1&b=2&sign= the uppercase
		// hex MD5 of "Ka1b2K".
		if (signName != null && signName.length() > 0) {
			if (query.length() > 0) {
				query.append('&');
			}
			query.append(signName).append('=').append(md5(signSource.toString()));
		}

		// An empty map with no signName returns baseUrl with no question mark.
		return query.length() > 0 ? baseUrl + "?" + query : baseUrl;
	}

	private String md5(String text) {
		StringBuilder hex = new StringBuilder();
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			for (byte b : digest) {
				hex.append(String.format("%02X", b & 0xff));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hex.toString();
	}
}
