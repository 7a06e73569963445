package com.ralbera.cardboo.ui.callback;

import com.ralbera.cardboo.database.model.CardModel;

/**
 * @ClassName: CardModuleCallback 
 * @Description: CardModule的点击消息
 */
public interface CardModuleCallback {
	
	/**
	 * @Title: onFling 
	 * @Description: 滑动事件回调
	 */
	public void onFling(int pos);
	
	/**
	 * @Title: onClick
	 * @Description: Card点击回调
	 */
	public void onClick(CardModel cardModel, int pos);
}
