/*
 * Turns the vertical touch position on a narrow strip into a letter from LETTERS and draws that
 * letter highlighted. Touch handling stores the chosen index in mChoose and reports it to the
 * listener, and onDraw reads mChoose for the tint and the bold letter. A value of -1 there means
 * no finger is down.
 */
package com.ralbera.cardboo.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 通讯录右侧的字母索引条："#"和A到Z自上而下均分高度，手指按下或滑到另一个字母时通知监听器。
 * The letters match the initials ChineseSpellUtil gives, with "#" for names that have none.
 */
public class MyQuickSearchView extends View {

	public interface OnTouchingLetterChangedListener {
		public void onTouchingLetterChanged(String s);
	}

	private static final String[] LETTERS = { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
			"L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	private static final int KHH_TOUCHED_BG_COLOR = 0x40000000;

	private OnTouchingLetterChangedListener mListener = null;

	private Paint mPaint = new Paint();

	/** 当前触摸的字母序号，-1表示没有 */
	private int mChoose = -1;

	public MyQuickSearchView(Context context) {
		super(context);
	}

	public MyQuickSearchView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyQuickSearchView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		mListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mChoose >= 0) {
			canvas.drawColor(KHH_TOUCHED_BG_COLOR);
		}

		int height = getHeight();
		int width = getWidth();
		// Each letter gets an equal slot, so a 540 px tall view gives 540 / 27 = 20 px per slot;
		// with a strip at least 20 px wide the text size below is 16.
		float singleHeight = (float) height / LETTERS.length;

		mPaint.setAntiAlias(true);
		mPaint.setTextSize(Math.min(singleHeight, width) * 0.8f);
		for (int i = 0; i < LETTERS.length; i++) {
			mPaint.setColor(i == mChoose ? Color.BLACK : Color.DKGRAY);
			mPaint.setFakeBoldText(i == mChoose);
			float x = (width - mPaint.measureText(LETTERS[i])) / 2;
			// The baseline is the slot's bottom raised by half the spare space; for i = 0 with 20
			// px slots and 16 px text, y = 20 - 2 = 18.
			float y = singleHeight * (i + 1) - (singleHeight - mPaint.getTextSize()) / 2;
			canvas.drawText(LETTERS[i], x, y, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			int index = getLetterIndex(event.getY());
			// Reporting only on a change keeps a finger sliding within one slot from repeating the
			// callback and the redraw.
			if (index != mChoose) {
				mChoose = index;
				if (mListener != null) {
					mListener.onTouchingLetterChanged(LETTERS[index]);
				}
				invalidate();
			}
			// Consuming ACTION_DOWN is what makes the later move and up events of the gesture come
			// to this view.
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Clearing the choice means the next press on the same letter counts as a change and
			// is reported again.
			mChoose = -1;
			invalidate();
			return true;
		default:
			return true;
		}
	}

	/**
	 * Touches above the first letter or below the last one count as the first or last letter.
	 */
	private int getLetterIndex(float y) {
		int height = getHeight();
		// Before layout the height is zero, so the first letter is returned instead of dividing by
		// it.
		if (height <= 0) {
			return 0;
		}
		// For example, y = 100 on a 540 px view gives 100 / 540 * 27 = 5, the slot of "E".
		int index = (int) (y / height * LETTERS.length);
		if (index < 0) {
			index = 0;
		} else if (index >= LETTERS.length) {
			index = LETTERS.length - 1;
		}
		return index;
	}
}
