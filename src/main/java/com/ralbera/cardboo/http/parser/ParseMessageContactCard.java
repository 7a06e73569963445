/*
 * Maps contact-card nodes from a message response to ContactCardModel objects. getCardList passes
 * the response to the inherited parseList with jsonData and cardBookList as node names, and
 * getCard runs parseNode on one node. parseNode marks cards of the user's own company as not new,
 * using the company id from the UserPreferences captured when the single instance was first
 * created.
 */
package com.ralbera.cardboo.http.parser;

import android.content.Context;
import android.util.Log;

import com.ralbera.cardboo.database.model.ContactCardModel;
import com.ralbera.cardboo.util.ChineseSpellUtil;
import com.ralbera.cardboo.util.UserPreferences;
import com.ralbera.middleware.http.JsonParseUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ParseMessageContactCard extends ParseCardBase {
	private static ParseMessageContactCard mInstance = null;
	private UserPreferences mUserPreferences = null;
	private ParseMessageContactCard(Context context) {
		mUserPreferences = UserPreferences.getInstance(context);
	}

	/**
	 * get ParseMessageContactCard instance
	 *
	 * @return the single ParseMessageContactCard instance
	 */
	public static ParseMessageContactCard getInstance(Context context) {
		// Only the context of the first call is used; once the instance exists, later context
		// arguments are ignored.
		if (mInstance == null) {
			mInstance = new ParseMessageContactCard(context);
		}

		return mInstance;
	}

	@Override
	protected <T> T parseNode(JSONObject childObject) {
		ContactCardModel contactCard = null;
		if (childObject == null) {
			return null;
		}
		contactCard = new ContactCardModel();
		if (contactCard == null) {
			return null;
		}
		try {
			// Unlike the latest-card parser, a failed parseCard is only logged here, and the
			// partly filled card is still returned.
			boolean result = parseCard(childObject, contactCard);
			if (!result) {
				Log.e("XCard Project", "parse card fail!");
			}
			// Cards whose company id is set (not -1) and matches the user's company are marked not
			// new; others follow col3, where "N" or a blank value marks them new.
			if (contactCard.mCardCompanyID != -1 && contactCard.mCardCompanyID == mUserPreferences.getUserCompanyID()) {
				contactCard.mIsNewCard = false;
			} else {
				if (childObject.has("col3")) {
					String newCardString = childObject.getString("col3");
					if (newCardString == null) {
						contactCard.mIsNewCard = true;
					} else {
						if (newCardString.compareToIgnoreCase("n") == 0 || newCardString.trim().length() == 0) {
							contactCard.mIsNewCard = true;
						}
					}
				}
			}

			String isDeleteString = JsonParseUtil.parseString(childObject,
					"isDelete");
			if (isDeleteString != null
					&& isDeleteString.compareToIgnoreCase("y") == 0) {
				contactCard.mVersion = -1;
			}

			if (contactCard.mName != null && contactCard.mName.trim().length() > 0) {
				contactCard.mNameSpell = ChineseSpellUtil
						.converterToFirstSpell(contactCard.mName);
			}
			contactCard.mCardID = contactCard.mID;
			// Copied after the isDelete check, so a deleted card carries -1 in both mVersion and
			// mContactVersion.
			contactCard.mContactVersion = contactCard.mVersion;
			contactCard.mCardType = 1;
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return (T) contactCard;
	}

	@Override
	protected String getRootString() {
		return "jsonData";
	}

	@Override
	protected String getListNodeString() {
		return "cardBookList";
	}

	@Override
	protected <T> List<T> getStoreList() {
		return new ArrayList<T>();
	}

	@Override
	protected String getListSingleNodeString() {
		return null;
	}
	
	/**
	 * get the contact message card list parse from server
	 *
	 * @param jsonObjectRespons
	 *            the server response
	 *
	 * @return the ContactCardModel list
	 */
	public List<ContactCardModel> getCardList(JSONObject jsonObjectRespons) {
		return parseList(jsonObjectRespons);
	}
	
	/**
	 * get the message card parse from server
	 *
	 * @param jsonObjectRespons
	 *            the card node; if null, returns null
	 *
	 * @return the ContactCardModel, or null
	 */
	public ContactCardModel getCard(JSONObject jsonObjectRespons) {
		return parseNode(jsonObjectRespons);
	}
}
