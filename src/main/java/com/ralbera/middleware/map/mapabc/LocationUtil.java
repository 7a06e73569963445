/*
 * Connects the base class to the map SDK's location manager and search object. The constructor
 * takes the location manager from the base's map manager and binds a new search to the base's
 * search listener, so geocode and reverse-geocode results reach its onGetAddrResult. Requesting
 * updates starts the map manager and removing them stops it, so each location request runs from
 * start to stop.
 */
package com.ralbera.middleware.map.mapabc;

import android.content.Context;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.LocationListener;
import com.baidu.mapapi.MKLocationManager;
import com.baidu.mapapi.MKSearch;
import com.ralbera.middleware.map.BaseLocationUtil;

public abstract class LocationUtil extends BaseLocationUtil {

	private MKLocationManager mLocationManager = null;
	private MKSearch mSearch = null;

	public LocationUtil(Context context) {
		super(context);
		if (mBMapMgr != null) {
			mLocationManager = mBMapMgr.getLocationManager();
			mSearch = new MKSearch();
			if (mSearch != null) {
				// Needs mSearchListener from the base constructor, which is null when the key was
				// empty.
				mSearch.init(mBMapMgr, mSearchListener);
			}
		}
	}

	@Override
	protected void requestLocationUpdates(LocationListener listener) {
		if (mLocationManager != null) {
			mBMapMgr.start();
			mLocationManager.requestLocationUpdates(listener);// 定位到当前位置
		}
	}

	@Override
	protected void removeUpdates(LocationListener listener) {
		if (mLocationManager != null) {
			mLocationManager.removeUpdates(listener);
			mBMapMgr.stop();
		}
	}

	@Override
	public void getAddress(double latitude, double longitude) {
		if (mContext == null || mApiKey == null || mApiKey.length() <= 0 || mSearch == null) {
			return;
		}

		// Degrees become integer micro-degrees by scaling by 1E6 and truncating; 30.5 gives
		// 30500000.
		GeoPoint geoPoint = new GeoPoint((int) (latitude * 1E6), (int) (longitude * 1E6));
		if (geoPoint != null) {
			mSearch.reverseGeocode(geoPoint);
		}
	}

	@Override
	public void getLocationAddress(String address, String cityName) {
		// Both address and city must be non-empty, otherwise no search is sent and no result
		// arrives.
		if (address != null && address.length() > 0 && cityName != null && cityName.length() > 0 && mContext != null
				&& mApiKey != null && mApiKey.length() > 0 && mSearch != null) {
			mSearch.geocode(address, cityName);
		}
	}

	public MKSearch getMKSearch() {
		return mSearch;
	}
}
