/*
 * Receives address and POI search results forwarded by BaseLocationUtil's search listener.
 */
package com.ralbera.middleware.map;

import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKPoiResult;

public interface MySearchCallBack {
	public void onGetAddrResult(MKAddrInfo result, int iError);

	public void onGetPoiResult(MKPoiResult result, int type, int iError);
}
