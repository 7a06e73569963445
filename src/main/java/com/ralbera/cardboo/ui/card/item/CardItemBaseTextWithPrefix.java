/*
 * Text items whose shown value carries a label: getValue puts the string resource from
 * getPrefixResId and " : " in front of the subclass's value, giving the label text, then " : ",
 * then the value. getMultiItems is a helper that joins list entries with commas.
 */
package com.ralbera.cardboo.ui.card.item;

import android.content.Context;

import com.ralbera.cardboo.database.model.CardModel;

import java.util.List;

public abstract class CardItemBaseTextWithPrefix extends CardItemBaseText {
	
	private final int KHH_XCARD_MAX_COUNT	= 2;
	
	@Override
	protected String getValue(Context context, CardModel cardModel) {
		
		String	strRet = null;
		
		// parameter check
		if (context == null) {
			return strRet;
		}
		
		String valueString = getItemValue(cardModel);
		
		// Blank values give null, so a label is never shown on its own.
		if (valueString == null || valueString.trim().length() <= 0) {
			return strRet;
		}
		
		int	textID = getPrefixResId();
		
		// A non-positive resource id shows the value without a label.
		if (textID <= 0) {
			strRet = getItemValue(cardModel);
		} else {
			
			StringBuffer buffer = new StringBuffer();
			buffer.append(context.getText(textID));
			buffer.append(" : ");
			buffer.append(valueString);
			
			strRet = buffer.toString();
		}
		
		return strRet;
	}
	
	abstract protected int getPrefixResId();
	
	/**
	 * Joins at most the first two entries and skips blank ones: ["a", " ", "b"] gives "a", and
	 * all-blank entries give an empty string, not null. Entries are cast to String.
	 */
	protected <T> String getMultiItems(List<T> valueString) {
		
		String	strRet = null;
		
		// parameter check
		if (valueString == null || valueString.size() <= 0) {
			return strRet;
		}
		
		StringBuilder	sBuilder = new StringBuilder();
		
		if (sBuilder == null) {
			return strRet;
		}
		
		int nCount = KHH_XCARD_MAX_COUNT;
		
		if (valueString.size() <= KHH_XCARD_MAX_COUNT) {
			
			nCount = valueString.size();
		}
		
		for (int i = 0; i < nCount; i++) {
			
			String string = (String)valueString.get(i);
			
			if (string == null || string.trim().length() <= 0) {
				
				continue;
			}
			
			sBuilder.append(valueString.get(i));
			sBuilder.append(",");
		}
		
		if (sBuilder.length() > 0) {
			
			sBuilder.deleteCharAt(sBuilder.length() - 1);
		}
		
		strRet = sBuilder.toString();
		
		return strRet;
	}
}
