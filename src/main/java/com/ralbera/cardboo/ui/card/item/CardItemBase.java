package com.ralbera.cardboo.ui.card.item;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import com.ralbera.cardboo.database.model.CardModel;
import com.ralbera.cardboo.database.model.TemplateAttrModel;

/**
 * Base of every field handler. Subclasses are used as singletons, so any state kept here is shared
 * by all cards.
 */
public abstract class CardItemBase {
	
	/**
	 * Open or close the linkify for every card item
	 */
	private boolean	mOpenLinkify = false;
	
	/**
	 * @param dRateX: the horizontal scale
	 * @param dRateY: the vertical scale
	 */
	public abstract View create(ViewGroup viewGroup, CardModel cardModel,
			TemplateAttrModel templateAttrModel, double dRateX, double dRateY);
	
	public abstract View update(View view, CardModel cardModel,
			TemplateAttrModel templateAttrModel, double dRateX, double dRateY);
	
	public abstract void draw(Context context, Canvas canvas, CardModel cardModel,
			TemplateAttrModel templateAttrModel, double dRateX, double dRateY);

	protected abstract String getItemValue (CardModel cardModel);
	

	/**
	 * For open or close the linkify feature for every card item
	 * @param openLinkify : true is open, and else is close
	 */
	public void openLinkify(boolean openLinkify) {

		// open or close the linkify
		mOpenLinkify = openLinkify;
	}
	
	/**
	 * The flag persists between calls. CardItem sets it before each create or update, so a value
	 * from another card does not carry over.
	 */
	protected boolean isLinkifyOpen(){
		
		return mOpenLinkify;
	}

}
