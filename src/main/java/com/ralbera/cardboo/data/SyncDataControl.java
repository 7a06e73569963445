/*
 * Pulls all card-related changes from the server in one request and applies them locally. sync
 * reads the timestamp stored under "khh_sync_all" and sends it to SyncAllAPI. Then, inside one
 * transaction opened on the timestamp manager, it writes the returned sync time and applies
 * templates, the user's own cards, self-built cards and the default slide URL, in that order. Any
 * failing step ends the transaction without marking it successful and returns -1; 0 means every
 * step succeeded.
 */
package com.ralbera.cardboo.data;

import android.content.Context;

import com.ralbera.cardboo.database.manager.CardDBManager;
import com.ralbera.cardboo.database.manager.ContactCardDBManager;
import com.ralbera.cardboo.database.manager.MyCardDBManager;
import com.ralbera.cardboo.database.manager.SelfBuiltCardDBManager;
import com.ralbera.cardboo.database.manager.TemplateDBManager;
import com.ralbera.cardboo.database.manager.TimeStampDBManager;
import com.ralbera.cardboo.database.model.CardSlideModel;
import com.ralbera.cardboo.http.api.card.SyncAllAPI;
import com.ralbera.cardboo.util.UserPreferences;

import java.util.List;

public class SyncDataControl {

	/**
	 * Returned by sync for any failure; success returns 0.
	 */
	public final static int JHH_SYNC_ALL_FAILED = -1;
	private static SyncDataControl mInstance = null;

	private Context mContext = null;

	private UserPreferences mUserPreferences = null;
	// Module Card.
	private CardDBManager mCardDBManager = null;
	private MyCardDBManager mMyCardDBManager = null;
	private ContactCardDBManager mContactCardDBManager = null;
	private SelfBuiltCardDBManager mSelfBuiltCardDBManager = null;
	private TemplateDBManager mTemplateDBManager = null;
	// Module Time stamp.
	private TimeStampDBManager mTimeStampDBManager = null;

	private ReceiveCardDataControl mReceiveCardDataControl = null;

	private SyncAllAPI mSyncAllAPI = null;
	/**
	 * Timestamp key for the full sync, separate from the per-table keys such as "template" and
	 * "self_built_card".
	 */
	private final String KHH_SYNC_ALL_TABLE_NAME = "khh_sync_all";

	private SyncDataControl(Context context) {
		if (context != null) {
			mContext = context;

			mUserPreferences = UserPreferences.getInstance(context);

			mCardDBManager = CardDBManager.getInstance(context);
			mMyCardDBManager = MyCardDBManager.getInstance_2(context);
			mContactCardDBManager = ContactCardDBManager.getInstance_2(context);
			mSelfBuiltCardDBManager = SelfBuiltCardDBManager
					.getInstance_2(context);
			mTemplateDBManager = TemplateDBManager.getInstance(context);

			mTimeStampDBManager = TimeStampDBManager.getInstance(context);

			mSyncAllAPI = SyncAllAPI.getInstance(context);
			mReceiveCardDataControl = ReceiveCardDataControl.getInstance(context);
		}
	}

	public static SyncDataControl getInstance(Context context) {
		if (mInstance == null) {
			// Keeps the application context, so a later call with a different context returns the
			// same instance.
			mInstance = new SyncDataControl(context.getApplicationContext());
		}

		return mInstance;
	}

	// Synchronize all data from server.
	// isSendBroadcast : not used.
	public int sync(boolean isSendBroadcast) {
		// If any collaborator is null, the sync fails before the server is contacted.
		if (null == mContext || null == mTimeStampDBManager
				|| null == mSyncAllAPI || null == mCardDBManager
				|| null == mContactCardDBManager
				|| null == mSelfBuiltCardDBManager
				|| null == mTemplateDBManager || null == mMyCardDBManager
				|| null == mReceiveCardDataControl) {
			return JHH_SYNC_ALL_FAILED;
		}

		// Get last update time.
		String lastUpdateDateStr = mTimeStampDBManager
				.getTimeStamps(KHH_SYNC_ALL_TABLE_NAME);
		SyncAllAPI.Result result = mSyncAllAPI.sync(lastUpdateDateStr);

		// A null result means the request failed. Nothing is written and the stored timestamp is
		// kept.
		if (null == result) {
			return JHH_SYNC_ALL_FAILED;
		}

		boolean isSuccess = false;
		// Update tables.
		// Start transaction.
		mTimeStampDBManager.beginTransaction();
		// Update TimesStamp; its result is not checked.
		if (null != result.mSyncTime && 0 < result.mSyncTime.length()) {
			mTimeStampDBManager.updateTimeStamp(
					KHH_SYNC_ALL_TABLE_NAME, result.mSyncTime);
		}
		// Update template table.
		isSuccess = mTemplateDBManager.syncTemplats(result.mTemplateList);
		// Each later step runs only if the earlier one succeeded, so a template failure skips
		// every card table.
		if (false == isSuccess) {
			mTimeStampDBManager.endTransaction();
			return JHH_SYNC_ALL_FAILED;
		}

		// Update myself card table.
		isSuccess = mMyCardDBManager.syncCards(result.mMyCardList);
		if (false == isSuccess) {
			mTimeStampDBManager.endTransaction();
			return JHH_SYNC_ALL_FAILED;
		}
		// Update selfbuild card table
		isSuccess = mSelfBuiltCardDBManager.syncCards(result.mPrivateCardList);
		if (false == isSuccess) {
			mTimeStampDBManager.endTransaction();
			return JHH_SYNC_ALL_FAILED;
		}

		// update Slide Url of Default Card.
		isSuccess = updateDefaultSlideUrls(result.mDefaultSlideUrlList);
		if (false == isSuccess) {
			mTimeStampDBManager.endTransaction();
			return JHH_SYNC_ALL_FAILED;
		}

		// Success.
		mTimeStampDBManager.setTransactionSuccessful();

		mTimeStampDBManager.endTransaction();

		return 0;
	}

	/**
	 * A null or empty list counts as success and leaves the stored URL untouched; otherwise only
	 * element 0 is used. Example: [null, s2] returns false, which makes sync fail, while [s1, s2]
	 * stores the URL of s1.
	 */
	private boolean updateDefaultSlideUrls(List<CardSlideModel> slideList) {
		boolean isSuccess = false;
		if (null != slideList && 0 < slideList.size()) {
			// Only the first slide is used.
			CardSlideModel slide = slideList.get(0);
			if (null != slide) {
				mUserPreferences.SetDefaultCardSlideUrl(slide.mURL);

				isSuccess = true;
			}
		} else {
			isSuccess = true;
		}

		return isSuccess;
	}

	private boolean updateCompanySlideUrls(List<CardSlideModel> slideList) {
		boolean isSuccess = false;
		if (null != slideList && 0 < slideList.size()) {
			// Only the first slide is used.
			CardSlideModel slide = slideList.get(0);
			if (null == slide) {
				mUserPreferences.SetCompanyCardSlideUrl(null);
			} else {
				mUserPreferences.SetCompanyCardSlideUrl(slide.mURL);

				isSuccess = true;
			}
		} else {
			mUserPreferences.SetCompanyCardSlideUrl(null);
			isSuccess = true;
		}

		return isSuccess;
	}

}
