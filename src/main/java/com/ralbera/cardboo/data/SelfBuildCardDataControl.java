/*
 * Keeps self-built cards and their customer appraisals in step between the server and the local
 * database. Each write method first calls the matching server API and, only if the server accepts
 * it, pulls the changes back into the local tables through syncSelfBuildCard or
 * syncCustomerAppraiseAPI. Each sync reads the last stored timestamp for its table, asks the
 * server for changes since then, and writes the new timestamp and the changed rows inside one
 * transaction opened on the timestamp manager. Read methods query the local database only and
 * never contact the server.
 */
package com.ralbera.cardboo.data;

import android.content.Context;

import com.ralbera.cardboo.database.manager.CustomerAppraiseDBManager;
import com.ralbera.cardboo.database.manager.SelfBuiltCardDBManager;
import com.ralbera.cardboo.database.manager.TimeStampDBManager;
import com.ralbera.cardboo.database.model.CardModel;
import com.ralbera.cardboo.database.model.CustomerAppraiseModel;
import com.ralbera.cardboo.database.model.SelfBuiltCardModel;
import com.ralbera.cardboo.http.api.card.CreateSelfBuildCardAPI;
import com.ralbera.cardboo.http.api.card.DeleteSelfBuildCardAPI;
import com.ralbera.cardboo.http.api.card.GetSelfBuildCardAPI;
import com.ralbera.cardboo.http.api.card.UpdateSelfBuildCardAPI;
import com.ralbera.cardboo.http.api.customer.CreateCustAppraiseAPI;
import com.ralbera.cardboo.http.api.customer.GetCustAppraiseAPI;
import com.ralbera.cardboo.http.api.customer.UpdateCustAppraiseAPI;
import com.ralbera.cardboo.util.UserPreferences;

import java.util.List;

/**
 * Single shared instance: every collaborator is fetched once in the constructor and reused by all
 * later calls.
 */
public class SelfBuildCardDataControl {
	private static SelfBuildCardDataControl mInstance = null;
	private UserPreferences mUserPreferences = null;
	private SelfBuiltCardDBManager mSelfBuiltCardDBManager = null;
	private TimeStampDBManager mTimeStampDBManager = null;
	private CustomerAppraiseDBManager mCustomerAppraiseDBManager = null;
	private CreateSelfBuildCardAPI mCreateSelfBuildCardAPI = null;
	private UpdateSelfBuildCardAPI mUpdateSelfBuildCardAPI = null;
	private DeleteSelfBuildCardAPI mDeleteSelfBuildCardAPI = null;
	private GetSelfBuildCardAPI mGetSelfBuildCardAPI = null;
	private UpdateCustAppraiseAPI mUpdateCustAppraiseAPI = null;
	private GetCustAppraiseAPI mGetCustAppraiseAPI = null;
	private CreateCustAppraiseAPI mCreateCustAppraiseAPI = null;
	private SelfBuildCardDataControl(Context context) {
		mUserPreferences = UserPreferences.getInstance(context);
		mSelfBuiltCardDBManager = SelfBuiltCardDBManager.getInstance_2(context);
		mTimeStampDBManager = TimeStampDBManager.getInstance(context);
		mCustomerAppraiseDBManager = CustomerAppraiseDBManager
				.getInstance(context);
		mCreateSelfBuildCardAPI = CreateSelfBuildCardAPI.getInstance(context);
		mUpdateSelfBuildCardAPI = UpdateSelfBuildCardAPI.getInstance(context);
		mDeleteSelfBuildCardAPI = DeleteSelfBuildCardAPI.getInstance(context);
		mGetSelfBuildCardAPI = GetSelfBuildCardAPI.getInstance(context);
		mUpdateCustAppraiseAPI = UpdateCustAppraiseAPI.getInstance(context);
		mGetCustAppraiseAPI = GetCustAppraiseAPI.getInstance(context);
		mCreateCustAppraiseAPI=CreateCustAppraiseAPI.getInstance(context);
	}

	/**
	 * Returns null when called with a null context before an instance exists; once the instance is
	 * created, later calls ignore their argument.
	 */
	public static SelfBuildCardDataControl getInstance(Context context) {
		if (mInstance == null && context != null) {
			mInstance = new SelfBuildCardDataControl(context);
		}
		return mInstance;
	}

	public boolean addSelfBuildCard(SelfBuiltCardModel selfBuildCardModel) {
		if (selfBuildCardModel == null || mCreateSelfBuildCardAPI == null
				|| mUserPreferences == null || mSelfBuiltCardDBManager == null) {
			return false;
		}
		// The server returns -1 on failure. The new id itself is not used here, because the card
		// reaches the local table only through the sync that follows.
		int nCardID = mCreateSelfBuildCardAPI.createCard(selfBuildCardModel);
		if (-1 != nCardID) {
			return syncSelfBuildCard();
	}
		return false;
	}

	public boolean deleteSelfBuildCard(int cardID) {
		if ((-1 == cardID) || mDeleteSelfBuildCardAPI == null
				|| mSelfBuiltCardDBManager == null) {
			return false;
		}
		boolean bRet = mDeleteSelfBuildCardAPI.deleteCard(cardID);
		if (bRet) {
			// Removed here too: a sync without a stored timestamp does not report deleted cards.
			mSelfBuiltCardDBManager.deleteCard(cardID);
			return syncSelfBuildCard();
		}
		return false;
	}

	public List<SelfBuiltCardModel> getSelfBuildCards() {
		return mSelfBuiltCardDBManager == null ? null : mSelfBuiltCardDBManager
				.getAllCards();
	}

	/**
	 * Sends the card first and then its attached appraisal, and afterwards syncs only the card
	 * table. If the appraisal update fails, false is returned without a sync even though the
	 * server has already accepted the card update.
	 */
	public boolean updateSelfBuildCard(SelfBuiltCardModel SelfBuildCardModel) {
		if (SelfBuildCardModel == null) {
			return false;
		}
		boolean bRet = mUpdateSelfBuildCardAPI.updateCard(SelfBuildCardModel);
		if (bRet) {
			bRet = mUpdateCustAppraiseAPI
					.updateCustomerAppraise(SelfBuildCardModel.mCustomerAppraiseModel);
			if (bRet) {
				return syncSelfBuildCard();
			}
		}
		return false;
	}

	/**
	 * Overload for a plain CardModel: only the card is sent, with no appraisal, and then the card
	 * table is synced.
	 */
	public boolean updateSelfBuildCard(CardModel cardModel) {
		if (cardModel == null) {
			return false;
		}
		boolean bRet = mUpdateSelfBuildCardAPI.updateCard(cardModel);
		if (bRet) {
			return syncSelfBuildCard();
		}
		return false;
	}

	public boolean updateCustomerAppraiseModel(
			CustomerAppraiseModel customerAppraiseModel) {
		if (customerAppraiseModel == null) {
			return false;
		}
		// Appraisal changes are pulled back by the appraisal sync, not by the card sync.
		boolean bRet = mUpdateCustAppraiseAPI
				.updateCustomerAppraise(customerAppraiseModel);
		if (bRet) {
			return syncCustomerAppraiseAPI();
		}
		return false;
	}
	
	public boolean addCustomerAppraiseModel(
			CustomerAppraiseModel customerAppraiseModel) {
		if (customerAppraiseModel == null||mCreateCustAppraiseAPI==null) {
			return false;
		}
		int cusID = mCreateCustAppraiseAPI.createCustAppraise(customerAppraiseModel);
		if (-1!=cusID) {
			// Writes the server-assigned id into the caller's model before syncing, so the caller
			// holds the new id when true is returned.
			customerAppraiseModel.mID=cusID;
			return syncCustomerAppraiseAPI();
		}
		return false;
	}

	/***
	 * 检查本地是不否有服务器上更新的信息
	 */
	public boolean syncSelfBuildCard() {
		if (mGetSelfBuildCardAPI == null || mSelfBuiltCardDBManager == null
				|| mTimeStampDBManager == null)
			return false;
		boolean ret = true;
		// The key "self_built_card" holds the stored sync time for this table; it is sent so that
		// only later changes come back.
		String lastUpdateTimeStamp = mTimeStampDBManager
				.getTimeStamps("self_built_card");

		List<SelfBuiltCardModel> result = mGetSelfBuildCardAPI
				.getCards(lastUpdateTimeStamp);
		// 判断结果,如果结果不为空则进行表更新
		if (result != null) {

			// 事务开始
			mTimeStampDBManager.beginTransaction();
			// The sync timestamp is read from the API object after getCards has run. A null or
			// empty value leaves the stored timestamp unchanged, but the rows are still applied.
			if (mGetSelfBuildCardAPI.getSyncTimeStamp() != null
					&& mGetSelfBuildCardAPI.getSyncTimeStamp().length() > 0) {
				ret = mTimeStampDBManager.updateTimeStamp(
						"self_built_card",
						mGetSelfBuildCardAPI.getSyncTimeStamp());
				// On failure the transaction ends without being marked successful, and false is
				// returned.
				if (!ret) {
					mTimeStampDBManager.endTransaction();
					return false;
				}
			}

			// An empty list still commits the new timestamp. For example, if nothing changed since
			// the stored time, only the timestamp row is written.
			if (result != null && result.size() > 0) {
				ret = mSelfBuiltCardDBManager.syncCards(result);
				if (!ret) {
					mTimeStampDBManager.endTransaction();
					return false;
				}
			}
			mTimeStampDBManager.setTransactionSuccessful();
			mTimeStampDBManager.endTransaction();
			return ret;
		} else {
			// A null response is treated as nothing to apply and reported as success, and the
			// stored timestamp is left as it was.
			return true;
		}
	}

	public boolean syncCustomerAppraiseAPI() {
		/***
		 * 检查本地是不否有服务器上更新的信息
		 */
		if (mGetCustAppraiseAPI == null || mCustomerAppraiseDBManager == null
				|| mTimeStampDBManager == null)
			return false;
		boolean ret = true;
		String lastUpdateTimeStamp = mTimeStampDBManager
				.getTimeStamps("customer_appraise");

		// Same flow as the card sync, under the key "customer_appraise". Here the result object
		// carries both the sync timestamp and the changed rows.
		GetCustAppraiseAPI.Result result = mGetCustAppraiseAPI
				.getCustomerAppraise(lastUpdateTimeStamp);
		// 判断结果,如果结果不为空则进行表更新
		if (result != null) {

			// 事务开始
			mTimeStampDBManager.beginTransaction();
			if (result.mSyncTimeStamp != null
					&& result.mSyncTimeStamp.length() > 0) {
				ret = mTimeStampDBManager.updateTimeStamp(
						"customer_appraise",
						result.mSyncTimeStamp);
				if (!ret) {
					mTimeStampDBManager.endTransaction();
					return false;
				}
			}

			if (result.mCustomerAppraiseModels != null
					&& result.mCustomerAppraiseModels.size() > 0) {
				ret = mCustomerAppraiseDBManager
						.syncCustomerAppraise(result.mCustomerAppraiseModels);
				if (!ret) {
					mTimeStampDBManager.endTransaction();
					return false;
				}
			}
			mTimeStampDBManager.setTransactionSuccessful();
			mTimeStampDBManager.endTransaction();
			return ret;
		} else {
			return true;
		}
	}

	public int getSelfBuildContactCardCount() {
		return mSelfBuiltCardDBManager == null ? 0 : mSelfBuiltCardDBManager
				.getSelfBuiltContactCardCount();
	}

	public CardModel getCardModelByPhoneNumber(String phoneNumber) {
		// Blank input such as "  " returns null without a database query. A non-blank number is
		// passed on untrimmed.
		return mSelfBuiltCardDBManager == null
				|| phoneNumber == null
				|| 0 == phoneNumber.trim().length() ? null
				: mSelfBuiltCardDBManager.getCardModelByPhoneNumber(phoneNumber);
	}

	/**
	 * Runs the same local query as getSelfBuildCards.
	 */
	public List<SelfBuiltCardModel> getAllCards() {
		return mSelfBuiltCardDBManager != null ? mSelfBuiltCardDBManager
				.getAllCards() : null;
	}

	public SelfBuiltCardModel getCardByID(int cardID) {
		return (-1 == cardID||mSelfBuiltCardDBManager==null) ? null : mSelfBuiltCardDBManager
				.getCard(cardID);
	}

	public CustomerAppraiseModel getCustomerAppraiseModelByCardID(int cardID) {
		// A card id of -1 is treated as absent. The lookup passes the fixed string "me" along with
		// the card id.
		return (-1 == cardID||mCustomerAppraiseDBManager==null) ? null : mCustomerAppraiseDBManager
				.getCustomerAppraiseByCard(cardID,"me");
	}
}
