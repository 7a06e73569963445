package com.ralbera.cardboo.ui.callback;

import android.view.MotionEvent;

/**
 * @ClassName: MyScrollViewCallBack 
 * @Description: ScrollView的触摸消息回调
 */
public interface MyScrollViewCallBack {

	/**
	 * @Title: onTouchEvent 
	 * @Description: 在TouchEvent中回调
	 */
	public boolean onTouchEvent(MotionEvent event);
}
