/*
 * Starts the system installer for the package whose path DownloadApk saved in UserPreferences,
 * after backing up the database with DBBackup.
 */
package com.ralbera.cardboo.apk;

import android.content.Context;
import android.content.Intent;

import com.ralbera.cardboo.util.UserPreferences;
import com.ralbera.middleware.util.FileUtil;
import com.ralbera.middleware.util.SystemIntentsUtil;

public class InstallApk {
	private static InstallApk mInstance = null;
	private Context mContext = null;
	private UserPreferences mUserPreferences = null;
	
	public InstallApk( Context context ) {
		if( context != null ) {
			mContext = context;
			mUserPreferences = UserPreferences.getInstance( context.getApplicationContext( ) );
		}
	}
	
	public static InstallApk getInstance( Context context ) {
		if( mInstance == null && context != null ) {
			// Unlike the other update singletons, this one keeps the context it is given rather
			// than that context's application context.
			mInstance = new InstallApk( context );
		}
		return mInstance;
	}
	
	public boolean install( ) {
		if( mUserPreferences == null || mContext == null ) return false;
		String path = mUserPreferences.getVersionDownloadFilePath( );
		if( path == null || path.length( ) <= 0 
				|| !FileUtil.isFileExist( path ) ) {
			return false;
		}
		Intent intent = SystemIntentsUtil.getInstallApkIntent( path );
		if( intent == null ) return false;
		boolean success = false;
		try {
			// The installer is started only if the backup succeeded. A false return means no
			// installer was started, whether the file was missing, the backup failed or
			// startActivity threw.
			if( DBBackup.backup( mContext ) ) {
				mContext.startActivity( intent );
				success = true;
			}
		} catch( Exception e ) {
			e.printStackTrace( );
		}
		
		return success;
	}
}
