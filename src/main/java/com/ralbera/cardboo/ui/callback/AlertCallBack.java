package com.ralbera.cardboo.ui.callback;

import java.util.List;

/**
 * @ClassName: AlertCallBack 
 * @Description: AlertDialog中的Listview数据回调
 */
public interface AlertCallBack {

	/**
	 * @Title: onSelectItems 
	 * @Description: 提供给外部的对Listview点击回调
	 * @param configList 之前传入的集合对列表
	 */
	public <T> void onSelectItems(List<T> configList);
}
