package com.ralbera.cardboo.ui.card.item;

import com.ralbera.cardboo.database.model.CardModel;

/**
 * ClassName:<br>
 * CardItemName
 * <br>
 * Description:<br>
 * 名片信息-姓名
 */
public class CardItemName extends CardItemBaseText {
	/**
	 * One shared instance, created lazily and reused. Unlike the prefixed items, no prefix
	 * resource is supplied.
	 */
	private static CardItemName mInstance = null;

	/**
	 * 当前类的单例模式类
	 * 
	 * @return 单例模式实例
	 */
	public static CardItemName getInstance() {
		if (mInstance == null) {
			mInstance = new CardItemName();
		}
		return mInstance;
	}

	/**
	 * 私有进制构造函数
	 */
	private CardItemName() {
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
		// An empty name is passed through as is. Only a null card maps to null.
		return (card == null) ? null : card.mName;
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
