/*
 * Keeps cards in SQLite through one shared instance. It writes card rows and their slide rows,
 * reads them back into CardModel objects, and runs hand-built join queries that list cards by
 * group, by appraisal score, by upcoming visit, or by absence from groups. Each read passes every
 * cursor row through toModel, which copies columns into a CardModel. Writes go through addCard,
 * which probes isExistInCardTable and then either inserts or calls updateCard. Slide rows are
 * keyed by card id plus the last logged-in real user id from UserPreferences, so adding, deleting
 * and reading slides all depend on that same user being logged in. Each list query built from raw
 * SQL returns null instead of an empty list when nothing matches.
 */
package com.ralbera.cardboo.database.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.ralbera.cardboo.database.model.CardModel;
import com.ralbera.cardboo.database.model.CardSlideModel;
import com.ralbera.cardboo.database.model.TemplateModel;
import com.ralbera.cardboo.database.model.VisitCustomerListModel;
import com.ralbera.cardboo.database.table.CardGroupTable;
import com.ralbera.cardboo.database.table.CardSlideTable;
import com.ralbera.cardboo.database.table.CardTable;
import com.ralbera.cardboo.database.table.ContactCardTable;
import com.ralbera.cardboo.database.table.CustomerAppraiseTable;
import com.ralbera.cardboo.database.table.GroupTable;
import com.ralbera.cardboo.database.table.SelfBuiltCardTable;
import com.ralbera.cardboo.database.table.VisitPlanTable;
import com.ralbera.cardboo.http.api.card.GetOnlyTemplateAPI;
import com.ralbera.cardboo.util.UserPreferences;
import com.ralbera.middleware.sqlite.BaseDbHelper;
import com.ralbera.middleware.sqlite.BaseDbManager;
import com.ralbera.middleware.util.StringUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * All database work here goes through the execSQL, query, rawQuery, update and delete helpers
 * inherited from CardbookBaseDBManager. The table singletons supply table names, insert SQL and
 * content values.
 */
public class CardDBManager extends CardbookBaseDBManager
{
	/**
	 * Shared instance created lazily by getInstance; it stays null until a non-null Context is
	 * passed.
	 */
	private static CardDBManager						mInstance 							= null;
	/**
	 * Source of the logged-in real user id, the user's company id and the slide settings. Methods
	 * read it on each call, so their results follow the current login.
	 */
	private UserPreferences								mUserPreferences					= null;
	private CardTable    								mCardTable      					= null;
	private CardSlideTable    							mCardSlideTable      				= null;
	private CardGroupTable    							mCardGroupTable						= null;
	private SelfBuiltCardTable							mSelfBuiltCardTable					= null;
	private ContactCardTable							mContactCardTable					= null;
	private VisitPlanTable								mVisitPlanTable						= null;
	private CustomerAppraiseTable						mAppraiseTable						= null;
	private GroupTable									mGroupTable							= null;
	
	/**
	 * Local template cache that relateTemplate checks before fetching through mGetOlnyTemplateAPI.
	 */
	private TemplateDBManager							mTemplateDBManager					= null;
	private GetOnlyTemplateAPI							mGetOlnyTemplateAPI					= null;
	
	/**
	 * Supplies the visit customer lists that getVisitCard turns into id filters.
	 */
	private VisitPlanDBManager							mVisitPlanDBManager					= null;

	/**
	 * Takes every table and collaborator singleton once. The null guards in later methods only
	 * trip if one of these getInstance calls returned null.
	 */
	public CardDBManager(Context context)
	{
		super(context);
		mUserPreferences = UserPreferences.getInstance(context);
		mCardTable = CardTable.getInstance();
		mCardSlideTable = CardSlideTable.getInstance();
		mCardGroupTable = CardGroupTable.getInstance();
		mContactCardTable = ContactCardTable.getInstance();
		mSelfBuiltCardTable = SelfBuiltCardTable.getInstance();
		mVisitPlanTable = VisitPlanTable.getInstance();
		mAppraiseTable = CustomerAppraiseTable.getInstance();
		mGroupTable	= GroupTable.getInstance();
		
		mTemplateDBManager = TemplateDBManager.getInstance(context);
		mGetOlnyTemplateAPI = GetOnlyTemplateAPI.getInstance(context);
		mVisitPlanDBManager = VisitPlanDBManager.getInstance(context);
	}
	
	/**
	 * Keeps the application context rather than the caller's, so an Activity passed in is not
	 * held. With a null context and no instance yet, it returns null.
	 */
	public static CardDBManager getInstance(Context context)
	{
		if(null == mInstance) 
		{
			if(context != null)
			{
				mInstance = new CardDBManager(context.getApplicationContext());	
			}			
		}
		
		return mInstance;
	}
	
	/**
	 * Upsert keyed by id and card_type. An existing row is rewritten by updateCard, which also
	 * replaces its slides. A new row is inserted with the table's generated SQL and its slides are
	 * added. A card whose id is 0 or less is always treated as new, because isExistInCardTable
	 * answers false for such ids.
	 */
	public void addCard(CardModel card)
	{
		if((null == card) || (null == mCardTable))
			return;
		
		if(isExistInCardTable(card.mID, card.mCardType))
		{
			updateCard(card, card.mCardType);
		}
		else
		{
			execSQL(mCardTable.generateSQL(card));
			addCardSlides(card);
			addCompany(card);
		}
		
		return;
	}
	
	/**
	 * The handler answers true when the cursor holds any rows. The first entry of the returned
	 * list decides, and a null or empty list counts as false. Ids of 0 or below return false
	 * without querying.
	 */
	public boolean isExistInCardTable(int cardId, int cardType)
	{
		if(cardId <= 0)
		{
			return false;
		}
		
		String selection = "id" + " = ? AND " + "card_type" + " = ?";
		String[] selectionArgs = new String[] {Integer.toString(cardId), Integer.toString(cardType)};
		
		List<Boolean> resultList = query(mCardTable, null, selection, selectionArgs, new BaseDbManager.QueryHandler()
		{
			@Override
			public <T> T handle(Cursor c)
			{
				return (null != c && 0 < c.getCount()) ? (T)(Boolean)true : (T)(Boolean)false;
			}
		});  
		
		return (null != resultList && 0 < resultList.size()) ? resultList.get(0) : false;		
	}
	
	/**
	 * Overwrites the columns from getInsertValue on the row matching the card's id and the given
	 * cardType. It then deletes and re-adds the card's slides whatever the update's row count was,
	 * and returns that count. card must not be null.
	 */
	public int updateCard(CardModel card, int cardType)
	{
		String UpdateWhereClause = "id" + " = ? AND " + "card_type" + " = ?";
		String[] arg = {Integer.toString(card.mID), Integer.toString(cardType)};
		
		ContentValues contentValues = mCardTable.getInsertValue(card); 
		
		int ret = update(mCardTable, contentValues, UpdateWhereClause, arg);
		
		updateCardSlides(card);
		
		return ret;
	}

	/**
	 * Changes only the new_card column, writing 1 or 0, for one card. The statement is built by
	 * concatenation; every value is an int, so no quoting is involved. Returns true once the
	 * statement has been issued.
	 */
	public boolean updateCardNewCardState(CardModel card, int cardType)
	{
		boolean result = false;
		
		StringBuilder stringBuilder = new StringBuilder();
		if(null == stringBuilder)
			return result;
		
		stringBuilder.append("UPDATE ");
		stringBuilder.append(mCardTable.getTblName());
		stringBuilder.append(" SET ");
		stringBuilder.append("new_card");
		stringBuilder.append(" = ");
		if(card.mIsNewCard)
		{
			stringBuilder.append(" 1 ");
		}
		else
		{
			stringBuilder.append(" 0 ");
		}
		stringBuilder.append(" WHERE ");
		stringBuilder.append("id");
		stringBuilder.append(" = ");
		stringBuilder.append(card.mID);
		stringBuilder.append(" AND ");
		stringBuilder.append("card_type");
		stringBuilder.append(" = ");
		stringBuilder.append(cardType);
		
		String sql = stringBuilder.toString();
		execSQL(sql);
		
		result = true;
		return result;
	}	
	
	/**
	 * Removes the card row for this id and type, then the current user's slide rows for cardId.
	 * Slide rows carry no card type, so they are matched by card id and user only.
	 */
	public void deleteCard(int cardId, int cardType)
	{
		if(null == mCardTable)
			return;
		
		String UpdateWhereClause = "id" + " = ? AND " + "card_type" + " = ?";
		String[] arg = {Integer.toString(cardId), Integer.toString(cardType)};
		
		delete(mCardTable, UpdateWhereClause, arg);
		
		deleteCardSlides(cardId);
		
		return;
	}
	
	/**
	 * Returns the first row matching id and card_type as a CardModel with no template attached, or
	 * null when no row matches.
	 */
	public CardModel getCard(int cardId, int cardType) 
	{	
		CardModel card = null;
		String selection = "id" + " = ? AND " + "card_type" + " = ?";
		String[] selectionArgs = new String[] {Integer.toString(cardId), Integer.toString(cardType)};
		
		List<CardModel> resultList = query(mCardTable, null, selection, selectionArgs, new BaseDbManager.QueryHandler() 
		{
			@Override
			public <T> T handle(Cursor c) 
			{
				return (T) (CardDBManager.this.toModel(c));
			}
		});  
		
		if(resultList != null && resultList.size() > 0) 
		{
			CardModel m = resultList.get(0);
			if(m != null) 
			{
				card = m;
			}
		}
		
		return card;
	}
	
	
	/**
	 * Builds a fresh CardModel from the cursor's current row. Template lookup is skipped, so no
	 * network fetch can happen here.
	 */
	protected CardModel toModel(Cursor cursor) 
	{
		if (cursor == null) 
		{
			return null;
		}
		
		CardModel result = new CardModel();
		if (result == null) 
		{
			return null;
		}
		
		toModel(cursor, result, false);
		
		return result;
	}
	
	/**
	 * Copies the current cursor row into card column by column. Multi-value columns such as
	 * mobiles, telephones and emails are stored as one string and split back into lists by
	 * StringUtil.transformStringToList. Passing needRelatedTemplate as true also attaches the
	 * template, which may trigger a network fetch.
	 */
	protected void toModel(Cursor cursor, CardModel card, boolean needRelatedTemplate) 
	{
		if (cursor == null || card == null) 
		{
			return;
		}
		
		card.mID = BaseDbHelper.getIntegerValue(cursor, "id");
		card.mCardUserID = BaseDbHelper.getIntegerValue(cursor, "card_user_id");
		card.mVersion = BaseDbHelper.getIntegerValue(cursor, "version");
		card.mName = BaseDbHelper.getStringValue(cursor, "name");
		card.mLogoURL = BaseDbHelper.getStringValue(cursor, "logo_url");
		card.mTitle = BaseDbHelper.getStringValue(cursor, "title");
		card.mCompanyName = BaseDbHelper.getStringValue(cursor, "company_name");
		card.mDepartment = BaseDbHelper.getStringValue(cursor, "dept");
		card.mCountry = BaseDbHelper.getStringValue(cursor, "addr_country");
		card.mProvince = BaseDbHelper.getStringValue(cursor, "addr_province");
		card.mCity = BaseDbHelper.getStringValue(cursor, "addr_city");
		card.mDetailAddress = BaseDbHelper.getStringValue(cursor, "addr_detail");
		card.mZipCode = BaseDbHelper.getStringValue(cursor, "zip_code");
		
		card.mMoblieList = StringUtil.transformStringToList(BaseDbHelper.getStringValue(cursor, "mobiles"));
		card.mTelephoneList = StringUtil.transformStringToList(BaseDbHelper.getStringValue(cursor, "telephones"));
		card.mFaxList = StringUtil.transformStringToList(BaseDbHelper.getStringValue(cursor, "faxs"));
		card.mEmailList = StringUtil.transformStringToList(BaseDbHelper.getStringValue(cursor, "emails"));

		
		card.mMicroBlog = BaseDbHelper.getStringValue(cursor, "micro_blog");
		card.mQQ = BaseDbHelper.getStringValue(cursor, "qq");
		card.mMSN = BaseDbHelper.getStringValue(cursor, "msn");
		card.mWangWang = BaseDbHelper.getStringValue(cursor, "wangwang");
		card.mWebPage = BaseDbHelper.getStringValue(cursor, "web");
		
		card.mCoEmailList = StringUtil.transformStringToList(BaseDbHelper.getStringValue(cursor, "company_emails"));
		card.mCardCompanyID = BaseDbHelper.getLongValue(cursor, "company_id");
		card.mNameSpell = BaseDbHelper.getStringValue(cursor, "pyjc");
		card.mMoreInfo  =  BaseDbHelper.getStringValue(cursor, "more_info");
		card.mInfoType  = BaseDbHelper.getIntegerValue(cursor, "info_type");
		card.mBusinessScope = BaseDbHelper.getStringValue(cursor, "business_scope");
		card.mOpeningBank = BaseDbHelper.getStringValue(cursor, "open_bank");
		card.mBankAccount = BaseDbHelper.getStringValue(cursor, "bank_account");
		
		card.mRemark  =  BaseDbHelper.getStringValue(cursor, "remark");
		
		// Only exactly 1 sets the flag. Any other value leaves mIsNewCard untouched, so a reused
		// model keeps its earlier value.
		int nRet = BaseDbHelper.getIntegerValue(cursor, "new_card");
		if(1 == nRet)
		{
			card.mIsNewCard = true;
		}
		
		card.mCardType = BaseDbHelper.getIntegerValue(cursor, "card_type");
		card.mTemplateID = BaseDbHelper.getIntegerValue(cursor, "template_id");

		if(needRelatedTemplate)
		{
			relateTemplate(card);
		}
		
		return;
	}
	
	/**
	 * Sets card.mTemplate from the local template table first. On a miss it fetches by id through
	 * GetOnlyTemplateAPI and caches the result with addTemplate, so later calls for that id skip
	 * the network. Returns false for a null card, a negative template id, or when neither source
	 * yields a template; mTemplate is then not set. A template id of 0 still goes through the
	 * lookup.
	 */
	protected boolean relateTemplate(CardModel card)
	{
		if(card == null || card.mTemplateID < 0)
			return false;
		
		if(null == mTemplateDBManager)
			return false;
		
		TemplateModel template = mTemplateDBManager.getTemplate(card.mTemplateID);
		
		if(null == template)
		{
			if(mGetOlnyTemplateAPI != null)
			{
				// not cached locally: fetch the template and store it
				template = mGetOlnyTemplateAPI.getTemplates(String.valueOf(card.mTemplateID));
				if(template == null)
				{
					return false;
				}
				else
				{
					mTemplateDBManager.addTemplate(template);
				}

			}
			else
			{
				return false;
			}
		}
		
		card.mTemplate = template;
		
		return true;
	}

	
	private void addCompany(CardModel card)
	{
	
		return;
	}

	/**
	 * Inserts one row per slide. Each slide is first stamped with the current real user id, which
	 * overwrites the caller's value on the model, so later reads and deletes that filter by user
	 * can find it. A null slide list adds nothing.
	 */
	private void addCardSlides(CardModel card)
	{
		if(null == mCardSlideTable || card == null || card.mSlideList == null)
			return;
		
		for(CardSlideModel slideModel : card.mSlideList)
		{
			if(mUserPreferences != null)
				slideModel.mUserID = mUserPreferences.GetLastLoginRealUserId();
			execSQL(mCardSlideTable.generateSQL(slideModel));
		}
		
		return;
	}
	
	/**
	 * Deletes the slide rows for cardID that belong to the current real user; mUserPreferences
	 * must be non-null here.
	 */
	private void deleteCardSlides(int cardID)
	{
		if(null == mCardSlideTable)
			return;
		
		String UpdateWhereClause = "card_id" + " = ? AND "+ "user_id" + " = ?";
		String[] arg = {Integer.toString(cardID), String.valueOf(mUserPreferences.GetLastLoginRealUserId ())};
		
		delete(mCardSlideTable, UpdateWhereClause, arg);
		
		return;
	}

	/**
	 * Replaces slides wholesale, so a slide dropped from card.mSlideList also disappears from the
	 * table. The delete must come first, or the freshly inserted rows would be wiped along with
	 * the old ones.
	 */
	private void updateCardSlides(CardModel card)
	{
		if(null == card)
		{
			return;
		}
		
		deleteCardSlides(card.mID);

		addCardSlides(card);
		
		return;
	}
	
	/**
	 * Reads the current user's slides for cardID. Only when the query result is null does it start
	 * from an empty list and let fixSlideList pad it with default slides. A non-null result is
	 * returned exactly as stored. Returns null only if UserPreferences is missing.
	 */
	public List<CardSlideModel> getCardSlides(int cardID)
	{
		if(null == mUserPreferences)
			return null;
		
		String selection =  "card_id" + " = ? AND " + "user_id" + " = ?";
		// Filtering by the real user id hides slides saved under another login.
		String[] selectionArgs = new String[] {Integer.toString(cardID), String.valueOf (mUserPreferences.GetLastLoginRealUserId ())};
		
		List<CardSlideModel> resultLst = query(mCardSlideTable, null, selection, selectionArgs, new BaseDbManager.QueryHandler() 
		{
			@Override
			public <T> T handle(Cursor c)
			{
				return (T) CardDBManager.this.toCardSlideModel(c);
			}
		});  
		
		if(null == resultLst)
		{
			resultLst = new ArrayList<CardSlideModel>();
			if(null == resultLst)
				return null;
			
			fixSlideList(cardID, resultLst);
		}
		
		return resultLst;
	}
	
	/**
	 * Maps a slide row's card id, user id, slide_index and URL into a CardSlideModel.
	 */
	protected CardSlideModel toCardSlideModel(Cursor cursor) 
	{
		if (cursor == null) 
		{
			return null;
		}
		
		CardSlideModel result = new CardSlideModel();
		if (result == null) 
		{
			return null;
		}
		
		result.mCardID = BaseDbHelper.getIntegerValue(cursor, "card_id");
		result.mUserID = BaseDbHelper.getIntegerValue(cursor, "user_id");
		result.mIndex = BaseDbHelper.getIntegerValue(cursor, "slide_index");
		result.mURL = BaseDbHelper.getStringValue(cursor, "slide_url");
		
		return result;
	}
	
	// Trims or pads the slide list so that it matches the configured slide count
	protected boolean fixSlideList(int cardId, List<CardSlideModel> cardSlideLst)
	{
		// Indexes are compared against 1 up to the configured limit. Returns false without
		// touching the list when the list is null, the card id is not positive, or the limit is
		// not positive. It also returns false when padding is needed but no slide URL is
		// configured.
		if(cardSlideLst == null || cardId <= 0)
			return false;
		
		int iSlideNumLimit = mUserPreferences.GetCardSlideNumLimit();
		if(iSlideNumLimit <= 0)
			return false;
		
		// A list whose size equals the limit counts as fixed, whatever indexes it holds.
		if(iSlideNumLimit == cardSlideLst.size())
			return true;
		
		// Too many slides: drop those whose index exceeds the limit. With a limit of 3 and indexes
		// 1, 2, 4, 5, the list becomes 1, 2. It then returns without padding, so the missing index
		// 3 is not filled.
		if(iSlideNumLimit < cardSlideLst.size())
		{
			Iterator it = cardSlideLst.iterator ();
			while(it.hasNext ())
			{
				CardSlideModel slideModel = (CardSlideModel)it.next ();
				if(slideModel.mIndex > iSlideNumLimit)
				{
					it.remove ();
				}
			}
			
			return true;
		}
		
		// The company slide URL takes precedence; only a null company URL falls back to the
		// default one.
		String slideURLString;
		if(mUserPreferences.GetCompanyCardSlideUrl() == null)
		{
			slideURLString = mUserPreferences.GetDefaultCardSlideUrl();
		}
		else
		{
			slideURLString = mUserPreferences.GetCompanyCardSlideUrl();
		}
		
		if(slideURLString == null || slideURLString.length () <= 0)
			return false;
		
		// Pads each missing index from 1 to the limit with the chosen URL. For a limit of 3 and
		// stored indexes 1 and 3, one slide with index 2 is appended. New slides therefore go at
		// the end of the list rather than in index order.
		for(int i = 1; i <= iSlideNumLimit; i++)
		{
			boolean isFound = false;
			Iterator it = cardSlideLst.iterator ();
			while(it.hasNext ())
			{
				CardSlideModel slideModel = (CardSlideModel)it.next ();
				if(slideModel.mIndex == i)
				{
					isFound = true;
					break;
				}
			}
			
			if(isFound)
				continue;
			
			CardSlideModel slideModel = new CardSlideModel();
			if(slideModel != null)
			{
				slideModel.mCardID = cardId;
				slideModel.mIndex = i;
				slideModel.mURL = slideURLString;
				
				cardSlideLst.add(slideModel);
			}
		}
		
		return true;
	}
	
//————————————————————————————————————根据分组获得名片——————————————————————————————————
	public List<CardModel> getCardByGroupID(int groupId)
	{
		// Lists cards linked to groupId in the card-group table. Both card id and card type are
		// matched, so a contact card and a self-built card with the same id stay apart. Sorted
		// with new cards first, then by pyjc and id. A groupId of -1 or an empty result yields
		// null. The int group id is appended directly into the SQL.
		if(-1 == groupId || null == mCardGroupTable || null == mCardTable)
			return null;
		
		StringBuffer strBuf = new StringBuffer();
		if(null == strBuf)
			return null;
		
		// SELECT 
		strBuf.append("SELECT M.* FROM ");
		strBuf.append(mCardTable.getTblName());
		strBuf.append(" M, ");
		strBuf.append(mCardGroupTable.getTblName());
		strBuf.append(" N ");
		
		// WHERE
		strBuf.append("WHERE (N.");
		strBuf.append("card_id");
		strBuf.append(" = M.");
		strBuf.append("id");
		
		strBuf.append(" AND N.");
		strBuf.append("group_card_type");
		strBuf.append(" = M.");
		strBuf.append("card_type");
		strBuf.append(") AND N.");
		strBuf.append("group_id");
		strBuf.append(" = ");
		strBuf.append(groupId);
		
		// ORDER BY
		strBuf.append(" ORDER BY M.");
		strBuf.append("new_card");
		strBuf.append(" DESC");
		
		strBuf.append(" , M.");
		strBuf.append("pyjc");
		strBuf.append(", M.");
		strBuf.append("id");
		
		// convert final result to sql string
		String sqlString = strBuf.toString ();
		
		// execute the query
		List<CardModel> result = rawQuery(sqlString, null, new QueryHandler()
		{ 
			@Override
			public <T> T handle(Cursor cursor) 
			{
				
				return (T)CardDBManager.this.toModel(cursor);
			}
		});		
		
		// An empty result is reported as null, so callers must null-check rather than test for an
		// empty list.
		if(null == result || result.size() <= 0)
			return null;
		
		return result;
	}
	
//————————————————————————————————————未分组名片——————————————————————————————————
	public List<CardModel> getNogroupCard()
	{
		// Runs a UNION of two halves. The first takes card_type 1 rows tied to the user through
		// the contact-card table and drops cards whose company_id equals the user's own company.
		// The second takes card_type 2 rows tied to the user through the self-built table, with no
		// company filter. Each half keeps only ids absent from every group owned by the current
		// user.
		if(null == mCardGroupTable || null == mCardTable || null == mContactCardTable || null == mSelfBuiltCardTable || null == mGroupTable)
			return null;
		
		int userId = mUserPreferences.GetLastLoginRealUserId();
		long companyID = mUserPreferences.getUserCompanyID();
		
		StringBuffer strBuf = new StringBuffer();
		if(null == strBuf)
			return null;
		
		// The outer SELECT wraps the UNION so that ORDER BY can sort the combined rows through the
		// alias T.
		strBuf.append("SELECT * FROM (");
		strBuf.append("SELECT DISTINCT M.* FROM ");
		strBuf.append(mCardTable.getTblName());
		strBuf.append(" M, ");
		strBuf.append(mContactCardTable.getTblName());
		strBuf.append(" X ");
		strBuf.append(" WHERE M.");
		
		strBuf.append("id");
		// This subquery matches card ids only; group_card_type is not compared.
		strBuf.append(" NOT IN (SELECT ");
		strBuf.append("DISTINCT");
		strBuf.append(" N.");
		strBuf.append("card_id");
		strBuf.append(" FROM ");
		strBuf.append(mCardGroupTable.getTblName());
		strBuf.append(" N ");
		strBuf.append(",");
		strBuf.append(mGroupTable.getTblName());
		strBuf.append(" Z");
		strBuf.append(" WHERE N.");
		strBuf.append("group_id");
		strBuf.append(" = Z.");
		strBuf.append("group_id");
		
		strBuf.append(" AND Z.");
		strBuf.append("user_id");
		strBuf.append(" = ");
		strBuf.append(userId);
		
		strBuf.append(")");
		strBuf.append(" AND M.");
		strBuf.append("id");
		strBuf.append(" = X.");
		strBuf.append("card_id");
		strBuf.append(" AND X.");
		strBuf.append("user_id");
		strBuf.append(" = ");
		strBuf.append(userId);
		
		strBuf.append(" AND M.");
		strBuf.append("card_type");
		strBuf.append(" = ");
		strBuf.append(1);
		
		strBuf.append(" AND M.");
		strBuf.append("company_id");
		strBuf.append(" <> ");
		strBuf.append(companyID);
		
		strBuf.append(" UNION ");
		strBuf.append("SELECT DISTINCT M.* FROM ");
		strBuf.append(mCardTable.getTblName());
		strBuf.append(" M, ");
		strBuf.append(mSelfBuiltCardTable.getTblName());
		strBuf.append(" Y ");
		strBuf.append(" WHERE M.");
		
		strBuf.append("id");
		strBuf.append(" NOT IN (SELECT ");
		strBuf.append("DISTINCT");
		strBuf.append(" N.");
		strBuf.append("card_id");
		strBuf.append(" FROM ");
		strBuf.append(mCardGroupTable.getTblName());
		strBuf.append(" N ");
		strBuf.append(",");
		strBuf.append(mGroupTable.getTblName());
		strBuf.append(" Z");
		strBuf.append(" WHERE N.");
		strBuf.append("group_id");
		strBuf.append(" = Z.");
		strBuf.append("group_id");
		
		strBuf.append(" AND Z.");
		strBuf.append("user_id");
		strBuf.append(" = ");
		strBuf.append(userId);
		
		strBuf.append(")");
		strBuf.append(" AND M.");
		strBuf.append("id");
		strBuf.append(" = Y.");
		strBuf.append("card_id");
		strBuf.append(" AND Y.");
		strBuf.append("user_id");
		strBuf.append(" = ");
		strBuf.append(userId);
		
		strBuf.append(" AND M.");
		strBuf.append("card_type");
		strBuf.append(" = ");
		strBuf.append(2);
		
		// Unlike the valuable and not-in-group lists, this one puts new cards first, then sorts by
		// pyjc and id.
		strBuf.append(" ) T ORDER BY T.");
		strBuf.append("new_card");
		strBuf.append(" DESC");
		
		strBuf.append(" , T.");
		strBuf.append("pyjc");
		strBuf.append(", T.");
		strBuf.append("id");
		
		// convert final result to sql string
		String sqlString = strBuf.toString();
		
		// execute the query
		List<CardModel> result = rawQuery(sqlString, null, new QueryHandler()
		{
			@Override
			public <T> T handle(Cursor cursor)
			{
				
				return (T) CardDBManager.this.toModel(cursor);
			}
		});		
		
		if(null == result || result.size() <= 0)
		{
			return null;
		}
		
		return result;
	}
	
	
//————————————————————————————————————很有价值名片——————————————————————————————————
	public List<CardModel> getValuableCard()
	{
		// Tries appraisal values 5, 4 and 3 in that order and returns the first non-empty list. A
		// single card scored 5 therefore hides every card scored 4. If none match, the result is
		// the null from the last attempt.
		List<CardModel> result = null;
		
		for(int i = 5; i >= 3; i--)
		{
			result = getCardByValue(i);
			if(result != null && result.size () > 0)
				break;
		}
		
		return result;
	}
	
	/**
	 * Returns the current user's cards whose appraisal row has customer_value or relation_degree
	 * equal to value. Contact cards (type 1, excluding the user's own company) and self-built
	 * cards (type 2) are combined and ordered by pyjc then id. Returns null for a negative value,
	 * a user id of -1, or no match.
	 */
	private List<CardModel> getCardByValue(int value)
	{
		if(value < 0 || null == mCardTable || null == mContactCardTable || null == mSelfBuiltCardTable || null == mAppraiseTable)
			return null;
		
		int userId = mUserPreferences.GetLastLoginRealUserId();
		long companyID = mUserPreferences.getUserCompanyID();
		
		if(-1 == userId)
			return null;
		
		StringBuffer strBuf = new StringBuffer();
		if(null == strBuf)
			return null;
		
		strBuf.append("SELECT * FROM (");
		strBuf.append("SELECT DISTINCT M.* FROM ");
		strBuf.append(mCardTable.getTblName());
		strBuf.append(" M, ");
		strBuf.append(mContactCardTable.getTblName());
		strBuf.append(" X ");
		strBuf.append(" WHERE M.");
		
		strBuf.append("id");
		// The appraisal subquery is filtered by user, so other users' ratings of the same card do
		// not count.
		strBuf.append(" IN (");
		strBuf.append(" SELECT ");
		strBuf.append("card_id");
		strBuf.append(" FROM ");
		strBuf.append(mAppraiseTable.getTblName());
		strBuf.append(" WHERE ");
		strBuf.append("user_id");
		strBuf.append(" = ");
		strBuf.append(userId);
		strBuf.append(" AND (");
		
		strBuf.append("customer_value");
		strBuf.append(" = ");
		strBuf.append(value);
		
		strBuf.append(" OR ");
		
		strBuf.append("relation_degree");
		strBuf.append(" = ");
		strBuf.append(value);
		strBuf.append("))");
		
		strBuf.append(" AND M.");
		strBuf.append("id");
		strBuf.append(" = X.");
		strBuf.append("card_id");
		strBuf.append(" AND X.");
		strBuf.append("user_id");
		strBuf.append(" = ");
		strBuf.append(userId);
		
		strBuf.append(" AND M.");
		strBuf.append("card_type");
		strBuf.append(" = ");
		strBuf.append(1);
		
		strBuf.append(" AND M.");
		strBuf.append("company_id");
		strBuf.append(" <> ");
		strBuf.append(companyID);
		
		strBuf.append(" UNION ");
		strBuf.append("SELECT DISTINCT M.* FROM ");
		strBuf.append(mCardTable.getTblName());
		strBuf.append(" M, ");
		strBuf.append(mSelfBuiltCardTable.getTblName());
		strBuf.append(" Y ");
		strBuf.append(" WHERE M.");
		
		strBuf.append("id");
		strBuf.append(" IN (");
		strBuf.append(" SELECT ");
		strBuf.append("card_id");
		
		strBuf.append(" FROM ");
		strBuf.append(mAppraiseTable.getTblName());
		strBuf.append(" WHERE ");
		strBuf.append("user_id");
		strBuf.append(" = ");
		strBuf.append(userId);
		strBuf.append(" AND (");
		
		strBuf.append("customer_value");
		strBuf.append(" = ");
		strBuf.append(value);
		
		strBuf.append(" OR ");
		
		strBuf.append("relation_degree");
		strBuf.append(" = ");
		strBuf.append(value);
		strBuf.append("))");
		
		strBuf.append(" AND M.");
		strBuf.append("id");
		strBuf.append(" = Y.");
		strBuf.append("card_id");
		strBuf.append(" AND Y.");
		strBuf.append("user_id");
		strBuf.append(" = ");
		strBuf.append(userId);
		
		strBuf.append(" AND M.");
		strBuf.append("card_type");
		strBuf.append(" = ");
		strBuf.append(2);
		
		strBuf.append(") T ORDER BY T.");
		strBuf.append("pyjc");
		strBuf.append(", T.");
		strBuf.append("id");
		
		// convert final result to sql string
		String sqlString = strBuf.toString();
		
		// execute the query
		List<CardModel> result = rawQuery(sqlString, null, new QueryHandler()
		{
			@Override
			public <T> T handle(Cursor cursor)
			{
				
				return (T) CardDBManager.this.toModel(cursor);
			}
		});		
		
		if(null == result || result.size() <= 0)
		{
			return null;
		}
		
		return result;
	}
	
//————————————————————————————————————不在当前分组下的名片——————————————————————————————————
	public List<CardModel> getNotInCurGroupCard(int groupId, boolean isColleagueInclude)
	{
		// Returns the current user's cards not yet in groupId, as a UNION of contact cards (type
		// 1) and self-built cards (type 2), ordered by pyjc then id. Unlike getNogroupCard, cards
		// sitting in the user's other groups are still returned.
		if(-1 == groupId || null == mCardTable || null == mCardGroupTable || null == mContactCardTable || null == mSelfBuiltCardTable)
			return null;
		
		int userId = mUserPreferences.GetLastLoginRealUserId();
		if(-1 == userId)
			return null;
		
		StringBuffer strBuf = new StringBuffer();
		if(null == strBuf)
			return null;

		strBuf.append("SELECT * FROM (");  
		strBuf.append("SELECT DISTINCT M.* FROM ");
		strBuf.append(mCardTable.getTblName());
		strBuf.append(" M, ");
		strBuf.append(mContactCardTable.getTblName());
		strBuf.append(" X");
		strBuf.append(" WHERE M.");
		
		strBuf.append("id");
		strBuf.append(" NOT IN (SELECT ");
		strBuf.append("DISTINCT");
		strBuf.append(" N.");
		strBuf.append("card_id");
		strBuf.append(" FROM ");
		strBuf.append(mCardGroupTable.getTblName());
		strBuf.append(" N ");
		strBuf.append(",");
		strBuf.append(mGroupTable.getTblName());
		strBuf.append(" Z");
		strBuf.append(" WHERE N.");
		strBuf.append("group_id");
		strBuf.append(" = Z.");
		strBuf.append("group_id");
		
		strBuf.append(" AND Z.");
		strBuf.append("user_id");
		strBuf.append(" = ");
		strBuf.append(userId);
		
		strBuf.append(" AND N.");
		strBuf.append("group_id");
		strBuf.append(" = ");
		strBuf.append(groupId);
		strBuf.append(")");
		
		strBuf.append(" AND M.");
		strBuf.append("id");
		strBuf.append(" = X.");
		strBuf.append("card_id");
		strBuf.append(" AND X.");
		strBuf.append("user_id");
		strBuf.append(" = ");
		strBuf.append(userId);
		
		strBuf.append(" AND M.");
		strBuf.append("card_type");
		strBuf.append(" = ");
		strBuf.append(1);
		
		// leave out colleagues' cards unless requested
		if(!isColleagueInclude && mUserPreferences != null)
		{
			// Only a positive company id adds this filter, and the self-built half below has no
			// company filter at all.
			long companyId = mUserPreferences.getUserCompanyID();
			if(companyId > 0)
			{
				strBuf.append(" AND M.");
				strBuf.append("company_id");
				strBuf.append(" <> ");
				strBuf.append(companyId);
			}
		}
		
		strBuf.append(" UNION ");
		strBuf.append("SELECT DISTINCT M.* FROM ");
		strBuf.append(mCardTable.getTblName());
		strBuf.append(" M, ");
		strBuf.append(mSelfBuiltCardTable.getTblName());
		strBuf.append(" Y ");
		strBuf.append(" WHERE M.");
		
		strBuf.append("id");
		strBuf.append(" NOT IN (SELECT ");
		strBuf.append("DISTINCT");
		strBuf.append(" N.");
		strBuf.append("card_id");
		strBuf.append(" FROM ");
		
		strBuf.append(mCardGroupTable.getTblName());
		strBuf.append(" N ");
		strBuf.append(",");
		strBuf.append(mGroupTable.getTblName());
		strBuf.append(" Z");
		strBuf.append(" WHERE N.");
		strBuf.append("group_id");
		strBuf.append(" = Z.");
		strBuf.append("group_id");
		
		strBuf.append(" AND Z.");
		strBuf.append("user_id");
		strBuf.append(" = ");
		strBuf.append(userId);
		
		strBuf.append(" AND N.");
		strBuf.append("group_id");
		strBuf.append(" = ");
		strBuf.append(groupId);
		strBuf.append(")");
		
		strBuf.append(" AND M.");
		strBuf.append("id");
		strBuf.append(" = Y.");
		strBuf.append("card_id");
		strBuf.append(" AND Y.");
		strBuf.append("user_id");
		strBuf.append(" = ");
		strBuf.append(userId);
		
		strBuf.append(" AND M.");
		strBuf.append("card_type");
		strBuf.append(" = ");
		strBuf.append(2);
		
		strBuf.append(") T ORDER BY T.");
		strBuf.append("pyjc");
		strBuf.append(", T.");
		strBuf.append("id");

		// convert final result to sql string
		String sqlString = strBuf.toString();
		
		// execute the query
		List<CardModel> result = rawQuery(sqlString, null, new QueryHandler()
		{
			@Override
			public <T> T handle(Cursor cursor) 
			{
				
				return (T) CardDBManager.this.toModel(cursor);
			}
		});		
		
		if(null == result || result.size() <= 0)
		{
			return null;
		}
		
		return result;
	}
	
//————————————————————————————————————最近即将拜访名片——————————————————————————————————	
	public List<CardModel> getVisitCard()
	{
		// Lists cards due for a visit. VisitPlanDBManager supplies separate id lists for contact
		// and self-built cards, and each list fills one half's IN clause. A null customer list
		// returns null before any SQL is built.
		if(null == mCardTable || null == mContactCardTable || null == mSelfBuiltCardTable || null == mVisitPlanDBManager)
			return null;
		
		VisitCustomerListModel customerList = mVisitPlanDBManager.getVisitCustomer();
		
		int userId = mUserPreferences.GetLastLoginRealUserId();
				
		StringBuffer strBuf = new StringBuffer();
		if(null == strBuf || customerList == null)
			return null;
		
		strBuf.append("SELECT * FROM (");
		strBuf.append("SELECT DISTINCT M.* FROM ");
		strBuf.append(mCardTable.getTblName());
		strBuf.append(" M, ");
		strBuf.append(mContactCardTable.getTblName());
		strBuf.append(" X ");
		strBuf.append(" WHERE M.");
		
		strBuf.append("id");
		strBuf.append(" IN (");
		// StringUtil.transformListToStringEX renders the contact card list as the text placed
		// between the IN parentheses.
		strBuf.append(StringUtil.transformListToStringEX(customerList.mContactCardModels));
		strBuf.append(") AND M.");
		strBuf.append("id");
		strBuf.append(" = X.");
		strBuf.append("card_id");
		strBuf.append(" AND X.");
		strBuf.append("user_id");
		strBuf.append(" = ");
		strBuf.append(userId);
		
		strBuf.append(" AND M.");
		strBuf.append("card_type");
		strBuf.append(" = ");
		strBuf.append(1);
		
		strBuf.append(" UNION ");
		
		strBuf.append("SELECT DISTINCT M.* FROM ");
		
		strBuf.append(mCardTable.getTblName());
		strBuf.append(" M, ");
		strBuf.append(mSelfBuiltCardTable.getTblName());
		strBuf.append(" Y ");
		strBuf.append(" WHERE M.");        
		
		strBuf.append("id");       
		strBuf.append(" IN (");
		// The self-built list fills the second half's IN clause the same way, joined through the
		// self-built table with card_type 2.
		strBuf.append(StringUtil.transformListToStringEX(customerList.mSelfBuiltCardModels));
		strBuf.append(") AND M.");
		
		strBuf.append("id");
		strBuf.append(" = Y.");
		strBuf.append("card_id");
		strBuf.append(" AND Y.");
		strBuf.append("user_id");
		strBuf.append(" = ");
		strBuf.append(userId);
		
		strBuf.append(" AND M.");
		strBuf.append("card_type");
		strBuf.append(" = ");
		strBuf.append(2);
		
		strBuf.append(") T ORDER BY T.");
		strBuf.append("pyjc");
		strBuf.append(", T.");
		strBuf.append("id");
		
		// convert final result to sql string
		String sqlString = strBuf.toString();
		
		// execute the query
		List<CardModel> result = rawQuery(sqlString, null, new QueryHandler() 
		{ 
			@Override
			public <T> T handle(Cursor cursor) 
			{
				
				return (T) CardDBManager.this.toModel(cursor);
			}
		});		
		
		if(null == result || result.size() <= 0)
		{
			return null;
		}
		
		return result;
	}
	
//————————————————————————————————————按照分组和评价查找联系人——————————————————————————————————
	public List<CardModel> getAppraiseDegreeCardByGroup(int degreeValue, int groupID)
	{
		// Returns cards whose appraisal by the current user has relation_degree equal to
		// degreeValue. The join goes through the card-group table, so a card appears only if it
		// belongs to some group, even when groupID is -1 and no single group is required. DISTINCT
		// folds a card sitting in several groups into one row. There is no ORDER BY.
		if(null == mCardTable || null == mCardGroupTable || null == mAppraiseTable)
			return null;
		
		int userId = mUserPreferences.GetLastLoginRealUserId();
		
		StringBuffer strBuf = new StringBuffer();
		if(null == strBuf)
			return null;
		
		strBuf.append("SELECT DISTINCT N.* FROM ");
		strBuf.append(mAppraiseTable.getTblName());
		strBuf.append(" Y,");
		strBuf.append(mCardGroupTable.getTblName());
		strBuf.append(" X,");
		strBuf.append(mCardTable.getTblName());
		strBuf.append(" N WHERE Y.");
		
		strBuf.append("user_id");
		strBuf.append(" = ");
		strBuf.append(userId);
		strBuf.append(" AND Y.");
		
		strBuf.append("relation_degree");
		strBuf.append(" = ");
		strBuf.append(degreeValue);
		
		strBuf.append(" AND Y.");
		strBuf.append("card_id");
		strBuf.append(" = X.");
		strBuf.append("card_id");
		strBuf.append(" AND N.");
		strBuf.append("id");
		strBuf.append(" = X.");
		strBuf.append("card_id");
		
		strBuf.append(" AND N.");
		strBuf.append("card_type");
		strBuf.append(" = X.");
		strBuf.append("group_card_type");
		// -1 means no group filter
		if(groupID != -1) 
		{
			strBuf.append(" AND X.");
			strBuf.append("group_id");
			strBuf.append(" = ");
			strBuf.append(groupID);
		}
		
		// convert final result to sql string
		String sqlString = strBuf.toString();
		
		// execute the query
		List<CardModel> result = rawQuery(sqlString, null, new QueryHandler() 
		{
			@Override
			public <T> T handle(Cursor cursor) 
			{
				return (T) CardDBManager.this.toModel(cursor);
			}
		});		
		
		if(null == result || result.size() <= 0)
		{
			return null;
		}
		
		return result;
	}
	
		/**
		 * Same join and group rules as getAppraiseDegreeCardByGroup, but filtering the current
		 * user's appraisals on customer_value instead of relation_degree.
		 */
		public List<CardModel> getAppraiseValueCardByGroup(int value, int groupID) 
		{
			if(null == mCardTable || null == mCardGroupTable || null ==mAppraiseTable)
				return null;
			
			int userId = mUserPreferences.GetLastLoginRealUserId();
			
			StringBuffer strBuf = new StringBuffer();
			if(null == strBuf)
				return null;
			
			strBuf.append("SELECT DISTINCT N.* FROM ");
			strBuf.append(mAppraiseTable.getTblName());
			strBuf.append(" Y,");
			strBuf.append(mCardGroupTable.getTblName());
			strBuf.append(" X,");
			strBuf.append(mCardTable.getTblName());
			strBuf.append(" N WHERE Y.");
			
			strBuf.append("user_id");
			strBuf.append(" = ");
			strBuf.append(userId);
			strBuf.append(" AND Y.");
			
			strBuf.append("customer_value");
			strBuf.append(" = ");
			strBuf.append(value);
			
			strBuf.append(" AND Y.");
			strBuf.append("card_id");
			strBuf.append(" = X.");
			strBuf.append("card_id");
			strBuf.append(" AND N.");
			strBuf.append("id");
			strBuf.append(" = X.");
			strBuf.append("card_id");
			
			strBuf.append(" AND N.");
			strBuf.append("card_type");
			strBuf.append(" = X.");
			strBuf.append("group_card_type");
			// -1 means no group filter
			if(groupID != -1) 
			{
				strBuf.append(" AND X.");
				strBuf.append("group_id");
				strBuf.append(" = ");
				strBuf.append(groupID);
			}
			
			// convert final result to sql string
			String sqlString = strBuf.toString();
			
			// execute the query
			List<CardModel> result = rawQuery(sqlString, null, new QueryHandler() 
			{
				@Override
				public <T> T handle(Cursor cursor) 
				{
					return (T) CardDBManager.this.toModel(cursor);
				}
			});		
			
			if(null == result || result.size() <= 0)
			{
				return null;
			}
			
			return result;
		}
		
		
		/**
		 * Returns cards the current user rated with this customer_value, regardless of group
		 * membership. The join matches card id only, so rows of either card type sharing that id
		 * are returned. There is no ORDER BY, and null is returned when nothing matches.
		 */
		public List<CardModel> getAppraiseValueCard(int value)
		{
			if(null == mCardTable || null ==mAppraiseTable)
				return null;
					
			int userId = mUserPreferences.GetLastLoginRealUserId ();
					
			StringBuffer strBuf = new StringBuffer();
			if(null == strBuf)
				return null;
					
			strBuf.append("SELECT DISTINCT N.* FROM ");
			strBuf.append(mAppraiseTable.getTblName());
			strBuf.append(" Y,");
			strBuf.append(mCardTable.getTblName());
			strBuf.append(" N WHERE Y.");
					
			strBuf.append("user_id");
			strBuf.append(" = ");
			strBuf.append(userId);
						
			strBuf.append(" AND Y.");
			strBuf.append("customer_value");
			strBuf.append(" = ");
			strBuf.append(value);
					
			strBuf.append(" AND N.");
			strBuf.append("id");
			strBuf.append(" = Y.");
			strBuf.append("card_id");
					
			// convert final result to sql string
			String sqlString = strBuf.toString();
					
			// execute the query
			List<CardModel> result = rawQuery(sqlString, null, new QueryHandler() 
			{
				@Override
				public <T> T handle(Cursor cursor) 
				{	
					return (T) CardDBManager.this.toModel(cursor);
				}
			});		
					
			if(null == result || result.size() <= 0)
			{
				return null;
			}
				
			return result;
		}
		
		
		/**
		 * Mirrors getAppraiseValueCard on relation_degree: it joins on card id only, with no group
		 * requirement and no ORDER BY, and returns null when nothing matches.
		 */
		public List<CardModel> getAppraiseDegreeCard(int degreeValue)
		{
			if(null == mCardTable || null ==mAppraiseTable)
				return null;
							
			int userId = mUserPreferences.GetLastLoginRealUserId ();
							
			StringBuffer strBuf = new StringBuffer();
			if(null == strBuf)
				return null;
								
			strBuf.append("SELECT DISTINCT N.* FROM ");
			strBuf.append(mAppraiseTable.getTblName());
			strBuf.append(" Y,");
			strBuf.append(mCardTable.getTblName());
			strBuf.append(" N WHERE Y.");
							
			strBuf.append("user_id");
			strBuf.append(" = ");
			strBuf.append(userId);
									
			strBuf.append(" AND Y.");
			strBuf.append("relation_degree");
			strBuf.append(" = ");
			strBuf.append(degreeValue);
							
			strBuf.append(" AND N.");
			strBuf.append("id");
			strBuf.append(" = Y.");
			strBuf.append("card_id");
							
			// convert final result to sql string
			String sqlString = strBuf.toString();
							
			// execute the query
			List<CardModel> result = rawQuery(sqlString, null, new QueryHandler() 
			{
				@Override
				public <T> T handle(Cursor cursor) 
				{
					
					return (T) CardDBManager.this.toModel(cursor);
				}
			});		
							
			if(null == result || result.size() <= 0)
			{
				return null;
			}
						
			return result;
		}
}
