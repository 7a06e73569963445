// Stand-in for the map SDK's general event listener, not served by any registry; only the members the app calls.
package com.baidu.mapapi;

public interface MKGeneralListener {
	void onGetNetworkState(int iError);

	void onGetPermissionState(int iError);
}
