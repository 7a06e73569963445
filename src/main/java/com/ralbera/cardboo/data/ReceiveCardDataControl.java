/*
 * Keeps received contact cards, their slides and customer appraisals in step between a remote
 * service and local databases. One shared instance builds its database managers and API clients in
 * the constructor from the application context. If the context is null they all stay null, and
 * most methods then fall back to null, 0, false or -1. Sync methods read the last stored timestamp
 * and card book id from TimeStampDBManager, fetch what changed since then, and write the data and
 * the new cursor inside a transaction opened on that manager. Server-side changes are requested
 * first, and local data is touched only after the server reports success.
 */
package com.ralbera.cardboo.data;

import android.content.Context;

import com.ralbera.cardboo.activity.MainWindowActivity;
import com.ralbera.cardboo.database.manager.CardDBManager;
import com.ralbera.cardboo.database.manager.ContactCardDBManager;
import com.ralbera.cardboo.database.manager.CustomerAppraiseDBManager;
import com.ralbera.cardboo.database.manager.MyCardDBManager;
import com.ralbera.cardboo.database.manager.TemplateDBManager;
import com.ralbera.cardboo.database.manager.TimeStampDBManager;
import com.ralbera.cardboo.database.model.CardModel;
import com.ralbera.cardboo.database.model.CardSlideModel;
import com.ralbera.cardboo.database.model.ContactCardModel;
import com.ralbera.cardboo.database.model.CustomerAppraiseModel;
import com.ralbera.cardboo.database.model.TemplateModel;
import com.ralbera.cardboo.http.api.card.DeleteContactCardApi;
import com.ralbera.cardboo.http.api.card.GetCardTotalCountAPI;
import com.ralbera.cardboo.http.api.card.GetContactCardAPI;
import com.ralbera.cardboo.http.api.card.GetLatestContactCardAPI;
import com.ralbera.cardboo.http.api.card.GetTemplateListByIdAndVersion;
import com.ralbera.cardboo.http.api.card.ReplyCardAPI;
import com.ralbera.cardboo.http.api.card.SetNewCardStateAPI;
import com.ralbera.cardboo.http.api.customer.CreateCustAppraiseAPI;
import com.ralbera.cardboo.http.api.customer.GetCustAppraiseAPI;
import com.ralbera.cardboo.http.api.customer.UpdateCustAppraiseAPI;
import com.ralbera.cardboo.ui.broadcast.MainWindowBroadCastReceiver;

import java.util.ArrayList;
import java.util.List;

public class ReceiveCardDataControl {

	/**
	 * Created on the first getInstance call that has a non-null context and reused after that, so
	 * context arguments in later calls are ignored.
	 */
	private static ReceiveCardDataControl mInstance = null;
	private Context mContext = null;
	private CardDBManager mCardDBManager = null;
	private ContactCardDBManager mContactCardDBManager = null;
	private TemplateDBManager mTemplateDBManager = null;

	private TimeStampDBManager mTimeStampDBManager = null;

	private CustomerAppraiseDBManager mCustomerAppraiseDBManager = null;

	private GetLatestContactCardAPI mGetLatestContactCardAPI = null;

	private DeleteContactCardApi mDeleteContactCardApi = null;

	private GetCardTotalCountAPI mGetCardTotalCountAPI = null;

	private UpdateCustAppraiseAPI mUpdateCustAppraiseAPI = null;

	private GetCustAppraiseAPI mGetCustAppraiseAPI = null;

	private GetContactCardAPI mGetContactCardAPI = null;

	private CreateCustAppraiseAPI mCreateCustAppraiseAPI = null;

	private SetNewCardStateAPI mSetNewCardStateAPI = null;

	private GetTemplateListByIdAndVersion mGetTemplateListByIdAndVersion = null;

	/**
	 * Each collaborator comes from its own getInstance. With a null context every field stays
	 * null, which is why the public methods check for null managers before using them.
	 */
	protected ReceiveCardDataControl(Context context) {
		if (null != context) {
			mContext = context;
			mCardDBManager = CardDBManager.getInstance(mContext);
			mContactCardDBManager = ContactCardDBManager.getInstance_2(mContext);
			mTemplateDBManager = TemplateDBManager.getInstance(mContext);
			mTimeStampDBManager = TimeStampDBManager.getInstance(mContext);

			mCustomerAppraiseDBManager = CustomerAppraiseDBManager.getInstance(context);

			mGetLatestContactCardAPI = GetLatestContactCardAPI.getInstance(mContext);
			mDeleteContactCardApi = DeleteContactCardApi.getInstance(mContext);
			mGetCardTotalCountAPI = GetCardTotalCountAPI.getInstance(mContext);

			mUpdateCustAppraiseAPI = UpdateCustAppraiseAPI.getInstance(context);

			mGetCustAppraiseAPI = GetCustAppraiseAPI.getInstance(context);

			mGetContactCardAPI = GetContactCardAPI.getInstance(context);

			mCreateCustAppraiseAPI = CreateCustAppraiseAPI.getInstance(context);

			mSetNewCardStateAPI = SetNewCardStateAPI.getInstance(context);

			mGetTemplateListByIdAndVersion = GetTemplateListByIdAndVersion.getInstance(mContext);
		}
	}

	/**
	 * Stores the application context, not the caller's context. Returns null while no instance
	 * exists and the context passed is null.
	 */
	public static ReceiveCardDataControl getInstance(Context context) {
		if (null == mInstance && null != context) {
			mInstance = new ReceiveCardDataControl(context.getApplicationContext());
		}
		return mInstance;
	}

	/**
	 * Returns null, not an empty list, when the contact card manager is missing.
	 */
	public List<ContactCardModel> getContactCards() {
		if (null == mContactCardDBManager) {
			return null;
		} else {
			return mContactCardDBManager.getAllCards();
		}
	}

	/**
	 * The server delete runs first, so a failed request leaves the local card in place. Ids of 0
	 * or below return false without any request. The result is true once the server succeeds, even
	 * if the local manager is missing.
	 */
	public boolean deleteCard(int cardId) {
		boolean success = false;
		if (0 < cardId) {
			if (null != mDeleteContactCardApi) {
				boolean isSucess = mDeleteContactCardApi.deleteContactCard(cardId);
				if (isSucess) {
					if (null != mContactCardDBManager) {
						mContactCardDBManager.deleteCard(cardId);
					}
					success = true;
				}
			}
		}
		return success;
	}

	/**
	 * Returns 0 when the contact card manager is missing.
	 */
	public int getLocalNewContactCardCount() {
		if (null == mContactCardDBManager) {
			return 0;
		} else {
			return mContactCardDBManager.getLocalNewContactCount();
		}
	}

	public int getReceivedContactCardCount() {
		if (null == mContactCardDBManager) {
			return 0;
		} else {
			return mContactCardDBManager.getReceivedContactCardCount();
		}
	}

	public ContactCardModel getContactCardModelByPhoneNumber(String phoneNumber) {
		// A blank number such as "  " trims to length 0 and returns null without a database
		// lookup.
		if (null == phoneNumber || 0 >= phoneNumber.trim().length() || null == mContactCardDBManager) {
			return null;
		} else {
			return mContactCardDBManager.getCardModelByPhoneNumber(phoneNumber);
		}
	}

	public ContactCardModel getContactCardModelByID(int cardID) {
		if (-1 == cardID && null != mContactCardDBManager) {
			return null;
		} else {
			return mContactCardDBManager.getCard(cardID);
		}
	}

	/**
	 * Asks the server for a count using the "contact_card" timestamp and card book id that the
	 * last contact sync stored. Returns 0 when the API or the timestamp manager is missing.
	 */
	public int getServerTotalContactCount() {
		int cardCount = 0;
		if (null != mGetCardTotalCountAPI && null != mTimeStampDBManager) {
			String lastUpdateTimeStamp = mTimeStampDBManager
					.getTimeStamps("contact_card");
			String lastUpdateID = mTimeStampDBManager.getCardBookID("contact_card");
			cardCount = mGetCardTotalCountAPI.getCardCount(lastUpdateTimeStamp, lastUpdateID);
		}
		return cardCount;
	}

	/**
	 * Ids of 0 or below are reported as absent without a query.
	 */
	public boolean isExistInContactCard(int cardId) {
		if (0 < cardId && null != mContactCardDBManager) {
			return mContactCardDBManager.isExistInContactCard(cardId);
		}
		return false;
	}

	public List<ContactCardModel> getAllCards() {
		if (null != mContactCardDBManager) {
			return mContactCardDBManager.getAllCards();
		}
		return null;
	}

	/**
	 * Only -1 is treated as no card and returns null without a query; 0 and other values go to the
	 * database.
	 */
	public ContactCardModel getCardByID(int cardID) {
		if (-1 == cardID || null == mContactCardDBManager) {
			return null;
		} else {
			return mContactCardDBManager.getCard(cardID);
		}
	}

	/**
	 * The server update runs first. If it succeeds, the appraisals changed since the stored
	 * timestamp are pulled again, and that sync's result becomes this method's result.
	 */
	public boolean updateCustomerAppraise(CustomerAppraiseModel customerAppraiseModel) {
		if (null != customerAppraiseModel) {
			boolean bRet = mUpdateCustAppraiseAPI.updateCustomerAppraise(customerAppraiseModel);
			if (bRet) {
				return syncCustomerAppraiseAPI();
			}
		}
		return false;
	}

	/**
	 * createCustAppraise returns the new server id, or -1 on failure. The id is written back into
	 * the caller's model before the sync, so the caller sees the id that was assigned.
	 */
	public boolean addCustomerAppraiseModel(CustomerAppraiseModel customerAppraiseModel) {
		if (null == customerAppraiseModel || null == mCreateCustAppraiseAPI) {
			return false;
		}
		int cusID = mCreateCustAppraiseAPI.createCustAppraise(customerAppraiseModel);
		if (-1 != cusID) {
			customerAppraiseModel.mID = cusID;
			return syncCustomerAppraiseAPI();
		}
		return false;
	}

	/**
	 * Pulls appraisals changed since the "customer_appraise" timestamp. Returns false only when a
	 * dependency is missing or a local write fails. A null server result writes nothing and still
	 * returns true.
	 */
	public boolean syncCustomerAppraiseAPI() {
		if (null != mGetCustAppraiseAPI && null != mCustomerAppraiseDBManager && null != mTimeStampDBManager) {

			String lastUpdateTimeStamp = mTimeStampDBManager
					.getTimeStamps("customer_appraise");

			GetCustAppraiseAPI.Result result = mGetCustAppraiseAPI.getCustomerAppraise(lastUpdateTimeStamp);
			if (null != result) {
				// Either failed write ends the transaction without setTransactionSuccessful.
				// Success is marked only after both the new timestamp and the appraisal rows have
				// been written.
				mTimeStampDBManager.beginTransaction();

				// A missing or empty sync timestamp leaves the stored timestamp as it was.
				if (null != result.mSyncTimeStamp && 0 < result.mSyncTimeStamp.length()) {
					if (!mTimeStampDBManager.updateTimeStamp("customer_appraise",
							result.mSyncTimeStamp)) {
						mTimeStampDBManager.endTransaction();
						return false;
					}
				}

				if (null != result.mCustomerAppraiseModels && 0 < result.mCustomerAppraiseModels.size()) {
					if (!mCustomerAppraiseDBManager.syncCustomerAppraise(result.mCustomerAppraiseModels)) {
						mTimeStampDBManager.endTransaction();
						return false;
					}
				}
				mTimeStampDBManager.setTransactionSuccessful();
				mTimeStampDBManager.endTransaction();
			}

		} else {
			return false;
		}
		return true;
	}

	/**
	 * Returns the string from syncCardsWithRealCardCount. It returns null when nothing was fetched
	 * or the cursor update fails. The mTimeStampDBManager field is dereferenced here without a
	 * null check of its own.
	 */
	public String syncContactCard(boolean isSendBroadCast, String updateNumber) {
		String result = null;
		if (null != mGetContactCardAPI && null != mContactCardDBManager) {
			String lastUpdateTimeStamp = mTimeStampDBManager
					.getTimeStamps("contact_card");
			String lastUpdateID = mTimeStampDBManager
					.getCardBookID("contact_card");
			List<ContactCardModel> cardList = mGetContactCardAPI.getCards(lastUpdateTimeStamp, lastUpdateID,
					updateNumber);
			if (null != cardList && 0 < cardList.size()) {
				mTimeStampDBManager.beginTransaction();

				// Both the timestamp and the book id are read from the API after getCards, because
				// they describe the fetch that just ran.
				String syncTimeStamp = mGetContactCardAPI.getSyncTimeStamp();
				result = mContactCardDBManager.syncCardsWithRealCardCount(cardList);
				String syncBackId = mGetContactCardAPI.getSyncCardBookID();

				// The cursor moves only when both values are non-empty. Otherwise the cards are
				// still committed, but the old cursor is kept, so the next sync asks again from
				// the same point.
				if (null != syncBackId && 0 < syncBackId.length() && null != syncTimeStamp
						&& 0 < syncTimeStamp.length()) {
					if (!mTimeStampDBManager.updateCardBookID("contact_card",
							syncBackId, syncTimeStamp)) {
						mTimeStampDBManager.endTransaction();
						return null;
					}
				}

				mTimeStampDBManager.setTransactionSuccessful();
				mTimeStampDBManager.endTransaction();

				// Code 10 is broadcast after the transaction ends. For example, "3,5" sends 5,
				// while a result with no comma or with three fields sends 0.
				if (isSendBroadCast && null != mContext) {
					int count = 0;
					// the count sent with the broadcast is the second comma-separated field of the sync result
					if (null != result && result.contains(",")) {
						String counts[] = result.split(",");
						if (null != counts && 2 == counts.length) {
							count = Integer.valueOf(counts[1]);
						}
					}
					MainWindowBroadCastReceiver.sendBroadcast(mContext, 10, count);
				}
			}
		}
		return result;
	}

	/**
	 * Uses the same fetch-and-store path as the overload above, but through syncCards, which
	 * returns a count. It broadcasts only when that count is above zero and reports nothing back
	 * to the caller.
	 */
	public void syncContactCard(String updateNumber) {
		if (null != mGetContactCardAPI && null != mContactCardDBManager) {
			String lastUpdateTimeStamp = mTimeStampDBManager
					.getTimeStamps("contact_card");
			String lastUpdateID = mTimeStampDBManager
					.getCardBookID("contact_card");
			List<ContactCardModel> cardList = mGetContactCardAPI.getCards(lastUpdateTimeStamp, lastUpdateID,
					updateNumber);
			if (null != cardList && 0 < cardList.size()) {
				mTimeStampDBManager.beginTransaction();

				String syncTimeStamp = mGetContactCardAPI.getSyncTimeStamp();
				int count = mContactCardDBManager.syncCards(cardList);

				String syncBackId = mGetContactCardAPI.getSyncCardBookID();
				if (null != syncBackId && 0 < syncBackId.length() && null != syncTimeStamp
						&& 0 < syncTimeStamp.length()) {
					if (!mTimeStampDBManager.updateCardBookID("contact_card",
							syncBackId, syncTimeStamp)) {
						mTimeStampDBManager.endTransaction();
						return;
					}
				}

				mTimeStampDBManager.setTransactionSuccessful();
				mTimeStampDBManager.endTransaction();

				if (null != mContext && 0 < count) {
					MainWindowBroadCastReceiver.sendBroadcast(mContext, 10, count);
				}
			}
		}

	}

	/**
	 * Looks up the appraisal by card id with the "linkman" type; -1 means no card.
	 */
	public CustomerAppraiseModel getCustomerAppraiseModelByCardID(int cardID) {
		if (-1 == cardID || null == mCustomerAppraiseDBManager) {
			return null;
		} else {
			return mCustomerAppraiseDBManager.getCustomerAppraiseByCard(cardID,
					"linkman");
		}
	}

	/**
	 * Fetches only the newest card. If storing it adds at least one row, the method refreshes
	 * appraisals, queues the card for preview, broadcasts code 10, and returns -1. It returns the
	 * card's id only when nothing was stored, and -1 when no card was fetched.
	 */
	public int syncLatestContactCard() {
		if (null != mGetLatestContactCardAPI && null != mContactCardDBManager) {
			ContactCardModel card = mGetLatestContactCardAPI.getLatestContactCard();
			if (null != card) {
				int count = mContactCardDBManager.syncCards(card);
				if (0 < count) {
					syncCustomerAppraiseAPI();

					// The list is created here if needed, so the main window finds the queued card
					// even if it never created the list itself.
					if (null == MainWindowActivity.mNeedPreViewContactList) {
						MainWindowActivity.mNeedPreViewContactList = new ArrayList<CardModel>();
					}
					if (null != MainWindowActivity.mNeedPreViewContactList) {
						MainWindowActivity.mNeedPreViewContactList.add(card);
					}

					if (null != mContext) {
						MainWindowBroadCastReceiver.sendBroadcast(mContext, 10, count);
					}
				}
				// nothing new was stored: hand back the id of the fetched card
				if (0 >= count) {
					return card.mID;
				}
			}
		}
		return -1;
	}

	/**
	 * Ids of 0 or below return null without a query.
	 */
	public List<CardSlideModel> getCardSlideModels(int cardID) {
		if (null == mContactCardDBManager || 0 >= cardID) {
			return null;
		}
		return mContactCardDBManager.getCardSlides(cardID);
	}

	/**
	 * Company card template ids from MyCardDBManager, or null when that manager is unavailable, go
	 * into building the id-and-version query string. An empty string skips the server request.
	 */
	public void syncPrivateTemplate() {
		if (null != mContext && null != mTemplateDBManager && null != mTimeStampDBManager
				&& null != mGetTemplateListByIdAndVersion) {

			String myCompanyTemplateIDs = null;
			MyCardDBManager myCardDBManager = MyCardDBManager.getInstance_2(mContext);
			if (null != myCardDBManager) {
				myCompanyTemplateIDs = myCardDBManager.getCompanyCardTemplateIDs();
			}
			String privateTemplateIDAndVersion = mTemplateDBManager.getPrivateTemplateIdAndVersion(myCompanyTemplateIDs);
			if (null != privateTemplateIDAndVersion && 0 < privateTemplateIDAndVersion.length()) {
				List<TemplateModel> resutList = mGetTemplateListByIdAndVersion.getTemplates(privateTemplateIDAndVersion);
				if (null != resutList && 0 < resutList.size()) {
					// The fetched templates are written between beginTransaction and
					// endTransaction on the timestamp manager.
					mTimeStampDBManager.beginTransaction();

					mTemplateDBManager.syncTemplats(resutList);

					mTimeStampDBManager.setTransactionSuccessful();
					mTimeStampDBManager.endTransaction();
				}
			}

		}
	}

	/**
	 * Only models with mCardType 1 are handled; any other type returns false. The user id, id and
	 * version sent to the server come from the stored contact card, not from the model passed in.
	 * On success, the model's new flag is cleared and state 1 is saved through the card manager.
	 */
	public boolean setNewCardState(CardModel model) {
		boolean bRet = false;
		if (null == model || 1 != model.mCardType) {
			return bRet;
		}
		ContactCardModel contactCardModel = mContactCardDBManager.getCard(model.mID);
		if (null == contactCardModel) {
			return bRet;
		}
		bRet = mSetNewCardStateAPI
				.setNewCardState(contactCardModel.mCardUserID, contactCardModel.mID, contactCardModel.mVersion);
		if (bRet) {
			model.mIsNewCard = false;
			mCardDBManager.updateCardNewCardState(model, 1);
		}
		return bRet;
	}

	/**
	 * Sends the caller's own card id and its version, turned into a string, to the user being
	 * replied to. Returns false when the context, the user id or the card is null, or when no API
	 * instance is available.
	 */
	public boolean sendBackCard(String replyUserID, CardModel myReplyCard) {
		if (null != mContext && null != replyUserID && null != myReplyCard) {
			boolean success = false;
			ReplyCardAPI mApi = ReplyCardAPI.getInstance(mContext);
			if (null != mApi) {
				success = mApi.replyCard(replyUserID, myReplyCard.mID, String.valueOf(myReplyCard.mVersion));
				return success;
			}
		}
		return false;
	}
}
