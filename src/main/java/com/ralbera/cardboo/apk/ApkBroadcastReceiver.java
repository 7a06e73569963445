/*
 * Carries app-update status between the update workers and the main window as broadcasts that all
 * share one custom action. Senders call sendBroadcast, or sendBroadcastDownloadProgress for a
 * percentage, to put the values into the Intent extras. A receiver created by register hands each
 * Intent to MainWindowActivity.handleApkBroadcastMessage, which reads the values back with
 * getMessage and getDownloadProgress. A registered receiver must later be passed to unRegister
 * with the same context.
 */
package com.ralbera.cardboo.apk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import com.ralbera.cardboo.activity.MainWindowActivity;

public class ApkBroadcastReceiver extends BroadcastReceiver {
	
	/**
	 * apk Broadcast Android Intent对象过滤字符串
	 * */
	public static final String JHH_APK_BROADCAST_RECEIVER_FILTER = "JHH_APK_BROADCAST_RECEIVER://";

	/**
	 * 由Intent对象携带过来的消息类型
	 * */
	public static final String JHH_APK_MESSAGE_TYPE = "JHH_APK_MESSAGE_TYPE";
	
	/**
	 * 有一个新的版本等待升级的消息
	 * */
	public static final int JHH_APK_MESSAGE_TYPE_NEW_VERSION_TO_UPDATE = 1;
	
	/**
	 * 已经是最新版本的消息
	 * */
	public static final int JHH_APK_MESSAGE_TYPE_THE_NEWEST_VERSION = 2;
	
	/**
	 * 程序新版本apk文件正在下载中。。。
	 * */
	public static final int JHH_APK_MESSAGE_TYPE_DOWNLOAD_PROGRESS = 3;
	
	/**
	 * 程序新版本apk文件下载成功，请完成程序安装。。。
	 * */
	public static final int JHH_APK_MESSAGE_TYPE_DOWNLOAD_OK = 4;
	
	/**
	 * 程序新版本apk文件下载失败，请重新下载apk文件。。。
	 * */
	public static final int JHH_APK_MESSAGE_TYPE_DOWNLOAD_FAIL = 5;
	
	/**
	 * Sentinel that getMessage returns when no type can be read; sendBroadcast refuses to send it,
	 * so its own broadcasts never carry this value as their type.
	 */
	public static final int JHH_APK_MESSAGE_TYPE_DEFALT = -1;
	
	/**
	 * 程序新版本apk文件下载进度
	 * */
	public static final String JHH_APK_BOUNDLE_DOWNLOAD_PROGRESS = "JHH_APK_BOUNDLE_DOWNLOAD_PROGRESS";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if( context == null || intent == null ) return ;
		// Messages reach MainWindowActivity.handleApkBroadcastMessage only when the context given
		// to onReceive is that activity; for any other context the Intent is ignored, so
		// registering with the application context would drop every message.
		if( MainWindowActivity.class.isInstance( context ) ) {
			((MainWindowActivity) context).handleApkBroadcastMessage( intent );
		}
	}

	public static int getMessage( Intent intent ) {
		if( intent == null ) return JHH_APK_MESSAGE_TYPE_DEFALT;
		Bundle bundle = intent.getExtras();
		if( bundle == null ) return JHH_APK_MESSAGE_TYPE_DEFALT;
		return bundle.getInt( JHH_APK_MESSAGE_TYPE, JHH_APK_MESSAGE_TYPE_DEFALT );
	}
	
	public static ApkBroadcastReceiver register( Context context ) {
		if( context == null ) return null; 
		IntentFilter myFilter = new IntentFilter( JHH_APK_BROADCAST_RECEIVER_FILTER );
		if( myFilter == null ) return null;
		ApkBroadcastReceiver apkReceiver = new ApkBroadcastReceiver( );
		if( apkReceiver == null ) return null;
		// From Android 13 (TIRAMISU) a receiver registered at runtime must declare whether it is
		// exported; RECEIVER_NOT_EXPORTED limits it to broadcasts from this app.
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ) {
			context.registerReceiver( apkReceiver, myFilter, Context.RECEIVER_NOT_EXPORTED );
		} else {
			context.registerReceiver( apkReceiver, myFilter );
		}
		return apkReceiver;
	}
	
	public static void unRegister(  Context context, ApkBroadcastReceiver receiver ) {
		if( context == null || receiver == null ) return;
		context.unregisterReceiver( receiver );
	}
	
	public static void sendBroadcast( Context context, int messageType ) {
		if( context == null || JHH_APK_MESSAGE_TYPE_DEFALT == messageType ) return;
		Intent intent = new Intent( JHH_APK_BROADCAST_RECEIVER_FILTER );
		if( intent == null ) return;
		intent.putExtra( JHH_APK_MESSAGE_TYPE, messageType );
		context.sendBroadcast( intent );
	}
	
	public static void sendBroadcastDownloadProgress( Context context, int downloadProgress ) {
		if( context == null ) return;
		Intent intent = new Intent( JHH_APK_BROADCAST_RECEIVER_FILTER );
		if( intent == null ) return;
		intent.putExtra( JHH_APK_MESSAGE_TYPE, ApkBroadcastReceiver.JHH_APK_MESSAGE_TYPE_DOWNLOAD_PROGRESS );
		// The type is always DOWNLOAD_PROGRESS, so handlers that see this type should read the
		// percentage with getDownloadProgress.
		intent.putExtra( JHH_APK_BOUNDLE_DOWNLOAD_PROGRESS, downloadProgress );
		context.sendBroadcast( intent );
	}
	
	/**
	 * Returns -1 for a null Intent, missing extras or a missing key, which callers can tell apart
	 * from a real percentage, since DownloadApk only sends values from 1 to 100.
	 */
	public static int getDownloadProgress( Intent intent ) {
		if( intent == null ) return -1;
		Bundle bundle = intent.getExtras();
		if( bundle == null ) return -1;
		return bundle.getInt( JHH_APK_BOUNDLE_DOWNLOAD_PROGRESS, -1 );
	}
}
