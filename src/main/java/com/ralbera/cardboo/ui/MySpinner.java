/*
 * A Spinner subclass with only the three standard view constructors, which gives edit layouts a
 * type of their own to declare and cast to, as the address editor does.
 */
package com.ralbera.cardboo.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

/**
 * 编辑控件中使用的选择框
 */
public class MySpinner extends Spinner {

	public MySpinner(Context context) {
		super(context);
	}

	public MySpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MySpinner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
