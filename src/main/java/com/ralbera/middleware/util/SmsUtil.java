/*
 * Sends a text message directly through the default SmsManager without sent or delivery callbacks,
 * so true only means the system accepted the request.
 */
package com.ralbera.middleware.util;

import android.content.Context;
import android.telephony.SmsManager;

import java.util.ArrayList;

/**
 * 短信工具类
 */
public class SmsUtil {

	/**
	 * 直接发送文本短信，超长时分条发送
	 * 
	 * @param context 上下文
	 * @param number 接收号码
	 * @param text 短信内容
	 * @return true 已交给系统发送，false 参数为空或发送失败
	 */
	public static boolean sendTextSms(Context context, String number, String text) {
		if (context == null || number == null || number.length() <= 0
				|| text == null || text.length() <= 0) {
			return false;
		}
		try {
			SmsManager smsManager = SmsManager.getDefault();
			if (smsManager == null) {
				return false;
			}
			ArrayList<String> parts = smsManager.divideMessage(text);
			// divideMessage splits text longer than one message allows; a single part goes through
			// sendTextMessage with the original text.
			if (parts != null && parts.size() > 1) {
				smsManager.sendMultipartTextMessage(number, null, parts, null, null);
			} else {
				smsManager.sendTextMessage(number, null, text, null, null);
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
