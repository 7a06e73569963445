// Stand-in for the map SDK's MapActivity, not served by any registry; only the members the app calls.
package com.baidu.mapapi;

import android.app.Activity;

public abstract class MapActivity extends Activity {
	/** The stand-in's map views need nothing from the manager. */
	public boolean initMapActivity(BMapManager manager) {
		return manager != null;
	}

	protected abstract boolean isRouteDisplayed();
}
