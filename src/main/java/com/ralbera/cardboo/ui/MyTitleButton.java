/*
 * A white-text title button that switches to the selected background with black text while pressed
 * and back to normal on release.
 */
package com.ralbera.cardboo.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import com.ralbera.cardboo.R;

public class MyTitleButton extends Button {
	public MyTitleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setBackgroundResource(R.drawable.title_btn_normal);
		this.setTextColor(Color.WHITE);
		this.setSingleLine(true);
		this.setTextSize(11);
	}
	/**
	 * The look is switched before the base handler runs, so the button's normal click handling is
	 * unchanged.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		switch(action){
		case MotionEvent.ACTION_DOWN:
			setBackgroundResource(R.drawable.title_btn_selected);
			this.setTextColor(Color.BLACK);
			break;
		case MotionEvent.ACTION_UP:
			this.setTextColor(Color.WHITE);
			setBackgroundResource(R.drawable.title_btn_normal);
			break;
		}
		return super.onTouchEvent(event);	
	}
}
