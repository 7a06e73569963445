package com.ralbera.cardboo.http.parser;

import android.util.Log;

import com.ralbera.cardboo.database.model.MyCardModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Parses the "jsonData" → "myCard" list, with single node "card", into MyCardModel items.
 */
public class ParseMyCard extends ParseCardBase {

	private static ParseMyCard mInstance = null;

	/**
	 * get ParseMyCard instance.
	 * 
	 * @return the single ParseMyCard instance
	 */
	public static ParseMyCard getInstance() {
		if (mInstance == null) {
			mInstance = new ParseMyCard();
		}

		return mInstance;
	}
	
	private ParseMyCard() {
		
	}

	@Override
	protected <T> T parseNode(JSONObject childNode) {
		MyCardModel cardModel = null;
		if (childNode == null) {
			return null;
		}
		cardModel = new MyCardModel();
		if (cardModel == null) {
			return null;
		}
		// A parse failure is only logged, and the card is returned anyway.
		boolean result = parseCard(childNode, cardModel);
		if (!result) {
			Log.e("XCard Project", "parse card fail!");
		}
		// Type 0 marks the user's own card. The user and company ids are copied from the owner
		// fields parseCard filled in.
		cardModel.mCardType = 0;
		cardModel.mCardID = cardModel.mID;
		cardModel.mUserID = cardModel.mCardUserID;
		cardModel.mCompanyID = cardModel.mCardCompanyID;
		return (T) cardModel;
	}

	@Override
	protected String getRootString() {
		return "jsonData";
	}

	@Override
	protected String getListNodeString() {
		return "myCard";
	}

	@Override
	protected <T> List<T> getStoreList() {
		return new ArrayList<T>();
	}

	@Override
	protected String getListSingleNodeString() {
		return "card";
	}
	
	/**
	 * get the my card list parse from server
	 *
	 * @param jsonObjectRespons
	 *            the server response
	 *
	 * @return the MyCardModel list
	 */
	public List<MyCardModel> getCardList(JSONObject jsonObjectRespons) {
		return parseList(jsonObjectRespons);
	}
	
	/**
	 * get the my card parse from server
	 *
	 * @param jsonObjectRespons
	 *            the card node; if null, returns null
	 *
	 * @return the MyCardModel, or null
	 */
	public MyCardModel getCard(JSONObject jsonObjectRespons) {
		return parseNode(jsonObjectRespons);
	}

}
