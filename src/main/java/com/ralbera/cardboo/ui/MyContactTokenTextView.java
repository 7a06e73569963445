/*
 * A single-line text token for one contact that shows the name if one is set, otherwise the phone
 * number, followed by a semicolon and a space. Name and number are stored apart from the shown
 * text. When the touched flag is on, the token draws a translucent dark pill over its whole area.
 */
package com.ralbera.cardboo.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.TextView;

public class MyContactTokenTextView extends TextView {
	protected String mName = null;
	protected String mTel = null;
	
	private boolean isTouched = false;
	private Paint mPaint = new Paint();

	public float mWidth = 0;
	public float mHeight = 0;
	
	public MyContactTokenTextView(Context context) {
		super(context);
		this.setSingleLine(true);
		this.setTextColor(Color.BLACK); // 默认黑色文字
	}

	public MyContactTokenTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyContactTokenTextView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public String getName() {
		return mName;
	}

	/**
	 * A null name is ignored, so any existing name is kept.
	 */
	public void setName(String mName) {
		if (mName != null) {
			this.mName = mName;
		}
	}

	public String getTel() {
		return mTel;
	}

	public String getTelSuffix() {
		// Returns the raw number with a semicolon appended, the form used to join several numbers
		// into one string.
		return mTel + ";";
	}

	public void setTel(String tel) {
		if (tel != null) {
			this.mTel = tel;
		}
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		String valueText = null;
		if (mName != null) {
			valueText = mName;
		} else {
			valueText = mTel;
		}
		valueText += "; ";
		super.setText(valueText, type);
	}
	
	public float getMyWidth(){
		// Returns -1 only if measuring cannot start. The width is measured with a fresh default
		// Paint rather than the view's own text paint.
		float highLen = -1;
		Paint pp=new Paint();
		if(pp==null)
			return highLen;
		String temp=this.getText().toString();
		if(temp==null)
			return highLen;
		highLen=pp.measureText(temp);
		return highLen;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(mPaint != null){
			mHeight=this.getHeight();
			mWidth=this.getWidth();
			if(isTouched){
				{//alpha为透明浅色
					final RectF  ovalRect=new RectF(0,0,mWidth,mHeight);
					mPaint.setColor(Color.parseColor("#40000000"));
					// A corner radius of half the height makes both ends fully round.
					canvas.drawRoundRect(ovalRect, mHeight/2, mHeight/2, mPaint);
				}				
			}
		}		
	}

	
}
