/*
 * Wraps one in-app broadcast action: registering and unregistering receivers, sending sync-message
 * broadcasts, and sending run broadcasts after changing NetService's static queue. Every outgoing
 * intent is limited to this app's package. On Android 13 and later the receiver is registered as
 * not exported. onReceive dispatches by the type of the context it was registered on, either
 * NetService or ExchangeActivity, and ignores any other context.
 */
package com.ralbera.cardboo.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.ralbera.cardboo.activity.ExchangeActivity;
import com.ralbera.cardboo.http.parser.ParseState;
import com.ralbera.cardboo.ui.runnable.NetRunnable;
import com.ralbera.middleware.http.JsonParseUtil;

import org.json.JSONObject;

public class NetServiceBroadcastReceiver extends BroadcastReceiver {
	
	public static final int SENSOR_IS_CHANGED = 100;
	
	// 发送过去的同步命令
	public final static String SYNC_MESSAGE_TYPE = "JHH_SYNC_MSG_TYPE";
	/**
	 * Returned by getMessage when the intent is null or carries no type extra.
	 */
	public final static int SYNC_MESSAGE_TYPE_DEFAULT = -99;
	public final static String SYNC_MESSAGE_TYPE_ACCELEROMETER_SENSOR_CHANGED = "SENSOR_IS_CHANGED_BY_SHAKE";
	public final static String SYNC_MESSAGE_ATTR_SEND_CARDID = "JHH_SYNC_MSG_ATTR_SEND_CARDID";
	
	/**
	 * Used both as the filter action in register and as the action of every intent sent here.
	 */
	public static final String	NET_BROADCAST_RECEIVER_FILTER						= "KHH_NET://";
	public static void sendBroadcast(Context mContext,int whichMessage){
		if(mContext == null)
			return;
		Intent intent = new Intent(NetServiceBroadcastReceiver.NET_BROADCAST_RECEIVER_FILTER);
		// setPackage restricts delivery to receivers in this app's package.
		intent.setPackage(mContext.getPackageName());
		if(intent == null)
			return;
		intent.putExtra(NetServiceBroadcastReceiver.SYNC_MESSAGE_TYPE, whichMessage);
		mContext.sendBroadcast(intent);
	}
	
	public static int getMessage(Intent intent){
		if(intent == null)
			return SYNC_MESSAGE_TYPE_DEFAULT;
		// Reads back the int type written by either sendBroadcast overload.
		return intent.getIntExtra(SYNC_MESSAGE_TYPE,SYNC_MESSAGE_TYPE_DEFAULT);
	}

	@Override
	public void onReceive(Context mContext, Intent intent) {
		if(mContext == null || intent == null)
			return;

		// For a receiver registered with registerReceiver, onReceive gets the registering context,
		// which is why this type check selects the handler.
		if(NetService.class.isInstance(mContext)){
			((NetService) mContext).handleBroadcast(intent);
		} else if( ExchangeActivity.class.isInstance(mContext)){
			((ExchangeActivity) mContext).handleBroadcast(intent);
		}

	}
	
	// 注册广播
	public static NetServiceBroadcastReceiver register(Context mContext){
		if(mContext == null)
			return null;
		IntentFilter myFilter = null;
	    myFilter = new IntentFilter(NetServiceBroadcastReceiver.NET_BROADCAST_RECEIVER_FILTER);
		if(myFilter == null)
			return null;

		NetServiceBroadcastReceiver broadcastReceiver = new NetServiceBroadcastReceiver();
		if(broadcastReceiver == null)
			return null;
		
		// From TIRAMISU on, dynamic registration needs an export flag; RECEIVER_NOT_EXPORTED keeps
		// other apps from delivering to it.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
			mContext.registerReceiver(broadcastReceiver, myFilter, Context.RECEIVER_NOT_EXPORTED);
		} else{
			mContext.registerReceiver(broadcastReceiver, myFilter);
		}
		return broadcastReceiver;
	}
	
	// 取消广播注册
	public static void unRegister(Context mContext,NetServiceBroadcastReceiver receiver){
		if(mContext == null || receiver == null)
			return;
		// Pass the instance returned by register exactly once, because unregisterReceiver throws
		// for a receiver that is not registered.
		mContext.unregisterReceiver(receiver);
	}
	
	// 发送广播
	public static void sendBroadcastAddOrDelRequest(Context mContext,Boolean isAdd,NetRunnable mRequestRunnable){

		if(mContext == null || mRequestRunnable == null)
			return;
		
		// The static queue changes immediately; the broadcast only prompts the service to run what
		// is queued.
		if(isAdd){
			NetService.addRequest(mRequestRunnable);
		} else{
			NetService.delRequest(mRequestRunnable);
		}
		
		Intent intent = null;
		intent = new Intent(NET_BROADCAST_RECEIVER_FILTER);
		intent.setPackage(mContext.getPackageName());
		if(intent == null)
			return;
		// Run is set to true even after a delete, so the service resumes draining any remaining
		// tasks.
		intent.putExtra(NetService.KHH_NET_SERVICE_BUNDLE_RUN_REQUEST_RUNNABLE,true);	
		mContext.sendBroadcast(intent);
	}

	public static void sendBroadcast(Context mContext,
			JSONObject result) {
		if(mContext == null)
			return;
		
		Intent intent = new Intent(NET_BROADCAST_RECEIVER_FILTER);
		intent.setPackage(mContext.getPackageName());
		if(intent == null)
			return;
		
		// The reply's state code doubles as the message type that receivers read through
		// getMessage.
		int whichMessage = ParseState.parseState(result);
		intent.putExtra(NetServiceBroadcastReceiver.SYNC_MESSAGE_TYPE, whichMessage);
		String sendCardId = JsonParseUtil.parseChildString(result, "jsonData",
				"sendCardId");
		// An absent id, or "0" in any case, adds no extra; "15" would be attached as a string.
		if(sendCardId != null && !sendCardId.equalsIgnoreCase("0")){
			intent.putExtra(SYNC_MESSAGE_ATTR_SEND_CARDID,
					sendCardId);
		}
		
		mContext.sendBroadcast(intent);
		
	}
	
}
