/*
 * Encrypts text with DES and returns it as Base64 through Base64Coder; any failure, including a
 * key shorter than eight UTF-8 bytes, returns null.
 */
package com.ralbera.middleware.http;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES加密：DES/ECB/PKCS5Padding，密钥为key的UTF-8字节（前8字节），结果为Base64文本
 */
public class DesCoder {

	/**
	 * 加密
	 * 
	 * @param key  密钥，至少8个字节
	 * @param text 明文
	 * @return Base64编码的密文，失败时返回null
	 */
	public static String encrypt(String key, String text) {
		if (key == null || text == null) {
			return null;
		}
		try {
			SecretKey secretKey = SecretKeyFactory.getInstance("DES").generateSecret(
					new DESKeySpec(key.getBytes("UTF-8")));
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, secretKey);
			// The same text and key always give the same output, since ECB mode uses no IV.
			return Base64Coder.encode(cipher.doFinal(text.getBytes("UTF-8")));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
