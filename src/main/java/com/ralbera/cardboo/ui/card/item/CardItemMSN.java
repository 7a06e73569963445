package com.ralbera.cardboo.ui.card.item;

import com.ralbera.cardboo.R;
import com.ralbera.cardboo.database.model.CardModel;

/**
 * ClassName:<br>
 * CardItemMSN
 * <br>
 * Description:<br>
 * 名片的信息-MSN
 */
public class CardItemMSN extends CardItemBaseTextWithPrefix {
	/**
	 * One shared instance serves every card. The class holds no per-card state beyond this field.
	 */
	private static CardItemMSN mInstance = null;

	/**
	 * 当前类的单例模式类
	 * 
	 * @return 单例模式实例
	 */
	public static CardItemMSN getInstance() {
		// Created lazily on the first call and reused afterwards.
		if (mInstance == null) {
			mInstance = new CardItemMSN();
		}
		return mInstance;
	}

	/**
	 * 私有进制构造函数
	 */
	private CardItemMSN() {
	}

	/**
	 * 获取前缀的资源id
	 * 
	 * @return 资源id
	 */
	@Override
	protected int getPrefixResId() {
		return R.string.msn;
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
		// An empty MSN string is returned as null, so callers see a single no-value case.
		return (card != null && card.mMSN != null && card.mMSN.length() > 0) ? card.mMSN
				: null;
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
