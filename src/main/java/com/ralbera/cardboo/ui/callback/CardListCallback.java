package com.ralbera.cardboo.ui.callback;

import com.ralbera.cardboo.database.model.CardModel;

/**
 * @ClassName: CardListCallback 
 * @Description: CardTab的Item点击消息
 */
public interface CardListCallback {

	/**
	 * @Title: onItemClick 
	 * @Description: item被点击的回调方法
	 */
	public void onItemClick(CardModel card);
	
	/**
	 * @Title: onButtonClick 
	 * @Description: button被点击的回调方法
	 */
	public void onButtonClick(CardModel card);
}
