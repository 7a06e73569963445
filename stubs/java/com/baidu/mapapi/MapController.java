// Stand-in for the map SDK's MapController, not served by any registry; only the members the app calls.
package com.baidu.mapapi;

public class MapController {
	private final MapView mMapView;

	MapController(MapView mapView) {
		mMapView = mapView;
	}

	/** Centres the map on the point at once. */
	public void animateTo(GeoPoint point) {
		mMapView.mCenter = point;
		mMapView.invalidate();
	}

	public int setZoom(int zoomLevel) {
		mMapView.mZoom = zoomLevel;
		mMapView.invalidate();
		return zoomLevel;
	}
}
