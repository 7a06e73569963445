package com.ralbera.cardboo.ui.card.item;

import com.ralbera.cardboo.R;
import com.ralbera.cardboo.database.model.CardModel;

/**
 * ClassName:<br>
 * CardItemQQ
 * <br>
 * Description:<br>
 * 名片信息-QQ信息
 */
public class CardItemQQ extends CardItemBaseTextWithPrefix {
	/**
	 * One shared instance serves every card. The class holds no per-card state beyond this field.
	 */
	private static CardItemQQ mInstance = null;

	/**
	 * 当前类的单例模式类
	 * 
	 * @return 单例模式实例
	 */
	public static CardItemQQ getInstance() {
		// Created lazily on the first call and reused afterwards.
		if (mInstance == null) {
			mInstance = new CardItemQQ();
		}
		return mInstance;
	}

	/**
	 * 私有进制构造函数
	 */
	private CardItemQQ() {
	}

	/**
	 * 获取前缀的资源id
	 * 
	 * @return 资源id
	 */
	@Override
	protected int getPrefixResId() {
		return R.string.qq;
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
		// An empty QQ string is returned as null, so callers see a single no-value case.
		return (card != null && card.mQQ != null && card.mQQ.length() > 0) ? card.mQQ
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
