/*
 * Reads the SIM's line-1 number through TelephonyManager, treating any thrown exception, such as a
 * missing permission, like an absent number.
 */
package com.ralbera.middleware.util;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * 手机信息工具类
 */
public class PhoneUtil {

	/**
	 * 本机号码（SIM 卡上记录的号码）
	 * 
	 * @param context 上下文
	 * @return 号码，无法取得（无卡、卡上未记录、无权限）时为 null
	 */
	public static String getPhoneNumber(Context context) {
		if (context == null) {
			return null;
		}
		String number = null;
		try {
			TelephonyManager manager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			if (manager != null) {
				number = manager.getLine1Number();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A blank number such as "  " becomes null; otherwise the trimmed value is returned.
		if (number == null || number.trim().length() <= 0) {
			return null;
		}
		return number.trim();
	}
}
