/*
 * Maps the user's self-built cards, listed under jsonData.myPrivateCard, to SelfBuiltCardModel
 * objects. getCardList passes the response to the inherited parseList, and getCard runs parseNode
 * on one card node. parseNode fills the model through the parseCard overload declared here, which
 * reads the fields directly, honours the isDelete flag and tags the card with type 2. One lazily
 * created instance is shared.
 */
package com.ralbera.cardboo.http.parser;

import android.util.Log;

import com.ralbera.cardboo.database.model.SelfBuiltCardModel;
import com.ralbera.cardboo.util.ChineseSpellUtil;
import com.ralbera.middleware.http.JsonParseUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ParseSelfBuildCard extends ParseCardBase {

	private static ParseSelfBuildCard mInstance = null;

	/**
	 * get ParseSelfBuildCard instance
	 *
	 * @return the single ParseSelfBuildCard instance
	 */
	public static ParseSelfBuildCard getInstance() {
		if (mInstance == null) {
			mInstance = new ParseSelfBuildCard();
		}

		return mInstance;
	}

	private ParseSelfBuildCard() {}

	@Override
	protected <T> T parseNode(JSONObject childNode) {

		SelfBuiltCardModel cardModel = null;
		if (childNode == null) {
			return null;
		}

		cardModel = new SelfBuiltCardModel();
		if (cardModel == null) {
			return null;
		}

		// cardModel is declared as SelfBuiltCardModel, so Java overload resolution picks the
		// parseCard below; a false result is only logged, and the model is still returned.
		boolean result = parseCard(childNode, cardModel);
		if (!result) {
			Log.e("XCard Project", "parse card fail!");
		}

		return (T) cardModel;

	}

	@Override
	protected String getRootString() {
		return "jsonData";
	}

	@Override
	protected String getListNodeString() {
		return "myPrivateCard";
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
	 * parse the self built card list refresh from server
	 *
	 * @param jsonObject
	 *            the server response
	 *
	 * @return the SelfBuiltCardModel list
	 */
	public List<SelfBuiltCardModel> getCardList(JSONObject jsonObject) {
		return parseList(jsonObject);
	}

	/**
	 * parse a self built card refresh from server
	 *
	 * @param jsonObject
	 *            the card node; if null, it returns null.
	 *
	 * @return the SelfBuiltCardModel, or null
	 */
	public SelfBuiltCardModel getCard(JSONObject jsonObject) {
		return parseNode(jsonObject);
	}

	/**
	 * Returns true once every field is copied, and false for null arguments or a JSONException;
	 * after a JSONException, fields set before the failure stay on the model.
	 */
	protected boolean parseCard(JSONObject jsonObject, SelfBuiltCardModel cardModel) {
		if (jsonObject == null || cardModel == null) {
			return false;
		}

		boolean bResult = false;
		boolean bIsDelete = false;

		try {

			// isDelete is read first so its flag can stop the version key from overwriting -1:
			// {isDelete:"Y", version:7} leaves mVersion at -1, while an isDelete of "n" lets
			// mVersion become 7.
			if (jsonObject.has("isDelete")) {
				String isDelete = jsonObject.getString("isDelete");
				if (isDelete.compareToIgnoreCase("y") == 0) {
					bIsDelete = true;
					cardModel.mVersion = -1;
				}
			}

			cardModel.mDetailAddress = JsonParseUtil.parseString(jsonObject, "address");
			cardModel.mID = JsonParseUtil.parseInteger(jsonObject, "id");
			// mCardID copies mID, and mUserID below copies mCardUserID.
			cardModel.mCardID = cardModel.mID;
			cardModel.mInfoType = JsonParseUtil.parseInteger(jsonObject, "cardTypeId");
			cardModel.mCity = JsonParseUtil.parseString(jsonObject, "city");
			cardModel.mProvince = JsonParseUtil.parseString(jsonObject, "province");
			cardModel.mCountry = JsonParseUtil.parseString(jsonObject, "country");
			cardModel.mCompanyName = JsonParseUtil.parseString(jsonObject, "companyName");
			// col2 holds the department and col1 the list of company emails.
			cardModel.mDepartment = JsonParseUtil.parseString(jsonObject, "col2");
			cardModel.mEmailList = JsonParseUtil.parseStringList(jsonObject, "email");
			cardModel.mCoEmailList = JsonParseUtil.parseStringList(jsonObject, "col1");
			cardModel.mFaxList = JsonParseUtil.parseStringList(jsonObject, "fax");
			cardModel.mTelephoneList = JsonParseUtil.parseStringList(jsonObject, "telephone");
			cardModel.mMoblieList = JsonParseUtil.parseStringList(jsonObject, "mobilephone");
			cardModel.mCardUserID = JsonParseUtil.parseInteger(jsonObject, "belongUserId");
			cardModel.mUserID = cardModel.mCardUserID;

			cardModel.mTitle = JsonParseUtil.parseString(jsonObject, "jobTitle");
			cardModel.mLogoURL = JsonParseUtil.parseString(jsonObject, "logoImage");
			cardModel.mMSN = JsonParseUtil.parseString(jsonObject, "msn");
			cardModel.mName = JsonParseUtil.parseString(jsonObject, "name");
			cardModel.mQQ = JsonParseUtil.parseString(jsonObject, "qq");
			cardModel.mTemplateID = JsonParseUtil.parseInteger(jsonObject, "templateId");
			cardModel.mWangWang = JsonParseUtil.parseString(jsonObject, "wangwang");
			cardModel.mMicroBlog = JsonParseUtil.parseString(jsonObject, "microBlog");
			cardModel.mBusinessScope = JsonParseUtil.parseString(jsonObject, "businessScope");
			cardModel.mOpeningBank = JsonParseUtil.parseString(jsonObject, "openBank");
			cardModel.mBankAccount = JsonParseUtil.parseString(jsonObject, "bankNO");

			if (!bIsDelete) {
				cardModel.mVersion = JsonParseUtil.parseInteger(jsonObject, "version");
			}

			cardModel.mWebPage = JsonParseUtil.parseString(jsonObject, "web");
			cardModel.mZipCode = JsonParseUtil.parseString(jsonObject, "zipcode");
			// mNameSpell is left untouched for a null or blank name; otherwise
			// ChineseSpellUtil.converterToFirstSpell fills it.
			if  (cardModel.mName != null && cardModel.mName.trim().length() > 0) {
				cardModel.mNameSpell = ChineseSpellUtil.converterToFirstSpell(cardModel.mName);
			}

			// Type 2 tells self-built cards apart from contact cards (1) and the user's own cards
			// (0) that the other parsers set.
			cardModel.mCardType = 2;

			bResult = true;

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return bResult;
	}

}
