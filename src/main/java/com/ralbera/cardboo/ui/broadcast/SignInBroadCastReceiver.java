/*
 * Relays sign-in messages inside the app. sendBroadcast puts an int message type into an intent
 * whose action is the filter string. A receiver created by register passes each matching intent to
 * the SignInActivity or VisitPlanEditActivity it was registered from, and that activity reads the
 * type back with getMessage. Each register call should be paired with unRegister on the same
 * context.
 */
package com.ralbera.cardboo.ui.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.ralbera.cardboo.activity.SignInActivity;
import com.ralbera.cardboo.activity.VisitPlanEditActivity;

public class SignInBroadCastReceiver extends BroadcastReceiver {
	public static final String SIGNIN_BROADCAST_RECEIVER_FILTER = "KHH_SIGNIN://";

	/**
	 * Extra key that sendBroadcast writes and getMessage reads, so both sides agree on where the
	 * message type is stored.
	 */
	private static final String SIGNIN_MESSAGE_TYPE = "JHH_SIGNIN_MSG_TYPE";
	
	public static final int SIGNIN_MESSAGE_TYPE_DEFAULT = -1;
	public static final int SIGNIN_MESSAGE_TYPE_LOCATION_GET_ADDRESS_SUCCESS = 20;
	@Override
	public void onReceive(Context context, Intent intent) {

		if (context == null || intent == null)
		{
			return;
		}

		// Dispatch relies on the registering context being one of these two activities; for any
		// other context the intent is received and dropped.
		if (SignInActivity.class.isInstance(context))
		{
			((SignInActivity)context).handleBroadcast(intent);
		}
		else if (VisitPlanEditActivity.class.isInstance(context))
		{
			((VisitPlanEditActivity)context).handleBroadcast(intent);
		}
	}

	public static SignInBroadCastReceiver register(Context context) {
		if (context == null) {
			return null;
		}

		IntentFilter myFilter = new IntentFilter(
				SIGNIN_BROADCAST_RECEIVER_FILTER);
		if (myFilter == null) {
			return null;
		}

		SignInBroadCastReceiver receiver = new SignInBroadCastReceiver();
		if (receiver == null) {
			return null;
		}

		// From API 33 the receiver is registered as not exported, so only broadcasts from this app
		// reach it; older versions take no flag.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(receiver, myFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(receiver, myFilter);
		}

		return receiver;
	}

	public static void unRegister(Context context, SignInBroadCastReceiver receiver) {
		if (context == null || receiver == null) {
			return;
		}

		context.unregisterReceiver(receiver);
	}

	public static void sendBroadcast(Context mContext, int whichMessage)
	{
		if (mContext == null)
		{
			return;
		}
		
		Intent intent=new Intent(SIGNIN_BROADCAST_RECEIVER_FILTER);
		if (intent == null)
		{
			return;
		}
		
		intent.putExtra(SIGNIN_MESSAGE_TYPE, whichMessage);
		mContext.sendBroadcast(intent);
	}
	
	public static int getMessage(Intent intent)
	{
		if (intent == null)
		{
			return SIGNIN_MESSAGE_TYPE_DEFAULT;
		}
		
		// An intent that lacks the extra yields -1, the same value as a null intent.
		return intent.getIntExtra(SIGNIN_MESSAGE_TYPE, SIGNIN_MESSAGE_TYPE_DEFAULT);
	}
}
