/*
 * Routes each touch through an optional callback ahead of the ScrollView's own handling, so the
 * view scrolls only for events the callback leaves alone.
 */
package com.ralbera.cardboo.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.ralbera.cardboo.ui.callback.MyScrollViewCallBack;

/**
 * A ScrollView that first offers its touch events to a callback. When the callback reports the
 * event as handled (for example a card pager that is scrolling), the view does not scroll with it.
 */
public class MyScrollView extends ScrollView {
	private MyScrollViewCallBack mCallBack = null;

	public MyScrollView(Context context) {
		super(context);
	}

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setCallBack(MyScrollViewCallBack callBack) {
		mCallBack = callBack;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// With no callback every event goes straight to ScrollView; a true result returns before
		// super can scroll.
		if (mCallBack != null && mCallBack.onTouchEvent(ev)) {
			return true;
		}
		return super.onTouchEvent(ev);
	}
}
