// Stand-in for the map SDK's location listener, not served by any registry; only the members the app calls.
package com.baidu.mapapi;

import android.location.Location;

public interface LocationListener {
	void onLocationChanged(Location location);
}
