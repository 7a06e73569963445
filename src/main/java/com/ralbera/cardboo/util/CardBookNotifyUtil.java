/*
 * Posts status-bar notifications for four situations: network failure, location failure, newly
 * synced cards and an incoming text message. Each method fills a NotifyUtil.NotifyUtilParams with
 * the launcher icon, the app name, a message and the Intent to launch on tap, then hands it to
 * NotifyUtil.setNotify. Every situation uses its own fixed notify id, so the kinds can be told
 * apart by id. The public string constants are the extra keys written into those tap intents, for
 * the target activities to read.
 */
package com.ralbera.cardboo.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ralbera.cardboo.R;
import com.ralbera.cardboo.activity.CardDetailActivity;
import com.ralbera.cardboo.activity.MainWindowActivity;
import com.ralbera.cardboo.database.model.CardModel;
import com.ralbera.middleware.ui.BaseActivity;
import com.ralbera.middleware.util.NotifyUtil;
import com.ralbera.middleware.util.SystemIntentsUtil;

import java.util.List;

/***********************************************************
 * @Description : CardBookNotifyUtil 
 *  use with NotifyUtil, for set notifycation bar
 ***********************************************************/
public class CardBookNotifyUtil {
    
    /**
     * Ids 1 to 4 are distinct, one per kind of notification posted below.
     */
    private static final int NOFIFY_ID_NETWORK_ERROR = 1;
    
    private static final int NOFIFY_ID_LOCATION_ERROR = 2;
    
    private static final int NOFIFY_ID_SYNC_CARD = 3;
    
    private static final int NOFIFY_ID_NEW_MESSAGE = 4;

    /**
     * Extra key under which the single synced CardModel is put in the detail-screen intent; it has
     * the same value as ConstantUtil.KHH_CARDBOOK_BUNDLE_CARD.
     */
    public static final String KHH_BUNDLE_CARD = "card";

    public static final String KHH_BUNDLE_IS_PRIVATE = "is_private";
    /**
     * from notify bar user press
     */
    public static final String NOFIFY_PARAMS_FROM_NOTIFY = "is_from_notify";
    
    /**
     * Set to true in the intent used when more than one card arrives in a sync.
     */
    public static final String NOFIFY_PARAMS_SYNC_CARD = "isFromSyncNotifycation";
    
    /**
     * Set to true in the intent that opens the main window from a message notification.
     */
    public static final String NOFIFY_PARAMS_NEW_MESSAGE = "end_call_sync_messge";

    /***********************************************************
     * @Description : networkError
     ***********************************************************/
    public static void networkError(Context context) {
        // With no context nothing can be posted, so the call quietly does nothing.
        if (context == null) {
            return;
        }
        NotifyUtil.NotifyUtilParams params = new NotifyUtil.NotifyUtilParams();
        if (params == null) {
            return;
        }
        
        // The message is passed as a string resource id, and tapping opens the network settings
        // intent supplied by SystemIntentsUtil.
        params.mIcon = R.drawable.ic_launcher;
        params.mMessage = R.string.network_error;
        params.mNotifyId = NOFIFY_ID_NETWORK_ERROR;
        params.mNotifyName = R.string.app_name;
        params.mIntent = SystemIntentsUtil.getNetworkSettingIntent();
        NotifyUtil.setNotify(context,params);
    }
    
    /***********************************************************
     * @Description : LocationError
     ***********************************************************/
    public static void LocationError(Context context) {
        // A null context posts nothing, the same as in networkError.
        if (context == null) {
            return;
        }
        NotifyUtil.NotifyUtilParams params = new NotifyUtil.NotifyUtilParams();
        if (params == null) {
            return;
        }
        
        // The same layout as the network notification, but with the location error text, id 2 and
        // the location settings intent on tap.
        params.mIcon = R.drawable.ic_launcher;
        params.mMessage = R.string.location_error;
        params.mNotifyId = NOFIFY_ID_LOCATION_ERROR;
        params.mNotifyName = R.string.app_name;
        params.mIntent = SystemIntentsUtil.getLcationSettingIntent();
        NotifyUtil.setNotify(context,params);
    }

    /***********************************************************
     * @Description : showSyncNotifycation
     * @param : list
     ***********************************************************/
    public static void showSyncNotifycation(Context context, List<CardModel> list) {
        // Nothing is posted while BaseActivity.mAppIsActive is true, or when the list is null or
        // empty.
        if (BaseActivity.mAppIsActive || list == null || list.size() <= 0) {
            return;
        }
        NotifyUtil.NotifyUtilParams notifyParams = new NotifyUtil.NotifyUtilParams();
        notifyParams.mIcon = R.drawable.ic_launcher;
        notifyParams.mNotifyId = NOFIFY_ID_SYNC_CARD;
        notifyParams.mMessage = R.string.notify_have_new_card_incomming;
        notifyParams.mNotifyName = R.string.app_name;
        Bundle bundle = new Bundle();
        Intent intent = null;
        // The number of cards picks the target: a list of 3 opens MainWindowActivity with the sync
        // flag, and a list of 1 opens CardDetailActivity for that card.
        if (list.size() > 1) {
            intent = new Intent(context, MainWindowActivity.class);
            // FLAG_ACTIVITY_CLEAR_TOP finishes any activities above an existing MainWindowActivity
            // in the task and delivers the intent to that instance, instead of stacking a new copy
            // on top.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            bundle.putBoolean(NOFIFY_PARAMS_SYNC_CARD, true);
            intent.putExtras(bundle);
        } else if (list.size() == 1) {
            intent = new Intent(context, CardDetailActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The detail screen is told the card is not private and was opened from a
            // notification.
            intent.putExtra(KHH_BUNDLE_IS_PRIVATE, false);
            intent.putExtra(NOFIFY_PARAMS_FROM_NOTIFY, true);
            // putExtra takes the model only as a Serializable or Parcelable, so CardModel has to
            // be one of these for this line to compile.
            intent.putExtra(KHH_BUNDLE_CARD, list.get(0));
        }
        if (intent != null) {
            notifyParams.mIntent = intent;
            NotifyUtil.setNotify(context,notifyParams);
        }
    }

    /***********************************************************
     * @Description : newMeaasgeIncomming
     * @param : context 
     *          myMessage 
     *          isVibrate
     ***********************************************************/
    public static void newMeaasgeIncomming(Context context, String myMessage, boolean isVibrate) {
        // A null message, an empty one, or one of only spaces (e.g. "  ", which trims to length 0)
        // posts nothing.
        if (context == null || myMessage == null || myMessage.trim().length() <= 0) {
            return;
        }
        
        NotifyUtil.NotifyUtilParams params = new NotifyUtil.NotifyUtilParams();
        if (params == null) {
            return;
        }
        params.mIcon = R.drawable.ic_launcher;
        // The text is given as a plain string in mMessageString rather than as a resource id, and
        // the caller's isVibrate flag is passed straight through.
        params.mMessageString = myMessage;
        params.mNotifyId = NOFIFY_ID_NEW_MESSAGE;
        params.mNotifyName = R.string.app_name;
        params.mIsVibrate = isVibrate;
        
        Intent intent = new Intent(context, MainWindowActivity.class);
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // This flag lets MainWindowActivity tell that it was opened from a message
            // notification.
            intent.putExtra(NOFIFY_PARAMS_NEW_MESSAGE, true);
            params.mIntent = intent;    
            NotifyUtil.setNotify(context,params);
        }
    }

}
