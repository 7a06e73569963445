/*
 * Shows a toast whose content is the module_toast layout, with the text given as a string resource
 * or a plain string; it returns silently if the context, layout or text view is missing.
 */
package com.ralbera.cardboo.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ralbera.cardboo.R;

public class ToastUtil {
	/**
	 * 弹出浮动框方法，内容为字符串资源
	 * @param c Context
	 * @param time 时长
	 * @param massage 字符串资源ID
	 */
	public static void showToast (Context c, int time, int massage) {
		if (c == null) {
			return;
		}
		LayoutInflater inflater = LayoutInflater.from(c);
		if (inflater == null) {
			return;
		}
		View view = inflater.inflate(R.layout.module_toast, null);
		if (view == null) {
			return;
		}
		TextView tv = (TextView) view.findViewById(R.id.module_toast_content);
		if (tv == null) {
			return;
		}
		// This int overload calls setText(int), so massage must be a string resource ID, not a
		// number to display.
		tv.setText(massage);
        Toast toast = new Toast(c);
        toast.setView(view);
        // time goes straight to setDuration, so it should be Toast.LENGTH_SHORT or
        // Toast.LENGTH_LONG.
        toast.setDuration(time);
        toast.show();
	}

	/**
	 * 弹出浮动框方法，内容为字符串
	 * @param c Context
	 * @param time 时长
	 * @param massage 字符串
	 */
	public static void showToast (Context c, int time, String massage) {
		if (c == null) {
			return;
		}
		LayoutInflater inflater = LayoutInflater.from(c);
		if (inflater == null) {
			return;
		}
		View view = inflater.inflate(R.layout.module_toast, null);
		if (view == null) {
			return;
		}
		TextView tv = (TextView) view.findViewById(R.id.module_toast_content);
		if (tv == null) {
			return;
		}
		tv.setText(massage);
		Toast toast = new Toast(c);
        toast.setView(view);
        toast.setDuration(time);
        toast.show();
	}
}
