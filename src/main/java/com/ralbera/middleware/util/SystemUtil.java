/*
 * Gathers device and app facts: time, app version name, locale parts, a device identifier, SDK
 * level and the clipboard. Lookups that need a Context return null when it is null, and
 * getApkVersion and getIMEI log exceptions instead of throwing them.
 */
package com.ralbera.middleware.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;

import java.util.Locale;

/**
 * 系统信息工具类
 */
public class SystemUtil {

	/**
	 * 当前时间，毫秒（System.currentTimeMillis）
	 */
	public static long getCurTime() {
		return System.currentTimeMillis();
	}

	/**
	 * 本应用的版本名（manifest 的 versionName）
	 * 
	 * @return 版本名，取不到时为 null
	 */
	public static String getApkVersion(Context context) {
		if (context == null) {
			return null;
		}
		try {
			// Flags of 0 ask for the basic package info only; a NameNotFoundException or any other
			// failure yields null.
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return info == null ? null : info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 系统语言代码，如 "zh"、"en"
	 */
	public static String getLanguage() {
		return Locale.getDefault().getLanguage();
	}

	/**
	 * 系统国家/地区代码，如 "CN"、"TW"
	 */
	public static String getCountryCode() {
		return Locale.getDefault().getCountry();
	}

	/**
	 * 设备号：IMEI；取不到（无电话功能、无权限）时用 ANDROID_ID
	 * 
	 * @return 设备号，都取不到时为 null
	 */
	public static String getIMEI(Context context) {
		if (context == null) {
			return null;
		}
		String imei = null;
		try {
			TelephonyManager manager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			if (manager != null) {
				// getDeviceId can throw without the phone-state permission; the catch lets the
				// ANDROID_ID fallback run instead.
				imei = manager.getDeviceId();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// An empty IMEI counts as missing too, so the value may come from either source and
		// callers cannot tell which.
		if (imei == null || imei.length() <= 0) {
			imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return imei;
	}

	/**
	 * 系统 SDK 版本号（Build.VERSION.SDK_INT）
	 */
	public static int getSdkLevel() {
		return Build.VERSION.SDK_INT;
	}

	/**
	 * 系统剪贴板
	 */
	public static ClipboardManager getSystemClipboardManager(Context context) {
		if (context == null) {
			return null;
		}
		return (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
	}
}
