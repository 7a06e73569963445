// Stand-in for the map SDK's MKAddrInfo, not served by any registry; only the members the app calls.
package com.baidu.mapapi;

public class MKAddrInfo {
	/** 0: geocode result (geoPt), 1: reverse geocode result (geoPt and addressComponents) */
	public int type;
	public GeoPoint geoPt;
	public MKGeocoderAddressComponent addressComponents;
}
