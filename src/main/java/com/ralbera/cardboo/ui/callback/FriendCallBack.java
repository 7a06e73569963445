package com.ralbera.cardboo.ui.callback;

import com.ralbera.cardboo.database.model.CardModel;

/**
 * @ClassName: FriendCallBack 
 * @Description: 好友Item的操作消息
 */
public interface FriendCallBack extends CardListCallback {
	/**
	 * @Title: onCheckBoxClick 
	 * @Description: CheckBox选择事件
	 * @param card: 名片对象
	 * @param checked: true:被选择 false: 取消选择
	 */
	public void onCheckBoxClick(CardModel card, boolean checked);
}
