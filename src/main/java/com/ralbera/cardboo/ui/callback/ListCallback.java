package com.ralbera.cardboo.ui.callback;

import java.util.List;

/**
 * @ClassName: ListCallback 
 * @Description: 列表Item点击事件回调
 */
public interface ListCallback {
	/**
	 * @Title: onItemClick 
	 * @Description: item被点击的回调方法
	 */
	<T> void onItemClick(T struct);
	
	/**
	 * @Title: onItemLongClick 
	 * @Description:  长按某项
	 */
	<T> void onItemLongClick(T struct);
	
	/**
	 * @Title: onItemLongClick 
	 * @Description: ListView的具体条目被长按时触发的回调方法
	 * @param struct： 结构化体
	 * @param pos：触发的位置
	 * @param selectList： 被选中的位置列表
	 * @param select：  true --选中     false --取消选中
	 */
	public <T> void onItemLongClick(T struct, int pos, List<Integer> selectList, boolean select);
}
