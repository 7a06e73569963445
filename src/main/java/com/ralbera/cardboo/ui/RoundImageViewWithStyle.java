/*
 * Stacks a style overlay on top of a MyImageView so a picture appears inside a decorative frame.
 * Callers set size, overlay and placeholder with init, then the picture with setImageUri. Click
 * listeners go to the lower image rather than to the layout.
 */
package com.ralbera.cardboo.ui;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralbera.cardboo.util.UiWidgetUtil;

public class RoundImageViewWithStyle extends RelativeLayout {
	
	/* 上下文 */
	private Context mContext = null;
	/* 按顺序添加显示的样式 */
	private ImageView mImageViewTop = null;
	private MyImageView mMyImageViewBottom = null;
	
	public RoundImageViewWithStyle(Context context) {
		super(context);		
		mContext = context;
		initElement();
	}
	
	public RoundImageViewWithStyle(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initElement();
	}

	public RoundImageViewWithStyle(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initElement();
	}

	/**
	 * Both children fill the layout. The overlay is added last and brought to the front, so it is
	 * drawn over the picture.
	 */
	private void initElement() {
		if (mContext == null) {
			return;
		}
		mImageViewTop = new ImageView(mContext);
		mMyImageViewBottom = new MyImageView(mContext);
		if (mImageViewTop == null || mMyImageViewBottom == null) {
			return;
		}
				
		LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		if (lp != null) {
			addView(mMyImageViewBottom, lp);
			addView(mImageViewTop, lp);			
			mImageViewTop.bringToFront();
		}
	}
	
	/**
	 * Replaces this view's own layout params with the given width and height, in pixels or
	 * LayoutParams constants.
	 */
	public void init(int styleResID, int defaultImage, int width, int height) {
		if (mMyImageViewBottom == null || mImageViewTop == null) {
			return;
		}
		LayoutParams lp = new LayoutParams(width, height);
		if (lp != null) {
			setLayoutParams(lp);			
			// A resource id of 0 or less means no overlay, so the overlay is hidden instead of
			// left empty.
			if (styleResID > 0) {
				mImageViewTop.setImageResource(styleResID);
			} else {
				mImageViewTop.setVisibility(View.GONE);
			}
			// The lower image is made clickable only when a placeholder is given.
			if (defaultImage > 0) {
				mMyImageViewBottom.setImageResource(defaultImage);
				mMyImageViewBottom.setClickable(true);
			}
		}		
	}
	
	public void setImageRecource(int resID) {
		if (mMyImageViewBottom == null) {
			return;
		}
		
		mMyImageViewBottom.setImageResource(resID);
	}
	
	public void setImageUri(String imageUri) {		
		if (null == mMyImageViewBottom || imageUri == null) {
			return;
		}
		
		// Blank strings are ignored, leaving the current image in place.
		if (imageUri.trim().length() > 0) {
			boolean isDownload = isDownload(imageUri);
			// Both branches reach the same load path and neither clears the current image first,
			// so the placeholder stays until the new bitmap arrives.
			if (isDownload) {
				mMyImageViewBottom.setImageURI(Uri.parse(imageUri));
			} else {
				mMyImageViewBottom.setImageURI(Uri.parse(imageUri), false);
			}
		}
	}

	private boolean isDownload(String imageUri) {
		boolean isDownload = false;
		if (mContext != null && imageUri != null && imageUri.trim().length() > 0) {
			isDownload = UiWidgetUtil.checkImageIsDownload(mContext, imageUri);
		}
		
		return isDownload;
	}
		
	@Override
	public void setOnClickListener(OnClickListener l) {
		if (mMyImageViewBottom != null) {
			mMyImageViewBottom.setOnClickListener(l);
		} else {
			super.setOnClickListener(l);
		}
	}
	
}
