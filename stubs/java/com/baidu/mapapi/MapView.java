// Stand-in for the map SDK's MapView, not served by any registry; only the members the app calls.
package com.baidu.mapapi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A plain map: no tiles, a land-coloured ground with the overlays drawn over it. Points are
 * placed by Web Mercator, 256 pixels to the world at zoom level 0, around the centre.
 */
public class MapView extends View {
	GeoPoint mCenter = new GeoPoint(0, 0);
	int mZoom = 12;
	private final MapController mController = new MapController(this);
	private final List<Overlay> mOverlays = new ArrayList<Overlay>();

	private final Projection mProjection = new Projection() {
		@Override
		public Point toPixels(GeoPoint in, Point out) {
			if (out == null) {
				out = new Point();
			}
			double worldSize = 256 * Math.pow(2, mZoom);
			out.x = (int) Math.round((worldX(in) - worldX(mCenter)) * worldSize) + getWidth() / 2;
			out.y = (int) Math.round((worldY(in) - worldY(mCenter)) * worldSize) + getHeight() / 2;
			return out;
		}
	};

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** The stand-in has no zoom controls. */
	public void setBuiltInZoomControls(boolean on) {
	}

	public MapController getController() {
		return mController;
	}

	public List<Overlay> getOverlays() {
		return mOverlays;
	}

	public Projection getProjection() {
		return mProjection;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.rgb(0xE8, 0xE4, 0xD8));
		for (Overlay overlay : mOverlays) {
			overlay.draw(canvas, this, false, getDrawingTime());
		}
	}

	private static double worldX(GeoPoint point) {
		return (point.mLongitudeE6 / 1E6 + 180) / 360;
	}

	private static double worldY(GeoPoint point) {
		double sin = Math.sin(Math.toRadians(point.mLatitudeE6 / 1E6));
		return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
	}
}
