/*
 * Manages the user's own cards by pairing server calls with a local card table and a stored sync
 * timestamp. One shared instance, built once from the application context, holds the database
 * managers and card API objects. Create, update and delete each go to the server first and, on
 * success, call syncCard. syncCard fetches cards using the stored "mycard" timestamp, then writes
 * the returned timestamp and cards locally. The card list, default reply card, count and colleague
 * check read straight from the local database.
 */
package com.ralbera.cardboo.data;

import android.content.Context;
import android.util.Log;

import com.ralbera.cardboo.database.manager.MyCardDBManager;
import com.ralbera.cardboo.database.manager.TimeStampDBManager;
import com.ralbera.cardboo.database.model.CardModel;
import com.ralbera.cardboo.database.model.MyCardModel;
import com.ralbera.cardboo.http.api.card.CreateCardAPI;
import com.ralbera.cardboo.http.api.card.DeleteCardAPI;
import com.ralbera.cardboo.http.api.card.GetCardAPI;
import com.ralbera.cardboo.http.api.card.SendCardByMobileAPI;
import com.ralbera.cardboo.http.api.card.UpdateCardAPI;
import com.ralbera.cardboo.http.api.card.UpdateCardSlideAPI;

import java.util.List;

/**
 * 我的名片数据控制类
 */
public class MyCardDataControl {

	/**
	 * Stays null while getInstance is only called with a null context, and in that case
	 * getInstance returns null.
	 */
	private static MyCardDataControl mInstance = null;

	private Context mContext = null;

	private MyCardDBManager mMyCardDbManager = null;
	private TimeStampDBManager mTimeStampDBManager = null;
	private SendCardByMobileAPI mSendCardByMobileAPI = null;
	private CreateCardAPI mCreateCardAPI = null;
	private UpdateCardAPI mUpdateCardAPI = null;
	private GetCardAPI mGetCardAPI = null;
	private DeleteCardAPI mDeleteCardAPI = null;
	private UpdateCardSlideAPI mUpdateCardSlideAPI = null;

	/**
	 * 我的名片数据控制类构造函数
	 * 
	 * @param context
	 */
	protected MyCardDataControl(Context context) {

		if (context != null) {

			mContext = context;

			mMyCardDbManager = MyCardDBManager.getInstance_2(mContext);
			mTimeStampDBManager = TimeStampDBManager.getInstance(mContext);
			mSendCardByMobileAPI = SendCardByMobileAPI.getInstance(context);
			mCreateCardAPI = CreateCardAPI.getInstance(mContext);
			mUpdateCardAPI = UpdateCardAPI.getInstance(mContext);
			mGetCardAPI = GetCardAPI.getInstance(mContext);
			mDeleteCardAPI = DeleteCardAPI.getInstance(mContext);
			mUpdateCardSlideAPI = UpdateCardSlideAPI.getInstance(mContext);
		}
	}

	/**
	 * 获取我的名片数据控制类单例
	 * 
	 * @param context
	 */
	public static MyCardDataControl getInstance(Context context) {

		if (mInstance == null && context != null) {

			// getApplicationContext keeps this long-lived instance from holding on to the caller's
			// activity or service context.
			mInstance = new MyCardDataControl(context.getApplicationContext());
		}

		return mInstance;
	}

	/**
	 * 获取我的名片列表
	 */
	public List<MyCardModel> getMyCardList() {

		return mMyCardDbManager == null ? null : mMyCardDbManager.getAllCards();
	}

	/**
	 * 获取设置的默认回复名片
	 */
	public MyCardModel getDefaultReplyCard() {

		return mMyCardDbManager == null ? null : mMyCardDbManager.getDefaultCard();
	}

	/**
	 * 设置默认回复名片
	 * @param cardID
	 */
	public boolean setDefaultReplyCard(int cardID) {

		boolean isSuccess = false;

		// Returns true for any positive ID, because the outcome of setDefaultCard is not checked.
		if (mMyCardDbManager != null && cardID > 0) {

			mMyCardDbManager.setDefaultCard(cardID);
			isSuccess = true;
		}

		return isSuccess;
	}

	/**
	 * 添加我的名片
	 * @param model
	 */
	public boolean addCard(MyCardModel model) {

		boolean isSuccess = false;

		if (mUpdateCardAPI != null && mCreateCardAPI != null && model != null && mUpdateCardSlideAPI != null) {

			// A positive ID means the server created the card. The ID is not used further, and the
			// slide update below uses the same model.
			int tempCardID = mCreateCardAPI.create(model);

			if (tempCardID > 0) {

				isSuccess = mUpdateCardSlideAPI.update(model);

				if (!isSuccess) {
					Log.e("XCard Project", "update slide fail");
				} else {
					isSuccess = syncCard();
				}
			}
		}

		return isSuccess;
	}

	/**
	 * 同步我的名片信息
	 */
	public boolean syncCard() {

		// Starts true, so a null server result, or one with no timestamp and no cards, still
		// counts as success.
		boolean isSuccess = true;

		if (mGetCardAPI != null && mMyCardDbManager != null && mTimeStampDBManager != null) {

			// The stored "mycard" timestamp is sent to getCards, and the timestamp it returns
			// replaces it below.
			String tsTmp = mTimeStampDBManager.getTimeStamps("mycard");
			GetCardAPI.Result ret = mGetCardAPI.getCards(tsTmp);

			if (ret != null) {

				// The transaction is committed only when both the timestamp update and the card
				// sync succeed. Otherwise it is ended without being marked successful.
				mTimeStampDBManager.beginTransaction();

				if (ret.mSyncTimeStamp != null && ret.mSyncTimeStamp.length() > 0) {

					isSuccess = mTimeStampDBManager.updateTimeStamp("mycard",
							ret.mSyncTimeStamp);

					if (!isSuccess) {
						mTimeStampDBManager.endTransaction();
						isSuccess = false;
					}
				}

				if (isSuccess) {

					if (ret.mCardList != null && ret.mCardList.size() > 0) {

						isSuccess = mMyCardDbManager.syncCards(ret.mCardList);

						if (!isSuccess) {
							mTimeStampDBManager.endTransaction();
							isSuccess = false;
						}
					}

					if (isSuccess) {

						mTimeStampDBManager.setTransactionSuccessful();
						mTimeStampDBManager.endTransaction();
					}
				}
			}
		} else {
			isSuccess = false;
		}

		return isSuccess;
	}

	/**
	 * 删除我的名片
	 * @param cardID
	 */
	public boolean delCard(int cardID) {

		boolean isSuccess = false;

		if (mDeleteCardAPI != null && cardID > 0) {

			// The card leaves the local table only through the sync that follows a successful
			// server delete.
			isSuccess = mDeleteCardAPI.deleteCard(cardID);

			if (isSuccess) {

				isSuccess = syncCard();
			}
		}

		return isSuccess;
	}

	/**
	 * 更新名片信息
	 * @param oldModel
	 */
	public boolean updateCard(CardModel oldModel) {

		boolean isSuccess = false;

		// Needs a saved card with a positive mID, and both the card update and the slide update
		// must succeed before the sync.
		if (mUpdateCardAPI != null && oldModel != null && oldModel.mID > 0) {

			isSuccess = mUpdateCardAPI.update(oldModel);

			if (isSuccess) {

				isSuccess = mUpdateCardSlideAPI.update(oldModel);

				if (!isSuccess) {
					Log.e("XCard Project", "update slide fail");
				} else {
					isSuccess = syncCard();
				}
			}
		}

		return isSuccess;
	}

	/**
	 * 通过手机号发送名片
	 * @param mobile
	 * @param cardID
	 * @param version
	 */
	public int sendCardByMobile(String mobile,int cardID,int version) {

		int retValue = -1;

		// The API result is returned unchanged, since it always replaces the initial -1.
		retValue = mSendCardByMobileAPI.sendCard(mobile, cardID,version);

		return retValue;
	}

	/**
	 * 获取我的名片数量
	 */
	public int getMyCardCount() {

		// Returns 0 when the database manager was never set up.
		return mMyCardDbManager == null ? 0 : mMyCardDbManager.getMyCardCount();
	}

	/**
	 * 是否同事
	 * @param companyId
	 */
	public boolean isColleague(long companyId) {

		// A non-positive companyId is never a colleague, and the database lookup is skipped for
		// it.
		return companyId > 0 && mMyCardDbManager != null ? mMyCardDbManager.isColleague(companyId) : false;
	}
}
