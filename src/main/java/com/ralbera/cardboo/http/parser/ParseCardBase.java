/*
 * Copies one card's JSON fields into a CardModel for the contact-card parsers that extend this
 * class. parseCard reads a fixed set of keys through JsonParseUtil. It derives the version from
 * the isDelete flag and fills the slide list from the same JSON object through the shared
 * ParseCardSlideLink instance. The result is true only when both arguments are non-null and no
 * JSONException occurs. Subclasses wrap this in their own parseNode.
 */
package com.ralbera.cardboo.http.parser;

import com.ralbera.cardboo.database.model.CardModel;
import com.ralbera.cardboo.database.model.CardSlideModel;
import com.ralbera.middleware.http.JsonParseUtil;
import com.ralbera.middleware.http.KhhHttpJsonParseBase;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 类 ParseCardBase:名片Json对象解析器 
 * 
 *
 */
public abstract class ParseCardBase extends KhhHttpJsonParseBase {
	
	/**
	 * With a null JSON object or model, it returns false and leaves the model untouched; after a
	 * JSONException, fields set before the failure keep their values.
	 */
	protected boolean parseCard(JSONObject card_json, CardModel cardModel)
	{		
		boolean bSucc = false;
		if ((card_json != null) && (cardModel != null))
		{
			boolean bIsDeleted = false;
			
			try
			{
				String strLabel = "isDelete";
				// An isDelete of "Y" or "y" marks the card as deleted and forces mVersion to -1.
				// That value survives because the version read further down is skipped. For
				// example, isDelete "N" with version 4 gives 4, while "y" with version 4 gives -1.
				if (card_json.has(strLabel))
				{
					String strIsDelete = card_json.getString(strLabel);
					if (strIsDelete != null && strIsDelete.compareToIgnoreCase("y") == 0)
					{
						bIsDeleted = true;
						cardModel.mVersion = -1;
					}
				}
				
				cardModel.mDetailAddress 	= JsonParseUtil.parseString(card_json, "address");
				cardModel.mID 				= JsonParseUtil.parseInteger(card_json, "cardId");
				cardModel.mCardUserID 		= JsonParseUtil.parseInteger(card_json, "userId");
				cardModel.mInfoType 		= JsonParseUtil.parseInteger(card_json, "cardTypeId");
				cardModel.mCity 			= JsonParseUtil.parseString(card_json, "city");
				cardModel.mProvince 		= JsonParseUtil.parseString(card_json, "province");
				cardModel.mCountry 			= JsonParseUtil.parseString(card_json, "country");
				cardModel.mCompanyName 		= JsonParseUtil.parseString(card_json, "companyName");
				// Department comes from col2 and the second email list from col1, not from keys
				// named after them.
				cardModel.mDepartment 		= JsonParseUtil.parseString(card_json, "col2");
				cardModel.mEmailList 		= JsonParseUtil.parseStringList(card_json, "email");
				cardModel.mCoEmailList 		= JsonParseUtil.parseStringList(card_json, "col1");
				cardModel.mFaxList 			= JsonParseUtil.parseStringList(card_json, "fax");
				cardModel.mTelephoneList 	= JsonParseUtil.parseStringList(card_json, "telephone");
				cardModel.mMoblieList 		= JsonParseUtil.parseStringList(card_json, "mobilephone");
				cardModel.mTitle 			= JsonParseUtil.parseString(card_json, "jobTitle");
				cardModel.mLogoURL 			= JsonParseUtil.parseString(card_json, "logoImage");
				cardModel.mMSN 				= JsonParseUtil.parseString(card_json, "msn");
				cardModel.mName 			= JsonParseUtil.parseString(card_json, "name");
				cardModel.mQQ 				= JsonParseUtil.parseString(card_json, "qq");
				cardModel.mTemplateID 		= JsonParseUtil.parseInteger(card_json, "templateId");
				
				//不是删除的名片才从json数据中读取版本号
				if (bIsDeleted == false)
				{
					cardModel.mVersion = JsonParseUtil.parseInteger(card_json, "version");
				}
				
				cardModel.mWebPage 			= JsonParseUtil.parseString(card_json, "web");
				cardModel.mZipCode 			= JsonParseUtil.parseString(card_json, "zipcode");
				cardModel.mCardCompanyID 	= JsonParseUtil.parseInteger(card_json, "companyId");
				cardModel.mWangWang 		= JsonParseUtil.parseString(card_json, "wangwang");
				cardModel.mMicroBlog 		= JsonParseUtil.parseString(card_json, "microBlog");
				cardModel.mBusinessScope 	= JsonParseUtil.parseString(card_json, "businessScope");
				cardModel.mOpeningBank 		= JsonParseUtil.parseString(card_json, "openBank");
				cardModel.mBankAccount 		= JsonParseUtil.parseString(card_json, "bankNO");
				
				// The slide parser reads cardLinkList from the given object itself, because its
				// isParseFromRootObject returns true, so the links must sit inside the same card
				// object.
				ParseCardSlideLink cardSlideParser = ParseCardSlideLink.getInstance_2();
				if (cardSlideParser != null)
				{
					List<CardSlideModel> list = cardSlideParser.getSlideUrlList(card_json);					
					cardModel.mSlideList = list;
				}
				
				// Reached only when no read above threw, which is what makes the return value
				// true.
				bSucc = true;
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		
		return bSucc;
	}
}
