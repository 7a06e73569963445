/*
 * Configures a seven-column GridView with one-pixel gaps and no selection highlight, and takes
 * click handling from the adapter itself. Measured with an unbounded height, it lays out every
 * row, six for CalendarGridViewAdapter's 42 cells.
 */
package com.ralbera.cardboo.ui.module;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * 日历一个月的日期网格：七列，每列一个星期几，所有行都完整显示（不滚动）。
 * An adapter that is also an OnItemClickListener (CalendarGridViewAdapter) receives the clicks on
 * its cells.
 */
public class CalendarGridViewModule extends GridView {

	public CalendarGridViewModule(Context context) {
		super(context);
		setNumColumns(7);
		setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		setGravity(Gravity.CENTER_VERTICAL);
		// 1像素的间距透出网格的背景色，作为格子之间的线
		setVerticalSpacing(1);
		// The one-pixel gaps let the grid's background show between the cells as lines.
		setHorizontalSpacing(1);
		setSelector(new ColorDrawable(Color.TRANSPARENT));
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		// Any adapter that is also a click listener becomes the grid's listener, so callers need
		// only setAdapter.
		if (adapter instanceof AdapterView.OnItemClickListener) {
			setOnItemClickListener((AdapterView.OnItemClickListener) adapter);
		}
	}

	/**
	 * Measures with all rows at full height, so the grid never needs to scroll.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// MeasureSpec keeps its mode in the top two bits, so the size is shifted right by two to
		// fit; AT_MOST with that bound makes GridView report the full height of every row.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
