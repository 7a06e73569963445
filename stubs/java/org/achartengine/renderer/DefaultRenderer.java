// Stand-in for the chart library's DefaultRenderer, not served by any registry; only the members the app calls.
package org.achartengine.renderer;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class DefaultRenderer {
	private boolean mApplyBackgroundColor = false;
	private int mBackgroundColor = Color.BLACK;
	private int mLabelsColor = Color.LTGRAY;
	private float mLabelsTextSize = 10;
	private float mLegendTextSize = 12;
	private int mLegendHeight = 0;
	/** top, left, bottom, right */
	private int[] mMargins = new int[] { 20, 30, 10, 20 };
	private float mStartAngle = 0;
	private boolean mClickEnabled = false;
	private int mSelectableBuffer = 15;
	private final List<SimpleSeriesRenderer> mRenderers = new ArrayList<SimpleSeriesRenderer>();

	public void setApplyBackgroundColor(boolean apply) {
		mApplyBackgroundColor = apply;
	}

	public boolean isApplyBackgroundColor() {
		return mApplyBackgroundColor;
	}

	public void setBackgroundColor(int color) {
		mBackgroundColor = color;
	}

	public int getBackgroundColor() {
		return mBackgroundColor;
	}

	public void setLabelsColor(int color) {
		mLabelsColor = color;
	}

	public int getLabelsColor() {
		return mLabelsColor;
	}

	public void setLabelsTextSize(float textSize) {
		mLabelsTextSize = textSize;
	}

	public float getLabelsTextSize() {
		return mLabelsTextSize;
	}

	public void setLegendTextSize(float textSize) {
		mLegendTextSize = textSize;
	}

	public float getLegendTextSize() {
		return mLegendTextSize;
	}

	public void setLegendHeight(int height) {
		mLegendHeight = height;
	}

	public int getLegendHeight() {
		return mLegendHeight;
	}

	public void setMargins(int[] margins) {
		mMargins = margins;
	}

	public int[] getMargins() {
		return mMargins;
	}

	/** The stand-in has no zoom buttons. */
	public void setZoomButtonsVisible(boolean visible) {
	}

	/** Degrees clockwise from three o'clock where the first slice starts. */
	public void setStartAngle(float startAngle) {
		mStartAngle = startAngle;
	}

	public float getStartAngle() {
		return mStartAngle;
	}

	public void setClickEnabled(boolean enabled) {
		mClickEnabled = enabled;
	}

	public boolean isClickEnabled() {
		return mClickEnabled;
	}

	/** Pixels beyond the pie's edge within which a touch still selects a slice. */
	public void setSelectableBuffer(int buffer) {
		mSelectableBuffer = buffer;
	}

	public int getSelectableBuffer() {
		return mSelectableBuffer;
	}

	public void addSeriesRenderer(SimpleSeriesRenderer renderer) {
		mRenderers.add(renderer);
	}

	public void removeAllRenderers() {
		mRenderers.clear();
	}

	public SimpleSeriesRenderer getSeriesRendererAt(int index) {
		return mRenderers.get(index);
	}
}
