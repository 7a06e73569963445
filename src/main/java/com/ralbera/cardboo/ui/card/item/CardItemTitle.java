package com.ralbera.cardboo.ui.card.item;

import com.ralbera.cardboo.database.model.CardModel;

/**
 * ClassName:<br>
 * CardItemTitle
 * <br>
 * Description:<br>
 * 名片信息-职务
 */
public class CardItemTitle extends CardItemBaseText {
	/**
	 * One shared instance, created lazily and reused. Unlike the prefixed items, no prefix
	 * resource is supplied.
	 */
	private static CardItemTitle mInstance = null;

	/**
	 * 当前类的单例模式类
	 * 
	 * @return 单例模式实例
	 */
	public static CardItemTitle getInstance() {
		if (mInstance == null) {
			mInstance = new CardItemTitle();
		}
		return mInstance;
	}

	/**
	 * 私有进制构造函数
	 */
	private CardItemTitle() {
	}

	/**
	 * 获得前缀对应的数据
	 * 
	 * @param card
	 *            名片实例
	 * @return 对应的数据
	 */
	@Override
	protected String getItemValue(CardModel card) {
		// An empty title is passed through as is. Only a null card maps to null.
		return (card == null) ? null : card.mTitle;
	}

	/**
	 * 是否设置LINKVIFY
	 * 
	 * @return true 是，false 否
	 */
	@Override
	protected boolean canSetLinkify() {
		return false;
	}
}
