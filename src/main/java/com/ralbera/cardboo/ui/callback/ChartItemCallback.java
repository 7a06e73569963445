package com.ralbera.cardboo.ui.callback;

/**
 * @ClassName: ChartItemCallback 
 * @Description: 柱状图的Item点击回调
 */
public interface ChartItemCallback {

	/**
	 * @Title: onItemClick
	 * @Description: 点击回调
	 * @param type: RING_CHART_TYPE_MEETING 或者其它
	 * @param structValue： 不需要传值时传入null
	 */
	public <T> void onItemClick(T structValue, int type, int pos);
}
