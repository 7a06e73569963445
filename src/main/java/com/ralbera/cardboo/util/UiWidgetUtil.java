/*
 * Small static helpers for views: a divider line, showing, hiding and toggling the soft keyboard,
 * a colored error on a text field, and a check that an image key already has a downloaded local
 * file.
 */
package com.ralbera.cardboo.util;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralbera.cardboo.R;
import com.ralbera.cardboo.http.CacheImpl;
import com.ralbera.middleware.http.InterfaceCache;
import com.ralbera.middleware.util.FileUtil;

public class UiWidgetUtil {
	public static View getLineView(Context c, int lineHeight) {
		// Returns null for a null context or a height of zero or less; otherwise it returns a
		// full-width line exactly lineHeight pixels high, in line_color.
		if (c == null || lineHeight <= 0) {
			return null;
		}
		LinearLayout lineView = new LinearLayout(c);
		if (lineView == null) {
			return null;
		}
		//背景色
		lineView.setBackgroundResource(R.color.line_color);
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, lineHeight);
		if (lp == null) {
			return null;
		}
		lineView.setLayoutParams(lp);
		
		return lineView;
	}
	
	public static void toggleSoftInput (Context c) {
		if (c == null) {
			return;
		}
		InputMethodManager imm = ((InputMethodManager) c.getSystemService(Context.INPUT_METHOD_SERVICE));
		// Each keyboard helper acts only while the input method manager reports itself active;
		// HIDE_NOT_ALWAYS means a keyboard opened with SHOW_FORCED is not hidden by this toggle.
		if (imm.isActive()) {
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	public static void hideSoftInput(Context context, View view) {
		if (context == null || view == null) {
			return;
		}
		InputMethodManager imm = ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE));
		if (imm.isActive()) {
			// Hiding needs a window token, so the view must be attached to a window.
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
	
	//弹出软键盘
	public static void showSoftInput(Context context, View view) {
		if (context == null || view == null) {
			return;
		}
		InputMethodManager imm = ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE));
		if (imm.isActive()) {
			imm.showSoftInput(view, 0);
		}
	}
	
	public static void setEditTextErrorWithColor(TextView textView, int colorId, String error) {
		if (textView == null || error == null) {
			return;
		}
		// colorId is used directly as the span color, so pass a resolved ARGB value rather than a
		// resource ID.
		ForegroundColorSpan fgcsp = new ForegroundColorSpan(colorId);
		if (fgcsp == null) {
			return;
		}
		SpannableStringBuilder ssb = new SpannableStringBuilder(error);
		if (ssb == null) {
			return;
		}
		// The span covers the whole error text, from 0 to its length.
		ssb.setSpan(fgcsp, 0, error.length(), 0);
		textView.setError(ssb);
	}
	
	public static boolean checkImageIsDownload(Context context, String image) {
		//合法性判断
		if (image == null || image.trim().length() <= 0 || context == null) {
			return false;
		}
		InterfaceCache cache = CacheImpl.getInstance(context.getApplicationContext());
		if (cache == null) {
			return false;
		}
		//得到本地路径
		String localPathString = cache.get(image);
		// True only when the cache maps the key to a non-blank path and that file exists; a cached
		// path whose file has been deleted gives false.
		if (localPathString == null || localPathString.trim().length() <= 0 || !FileUtil.isFileExist(localPathString)) {
			return false;
		}else{
			return true;
		}
	}
}
