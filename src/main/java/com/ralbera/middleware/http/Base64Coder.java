/*
 * Thin wrapper over android.util.Base64 that turns strings or bytes into single-line Base64;
 * KhhHttpClient uses it for the Basic header and DesCoder for ciphertext.
 */
package com.ralbera.middleware.http;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

/**
 * Base64编码
 */
public class Base64Coder {

	/**
	 * 把字符串的UTF-8字节编码成Base64文本（不换行），text为null时返回null
	 */
	public static String encodeString(String text) {
		if (text == null) {
			return null;
		}
		try {
			return encode(text.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 把字节编码成Base64文本（不换行）
	 */
	public static String encode(byte[] data) {
		if (data == null) {
			return null;
		}
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}
}
