/*
 * Downloads the update package from the URL saved by the version check to a fixed file on external
 * storage, on a pool thread, and reports progress, success or failure through
 * ApkBroadcastReceiver. If a file already at that path has a higher version code than the
 * installed app, it is reused without downloading. On success the file path is saved in
 * UserPreferences for InstallApk to pick up. cancel sets a flag that the copy loop checks after
 * each read, and every finished run clears the flag again.
 */
package com.ralbera.cardboo.apk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.ralbera.cardboo.util.UserPreferences;
import com.ralbera.middleware.threads.KhhNetThreadPool;
import com.ralbera.middleware.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class DownloadApk {
	static DownloadApk mInstance = null;
	private Context mContext = null;
	private UserPreferences mUserPreferences = null;
	
	private final int JHH_APK_DOWNLOAD_BUFLEN = 2048;
	/**
	 * These apply when the server sends no content length: each chunk read adds 3 percentage
	 * points, with a cap at 99.
	 */
	private final int JHH_APK_DOWNLOAD_DEFALT_SETP_PROGRESS = 3;
	private final int JHH_APK_DOWNLOAD_DEFALT_MAX_PROGRESS = 99;
	
	/**
	 * 取消当前正在下载的Apk升级文件
	 * */
	private boolean mIsCancel = false;
	
	public DownloadApk( Context context ) {
		if( context != null ) {
			mContext = context;
			mUserPreferences = UserPreferences.getInstance( context.getApplicationContext( ) );
		}
	}
	
	public static DownloadApk getInstance( Context context ) {
		if( mInstance == null && context != null ) {
			mInstance = new DownloadApk( context.getApplicationContext( ) );
		}
		return mInstance;
	}
	
	public void cancel( ) {
		mIsCancel = true;
	}
	
	public void download( ) {
		DownloadRunnable runnable = new DownloadRunnable( );
		if( runnable == null ) return;
		KhhNetThreadPool.getInstance( ).runInThread( runnable );
	}
	
	private class DownloadRunnable implements Runnable {
		@Override
		public void run() {
			if( mUserPreferences == null || mContext == null ) return;
			String downloadUrl = mUserPreferences.getVersionDownloadUrl( );
			if( downloadUrl == null || downloadUrl.length( ) <= 0 ) return;
			try{
				if( !FileUtil.isSdCardExist( ) ) return ;
				File downloads = new File( "/sdcard/downloads/" );
				if( downloads == null || !(downloads.exists( ) || downloads.mkdirs( ))  ) return;
				String newApkFile = "/sdcard/downloads/cardbook.apk";
				File apkfile = new File( newApkFile );
				if( apkfile == null ) return;
				// A file at this path that is not newer than the installed app is deleted and
				// downloaded again.
				if( apkfile.exists( ) ) {
					if( isNewVersionCode( mContext, newApkFile ) ) {
						mUserPreferences.setVersionDownloadFilePath( newApkFile );
						ApkBroadcastReceiver.sendBroadcast( mContext, ApkBroadcastReceiver.JHH_APK_MESSAGE_TYPE_DOWNLOAD_OK );
						mIsCancel = false;
						return;
					}
					apkfile.delete( );
				}
				HttpURLConnection conn = (HttpURLConnection) new URL( downloadUrl ).openConnection( );
				if( conn == null ) return ;
				conn.connect( );
				int fileLen = conn.getContentLength( );
				InputStream inputStream = conn.getInputStream( );
				FileOutputStream fout = new FileOutputStream( apkfile );
				if( fout == null ) {
					inputStream.close( );
					return;
				}
				int numread = 0;
				int total = 0;
				int downloadProgress = 0;
				int oldProgress = 0;
				byte[] data = new byte[JHH_APK_DOWNLOAD_BUFLEN]; 
				if( data == null ) {
					inputStream.close( );
					fout.close( );
					return ;
				}
				while( ( numread = inputStream.read( data ) ) > 0 && !mIsCancel ) {
					total += numread;
					oldProgress = downloadProgress;
					if( fileLen > 0 ) {
						// Example: with fileLen 1,000,000 and total 345,000, (0.345 * 100) cast to
						// int gives 34. The cap at 100 covers a body longer than the declared
						// length.
						downloadProgress = (int)(((float)total / fileLen ) * 100);
						if( downloadProgress > 100 ) { downloadProgress = 100; }
					} else {
						downloadProgress += JHH_APK_DOWNLOAD_DEFALT_SETP_PROGRESS;
						if( downloadProgress >= JHH_APK_DOWNLOAD_DEFALT_MAX_PROGRESS ) {
							downloadProgress = JHH_APK_DOWNLOAD_DEFALT_MAX_PROGRESS;
						}
					}
					// Progress is broadcast only when it rises, so many reads within the same
					// percent send one message rather than one per 2048-byte chunk.
					if( downloadProgress > oldProgress ) {
						ApkBroadcastReceiver.sendBroadcastDownloadProgress( mContext, downloadProgress );
					}
					fout.write( data, 0, numread );
				}
				fout.flush( );
				fout.close( );
				inputStream.close( );
				// A download counts as complete only at 99 percent or more. With a known length
				// the last read normally reaches 100; without one, at least 33 reads are needed to
				// reach the cap of 99. A cancelled run or an empty body is reported as a failure.
				if( total <= 0 || downloadProgress < JHH_APK_DOWNLOAD_DEFALT_MAX_PROGRESS || mIsCancel ) {
					ApkBroadcastReceiver.sendBroadcast( mContext, ApkBroadcastReceiver.JHH_APK_MESSAGE_TYPE_DOWNLOAD_FAIL );
				} else {
					mUserPreferences.setVersionDownloadFilePath( newApkFile );
					ApkBroadcastReceiver.sendBroadcast( mContext, ApkBroadcastReceiver.JHH_APK_MESSAGE_TYPE_DOWNLOAD_OK );
				}
				mIsCancel = false;
			} catch( Exception e ) {
				e.printStackTrace( );
				mIsCancel = false;
				ApkBroadcastReceiver.sendBroadcast( mContext, ApkBroadcastReceiver.JHH_APK_MESSAGE_TYPE_DOWNLOAD_FAIL );
			}
		}
	}
	
	private boolean isNewVersionCode( Context context, String newApkFile ) {
		try{
			PackageManager pm = context.getPackageManager( );
			PackageInfo apkInfo = pm.getPackageArchiveInfo( newApkFile, 0 );
			PackageInfo curInfo = pm.getPackageInfo( context.getPackageName( ), 0 );
			// Compares the versionCode in the package file with the installed app's. The result is
			// true only when the file is strictly newer, and false when either cannot be read or
			// any exception is thrown.
			return apkInfo != null && curInfo != null && apkInfo.versionCode > curInfo.versionCode;
		} catch( Exception e ) {
			e.printStackTrace( );
		}
		return false;
	}
}
