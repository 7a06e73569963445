/*
 * Wraps a map SDK manager to get device location fixes and turn addresses into points and points
 * into addresses. The constructor creates the manager and, only when the subclass-supplied API key
 * is non-empty, initialises it and builds the location listener, the search listener and a
 * Handler. getLocation stores a callback and asks the subclass to start updates, and each fix
 * reaches that callback's run. Address results arrive in the search listener, which either
 * forwards them to the search callback or passes them to the location callback and then stops
 * updates. Subclasses supply the key, GPS provider name and the calls that request or remove
 * updates and run searches.
 */
package com.ralbera.middleware.map;

import android.content.Context;
import android.location.Address;
import android.location.Criteria;
import android.location.Location;
import android.os.Handler;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.LocationListener;
import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKBusLineResult;
import com.baidu.mapapi.MKDrivingRouteResult;
import com.baidu.mapapi.MKGeneralListener;
import com.baidu.mapapi.MKGeocoderAddressComponent;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKSearchListener;
import com.baidu.mapapi.MKTransitRouteResult;
import com.baidu.mapapi.MKWalkingRouteResult;

public abstract class BaseLocationUtil {
	/**
	 * Created whenever a context is given, even when the key is empty, so subclasses can find it
	 * non-null while the listeners and handler stay null.
	 */
	protected BMapManager mBMapMgr = null;
	protected String mApiKey = null;

	protected LocationListener mListener = null;
	protected MKSearchListener mSearchListener = null;
	protected MyLocationCallBack mCallBack = null;
	private MySearchCallBack mSearchCallBack = null;
	protected Handler mHandler = null;
	protected Context mContext = null;

	protected final int KHH_MAP_ADDRESS_MAX_NUM = 8;
	/**
	 * One-shot flag: the next address result goes to mSearchCallBack and the flag is then reset to
	 * false.
	 */
	protected boolean mIsSearchForMap = false;

	public BaseLocationUtil(Context context) {
		if (context != null) {
			mContext = context;
			mBMapMgr = new BMapManager(mContext);
			if (mBMapMgr != null) {
				mApiKey = getAPIKey();
				if (mApiKey != null && mApiKey.length() > 0) {
					// The network-state callback calls notifyLocationResetting for every report,
					// whatever iError is, and permission reports are ignored.
					mBMapMgr.init(mApiKey, new MKGeneralListener() {
						@Override
						public void onGetNetworkState(int iError) {
							notifyLocationResetting();
						}

						@Override
						public void onGetPermissionState(int iError) {
						}
					});

					mListener = new MyLocationListener();
					if (mListener != null) {
						mSearchListener = new MySearchListener();
						if (mSearchListener != null) {
							// A no-argument Handler binds to the constructing thread's Looper, so
							// that thread must have one; removal of updates is later posted here.
							mHandler = new Handler();
							if (mHandler != null) {
							}
						}
					}
				}
			}
		}
	}

	/**
	 * 设置true地图上的地址查询
	 */
	public void setIsSearchForMap(boolean isSearchForMap) {
		this.mIsSearchForMap = isSearchForMap;
	}

	/**
	 * 设置搜索请求回调方法
	 */
	public void setSearchCallBack(MySearchCallBack callBack) {
		mSearchCallBack = callBack;
	}

	public void getLocation(MyLocationCallBack callBack) {
		// With an empty key the handler is null, so the call does nothing and the callback is not
		// stored; otherwise each call replaces the previous callback.
		if (callBack != null && mContext != null && mHandler != null) {
			mCallBack = callBack;

			if (mListener == null) {
				mCallBack.run(0.0, 0.0, false);
			} else {
				// Fixes then arrive in MyLocationListener.onLocationChanged, which reads
				// mCallBack.
				requestLocationUpdates(mListener);
			}
		}
	}

	// 低功耗、不收费的粗略定位条件
	protected Criteria getCriteria() {
		Criteria criteria = new Criteria();
		if (criteria == null) {
			return null;
		}

		criteria.setAccuracy(Criteria.ACCURACY_COARSE);
		criteria.setPowerRequirement(Criteria.POWER_LOW);
		criteria.setAltitudeRequired(false);
		criteria.setSpeedRequired(false);
		criteria.setBearingRequired(false);
		criteria.setCostAllowed(false);

		return criteria;
	}

	/**
	 * Returns the distance in metres from Location.distanceBetween, truncated toward zero; 1234.9
	 * m gives 1234.
	 */
	public int countDistance(double latitude, double longitude, double latitude2, double longitude2) {
		float[] results = new float[1];
		Location.distanceBetween(latitude, longitude, latitude2, longitude2, results);
		return (int) results[0];
	}

	/**
	 * Joins province, city and the detail part with no separators, skipping null or empty parts;
	 * province "P", city "C", district "D", street "S", number "1" give "PCDS1", and all-empty
	 * parts give "".
	 */
	public String toAddress(MKGeocoderAddressComponent address) {
		if (address == null) {
			return null;
		}

		StringBuffer strBuffer = new StringBuffer();
		if (strBuffer == null) {
			return null;
		}

		String province = address.province;
		String city = address.city;
		String detailAddress = toAddressDetail(address);
		if (province != null && province.length() > 0) {
			strBuffer.append(province);
		}
		if (city != null && city.length() > 0) {
			strBuffer.append(city);
		}
		if (detailAddress != null && detailAddress.length() > 0) {
			strBuffer.append(detailAddress);
		}

		return strBuffer.toString();
	}

	/**
	 * Joins district, street and street number the same way, so an address with only a street
	 * yields just that street.
	 */
	public String toAddressDetail(MKGeocoderAddressComponent address) {
		if (address == null) {
			return null;
		}

		String district = address.district;
		String street = address.street;
		String streetNumber = address.streetNumber;
		StringBuffer strBuffer = new StringBuffer();

		if (strBuffer == null) {
			return null;
		}

		if (district != null && district.length() > 0) {
			strBuffer.append(district);
		}
		if (street != null && street.length() > 0) {
			strBuffer.append(street);
		}
		if (streetNumber != null && streetNumber.length() > 0) {
			strBuffer.append(streetNumber);
		}

		return strBuffer.toString();
	}

	public abstract void getLocationAddress(String address, String city);

	protected abstract String toCityCode(Address address);

	protected abstract void notifyLocationResetting();

	protected abstract String getGpsProvider();

	protected abstract String getAPIKey();

	protected abstract void requestLocationUpdates(LocationListener listener);

	protected abstract void removeUpdates(LocationListener listener);

	protected abstract void getAddress(double latitude, double longitude);

	public void destroyBMapManager() {
		if (mBMapMgr != null) {
			mBMapMgr.destroy();
		}
	}

	public void startBMapManager() {
		if (mBMapMgr != null) {
			mBMapMgr.start();
		}
	}

	public void stopBMapManager() {
		if (mBMapMgr != null) {
			mBMapMgr.stop();
		}
	}

	public BMapManager getBMapManager() {
		return mBMapMgr;
	}

	/**
	 * The GPS flag is set only when both provider names are non-null and match ignoring case; a
	 * null provider counts as not GPS.
	 */
	private class MyLocationListener implements LocationListener {
		@Override
		public void onLocationChanged(Location location) {
			if (location != null && mCallBack != null) {
				boolean isFromGPS = false;

				String provider = location.getProvider();
				String gpsProvider = getGpsProvider();
				if (provider != null && gpsProvider != null && provider.equalsIgnoreCase(gpsProvider)) {
					isFromGPS = true;
				}

				double latitude = location.getLatitude();
				double longitude = location.getLongitude();
				mCallBack.run(latitude, longitude, isFromGPS);
			}
		}
	}

	/**
	 * Being a non-static inner class, an instance needs an enclosing object, created as util.new
	 * MyLocationCallBack() { ... }.
	 */
	public abstract class MyLocationCallBack {
		public abstract void run(double latitude, double longitude, boolean isFromGps);

		public abstract void getLocation(GeoPoint geoPoint);

		public abstract void getAddress(MKGeocoderAddressComponent addressComponent);
	}

	private class MySearchListener implements MKSearchListener {
		@Override
		public void onGetAddrResult(MKAddrInfo result, int iError) {
			// In map-search mode the result is forwarded whatever its error code or nullness, then
			// the flag is cleared so later results take the normal path.
			if (mIsSearchForMap) {
				if (mSearchCallBack != null) {
					mSearchCallBack.onGetAddrResult(result, iError);
				}
				mIsSearchForMap = false;
			} else {
				// On an error or null result nothing is delivered and location updates keep
				// running.
				if (iError == 0 && result != null) {
					int type = result.type;
					// Type 1 carries address components for getAddress and type 0 a point for
					// getLocation; other types deliver nothing but still stop updates below.
					if (1 == type) {
						MKGeocoderAddressComponent addr = result.addressComponents;
						if (addr != null && mCallBack != null) {
							mCallBack.getAddress(addr);
						}
					} else if (type == 0) {
						GeoPoint geoPoint = result.geoPt;
						if (geoPoint != null && mCallBack != null) {
							mCallBack.getLocation(geoPoint);
						}
					}

					// Removal runs on the handler's thread after this callback returns, and
					// happens after every successful result, ending the current location request.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							removeUpdates(mListener);
						}
					});
				}
			}

		}

		@Override
		public void onGetPoiResult(MKPoiResult result, int type, int iError) {
			if (mSearchCallBack != null) {
				mSearchCallBack.onGetPoiResult(result, type, iError);
			}
		}

		/**
		 * Route and bus-line results are ignored.
		 */
		@Override
		public void onGetDrivingRouteResult(MKDrivingRouteResult result, int iError) {

		}

		@Override
		public void onGetTransitRouteResult(MKTransitRouteResult result, int iError) {

		}

		@Override
		public void onGetWalkingRouteResult(MKWalkingRouteResult result, int iError) {

		}

		@Override
		public void onGetBusDetailResult(MKBusLineResult result, int iError) {

		}

	}
}
