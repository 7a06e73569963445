package com.ralbera.cardboo.ui.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.ralbera.cardboo.activity.MainWindowActivity;

/**
* @ClassName: MainWindowBroadCastReceiver
* @Description: this is broadcast receiver for MainWindowActivity
 */
public class MainWindowBroadCastReceiver extends BroadcastReceiver {

	// KHH_MAINWINDOW_BROADCAST_RECEIVER_FILTER
	public static final String MAINWINDOW_BROADCAST_RECEIVER_FILTER = "KHH_MAINWINDOW://";

	// msg type key
	private static final String MAINWINDOW_MESSAGE_TYPE = "JHH_MAINWINDOW_MSG_TYPE";

	// new receive card count
	private static final String MAINWINDOW_NEW_INCOMMING_COUNT = "new_receivecard_count";

	// new new receive card is or not need request again
	private static final String MAINWINDOW_NEW_INCOMMING_IS_NEED_DELAY = "is_need_request_again";

	// new contacts card flag
	public static final String MAINWINDOW_NEW_COMMING_CONTACTS_CARD = "have_new_card_comming";

	// message default
	public static final int MAINWINDOW_MESSAGE_TYPE_DEFAULT = -1;
	
	// message new receivecard sync
	public static final int MAINWINDOW_MESSAGE_TYPE_NEW_RECEIVECARD_SYNC = 10;

	// message receivecard count reduce
	public static final int MAINWINDOW_MESSAGE_TYPE_RECEIVECARD_COUNT_REDUCE = 11;

	// message counet reduce
	public static final int MAINWINDOW_MESSAGE_TYPE_MESSAGE_COUNT_REDUCE = 12;

	// message new message comming
	public static final int MAINWINDOW_MESSAGE_TYPE_NEW_MESSAGE_COMMING = 13;
	
	// sync end
	public static final int MAINWINDOW_MESSAGE_TYPE_SYNC_END = 14;
	
	// new receivecard sync end
	public static final int MAINWINDOW_MESSAGE_TYPE_NEW_RECEIVECARD_SYNC_END = 15;
	
	// sync end for manager activity
	public static final int MAINWINDOW_MESSAGE_TYPE_SYNC_END_MANAGERACTIVITY = 16;
	
	// update location ok
	public static final int MAINWINDOW_MESSAGE_TYPE_UPDATE_LOCATION_OK = 17;
	
	// update my card
	public static final int MAINWINDOW_MESSAGE_TYPE_UPDATE_MYCARD = 18;
	
	/**
	 * onReceive
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		if(null == context 
				|| null == intent) {
			return;
		}
		
		// Broadcasts are only handled when the receiver was registered on a MainWindowActivity,
		// because that is the context Android passes back here; with any other context they are
		// dropped.
		if(MainWindowActivity.class.isInstance(context)) {
			((MainWindowActivity)context).handleBroadcast(intent);
		}
	}
	
	/**
	 * register
	 * @param context
	 * @return
	 */
	public static MainWindowBroadCastReceiver register(Context context) {
		// Returns null when nothing was registered. Keep the returned instance, because unRegister
		// needs the same object.
		MainWindowBroadCastReceiver myBroadCastReceiver = null;
		if(null == context) {
			return myBroadCastReceiver;
		}
		
		// create receiver filter
		IntentFilter myFilter = new IntentFilter(MAINWINDOW_BROADCAST_RECEIVER_FILTER);
		if(null == myFilter) {
			return myBroadCastReceiver;
		}
		
		// create broadcast receiver
		myBroadCastReceiver = new MainWindowBroadCastReceiver();
		if(null == myBroadCastReceiver) {
			myBroadCastReceiver = null;
			return myBroadCastReceiver;
		}
		
		// register broadcast receiver
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(myBroadCastReceiver, myFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(myBroadCastReceiver, myFilter);
		}
		
		return myBroadCastReceiver;
	}
	
	/**
	 * unregister
	 * @param context
	 * @param receiver
	 */
	public static void unRegister(
			Context context,
			MainWindowBroadCastReceiver receiver) {
		
		if((null != context)
				&& (null != receiver)) {
			// Android throws IllegalArgumentException when the receiver is not registered, so call
			// this once per successful register.
			context.unregisterReceiver(receiver);
		}
	}

	/**
	 * send broadcast with count
	 * @param mContext
	 * @param whichMessage
	 * @param newIncommingCount
	 */
	public static void sendBroadcast(
			Context mContext,
			int whichMessage,
			int newIncommingCount) {
		
		// Sends the message type and count. The request-again flag is left out, so getRequestSign
		// reads false.
		if(null == mContext) {
			return;
		} else {
			// send broadcast
			Intent intent = new Intent(MAINWINDOW_BROADCAST_RECEIVER_FILTER);
			if(null != intent) {
				intent.putExtra(MAINWINDOW_MESSAGE_TYPE, whichMessage);
				intent.putExtra(MAINWINDOW_NEW_INCOMMING_COUNT, newIncommingCount);
				mContext.sendBroadcast(intent);
			}
		}
	}
	
	/**
	 * send broadcast without count
	 * @param mContext
	 * @param whichMessage
	 */
	public static void sendBroadcast(
			Context mContext,
			int whichMessage) {
		
		// Sends only the message type, so getNewIncommingCount reads 0 and getRequestSign reads
		// false.
		if(null == mContext) {
			return;
		} else {
			// send broadcast
			Intent intent = new Intent(MAINWINDOW_BROADCAST_RECEIVER_FILTER);
			if(null != intent) {
				intent.putExtra(MAINWINDOW_MESSAGE_TYPE, whichMessage);
				mContext.sendBroadcast(intent);
			}
		}
	}
	
	/**
	 * send broadcast with count and request-again flag
	 * @param mContext
	 * @param whichMessage
	 * @param newIncommingCount
	 * @param isNeedDelay
	 */
	public static void sendBroadcast(
			Context mContext,
			int whichMessage,
			int newIncommingCount,
			boolean isNeedDelay) {
		
		// The only overload that sets the request-again flag.
		if(null == mContext) {
			return;
		} else {
			// send broadcast
			Intent intent = new Intent(MAINWINDOW_BROADCAST_RECEIVER_FILTER);
			if(null != intent) {
				intent.putExtra(MAINWINDOW_MESSAGE_TYPE, whichMessage);
				intent.putExtra(MAINWINDOW_NEW_INCOMMING_COUNT, newIncommingCount);
				intent.putExtra(MAINWINDOW_NEW_INCOMMING_IS_NEED_DELAY, isNeedDelay);
				mContext.sendBroadcast(intent);
			}
		}
	}	
	
	/**
	 * get message type
	 * @param intent
	 * @return
	 */
	public static int getMessage(Intent intent) {
		// Returns -1 for a null intent or a missing extra. The message type constants (10 to 18)
		// must never use -1.
		int type = MAINWINDOW_MESSAGE_TYPE_DEFAULT;
		if(null == intent) {
			type = MAINWINDOW_MESSAGE_TYPE_DEFAULT;
		} else {
			type = intent.getIntExtra(MAINWINDOW_MESSAGE_TYPE, MAINWINDOW_MESSAGE_TYPE_DEFAULT);
		}
		
		return type;
	}
	
	/**
	 * get count
	 * @param intent
	 * @return
	 */
	public static int getNewIncommingCount(Intent intent) {
		// Returns 0 for a null intent or when the sender used the overload without a count.
		int newIncommingCount = 0;	
		if(null == intent) {
			newIncommingCount = 0;
		} else {
			newIncommingCount = intent.getIntExtra(MAINWINDOW_NEW_INCOMMING_COUNT, 0);
		}
		
		return newIncommingCount;
	}
	
	/**
	 * get flag
	 * @param intent
	 * @return
	 */
	public static boolean getRequestSign(Intent intent) {
		boolean isNeedDelay = false;
		if(null == intent) {
			isNeedDelay = false;
		} else {
			isNeedDelay = intent.getBooleanExtra(MAINWINDOW_NEW_INCOMMING_IS_NEED_DELAY, false);
		}
		
		return isNeedDelay;
	}
}
