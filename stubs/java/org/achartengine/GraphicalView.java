// Stand-in for the chart library's GraphicalView (pie charts only), not served by any registry; only the members the app calls.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import org.achartengine.model.CategorySeries;
import org.achartengine.model.SeriesSelection;
import org.achartengine.renderer.DefaultRenderer;

/**
 * Draws the pie inside the renderer's margins, each slice in its renderer's colour with its
 * category as label, and the legend in the legend height below. With clicks enabled it keeps the
 * last touch, so a click listener can ask which slice was hit.
 */
public class GraphicalView extends View {
	private final CategorySeries mDataset;
	private final DefaultRenderer mRenderer;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float mTouchX = -1;
	private float mTouchY = -1;

	GraphicalView(Context context, CategorySeries dataset, DefaultRenderer renderer) {
		super(context);
		mDataset = dataset;
		mRenderer = renderer;
	}

	/** Returns the slice under the last touch, or null when it fell off the pie. */
	public SeriesSelection getCurrentSeriesAndPoint() {
		if (mTouchX < 0 || mTouchY < 0) {
			return null;
		}
		float dx = mTouchX - centerX();
		float dy = mTouchY - centerY();
		if (Math.sqrt(dx * dx + dy * dy) > radius() + mRenderer.getSelectableBuffer()) {
			return null;
		}
		double angle = Math.toDegrees(Math.atan2(dy, dx)) - mRenderer.getStartAngle();
		angle = (angle % 360 + 360) % 360;
		double total = total();
		double end = 0;
		for (int i = 0; i < mDataset.getItemCount(); i++) {
			end += mDataset.getValue(i) / total * 360;
			if (angle < end) {
				return new SeriesSelection(i);
			}
		}
		return null;
	}

	public void repaint() {
		postInvalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mRenderer.isClickEnabled()) {
			mTouchX = event.getX();
			mTouchY = event.getY();
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mRenderer.isApplyBackgroundColor()) {
			canvas.drawColor(mRenderer.getBackgroundColor());
		}
		float cx = centerX();
		float cy = centerY();
		float r = radius();
		RectF oval = new RectF(cx - r, cy - r, cx + r, cy + r);
		double total = total();
		float angle = mRenderer.getStartAngle();
		mPaint.setTextSize(mRenderer.getLabelsTextSize());
		for (int i = 0; i < mDataset.getItemCount(); i++) {
			float sweep = (float) (mDataset.getValue(i) / total * 360);
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setColor(mRenderer.getSeriesRendererAt(i).getColor());
			canvas.drawArc(oval, angle, sweep, true, mPaint);
			double middle = Math.toRadians(angle + sweep / 2);
			float lx = cx + (float) Math.cos(middle) * r * 1.1f;
			float ly = cy + (float) Math.sin(middle) * r * 1.1f;
			mPaint.setColor(mRenderer.getLabelsColor());
			mPaint.setTextAlign(Math.cos(middle) >= 0 ? Paint.Align.LEFT : Paint.Align.RIGHT);
			canvas.drawText(mDataset.getCategory(i), lx, ly, mPaint);
			angle += sweep;
		}
		// Legend: a colour square and the category per item, in rows below the pie
		mPaint.setTextAlign(Paint.Align.LEFT);
		mPaint.setTextSize(mRenderer.getLegendTextSize());
		float size = mRenderer.getLegendTextSize();
		float x = mRenderer.getMargins()[1];
		float y = getHeight() - mRenderer.getLegendHeight() + size;
		for (int i = 0; i < mDataset.getItemCount(); i++) {
			String category = mDataset.getCategory(i);
			float width = size * 1.5f + mPaint.measureText(category) + size;
			if (x + width > getWidth() - mRenderer.getMargins()[3] && x > mRenderer.getMargins()[1]) {
				x = mRenderer.getMargins()[1];
				y += size * 1.5f;
			}
			mPaint.setColor(mRenderer.getSeriesRendererAt(i).getColor());
			canvas.drawRect(x, y - size, x + size, y, mPaint);
			mPaint.setColor(mRenderer.getLabelsColor());
			canvas.drawText(category, x + size * 1.5f, y, mPaint);
			x += width;
		}
	}

	private double total() {
		double total = 0;
		for (int i = 0; i < mDataset.getItemCount(); i++) {
			total += mDataset.getValue(i);
		}
		return total;
	}

	private float centerX() {
		int[] margins = mRenderer.getMargins();
		return (margins[1] + getWidth() - margins[3]) / 2f;
	}

	private float centerY() {
		int[] margins = mRenderer.getMargins();
		return (margins[0] + getHeight() - margins[2] - mRenderer.getLegendHeight()) / 2f;
	}

	// Leaves room around the pie for the labels
	private float radius() {
		int[] margins = mRenderer.getMargins();
		int width = getWidth() - margins[1] - margins[3];
		int height = getHeight() - margins[0] - margins[2] - mRenderer.getLegendHeight();
		return Math.max(0, Math.min(width, height)) * 0.35f;
	}
}
