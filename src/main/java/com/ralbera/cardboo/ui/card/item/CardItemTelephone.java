package com.ralbera.cardboo.ui.card.item;

import com.ralbera.cardboo.R;
import com.ralbera.cardboo.database.model.CardModel;

/**
 * ClassName:<br>
 * CardItemTelephone
 * <br>
 * Description:<br>
 * 名片信息-固定电话
 */
public class CardItemTelephone extends CardItemBaseTextWithPrefix {
	/**
	 * One shared instance, created lazily by getInstance and reused for every card.
	 */
	private static CardItemTelephone mInstance = null;

	/**
	 * 当前类的单例模式类
	 * 
	 * @return 单例模式实例
	 */
	public static CardItemTelephone getInstance() {
		if (mInstance == null) {
			mInstance = new CardItemTelephone();
		}
		return mInstance;
	}

	/**
	 * 私有进制构造函数
	 */
	private CardItemTelephone() {
	}

	/**
	 * 获取前缀的资源id
	 * 
	 * @return 资源id
	 */
	@Override
	protected int getPrefixResId() {
		return R.string.telephone;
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
		// Only the first telephone number is shown, and later entries are ignored. A null or empty
		// list yields null.
		return (card != null && card.mTelephoneList != null && card.mTelephoneList
				.size() > 0) ? card.mTelephoneList.get(0)
				: null;
	}

	/**
	 * 是否设置LINKVIFY
	 * 
	 * @return true 是，false 否
	 */
	@Override
	protected boolean canSetLinkify() {
		// Telephone numbers may be made linkable.
		return true;
	}
}
