package com.ralbera.cardboo.ui.card.item;

import com.ralbera.cardboo.R;
import com.ralbera.cardboo.database.model.CardModel;

/**
 * ClassName:<br>
 * CardItemMobile
 * <br>
 * Description:<br>
 * 名片信息-手机
 */
public class CardItemMobile extends CardItemBaseTextWithPrefix {
	/**
	 * One shared instance, created lazily by getInstance and reused for every card.
	 */
	private static CardItemMobile mInstance = null;

	/**
	 * 当前类的单例模式类
	 * 
	 * @return 单例模式实例
	 */
	public static CardItemMobile getInstance() {
		if (mInstance == null) {
			mInstance = new CardItemMobile();
		}
		return mInstance;
	}

	/**
	 * 私有进制构造函数
	 */
	private CardItemMobile() {
	}

	/**
	 * 获取前缀的资源id
	 * 
	 * @return 资源id
	 */
	@Override
	protected int getPrefixResId() {
		return R.string.mobile;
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
		// Every mobile number goes through getMultiItems, unlike the telephone item, which shows
		// only the first entry. A null or empty list yields null.
		return (card != null && card.mMoblieList != null && card.mMoblieList.size() > 0) ? getMultiItems(card.mMoblieList)
				: null;
	}

	/**
	 * 是否设置LINKVIFY
	 * 
	 * @return true 是，false 否
	 */
	@Override
	protected boolean canSetLinkify() {
		// Mobile numbers may be made linkable.
		return true;
	}
}
