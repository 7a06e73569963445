/*
 * A relative layout that inflates a guide layout into itself and shows one drawable in its image
 * view, centered and scaled down to fit.
 */
package com.ralbera.cardboo.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralbera.cardboo.R;

public class MyGuideImageView extends RelativeLayout{
	LayoutInflater mLayoutInflater = null;
	
	private ImageView mImageView = null;
	
	public MyGuideImageView(Context context) {
		// This constructor does not inflate the layout, so setImageView does nothing on an
		// instance built with it.
		super(context);		  
	}  
      
	public MyGuideImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mLayoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
      
		mLayoutInflater.inflate(R.layout.module_guide_image_view, this);
		
		mImageView = (ImageView)findViewById(R.id.module_guide_image_view_imageview);
		
		mImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
	}
      
	public void setImageView(int resid) {
		if(mImageView != null){
			mImageView.setImageResource(resid);
		}
	}	
}
