package com.ralbera.cardboo.ui.callback;

import android.view.View;

/**
 * @ClassName: SearchbarModuleCallback 
 * @Description: SearchbarModule的数据回调
 */
public interface SearchbarModuleCallback {
	
	/**
	 * @Title: onButtonSingleClick 
	 * @Description: 按钮点击
	 */
	public void onButtonSingleClick(View view);
	
	/**
	 * @Title: onTextChanged
	 * @Description: 编辑框内容改变事件
	 */
	public void onTextChanged(String string);
}
