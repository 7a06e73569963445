// Stand-in for the map SDK's MKPoiResult, not served by any registry; only the members the app calls.
package com.baidu.mapapi;

import java.util.List;

public class MKPoiResult {
	private final List<MKPoiInfo> mPois;

	MKPoiResult(List<MKPoiInfo> pois) {
		mPois = pois;
	}

	/** Returns null for an index outside the result. */
	public MKPoiInfo getPoi(int index) {
		if (index < 0 || index >= mPois.size()) {
			return null;
		}
		return mPois.get(index);
	}
}
