package com.ralbera.cardboo.ui.callback;

/**
 * Same onFling(pos) contract as CardModuleCallback, without the click callback.
 */
public interface GuideViewPagerCallBack {
	/**
	 * @Title: onFling 
	 * @Description: 滑动事件回调
	 */
	public void onFling(int pos);
}
