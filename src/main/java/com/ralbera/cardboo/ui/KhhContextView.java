/*
 * A transparent vertical column of text buttons that all act on one shared model object. Callers
 * call init with the item count, add items by string resource, and supply the model through
 * updateModel. When an item is tapped, the model is placed in that item's tag before the caller's
 * listener runs. The reported height is the per-item height times the count of visible items, and
 * updateItemState keeps that count in step.
 */
package com.ralbera.cardboo.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralbera.middleware.util.CommonUtil;

public class KhhContextView<T> extends LinearLayout {
	private int mChildCount = 0;
	private T mCurrentModel = null;
	private Context mContext;

	public KhhContextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;		
		this.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}
	
	/**
	 * Call this before getKhhHeight or updateItemState. childCount should equal the number of
	 * items that will be visible, because it is not derived from the added views.
	 */
	public void init(int childCount) {
		this.setOrientation(LinearLayout.VERTICAL);
		this.setBackgroundColor(Color.parseColor("#00000000"));
		mChildCount = childCount;	
	}
	
	public int getKhhHeight() {
		// Example: on a display 480 pixels wide each item is 38 dp, so three visible items give
		// three times the pixel value of 38 dp.
		return CommonUtil.dip2px(mContext, getKhhContextItemHeight())*mChildCount;
	}
	
	public void addItem(final int resId, final OnClickListener listener) {
		// resId serves as both the view id and the string shown, so updateItemState can later find
		// the item by the same resource id.
		if (mContext != null && resId > 0) {
			TextView view = new TextView(mContext);
			if (view != null) {
				view.setId(resId);
				view.setText(resId);
				view.setOnClickListener(new OnClickListener(){
					public void onClick(View v) {
						// Taps are dropped until updateModel has supplied a model, and the model
						// reaches the listener through the view's tag.
						if (v != null && mCurrentModel != null) {
							v.setTag(mCurrentModel);
							listener.onClick(v);
						}					
					}	
				});			
				view.setLayoutParams(new LayoutParams(CommonUtil.dip2px(mContext, 87), CommonUtil.dip2px(mContext, getKhhContextItemHeight())));
				view.setTextSize(16);
				view.setGravity(Gravity.CENTER);			
				final int color = Color.parseColor("#D3dad7ce");
				view.setBackgroundColor(color);
				view.setTextColor(Color.BLACK);
				this.addView(view);
			}
		}
	}

	public void updateModel(T model) {
		mCurrentModel = model;
	}
	/*
	 * 更新按钮的状态
	 */
	public void updateItemState(boolean isShow, int resId) {
		// The count changes only when visibility really flips, so repeated calls with the same
		// state leave the height unchanged.
		if (mChildCount > 0) {
			TextView view = (TextView)findViewById(resId);
			if (view != null) {
				// 更新之前先判断是否和原来状态相同，相同则不修改
				boolean visibility = (view.getVisibility() == View.VISIBLE);
				if (visibility == isShow) {
					return;
				} else {
					if (isShow) {
						view.setVisibility(View.VISIBLE);						
					    mChildCount += 1;						
					} else {
						view.setVisibility(View.GONE);
						mChildCount -= 1;						
					}
				}				
			}			
		}
	}
	public int getKhhContextItemHeight() {
		int ret=0;
		if(mContext==null)
			return ret;
		// The context is cast to Activity here, so this only works when the view was created with
		// an Activity context.
		WindowManager manager = ((Activity)mContext).getWindowManager();
		Display display = manager.getDefaultDisplay();
		if(display==null)
			return ret;
		// Only a display exactly 240 pixels wide gets the smaller 30 dp item; every other width
		// uses 38 dp.
		switch(display.getWidth()){
		case 240:
			ret=30;
			break;
		default:
			ret=38;
			break;
		}
		return ret;
	}
}
