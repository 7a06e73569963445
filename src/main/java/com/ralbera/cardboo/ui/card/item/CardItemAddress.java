/*
 * Supplies the address text item: getItemValue joins country, province, city and detail address
 * through AddressUtil. Because canSetLinkify returns true, CardItemBaseText calls this setLinkify
 * whenever the linkify flag is on, turning the view into underlined, blue, clickable text whose
 * click opens BMapMapActivity with the card's location and a display name as extras.
 */
package com.ralbera.cardboo.ui.card.item;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.util.Linkify;
import android.view.View;
import android.widget.TextView;

import com.ralbera.cardboo.activity.BMapMapActivity;
import com.ralbera.cardboo.database.model.CardModel;
import com.ralbera.cardboo.util.AddressUtil;

public class CardItemAddress extends CardItemBaseText {

	private static CardItemAddress mInstance = null;
    
	public static CardItemAddress getInstance() {
		
		if (mInstance == null) {
			
			mInstance = new CardItemAddress();
		}
		
		return mInstance;
	}
	
	private CardItemAddress(){
	}

	/**
	 * Returns whatever AddressUtil.getAddress builds from the four fields; a null model gives
	 * null.
	 */
	@Override
	protected String getItemValue (CardModel cardModel){

		String	strAddress = null;
		
		if (null == cardModel) {
			
			return strAddress;
    	}
		
		StringBuffer strBuffer = new StringBuffer();
		
		if (null == strBuffer) {
			return strAddress;
		}
		
		// compose the full address from country, province, city and detail
		strAddress = AddressUtil.getAddress(cardModel.mCountry, cardModel.mProvince,
				cardModel.mCity, cardModel.mDetailAddress);

		return strAddress;
	}

	@Override
	protected boolean canSetLinkify() {
		return true;
	}
	
	@Override
	protected void setLinkify(TextView textView, final Context context, final CardModel cardModel){
		
		// parameter check
		if (textView == null) {
			return;
		}
		
		if (context == null) {
			return;
		}

		if (cardModel == null) {
			return;
		}
		
		textView.setClickable(true);
		Linkify.addLinks(textView, Linkify.ALL);
		textView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		// Runs after prepareTextView has applied the template color, so blue replaces it on linked
		// addresses.
		textView.setTextColor(Color.BLUE);
		textView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				String strAddress = cardModel.mDetailAddress;
				
				// Only the detail address is tested; if it is empty, a click does nothing even
				// when province or city is set.
				if (strAddress != null && strAddress.length() > 0) {
					
					Intent intent = new Intent(context, BMapMapActivity.class);
					
					// put into extra message
					intent.putExtra("province", cardModel.mProvince);
					intent.putExtra("city", cardModel.mCity);
					intent.putExtra("detail_addr", cardModel.mDetailAddress);
					
					// A non-blank company name labels the place; otherwise the person's name is
					// sent, which may itself be null.
					if (cardModel.mCompanyName != null && cardModel.mCompanyName.trim().length() > 0) {
						
						intent.putExtra("name", cardModel.mCompanyName);
					} else {
						
						intent.putExtra("name", cardModel.mName);
					}
					
					// Needed because the context comes from the view and need not be an Activity.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
				
			}
		});
        
	}
}
