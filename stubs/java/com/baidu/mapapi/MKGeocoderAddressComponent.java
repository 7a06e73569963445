// Stand-in for the map SDK's MKGeocoderAddressComponent, not served by any registry; only the members the app calls.
package com.baidu.mapapi;

public class MKGeocoderAddressComponent {
	public String province;
	public String city;
	public String district;
	public String street;
	public String streetNumber;
}
