/*
 * Shared base for image card items. create builds a MyImageView with placeholder RelativeLayout
 * params, and update reuses an existing one. Both go through prepareMyImageView, which sizes the
 * view by the smaller of the two scale rates, places it by each axis's own rate, and loads the
 * image from the Uri of the subclass's getItemValue path. draw instead fetches a bitmap of the
 * same size from ImageCache and paints it onto a Canvas. Bad input returns null or draws nothing.
 */
package com.ralbera.cardboo.ui.card.item;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralbera.cardboo.database.model.CardModel;
import com.ralbera.cardboo.database.model.TemplateAttrModel;
import com.ralbera.cardboo.ui.MyImageView;
import com.ralbera.middleware.cache.ImageCache;

public abstract class CardItemBaseImage extends CardItemBase {
	
	/**
	 * Only the initial size given in create; prepareMyImageView overwrites both with the template
	 * size.
	 */
	protected static final int JHH_IMAGE_DEFAUTL_WIDTH = 100;
	protected static final int JHH_IMAGE_DEFAUTL_HEIGHT = 100;
	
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
		
		if (templateAttrModel.mWidth <= 0) {
			return null;
		}
		
		if (templateAttrModel.mHeight <= 0) {
			return null;
		}
		
		// Create the image view for the item
		MyImageView myImageView = null;
		// RelativeLayout params are required because prepareMyImageView casts to them; the view is
		// returned unattached, and CardItem adds it to the group.
		RelativeLayout.LayoutParams layoutParaSharedView 
				= new RelativeLayout.LayoutParams(JHH_IMAGE_DEFAUTL_WIDTH, JHH_IMAGE_DEFAUTL_HEIGHT);
		if (layoutParaSharedView != null) {
			
			Context	context = viewGroup.getContext();
			
			myImageView = new MyImageView(context);
			if (myImageView != null) {
				
				myImageView.setLayoutParams(layoutParaSharedView);
				prepareMyImageView(myImageView, cardModel, templateAttrModel, dRateX, dRateY);
			}
			
		}
		
		return myImageView;
	}
	
	/**
	 * cardModel is not checked here; getScaledBitmap returns null for it, and then nothing is
	 * drawn.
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
		
		if (templateAttrModel.mWidth <= 0) {
			return;
		}
		
		if (templateAttrModel.mHeight <= 0) {
			return;
		}
		
		Bitmap bmp = getScaledBitmap(cardModel, templateAttrModel, dRateX, dRateY);
		
		if (bmp == null) {
			return;
		}
		
		// Positions are truncated, e.g. mXPos 45 at dRateX 1.5 gives 67.
		int nXPos = (int)(templateAttrModel.mXPos * dRateX);
		int nYPos = (int)(templateAttrModel.mYPos * dRateY);

		// In mXPos, -1 and -2 are alignment markers, handled as in prepareMyImageView.
		if (-1 == templateAttrModel.mXPos) { // right aligned
			// The markers replace x with a fixed offset scaled by dRateX: at dRateX 2.0, -1 gives
			// 676 and -2 gives 350, while y still comes from mYPos.
			nXPos = (int)(338.0 * dRateX);
		} else if (-2 == templateAttrModel.mXPos) { // center aligned
			nXPos = (int)(175.0 * dRateX);
		}

		// The coordinates are the bitmap's top-left corner, and a null Paint draws with default
		// settings.
		canvas.drawBitmap(bmp, nXPos, nYPos, null);
	}
	
	/**
	 * Both sides use the smaller rate so the image keeps the template's proportions, e.g. mWidth
	 * 100, mHeight 50, dRateX 2.0 and dRateY 1.5 request a 150 by 75 bitmap.
	 */
	protected Bitmap getScaledBitmap(CardModel cardModel,
			TemplateAttrModel templateAttrModel, double dRateX, double dRateY) {
		Bitmap valueBmp = null;

		// parameter check
		if (cardModel == null) {
			return valueBmp;
		}
		if (templateAttrModel == null) {
			return valueBmp;
		}

		if (dRateX <= 0) {
			return valueBmp;
		}
		if (dRateY <= 0) {
			return valueBmp;
		}

		if (templateAttrModel.mWidth <= 0) {
			return valueBmp;
		}

		if (templateAttrModel.mHeight <= 0) {
			return valueBmp;
		}

		// select the smaller proportion to use for xCard translate

		if (dRateX > dRateY) {

			dRateX = dRateY;
		}

		int nWidth = (int) (templateAttrModel.mWidth * dRateX);
		int nHeight = (int) (templateAttrModel.mHeight * dRateX);

		valueBmp = getValue(cardModel, nWidth, nHeight);

		return valueBmp;
	}
	
	
	/**
	 * Returns null when the item has no path or there is no cache; otherwise the cache is asked
	 * for the image at the requested size.
	 */
	protected Bitmap getValue(CardModel cardModel, int nWidth, int nHeight) {
	
		// check the valuePath is empty or not
		Bitmap valueBmp = null;
		String	valuePath = getItemValue(cardModel);
		
		if (valuePath != null) {
			
			// Get the source image
			ImageCache cache = ImageCache.getInstance();
			
			if (cache != null) {
				
				valueBmp = cache.getImageFromCache(valuePath, nWidth, nHeight);
			}
		}
		
		return valueBmp;
	}
	
	/**
	 * The view path loads through this Uri, not through ImageCache, so on-screen and drawn images
	 * come from different lookups.
	 */
	protected Uri getUri(CardModel cardModel) {
		
		// check the imageURI is empty or not
		Uri	valueUri = null;
		String	valuePath = getItemValue(cardModel);
		
		if (valuePath != null) {
			
			// Get the source image
			valueUri = Uri.parse(valuePath);
		}
		
		return valueUri;
	}
	
	@Override
	public View update(View view, CardModel cardModel,
			TemplateAttrModel templateAttrModel, double dRateX, double dRateY) {
		
		// parameter check
		if (view == null) {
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
		
		if (templateAttrModel.mWidth <= 0) {
			return null;
		}
		
		if (templateAttrModel.mHeight <= 0) {
			return null;
		}
		// The view must be a MyImageView, as create makes; any other view type throws
		// ClassCastException.
		MyImageView	myImageView = (MyImageView)view;
		
		prepareMyImageView(myImageView, cardModel, templateAttrModel, dRateX, dRateY);
		
		return myImageView;
	}
	
	private void prepareMyImageView(MyImageView view, CardModel cardModel,
			TemplateAttrModel templateAttrModel, double dRateX, double dRateY) {
		
		// parameter check
		if (view == null) {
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
		
		if (templateAttrModel.mWidth <= 0) {
			return;
		}
		
		if (templateAttrModel.mHeight <= 0) {
			return;
		}
		
		// Find the layout params of the view
		ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
		// A view with no layout params is left as it is, and no image is set.
		if (layoutParams == null) {
			return;
		}
		// select the smaller proportion to use for xCard translate
		double dRateMax = 0.0;
		
		if (dRateX > dRateY) {
			
			dRateMax = dRateY;
		} else {
			dRateMax = dRateX;
		}
		
		// The cast holds for views from create; params from another parent type would throw here.
		RelativeLayout.LayoutParams relativeLayoutParams = 
				(RelativeLayout.LayoutParams)layoutParams;
		
		// Width and height both use dRateMax, which holds the smaller of the two rates.
		int nWidth = (int)(templateAttrModel.mWidth * dRateMax);
		int nHeight = (int)(templateAttrModel.mHeight * dRateMax);
		relativeLayoutParams.width = nWidth;
		relativeLayoutParams.height = nHeight;
		
		int nLeft = (int)(templateAttrModel.mXPos * dRateX);
		int nTop = (int)(templateAttrModel.mYPos * dRateY);

		if (-1 == templateAttrModel.mXPos) { // right aligned
			
			nLeft = (int)(338.0 * dRateX);
		} else if (-2 == templateAttrModel.mXPos) { // center aligned
			
			nLeft = (int)(175.0 * dRateX);
		} 
		
		// Set the position
		relativeLayoutParams.setMargins(nLeft, nTop, 0, 0);
		
		// FIT_XY stretches the image to fill the computed box, so the image's own aspect ratio is
		// not kept.
		view.setScaleType(ImageView.ScaleType.FIT_XY);
		
		// Update the layout
		view.setLayoutParams(relativeLayoutParams);
		
		// Set the image for the item
		Uri imageUri = getUri(cardModel);
		// With no path, setImageURI is skipped and the view keeps whatever image it already shows.
		if (imageUri != null) {
			view.setImageURI(imageUri);
		}
		
		
	}
}
