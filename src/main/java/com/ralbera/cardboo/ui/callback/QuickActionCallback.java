package com.ralbera.cardboo.ui.callback;

/**
 * @ClassName: QuickActionCallback 
 * @Description: 提供给外部的对Listview点击回调
 */
public interface QuickActionCallback {

	/**
	 * T is bound per call, so implementations must cast struct to use it.
	 */
	public <T> void onItemClick(int pos, T struct);
}
