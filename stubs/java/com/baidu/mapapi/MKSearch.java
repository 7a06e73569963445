// Stand-in for the map SDK's MKSearch, not served by any registry; only the members the app calls.
package com.baidu.mapapi;

import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Answered through Android's Geocoder (one per search object). Results reach the listener later,
 * on the main looper; with no match the result is null and the error code nonzero.
 */
public class MKSearch {
	private static final int ERROR_RESULT_NOT_FOUND = 100;
	private static final int POI_MAX_NUM = 10;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private Geocoder mGeocoder = null;
	private MKSearchListener mListener = null;

	public boolean init(BMapManager manager, MKSearchListener listener) {
		mGeocoder = new Geocoder(manager.mContext);
		mListener = listener;
		return true;
	}

	public int reverseGeocode(final GeoPoint pt) {
		mGeocoder.getFromLocation(pt.mLatitudeE6 / 1E6, pt.mLongitudeE6 / 1E6, 1, new Answer() {
			@Override
			void deliver(List<Address> addresses) {
				MKAddrInfo info = null;
				if (!addresses.isEmpty()) {
					Address address = addresses.get(0);
					info = new MKAddrInfo();
					info.type = 1;
					info.geoPt = pt;
					info.addressComponents = new MKGeocoderAddressComponent();
					info.addressComponents.province = address.getAdminArea();
					info.addressComponents.city = address.getLocality();
					info.addressComponents.district = address.getSubLocality();
					info.addressComponents.street = address.getThoroughfare();
					info.addressComponents.streetNumber = address.getSubThoroughfare();
				}
				mListener.onGetAddrResult(info, info == null ? ERROR_RESULT_NOT_FOUND : 0);
			}
		});
		return 0;
	}

	public int geocode(String strAddr, String city) {
		search(city, strAddr, 1, new Answer() {
			@Override
			void deliver(List<Address> addresses) {
				MKAddrInfo info = null;
				if (!addresses.isEmpty()) {
					info = new MKAddrInfo();
					info.type = 0;
					info.geoPt = toGeoPoint(addresses.get(0));
				}
				mListener.onGetAddrResult(info, info == null ? ERROR_RESULT_NOT_FOUND : 0);
			}
		});
		return 0;
	}

	public int poiSearchInCity(String city, String key) {
		search(city, key, POI_MAX_NUM, new Answer() {
			@Override
			void deliver(List<Address> addresses) {
				MKPoiResult result = null;
				if (!addresses.isEmpty()) {
					List<MKPoiInfo> pois = new ArrayList<MKPoiInfo>();
					for (Address address : addresses) {
						MKPoiInfo poi = new MKPoiInfo();
						poi.pt = toGeoPoint(address);
						pois.add(poi);
					}
					result = new MKPoiResult(pois);
				}
				mListener.onGetPoiResult(result, 0, result == null ? ERROR_RESULT_NOT_FOUND : 0);
			}
		});
		return 0;
	}

	// The city is put before the address; a search with neither is answered as not found.
	private void search(String city, String address, int maxResults, Answer answer) {
		String name = (city == null ? "" : city) + (address == null ? "" : address);
		if (name.length() == 0) {
			answer.onError(null);
		} else {
			mGeocoder.getFromLocationName(name, maxResults, answer);
		}
	}

	private static GeoPoint toGeoPoint(Address address) {
		return new GeoPoint((int) (address.getLatitude() * 1E6), (int) (address.getLongitude() * 1E6));
	}

	/** Moves a Geocoder answer to the main looper. */
	private abstract class Answer implements Geocoder.GeocodeListener {
		abstract void deliver(List<Address> addresses);

		@Override
		public void onGeocode(final List<Address> addresses) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					deliver(addresses);
				}
			});
		}

		@Override
		public void onError(String errorMessage) {
			onGeocode(new ArrayList<Address>());
		}
	}
}
