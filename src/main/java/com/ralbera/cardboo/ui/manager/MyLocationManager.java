/*
 * Obtains the device location through MyLocationUtil and records it in UserPreferences.
 * startLocationService() registers a callback: each fix stores latitude, longitude and a GPS flag,
 * then asks for a reverse-geocode lookup. When the address arrives, its detail, province and city
 * are saved and a SignInBroadCastReceiver broadcast is sent. The flow runs location callback,
 * storeLocation, fetchLocationAddress, then the getAddress callback and storeLocationAddress.
 * stopLocationService() destroys the map manager held by MyLocationUtil.
 */
package com.ralbera.cardboo.ui.manager;

import android.content.Context;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MKGeocoderAddressComponent;
import com.ralbera.cardboo.ui.broadcast.SignInBroadCastReceiver;
import com.ralbera.cardboo.util.MyLocationUtil;
import com.ralbera.cardboo.util.UserPreferences;

public class MyLocationManager {
	
	private static MyLocationManager mInstance = null;
	
	private Context mContext = null;
	
	// Tool Data Object
	private UserPreferences mUserPreferences = null;
	private MyLocationUtil mLocationUtil = null;
	
	/**
	 * Returns null only before the first instance exists and with a null context; later calls
	 * ignore the argument and share one instance built on the application context.
	 */
	public static MyLocationManager getInstance( Context context )
	{
		if( mInstance == null )
		{
			if( context == null )
			{
				return null ;
			}
			
			mInstance = new MyLocationManager( context.getApplicationContext());
		}
		
		return mInstance;
	}
	
	protected MyLocationManager( Context context ){
		do  
		{
			if( context == null )
			{
				break;
			}
			
			mContext = context;
			mUserPreferences = UserPreferences.getInstance( mContext );
			mLocationUtil = MyLocationUtil.getInstance( mContext );
			
		} while( false );
	}
	
	public boolean startLocationService()
	{
		boolean result = false;
		
		do 
		{
			// Both fields are set only when the constructor received a non-null context, so
			// construction with a null context makes start and stop return false.
			if(mContext == null || mLocationUtil == null )
			{
				break;
			}
			
			mLocationUtil.getLocation(mLocationUtil.new MyLocationCallBack() {
				
				@Override
				public void run(double latitude, double longitude, boolean isFromGPS) {
					handleLocation(latitude, longitude, isFromGPS);
				}
				
				// GeoPoint updates are ignored; only the latitude/longitude callback drives
				// storage.
				@Override
				public void getLocation(GeoPoint geoPoint) {
					
				}

				@Override
				public void getAddress(MKGeocoderAddressComponent addr)
				{
					// A null address triggers neither storage nor the broadcast.
					if( addr != null )
					{
						storeLocationAddress( addr );

						SignInBroadCastReceiver.sendBroadcast(mContext, 20 );
					}
				}
			});
			
			// True only means the request was issued; fixes and addresses come later through the
			// callbacks above.
			result = true;
			
		} while ( false );
		
		return result;
	}
	
	public boolean stopLocationService()
	{
		boolean result = false;
		
		do 
		{
			if( mContext == null || mLocationUtil == null )
			{
				break;
			}
			
			mLocationUtil.destroyBMapManager();
			result = true;
			
		} while ( false );
		
		return result;
	}
	
	protected boolean handleLocation( double latitude, double longitude, boolean isFromGPS )
	{	
		boolean result = false;
		do 
		{	
			// When the coordinates cannot be stored, the address lookup is skipped, so a failed
			// save starts no lookup from here.
			result = storeLocation( latitude, longitude, isFromGPS );			
			if( ! result )
			{
				break;
			}
			
			result = fetchLocationAddress( latitude, longitude );
			
		} while ( false );
		
		return result ;
	}

	protected boolean storeLocation( double latitude, double longitude, boolean isFromGPS )
	{
		boolean result = false;
		
		do 
		{
			if( mUserPreferences == null )
			{
				break;
			}
			
			result = mUserPreferences.setLocation( latitude, longitude, isFromGPS );
			
		} while ( false );
	
		return result ;
	}
	
	protected boolean fetchLocationAddress(double latitude, double longitude)
	{//异步获取地址
		// Returns true whether or not doFetchLocationAddress could issue the request; the address
		// itself comes back through the getAddress callback.
		doFetchLocationAddress( latitude, longitude);
		return true;
	}
	
	public boolean doFetchLocationAddress( double latitude, double longitude )
	{
		boolean result = false;
		
		do 
		{
			if( mLocationUtil == null )
			{
				break;
			}	
			
			mLocationUtil.getAddress(latitude, longitude);
			result = true;
			
		} while ( false );
	
		return result ;
	}
	
	protected boolean storeLocationAddress( MKGeocoderAddressComponent addr )
	{
		boolean result = false;
		
		do 
		{
			if( mUserPreferences == null || addr == null )
			{
				break;
			}
			
			String strLocAddress = mLocationUtil.toAddressDetail( addr );
			mUserPreferences.setLocationAddress( strLocAddress );
			
			// The country is a fixed string, not read from addr. Province and city are copied from
			// addr as they are, including null values.
			String strLocAddressCountry = "\u4e2d\u56fd";
			mUserPreferences.setLocationAddressCountry( strLocAddressCountry );

			String province = addr.province;
			mUserPreferences.setLocationAddressProvince( province );
			
			String city = addr.city;
			mUserPreferences.setLocationAddressCity( city );
			
			result = true;
			
		} while ( false );
	
		return result ;
	}

}
