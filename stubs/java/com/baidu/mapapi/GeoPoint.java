// Stand-in for the map SDK's GeoPoint, not served by any registry; only the members the app calls.
package com.baidu.mapapi;

/** A point in integer microdegrees. */
public class GeoPoint {
	final int mLatitudeE6;
	final int mLongitudeE6;

	public GeoPoint(int latitudeE6, int longitudeE6) {
		mLatitudeE6 = latitudeE6;
		mLongitudeE6 = longitudeE6;
	}
}
