/*
 * Converts between dp and pixels using the display density of the context's resources.
 */
package com.ralbera.middleware.util;

import android.content.Context;

/**
 * 常用工具类：dp 与 px 的换算
 */
public class CommonUtil {

	/**
	 * dp 转为 px，四舍五入到整数像素
	 * 
	 * @param context 上下文
	 * @param dipValue dp 值
	 * @return px 值
	 */
	public static int dip2px(Context context, float dipValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds half up: 3 dp at density 1.5 gives 4.5 + 0.5 = 5 px.
		return (int) (dipValue * scale + 0.5f);
	}

	/**
	 * px 转为 dp，四舍五入到整数
	 * 
	 * @param context 上下文
	 * @param pxValue px 值
	 * @return dp 值
	 */
	public static int px2dip(Context context, float pxValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}
}
