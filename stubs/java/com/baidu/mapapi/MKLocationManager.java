// Stand-in for the map SDK's MKLocationManager, not served by any registry; only the members the app calls.
package com.baidu.mapapi;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Fed by Android's LocationManager: a request listens to every provider but the passive one, on
 * the main looper, and first delivers the newest last known fix of those providers.
 */
public class MKLocationManager {
	private final BMapManager mManager;
	private final LocationManager mLocationManager;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Map<LocationListener, android.location.LocationListener> mListeners = new HashMap<LocationListener, android.location.LocationListener>();

	MKLocationManager(BMapManager manager) {
		mManager = manager;
		mLocationManager = (LocationManager) manager.mContext.getSystemService(Context.LOCATION_SERVICE);
	}

	public void requestLocationUpdates(final LocationListener listener) {
		if (listener == null || mListeners.containsKey(listener)) {
			return;
		}
		final android.location.LocationListener feed = new android.location.LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				if (mManager.mStarted && mListeners.get(listener) == this) {
					listener.onLocationChanged(location);
				}
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onProviderDisabled(String provider) {
			}
		};
		mListeners.put(listener, feed);
		Location last = null;
		for (String provider : mLocationManager.getAllProviders()) {
			if (LocationManager.PASSIVE_PROVIDER.equals(provider)) {
				continue;
			}
			mLocationManager.requestLocationUpdates(provider, 0, 0, feed, Looper.getMainLooper());
			Location location = mLocationManager.getLastKnownLocation(provider);
			if (location != null && (last == null || location.getTime() > last.getTime())) {
				last = location;
			}
		}
		if (last != null) {
			final Location fix = last;
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					feed.onLocationChanged(fix);
				}
			});
		}
	}

	public void removeUpdates(LocationListener listener) {
		android.location.LocationListener feed = mListeners.remove(listener);
		if (feed != null) {
			mLocationManager.removeUpdates(feed);
		}
	}

	void removeAll() {
		for (android.location.LocationListener feed : mListeners.values()) {
			mLocationManager.removeUpdates(feed);
		}
		mListeners.clear();
	}
}
