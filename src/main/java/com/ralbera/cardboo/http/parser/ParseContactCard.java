/*
 * Parses the contact-card list from jsonData.cardBookList, where each element wraps its card in a
 * "card" object. parseNode unwraps that object, fills a ContactCardModel through the inherited
 * parseCard, and then derives the contact-specific fields. These are the new-card flag from the
 * user's company ID and col3, a first-letter spelling of the name, and a contact version from the
 * outer isDelete and version. It also fixes the card type to 1 and copies mID into mCardID. The
 * shared instance keeps the UserPreferences taken from the Context passed on the first getInstance
 * call.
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

/**
 * 
 *类ParseContactCard:联系人名片Json对象解析器
 *
 */
public class ParseContactCard extends ParseCardBase  {
	
	private static ParseContactCard mInstance = null;
	private UserPreferences mUserPreferences = null;
	
	private ParseContactCard(Context context)
	{
		mUserPreferences = UserPreferences.getInstance(context);
	}
	
	/**
	 * The context matters only on the first call; later calls return the existing instance with
	 * its original preferences.
	 */
	public static ParseContactCard getInstance(Context context)
	{
		if (mInstance == null)
		{
			mInstance = new ParseContactCard(context);
		}
		
		return mInstance;
	}
	
	/**
	 * 获取名片列表根节点
	 */
	@Override
	protected String getRootString() {
		return "jsonData";
	}

	/**
	 * 获取名片列表节点
	 */
	@Override
	protected String getListNodeString() {
		return "cardBookList";
	}

	/**
	 * 根据json节点解析生成存储结构对象
	 * 
	 * @param jsonObject 名片信息json对象
	 * @return CardModel 名片实例
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected <T> T parseNode(JSONObject jsonObject) {
		ContactCardModel contactCardModel = null;
		
		if (jsonObject == null)
		{
			contactCardModel = null;
		}
		else
		{
			try
			{
				
				// Because getListSingleNodeString returns "card", an element with no card object
				// returns null instead of a model.
				String strNode = getListSingleNodeString();
				if ((strNode == null) || (strNode.length() <= 0))
				{
					return null;
				}								
				
				if (jsonObject.has(strNode) == false)
				{
					return null;
				}
				
				JSONObject card_json = jsonObject.getJSONObject(strNode);
				if (card_json == null)
				{
					return null;
				}
				
				contactCardModel = new ContactCardModel();
				
				if (contactCardModel != null)
				{
					// A failed parseCard is only logged, and the partly filled model continues
					// through the steps below.
					boolean bSucc = parseCard(card_json, contactCardModel);
					if (bSucc == false)
					{
						Log.e("XCard Project", "parse card fail!");
					}
					
					// A card whose company ID is not -1 and matches the user's company is never
					// new. Otherwise col3 decides: "n", "N" or blank sets true, and any other
					// value or a missing col3 leaves the default. For example, company 7 against
					// user company 7 gives false, while company 7 against user company 3 with col3
					// "N" gives true.
					if (contactCardModel.mCardCompanyID != -1 && contactCardModel.mCardCompanyID == this.mUserPreferences.getUserCompanyID())
					{
						contactCardModel.mIsNewCard = false;
					}
					else
					{				
						String col4_strLabel = "col3";
						if (jsonObject.has(col4_strLabel))
						{					
							String strCECard = jsonObject.getString(col4_strLabel);
							
							if ((strCECard == null) 
									|| (strCECard.compareToIgnoreCase("n") == 0)
									|| (strCECard.trim().length() == 0))
							{
								contactCardModel.mIsNewCard = true;
							}																		
						}
					}			
					
					// Blank or null names get no spelling, so mNameSpell keeps its default for
					// them.
					if (contactCardModel.mName != null && contactCardModel.mName.trim().length() > 0)
					{
						contactCardModel.mNameSpell = 
								ChineseSpellUtil.converterToFirstSpell(contactCardModel.mName);
					}
					
					String strLabel = "isDelete";				
					// This isDelete belongs to the outer list element and controls
					// mContactVersion, separate from the inner card's isDelete that parseCard
					// applies to mVersion.
					String strIsDelete = JsonParseUtil.parseString(jsonObject, strLabel);
					if ((strIsDelete != null) 
							&& (strIsDelete.compareToIgnoreCase("y") == 0))
					{
						//如果标志是删除则设置版本号为-1
						contactCardModel.mContactVersion = -1;					
					}
					else
					{
						//不是删除名片，则从json数据中获取版本号
						contactCardModel.mContactVersion = JsonParseUtil.parseInteger(jsonObject, "version");
					}

					// Type 1 is the same code ParseCardGroup assigns to "linkman"; the card ID is
					// the cardId value parseCard stored in mID.
					contactCardModel.mCardType = 1;
					contactCardModel.mCardID = contactCardModel.mID;
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		
		return (T) contactCardModel;
	}
	
	/**
	 * 获取名片实例化列表.
	 * <p>返回多个名片列表,用List<ContactCardModel>
	 * 返回
	 * @param jsonObject 名片集合json对象
	 * @return 名片信息列表
	 */
	public List<ContactCardModel> getCardList(JSONObject jsonObject) {
		return parseList(jsonObject);
	}
	
	/**
	 * 根据json节点解析生成存储结构对象
	 * 
	 * @param jsonObject 名片信息json对象
	 * @return CardModel 名片实例
	 */
	public ContactCardModel getCard(JSONObject jsonObject) {
		// Expects an object shaped like one list element, that is, one that contains a "card"
		// object, not the card object itself.
		return this.parseNode(jsonObject);
	}

	@Override
	protected <T> List<T> getStoreList() {
		List<T> card_list = new ArrayList<T>();	
		return card_list;
	}

	@Override
	protected String getListSingleNodeString() {
		return "card";
	}
	
}
