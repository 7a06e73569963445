/*
 * Asks the update server on a pool thread whether a newer build exists, stores the answer in
 * UserPreferences, and announces the result through ApkBroadcastReceiver. One shared instance
 * holds the application context. mIsChecking drops repeat requests while a check is running, and
 * mIsHomeCheck decides whether an up-to-date result is announced.
 */
package com.ralbera.cardboo.apk;

import android.content.Context;

import com.ralbera.cardboo.http.api.apk.ApkAPI;
import com.ralbera.cardboo.util.UserPreferences;
import com.ralbera.middleware.threads.KhhNetThreadPool;

public class CheckApkVersion {
	static CheckApkVersion mInstance = null;
	private UserPreferences mUserPreferences = null;
	private Context mContext = null;
	private boolean mIsChecking = false;
	/**
	 * True means a silent check that sends no broadcast when no update exists. Set it to false
	 * before checkNewVersion to get a THE_NEWEST_VERSION message; that run then sets it back to
	 * true.
	 */
	private boolean mIsHomeCheck = true;
	
	public CheckApkVersion( Context context ) {
		if( context != null ) { 
			mContext = context;
			mUserPreferences = UserPreferences.getInstance( context.getApplicationContext( ) );
		}
	}
	
	public static CheckApkVersion getInstance( Context context ) {
		if( mInstance == null && context != null ) {
			mInstance = new CheckApkVersion( context.getApplicationContext( ) );
		}
		return mInstance;
	}
	
	public void checkNewVersion( ) {
		if( mIsChecking ) return;
		VersionRunnable runnable = new VersionRunnable( );
		if( runnable == null ) return;
		KhhNetThreadPool threadPool = KhhNetThreadPool.getInstance( );
		if( threadPool == null ) return;
		threadPool.runInThread( runnable );
	}
	
	public boolean getIsHomeCheck() {
		return mIsHomeCheck;
	}

	public void setIsHomeCheck(boolean mIsHomeCheck) {
		this.mIsHomeCheck = mIsHomeCheck;
	}
	
	private class VersionRunnable implements Runnable {
		@Override
		public void run() {
			mIsChecking = true;
			if( mUserPreferences == null || mContext == null ) {
				mIsChecking = false;
				return;
			}
			ApkAPI apkAPI = ApkAPI.getInstance( mContext );
			if( apkAPI == null ) {
				mIsChecking = false;
				return;
			}
			// Preferences are written before the broadcast so that the receiver can read the
			// change message and the download URL straight away.
			if( apkAPI.isNeedUpdate( ) ) {
				mUserPreferences.setIsNeedUpdateVersion( true );
				mUserPreferences.setVersionModifyInfo( apkAPI.getMessage( ) );
				mUserPreferences.setVersionDownloadUrl( apkAPI.getUri( ) );
				
				ApkBroadcastReceiver.sendBroadcast( mContext, 
						ApkBroadcastReceiver.JHH_APK_MESSAGE_TYPE_NEW_VERSION_TO_UPDATE );
			} else {
				mUserPreferences.setIsNeedUpdateVersion( false );
				if( !mIsHomeCheck ) {
					ApkBroadcastReceiver.sendBroadcast( mContext, 
							ApkBroadcastReceiver.JHH_APK_MESSAGE_TYPE_THE_NEWEST_VERSION );
					mIsHomeCheck = true;
				}
			}
			mIsChecking = false;
		}
	}
}
