// Stand-in for the map SDK's Projection, not served by any registry; only the members the app calls.
package com.baidu.mapapi;

import android.graphics.Point;

public interface Projection {
	Point toPixels(GeoPoint in, Point out);
}
