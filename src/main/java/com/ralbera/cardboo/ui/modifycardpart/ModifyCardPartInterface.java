/*
 * Contract for card-editing blocks: write edited values into a card, and validate input.
 */
package com.ralbera.cardboo.ui.modifycardpart;

import com.ralbera.cardboo.database.model.CardModel;

/**
 * Description: 名片属性各部分通用接口<p>
 */
public interface ModifyCardPartInterface {

	public CardModel getValues(CardModel card);

	public boolean check();
}
