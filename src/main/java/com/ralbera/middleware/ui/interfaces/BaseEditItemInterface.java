package com.ralbera.middleware.ui.interfaces;

import android.view.View;

/**
 * 编辑控件的接口：创建视图、检查输入、取值、把值存入数据
 */
public interface BaseEditItemInterface {

	/**
	 * 创建控件的视图，并以 data 初始化显示的值
	 * 
	 * @param data 数据，可为 null
	 * @return 视图，创建失败时为 null
	 */
	public <T> View create(T data);

	/**
	 * 把控件的值存入 data
	 * 
	 * @return true 已保存
	 */
	public <T> boolean save(T data);

	/**
	 * 检查输入是否有效
	 * 
	 * @return true 有效
	 */
	public boolean check();

	/**
	 * 控件的当前值
	 */
	public <T> T getValue(T data);
}
