// Stand-in for the map SDK's MKTransitRouteResult (route results are never searched here), not served by any registry; only the members the app calls.
package com.baidu.mapapi;

public class MKTransitRouteResult {
}
