/*
 * A view pager whose paging can be switched off, and which reports whether a page scroll has
 * happened since the last touch event.
 */
package com.ralbera.cardboo.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;

public class MyViewPager extends ViewPager{
	private boolean isForbiddenFling = false;
	private boolean mIsScrollingNow = false;
	
	public MyViewPager(Context context) {
		super(context);
	}

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public void setForbiddenFling(boolean forbidden){
		this.isForbiddenFling=forbidden;
	}
	public boolean getForbiddenFling(){
		return this.isForbiddenFling;
	}
	public boolean dispatchKeyEvent(KeyEvent event){
		// While forbidden, key, intercept and touch handling all return false, so neither keys nor
		// swipes move the pages.
		if(this.isForbiddenFling)
			return false;
		return super.dispatchKeyEvent(event);
	}
	@Override
	public boolean onInterceptTouchEvent(MotionEvent arg0){
		if(this.isForbiddenFling)
			return false;
		return super.onInterceptTouchEvent(arg0);
	}
	@Override
	public boolean onTouchEvent(MotionEvent arg0) {
		// Every touch event clears the scroll flag, even while paging is forbidden. onPageScrolled
		// sets it again during a swipe.
		mIsScrollingNow = false;
		if(this.isForbiddenFling)
			return false;
		return super.onTouchEvent(arg0);
	}

	@Override
	protected void onPageScrolled(int position, float offset, int offsetPixels) {
		super.onPageScrolled(position, offset, offsetPixels);
		mIsScrollingNow = true;
	}
	
	public boolean isScrollingNow() {
		return mIsScrollingNow;
	}
	
	/**
	 * Only clears the flag; it takes no argument.
	 */
	public void setIsScrollingNow() {
		mIsScrollingNow = false;
	}
}
