/*
 * Sends a sign-in for a card to the server, attaching the device IMEI and the location last saved
 * in user preferences.
 */
package com.ralbera.cardboo.data;

import android.content.Context;

import com.ralbera.cardboo.http.account.SignInAPI;
import com.ralbera.cardboo.util.UserPreferences;
import com.ralbera.middleware.util.SystemUtil;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class SignInDataControl {
	private static SignInDataControl mInstance=null;
	private Context mContext=null;
	protected SignInDataControl(Context context){
		if(context!=null)
			mContext=context;
	}
	public static SignInDataControl getInstance(Context context){
		if(mInstance==null&&context!=null){
			// Stores the application context rather than the caller's. A null context before the
			// first creation yields null.
			mInstance=new SignInDataControl(context.getApplicationContext());
		}
		return mInstance;
	}
	/**
	 * 签到
	 */
	public boolean signIn(int cardId, String memorandum,List<String>imgPath) throws UnsupportedEncodingException {
		// Card ids of zero or below are rejected before any preference or network access.
		if (cardId<=0) {
			return false;
		}
		SignInAPI mApi=SignInAPI.getInstance(mContext);
		UserPreferences mUserPreferences=UserPreferences.getInstance(mContext);
		if (mApi!=null&&mUserPreferences!=null) {
			// Coordinates and address fields come from stored preferences, not from a fresh
			// location fix, so they are only as current as the last saved location.
			double longtitude=mUserPreferences.getLongitude();
			double latitud=mUserPreferences.getLatitude();
			String deviceToken=SystemUtil.getIMEI(mContext);
			String country=mUserPreferences.getLocationAddressCountry();
			String province=mUserPreferences.getLocationAddressProvince();
			String city=mUserPreferences.getLocationAddressCity();
			String detailAddress=mUserPreferences.getLocationAddress();
			return mApi.signIn(cardId,deviceToken, country, province, city, detailAddress, longtitude, latitud, memorandum,imgPath);
		}
		return false;
	}
}
