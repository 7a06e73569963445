// Stand-in for the map SDK's MKPoiInfo, not served by any registry; only the members the app calls.
package com.baidu.mapapi;

public class MKPoiInfo {
	public GeoPoint pt;
}
