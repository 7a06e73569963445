package com.ralbera.cardboo.ui.callback;

/**
 * @ClassName: SingleTapCallBack 
 * @Description: 单击事件回调接口
 */
public interface SingleTapCallBack {

	/**
	 * @Title: onItemClick 
	 * @Description: 单击图屏时回调事件
	 */
	public void onItemClick();
}
