// Stand-in for the map SDK's BMapManager, not served by any registry; only the members the app calls.
package com.baidu.mapapi;

import android.content.Context;

/**
 * Checks no key. Location fixes reach listeners only while the manager is started.
 */
public class BMapManager {
	final Context mContext;
	boolean mStarted = false;
	private MKLocationManager mLocationManager = null;

	public BMapManager(Context context) {
		mContext = context;
	}

	public boolean init(String strKey, MKGeneralListener listener) {
		return true;
	}

	public boolean start() {
		mStarted = true;
		return true;
	}

	public boolean stop() {
		mStarted = false;
		return true;
	}

	public void destroy() {
		mStarted = false;
		if (mLocationManager != null) {
			mLocationManager.removeAll();
		}
	}

	public MKLocationManager getLocationManager() {
		if (mLocationManager == null) {
			mLocationManager = new MKLocationManager(this);
		}
		return mLocationManager;
	}
}
