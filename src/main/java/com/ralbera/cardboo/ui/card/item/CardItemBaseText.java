/*
 * Shared base for text card items. create builds a wrap-content TextView, and update reuses an
 * existing one. Both run prepareTextView, which positions the view and sets the text from
 * getValue, a font size scaled by the smaller rate and the template color. When both the linkify
 * flag and canSetLinkify allow it, it also adds links through setLinkify. draw paints the same
 * text onto a Canvas with a Paint instead. Subclasses supply getItemValue and canSetLinkify and
 * may override getValue and setLinkify.
 */
package com.ralbera.cardboo.ui.card.item;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralbera.cardboo.database.model.CardModel;
import com.ralbera.cardboo.database.model.TemplateAttrModel;
import com.ralbera.middleware.util.CommonUtil;

public abstract class CardItemBaseText extends CardItemBase {

	@Override
	public View create(ViewGroup viewGroup, CardModel cardModel,
			TemplateAttrModel templateAttrModel, double dRateX, double dRateY) {
		
		// parameter check
		
		if (viewGroup == null){
			return null;
		}
		
		if (cardModel == null) {
			return null;
		}
		
		if (templateAttrModel == null) {
			return null;
		}
		
		if (dRateX <= 0) {
			return null;
		}
		
		if (dRateY <= 0) {
			return null;
		}
		
		TextView textView = null;
		// RelativeLayout params are needed because prepareTextView casts to them.
		RelativeLayout.LayoutParams layoutParaSharedView 
				= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		if (layoutParaSharedView != null) {
			
			Context	context = viewGroup.getContext();
			
			textView = new TextView(context);
			if (textView != null) {
				
				textView.setLayoutParams(layoutParaSharedView);
				prepareTextView(textView, cardModel, templateAttrModel, dRateX, dRateY);
			}
			
		}
		
		return textView;
	}
	
	/**
	 * cardModel is not checked here; getValue and the subclass's getItemValue receive it as is.
	 */
	@Override
	public void draw(Context context, Canvas canvas, CardModel cardModel,
			TemplateAttrModel templateAttrModel, double dRateX, double dRateY) {
		
		// parameter check
		
		if (context == null) {
			return;
		}
		
		if (canvas == null) {
			return;
		}
		
		if (templateAttrModel == null) {
			return;
		}
		if (dRateX <= 0) {
			return;
		}
		if (dRateY <= 0) {
			return;
		}
		
		Paint	paint = new Paint();
		
		if (paint == null) {
			return;
		}
		
		int nFontSize = -1;
		String textColor = null; 
		
		// select the smaller proportion to use for xCard translate
		double dRateMin = dRateY;
		
		if (dRateMin > dRateX) {
			
			dRateMin = dRateX;
		}
		
		// Uses the raw mFontSize, unlike the view path, which first applies CommonUtil.px2dip:
		// mFontSize 20 with rates 1.5 and 1.2 gives 24.
		nFontSize = (int)(templateAttrModel.mFontSize * dRateMin);
		
		paint.setTextSize(nFontSize);
		textColor = templateAttrModel.mColor;
		
		// A missing or "null" mColor draws black, as in the view path; any other value must be a
		// color string that Color.parseColor accepts, or the call throws.
		int	color = Color.BLACK;
		if (textColor != null && !textColor.equalsIgnoreCase("null")) {
			color = Color.parseColor(textColor);
		}
		paint.setColor(color);
		
		// Rounded, not truncated as in the image items: mXPos 33 at dRateX 1.5 gives 49.5, which
		// rounds to 50.
		int nXPos = (int)Math.round(templateAttrModel.mXPos * dRateX);
		int nYPos = (int)Math.round(templateAttrModel.mYPos * dRateY);
		
		String drawText = getValue(context, cardModel);			
			
	
		if (drawText != null) {
			
			// The y value is the text baseline, so nYPos marks where the letters sit, not the top
			// of the text.
			canvas.drawText(drawText, nXPos, nYPos, paint);
		}

	}
	
	/**
	 * Hook for the shown string. This default ignores context and returns getItemValue, while
	 * CardItemBaseTextWithPrefix uses context to add a label.
	 */
	protected String getValue(Context context, CardModel cardModel) {
		
		String valueString = null;

		valueString = getItemValue(cardModel);

		return valueString;
	}
	

	
	/**
	 * Default linking makes the view clickable and lets Linkify turn every pattern that
	 * Linkify.ALL covers into a link; CardItemAddress overrides this.
	 */
	protected void setLinkify(TextView textView, Context context, CardModel cardModel){
		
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
        
	}
	
	/**
	 * Lets each item opt out of linking even when the linkify flag is on.
	 */
	protected abstract boolean canSetLinkify();
	/**
	 * Unlike the image update, bad input returns the given view, possibly null, rather than null.
	 */
	@Override
	public View update(View view, CardModel cardModel,
			TemplateAttrModel templateAttrModel, double dRateX, double dRateY) {
		// parameter check
		if (view == null) {
			return view;
		}
		
		if (cardModel == null) {
			return view;
		}
		
		if (templateAttrModel == null) {
			return view;
		}
		
		if (dRateX <= 0) {
			return view;
		}
		
		if (dRateY <= 0) {
			return view;
		}
		
		TextView	textView = (TextView)view;
		
		prepareTextView(textView, cardModel, templateAttrModel, dRateX, dRateY);
		
		return view;
	}
	
	private void prepareTextView(TextView textView, CardModel cardModel,
			TemplateAttrModel templateAttrModel, double dRateX, double dRateY) {
		
		// parameter check
		if (textView == null) {
			return;
		}
		
		if (cardModel == null) {
			return;
		}
		
		if (templateAttrModel == null) {
			return;
		}
		
		if (dRateX <= 0) {
			return;
		}
		
		if (dRateY <= 0) {
			return;
		}
		
		Context	context = textView.getContext();
		
		if (context == null) {
			return;
		}
		
		// Find the layout params of the view
		android.widget.RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)textView.getLayoutParams();
		if (layoutParams == null) {
			return;
		}
		
		// Set the position
		int	nLeft = (int)Math.round((templateAttrModel.mXPos * dRateX));
		int	nTop = (int)Math.round((templateAttrModel.mYPos * dRateY));
		
		// For the markers, nLeft is still mXPos times dRateX, so the left margin comes out
		// slightly negative, e.g. -1 at dRateX 1.5 gives -1.5, which rounds to -1.
		if (-1 == templateAttrModel.mXPos) { // right aligned
			
			// New params discard the ones from create; the view spans the parent so gravity can
			// align the text, with 12 pixels of padding on the right.
			layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			textView.setSingleLine(true);
			textView.setGravity(Gravity.RIGHT);
			textView.setPadding(0, 0, 12, 0);
		} else if (-2 == templateAttrModel.mXPos) { // center aligned
			
			layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			textView.setSingleLine(true);
			textView.setGravity(Gravity.CENTER_HORIZONTAL);
		} 
		
		layoutParams.setMargins(nLeft, nTop, 1, 0);
		textView.setLayoutParams(layoutParams);
		
		// set the text
		textView.setText(getValue(context, cardModel));
		
		// Every item is kept to one line, and long text is cut off and ends in an ellipsis.
		textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
		
		// Set the font size
		int nFontSize = -1;
		
		// select the smaller proportion to use for xCard translate
		
		if (dRateY > dRateX) {
			
			dRateY = dRateX;
		}
		
		// The template size is converted by CommonUtil.px2dip, scaled by the smaller rate,
		// truncated, and passed to setTextSize, which reads it in sp.
		nFontSize = (int)(CommonUtil.px2dip(context, templateAttrModel.mFontSize) * dRateY);
		
		textView.setTextSize(nFontSize);
		
		int	textColor = Color.BLACK;
		try {
			
			// Only colors of at least 7 characters are parsed, "#RRGGBB" or "#AARRGGBB", while
			// "null" leaves black. A parse failure is logged and also leaves black.
			if (templateAttrModel.mColor != null && templateAttrModel.mColor.length() >= 7 &&
					!templateAttrModel.mColor.equalsIgnoreCase("null")) {
				
				textColor = Color.parseColor(templateAttrModel.mColor);
			}
		} catch (Exception e) {
			
			e.printStackTrace();
			
			Log.e("cardbook Project", "parse color fail");
		}
		textView.setTextColor(textColor);
		
		// Linkify
		if (isLinkifyOpen() && canSetLinkify()) {
			
			// Runs after the color is set, so a setLinkify override such as the address one can
			// recolor the text.
			setLinkify(textView, context, cardModel);
		}
		
	}
}
