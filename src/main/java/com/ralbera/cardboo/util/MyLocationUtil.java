/*
 * Supplies this app's settings to the LocationUtil base class and shares one lazily created
 * instance. The API key comes from string resources, the GPS provider and city code are returned
 * as null, and resetting is handed to CardBookNotifyUtil.networkError.
 */
package com.ralbera.cardboo.util;

import android.content.Context;
import android.location.Address;

import com.ralbera.cardboo.R;
import com.ralbera.middleware.map.mapabc.LocationUtil;

public class MyLocationUtil extends LocationUtil {
	
	private static MyLocationUtil mInstance = null;

	public static MyLocationUtil getInstance(Context context) {
		// The instance is built from the application context; a null context before the first
		// creation returns null.
		if (mInstance == null && context != null) {
			mInstance = new MyLocationUtil(context.getApplicationContext());
		}
		return mInstance;
	}
	
	public MyLocationUtil(Context context) {
		super(context);
	}

	/**
	 * {@inheritDoc}
	 * */
	@Override
	protected String getAPIKey() {
		String key = null;
		if (mContext != null && mContext.getResources() != null) {
			key = mContext.getResources().getString(R.string.bmap_api_key);
		}
		return key;
	}

	/**
	 * {@inheritDoc}
	 * */
	@Override
	protected String getGpsProvider() {
		// not support now
		return null;
	}

	/**
	 * {@inheritDoc}
	 * */
	@Override
	protected String toCityCode(Address address) {
		// not support now
		return null;
	}

	/**
	 * {@inheritDoc}
	 * */
	@Override
	protected void notifyLocationResetting() {
		CardBookNotifyUtil.networkError(mContext);
	}
}
