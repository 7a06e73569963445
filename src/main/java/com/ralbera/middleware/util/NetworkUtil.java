/*
 * Reports whether the device has a connected network, returning false whenever the context, the
 * connectivity service or the active network is missing.
 */
package com.ralbera.middleware.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态工具类
 */
public class NetworkUtil {

	/**
	 * 当前是否有可用（已连接）的网络
	 * 
	 * @param context 上下文
	 * @return true 有网络，false 无网络或 context 为 null
	 */
	public static boolean IsNetworkAvailable(Context context) {
		if (context == null) {
			return false;
		}
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null) {
			return false;
		}
		NetworkInfo info = manager.getActiveNetworkInfo();
		// An active network that is still connecting counts as unavailable.
		return info != null && info.isConnected();
	}
}
