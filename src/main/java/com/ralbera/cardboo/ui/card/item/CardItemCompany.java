/*
 * Company name text item: returns mCompanyName exactly as stored, so null or empty names pass
 * through, and it never links the text. Callers share one lazily created instance from
 * getInstance.
 */
package com.ralbera.cardboo.ui.card.item;

import com.ralbera.cardboo.database.model.CardModel;

public class CardItemCompany extends CardItemBaseText {

	private static CardItemCompany mInstance = null;

	public static CardItemCompany getInstance() {

		if (mInstance == null) {

			mInstance = new CardItemCompany();
		}

		return mInstance;
	}

	private CardItemCompany() {
	}

	@Override
	protected String getItemValue(CardModel cardModel) {

		String strCompany = null;

		if (null == cardModel) {

			return strCompany;
		}

		strCompany = cardModel.mCompanyName;

		return strCompany;
	}

	@Override
	protected boolean canSetLinkify() {
		return false;
	}

}
