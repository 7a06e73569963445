/*
 * Turns a single-card server response into a ContactCardModel through getLatestCardModel. That
 * method descends from jsonData (unless the inherited isParseFromRootObject says to start at the
 * root) into cardBookVo and passes that node to parseNode. parseNode fills the model via the
 * inherited parseCard, then applies the new-card and deleted markers. One lazily created instance
 * is shared, so mSelfCompanyIds persists between calls.
 */
package com.ralbera.cardboo.http.parser;

import android.util.Log;

import com.ralbera.cardboo.database.model.ContactCardModel;
import com.ralbera.cardboo.util.ChineseSpellUtil;
import com.ralbera.middleware.http.JsonParseUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ParseLatestContactCard extends ParseCardBase {

	private static ParseLatestContactCard mInstance = null;
	private ParseLatestContactCard() {

	}

	/**
	 * get ParseLatestContactCard instance.
	 *
	 * @return the single ParseLatestContactCard instance
	 */
	public static ParseLatestContactCard getInstance() {
		if (mInstance == null) {
			mInstance = new ParseLatestContactCard();
		}

		return mInstance;
	}
	
	
	/**
	 * Shared across calls through the single instance; getLatestCardModel overwrites it only when
	 * given non-blank company ids, so a null or blank argument keeps the previous value.
	 */
	private String mSelfCompanyIds = null;

	@Override
	protected String getListNodeString() {
		return null;
	}

	@Override
	protected String getListSingleNodeString() {
		return "card";
	}
	
	/**
	 * Not an override: only getLatestCardModel uses it, to pick the wrapper node that holds both
	 * the card child and its flags.
	 */
	private String getSingleNodeString() {
		return "cardBookVo";
	}

	@Override
	protected String getRootString() {
		return "jsonData";
	}

	@Override
	protected <T> List<T> getStoreList() {
		return null;
	}

	@Override
	protected <T> T parseNode(JSONObject childObject) {
		ContactCardModel contactCard = null;
		if (childObject == null) {
			return null;
		}

		try {
			String nodeString = getListSingleNodeString();
			if (nodeString == null || nodeString.length() <= 0) {
				return null;
			}
			if (!childObject.has(nodeString)) {
				return null;
			}
			// the card fields live in the child node, the flags in the outer node
			JSONObject cardObject = childObject.getJSONObject(nodeString);
			if (cardObject == null) {
				return null;
			}
			contactCard = new ContactCardModel();
			if (contactCard == null) {
				return null;
			}
			// A failed parseCard discards the model, so callers get null rather than a partly
			// filled card.
			boolean result = parseCard(cardObject, contactCard);
			if (!result) {
				Log.e("XCard Project", "parse card fail!");
				contactCard = null;
			} else {
				// col3 marks unseen cards: "N", "n" or a blank value such as "  " sets mIsNewCard
				// true, while any other value, such as "y", or a missing key leaves the model's
				// own value.
				if (childObject.has("col3")) {
					String newCardString = childObject.getString("col3");
					if (newCardString == null) {
						contactCard.mIsNewCard = true;
					} else {
						if (newCardString.compareToIgnoreCase("n") == 0 || newCardString.trim().length() == 0) {
							contactCard.mIsNewCard =  true;
						}
					}
				}

				if (contactCard.mName != null && contactCard.mName.trim().length() > 0) {
					contactCard.mNameSpell = ChineseSpellUtil
							.converterToFirstSpell(contactCard.mName);
				}

				// An isDelete of "Y" or "y" flags the card as deleted by setting mVersion to -1.
				String isDeleteString = JsonParseUtil.parseString(childObject, "isDelete");
				if (isDeleteString != null && isDeleteString.compareToIgnoreCase("y") == 0) {
					contactCard.mVersion = -1;
				}

				contactCard.mCardType = 1;
				// mCardID mirrors the id that parseCard read into mID.
				contactCard.mCardID = contactCard.mID;
			}
		} catch (JSONException e) {
			// A JSONException, such as card not being an object, is only printed; contactCard is
			// null if it came before the model was created, otherwise the model built so far is
			// returned.
			e.printStackTrace();
		}

		return (T)contactCard;
	}

	/**
	 * parse the contact card refresh from server
	 *
	 * @param jsonObject
	 *            if jsonObject is null, return null; if this cardnode is
	 *            no-exist object, return null; if this object is a jsonarray,
	 *            return null; if this object is nodeobject, and instance a
	 *            ContactCardModel failed, return null; if parse failed, return
	 *            null.
	 *
	 * @return If successful return the ContractCardModel, otherwise
	 *         it returns null.
	 */
	public ContactCardModel getLatestCardModel(JSONObject jsonObject, String companyIds) {
		Object object = null;
		JSONObject singleJsonObject = jsonObject;

		if (companyIds != null && companyIds.trim().length() > 0) {
			mSelfCompanyIds = companyIds;
		}
		try {
			// When isParseFromRootObject is false, a response shaped
			// {jsonData:{cardBookVo:{card:{...}, col3, isDelete}}} is walked down to cardBookVo
			// here and below.
			if (!isParseFromRootObject()) {
				String rootNode = getRootString();
				if (rootNode == null || rootNode.length() <= 0) {
					return null;
				}
				if (!jsonObject.has(rootNode)) {
					return null;
				}
				singleJsonObject = jsonObject.getJSONObject(rootNode);
				if (singleJsonObject == null) {
					return null;
				}
			}

			String nodeString = getSingleNodeString();
			if (nodeString == null || nodeString.length() <= 0) {
				return null;
			}
			// A missing or null cardBookVo yields null without calling parseNode.
			if (!singleJsonObject.has(nodeString)) {
				object = null;
			} else {
				singleJsonObject = singleJsonObject.getJSONObject(nodeString);
				if (singleJsonObject == null) {
					object = null;
				} else {
					object = parseNode(singleJsonObject);
				}
			}
		} catch (Exception e) {
			// Any exception ends here and returns null, including the NullPointerException that a
			// null jsonObject raises at the first has call.
			e.printStackTrace();
			Log.e("XCardProjetc", "parse single contactcard failed!");
			object = null;
		}

		return (ContactCardModel)object;
	}
}
