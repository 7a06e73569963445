package com.ralbera.cardboo.ui.card.item;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import com.ralbera.cardboo.database.model.CardModel;
import com.ralbera.cardboo.database.model.TemplateAttrModel;

/**
 * Dispatches each template attribute, by its name, to the singleton handler that creates, updates
 * or draws that field of a card. The JHH_CARD_* values are the names matched against
 * TemplateAttrModel.mName.
 */
public class CardItem implements ICardItem{
	
	/* Name identity for every card item*/
	public static final String JHH_CARD_LOGO = "logo";
	public static final String JHH_CARD_TITLE = "title";
	public static final String JHH_CARD_NAME = "name";
	public static final String JHH_CARD_COMPANY = "company";
	public static final String JHH_CARD_FAX = "fax";
	public static final String JHH_CARD_DEPARTMENT = "depart";
	public static final String JHH_CARD_EMAIL = "email";
	public static final String JHH_CARD_CO_EMAIL = "cpemail";	
	public static final String JHH_CARD_TELEPHONE = "telephone";
	public static final String JHH_CARD_MOBILE = "mobile";
	public static final String JHH_CARD_ADDRESS = "address";
	public static final String JHH_CARD_QQ = "qq";
	public static final String JHH_CARD_MSN = "msn";
	public static final String JHH_CARD_HOME_PAGE = "web";

	

	private static CardItem mInstance = null;
    
	/**
	 * The instance is created on first use without any locking.
	 */
	public static CardItem getInstance() {
		
		if (mInstance == null) {
			
			mInstance = new CardItem();
		}
		
		return mInstance;
	}
	
	private CardItem(){}
	

	
	/**
	 * Names are compared ignoring case. An unknown name yields null, and every caller then skips
	 * that attribute silently.
	 */
	private CardItemBase getItemHandler(String strViewName) {
		
				
		CardItemBase cardItemBase = null;
		
		// name is logo
		if (strViewName.equalsIgnoreCase(JHH_CARD_LOGO)) {
			
			cardItemBase = CardItemLogo.getInstance();
			
		}
		// name is title
		else if (strViewName.equalsIgnoreCase(JHH_CARD_TITLE)) {
			
			cardItemBase = CardItemTitle.getInstance();
			
		}
		// name is the card owner's name
		else if (strViewName.equalsIgnoreCase(JHH_CARD_NAME)) {
			
			cardItemBase = CardItemName.getInstance();
			
		}
		//	name is address
		else if (strViewName.equalsIgnoreCase(JHH_CARD_ADDRESS)) {
			
			cardItemBase = CardItemAddress.getInstance();
			
		}	
		//	name is company
		else if (strViewName.equalsIgnoreCase(JHH_CARD_COMPANY)) {
			
			cardItemBase = CardItemCompany.getInstance();
			
		}
		//	name is fax
		else if (strViewName.equalsIgnoreCase(JHH_CARD_FAX)) {
			
			cardItemBase = CardItemFax.getInstance();
			
		}
		//	name is email
		else if (strViewName.equalsIgnoreCase(JHH_CARD_EMAIL)) {
			
			cardItemBase = CardItemEmail.getInstance();
			
		}
		//	name is fixed telephone
		else if (strViewName.equalsIgnoreCase(JHH_CARD_TELEPHONE)) {
			
			cardItemBase = CardItemTelephone.getInstance();
			
		}
		//	name is mobile phone
		else if (strViewName.equalsIgnoreCase(JHH_CARD_MOBILE)) {
			
			cardItemBase = CardItemMobile.getInstance();
			
		}
		//	name is department
		else if (strViewName.equalsIgnoreCase(JHH_CARD_DEPARTMENT)) {
			
			cardItemBase = CardItemDepartment.getInstance();
			
		}	
		//	name is company email
		else if (strViewName.equalsIgnoreCase(JHH_CARD_CO_EMAIL)) {
			
			cardItemBase = CardItemCoEmail.getInstance();
			
		}
		//	name is qq
		else if (strViewName.equalsIgnoreCase(JHH_CARD_QQ)) {
			
			cardItemBase = CardItemQQ.getInstance();
			
		}
		//	name is msn
		else if (strViewName.equalsIgnoreCase(JHH_CARD_MSN)) {
			
			cardItemBase = CardItemMSN.getInstance();
			
		}	
		//	name is webpage
		else if (strViewName.equalsIgnoreCase(JHH_CARD_HOME_PAGE)) {
			
			cardItemBase = CardItemHomePage.getInstance();
			
		}	

		
		return cardItemBase;
	}	
	
	/**
	 * Does nothing when any argument or the attribute name is null, or when the handler produces
	 * no view.
	 */
	public void addChildView(ViewGroup viewGroup, CardModel cardModel,
			TemplateAttrModel templateAttrModel, double dRateX, double dRateY, boolean isLinkifyOpen) {
			
		// parameter check
		
		if (viewGroup == null){
			return;
		}
		
		if (cardModel == null) {
			return;
		}
		
		if (templateAttrModel == null) {
			return;
		}
		
		if (templateAttrModel.mName == null) {
			return;
		}

		View view = null;
			
		// Locate the specified handle
		CardItemBase cardItemBase = getItemHandler(templateAttrModel.mName);

		// The handler is a shared singleton, so the linkify flag is set before create() on every
		// call. Without this, the value left by the previous caller would apply.
		if (cardItemBase != null) {
			
			// open or close  the linkify	function	
			cardItemBase.openLinkify(isLinkifyOpen);
			
			// create the view
			view = cardItemBase.create(viewGroup, cardModel, templateAttrModel, dRateX,
					dRateY);
				
			// The tag is the attribute name exactly as given, which is what updateChildView later
			// looks up with findViewWithTag.
			if (view != null) {
				
				// Use the name of view as its tag
				view.setTag(templateAttrModel.mName);				
				viewGroup.addView(view);
			}
		}
	}
	
	public void drawChild(Context context, Canvas canvas, CardModel cardModel,
			TemplateAttrModel templateAttrModel, double dRateX, double dRateY) {
			
		// parameter check
		if (context == null) {
			return;
		}

		if (canvas == null) {
			return;
		}

		if (cardModel == null) {
			return;
		}

		if (templateAttrModel == null) {
			return;
		}

		if (templateAttrModel.mName == null) {
			return;
		}

		// Locate the specified handle
		CardItemBase cardItemBase = getItemHandler(templateAttrModel.mName);

		// Drawing goes straight to the canvas, so no view, tag or linkify setting is involved.
		if (cardItemBase != null) {

			cardItemBase.draw(context, canvas, cardModel, templateAttrModel,
					dRateX, dRateY);
			
		}

	}
	
	/**
	 * Reuses the view tagged with the attribute name when present and otherwise creates and adds
	 * it, so repeated calls do not add duplicate views.
	 */
	public void updateChildView(ViewGroup viewGroup, CardModel cardModel,
			TemplateAttrModel templateAttrModel, double dRateX, double dRateY, boolean isLinkifyOpen) {
		// parameter check
		
		if (viewGroup == null){
			return;
		}
		
		if (cardModel == null) {
			return;
		}
		
		if (templateAttrModel == null) {
			return;
		}
		
		if (templateAttrModel.mName == null) {
			return;
		}

		View	baseView = null;
			
		// Locate the specified handle
		CardItemBase cardItemBase = getItemHandler(templateAttrModel.mName);
		
		// findViewWithTag compares tags with equals, so the attribute name must match the tag
		// exactly, including case. If two views share a name, only the first one found is updated.
		if (cardItemBase != null) {
			
			// open or close the linkify function
			cardItemBase.openLinkify(isLinkifyOpen);
			
			// Find the view
			baseView = viewGroup.findViewWithTag(templateAttrModel.mName);
			
			// view is NULL or not
			if (baseView == null) {
				
				// if the view is not in the viewGroup, create the view
				baseView = cardItemBase.create(viewGroup, cardModel, templateAttrModel, dRateX,
						dRateY);
				if (baseView != null) {
					
					baseView.setTag(templateAttrModel.mName);
					viewGroup.addView(baseView);
				}
				
			} else { // update the view

				// A null result from update() leaves the existing view and its tag as they were.
				baseView = cardItemBase.update(baseView, cardModel, templateAttrModel, dRateX,
						dRateY);
					
				if (baseView != null) {
					
					baseView.setTag(templateAttrModel.mName);				
				}
			}
		}
	}
}
