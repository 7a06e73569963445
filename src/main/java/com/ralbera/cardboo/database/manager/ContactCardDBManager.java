/*
 * Stores and reads contact cards for the user who last logged in. Each contact card is a row in
 * the shared card table, joined by card_id to a row in the contact-card table that holds the
 * owning user_id. Writes go through the parent manager first for the card row and then touch the
 * contact-card row; a delete also removes the linked customer appraise record. Reads build SQL
 * that joins the two tables on N.card_id = M.id, filtered by the current user and card_type 1, and
 * map rows with toModel, which also loads each row's appraise. The sync methods pick delete,
 * update or insert for each card from its version and from whether its contact link already
 * exists.
 */
package com.ralbera.cardboo.database.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.ralbera.cardboo.database.model.CardModel;
import com.ralbera.cardboo.database.model.CardSlideModel;
import com.ralbera.cardboo.database.model.ContactCardModel;
import com.ralbera.cardboo.database.model.CustomerAppraiseModel;
import com.ralbera.cardboo.database.table.CardTable;
import com.ralbera.cardboo.database.table.ContactCardTable;
import com.ralbera.cardboo.util.UserPreferences;
import com.ralbera.middleware.sqlite.BaseDbHelper;
import com.ralbera.middleware.sqlite.BaseDbManager;

import java.util.ArrayList;
import java.util.List;

public class ContactCardDBManager extends CardDBManager {
	/**
	 * Lazily created single instance. getInstance_2 builds it from the application context, so the
	 * singleton does not hold on to an activity. If the first call passes a null context, nothing
	 * is created and null is returned.
	 */
	private static ContactCardDBManager mInstance = null;

	private UserPreferences mUserPreferences = null;
	private CardTable mCardTable = null;
	private ContactCardTable mContactCardTable = null;
	private CustomerAppraiseDBManager mCustomerAppraiseDBManager = null;

	/**
	 * Hands back the same singleton, typed as the parent class.
	 */
	public static CardDBManager getInstance(Context context) {
		return getInstance_2(context);
	}

	public static ContactCardDBManager getInstance_2(Context context) {
		if (null == mInstance) {
			if (null != context) {
				Context appContext = context.getApplicationContext();
				mInstance = new ContactCardDBManager(appContext);
			}
		}

		return mInstance;
	}

	/**
	 * The collaborators are singletons. mUserPreferences supplies the user id used in the write
	 * and lookup conditions below, so whoever is the last logged-in user at call time decides
	 * which rows are read or changed.
	 */
	public ContactCardDBManager(Context context) {
		super(context);

		mUserPreferences = UserPreferences.getInstance(context);
		mCardTable = CardTable.getInstance();
		mContactCardTable = ContactCardTable.getInstance();
		mCustomerAppraiseDBManager = CustomerAppraiseDBManager
				.getInstance(context);
	}

	/**
	 * The parent inserts the card row first. mUserID is then overwritten with the last logged-in
	 * user before the contact-row SQL is generated, so the link row belongs to the current user
	 * rather than to whatever the model held. If mUserPreferences is null, the model's own mUserID
	 * is kept.
	 */
	public void addCard(ContactCardModel model) {
		super.addCard(model);

		if (null != mUserPreferences) {
			model.mUserID = mUserPreferences.GetLastLoginRealUserId();
		}

		String SQL = mContactCardTable.generateSQL(model);
		execSQL(SQL);
	}

	/**
	 * Updates the card row through the parent with type 1. It then updates only the contact row
	 * matching both the card id and the current user. The returned count comes from the
	 * contact-table update alone.
	 */
	public int updateCard(ContactCardModel contactCardModel) {
		super.updateCard(contactCardModel, 1);

		String whereClause = "card_id = ? AND user_id = ? ";
		String[] whereArgs = new String[] {
				Integer.toString(contactCardModel.mCardID),
				String.valueOf(mUserPreferences.GetLastLoginRealUserId()) };

		ContentValues insertValue = mContactCardTable
				.getInsertValue(contactCardModel);

		return update(mContactCardTable, insertValue, whereClause, whereArgs);
	}

	/**
	 * Removes the card row through the parent, then this user's contact link. The appraise record
	 * is deleted only when the link delete reports success. It is matched by card id, custom type
	 * "linkman" and user id, which must agree with how appraises are stored.
	 */
	public void deleteCard(int cardID) {
		super.deleteCard(cardID, 1);

		String whereClause = "card_id = ?\tAND user_id = ? ";
		String[] whereArgs = new String[] { Integer.toString(cardID),
				String.valueOf(mUserPreferences.GetLastLoginRealUserId()) };

		boolean deleteResult = delete(mContactCardTable, whereClause,
				whereArgs);

		// 指定cardID，ContactCard表记录删除
		if (deleteResult) {
			CustomerAppraiseModel customerAppraiseModel = new CustomerAppraiseModel();
			customerAppraiseModel.mCustomCardId = cardID;
			customerAppraiseModel.mCustomType = "linkman";
			customerAppraiseModel.mUserID = mUserPreferences.GetLastLoginRealUserId();
			
			// 删除CustomAppraise表中与该联系人卡片关联对应的记录
			mCustomerAppraiseDBManager
					.deleteCustomerAppraise(customerAppraiseModel);
		}
	}

	/**
	 * 取得全部联系人卡，按名称音序排序，名称相同时按ID排序。
	 * 
	 * @return 返回联系人卡列表
	 */
	public List<ContactCardModel> getAllCards() {
		// The user id is appended into the SQL text as a number rather than bound as an argument;
		// the same pattern recurs in the queries below.
		int userID = mUserPreferences.GetLastLoginRealUserId();

		StringBuffer sql = new StringBuffer();
		if (null == sql) {
			return null;
		}

		sql.append("SELECT ");
		sql.append("M.*");
		sql.append(", ");
		sql.append("N.*");

		sql.append(" FROM ");
		sql.append(mCardTable.getTblName());
		sql.append(" M");
		sql.append(", ");
		sql.append(mContactCardTable.getTblName());
		sql.append(" N ");

		sql.append("WHERE ");
		sql.append("N.");
		sql.append("card_id");
		sql.append(" = M.");
		sql.append("id");

		sql.append(" AND ");
		sql.append("N.");
		sql.append("user_id");
		sql.append(" = ");
		sql.append(userID);

		sql.append(" AND ");
		sql.append("M.");
		sql.append("card_type");
		sql.append(" = ");
		sql.append(1);

		sql.append(" ORDER BY ");
		sql.append("M.");
		sql.append("pyjc");
		sql.append(", M.");
		sql.append("id");
		
		String querySQL = sql.toString();

		// The handler maps the cursor through toModel, so each result also triggers an appraise
		// lookup.
		List<ContactCardModel> modelsList = rawQuery(querySQL, null,
				new BaseDbManager.QueryHandler() {
					@Override
					public <T> T handle(Cursor cursor) {
						return (T) toModel(cursor);
					}
				});

		// An empty result is returned as null, not as an empty list, so callers must check for
		// null.
		return (null == modelsList || modelsList.size() <= 0) ? null
				: modelsList;
	}

	/**
	 * Selects only card-table columns into plain CardModel objects and leaves out cards whose
	 * company_id equals the user's own company. Rows are sorted with new_card DESC first, so a
	 * card with new_card 1 comes before one with 0, and then by pyjc and id.
	 */
	public List<CardModel> getAllCardsEX() {
		int userID = mUserPreferences.GetLastLoginRealUserId();
		long userCoID = mUserPreferences.getUserCompanyID();

		StringBuffer sql = new StringBuffer();
		if (null == sql) {
			return null;
		}

		sql.append("SELECT ");
		sql.append("M.*");

		sql.append(" FROM ");
		sql.append(mCardTable.getTblName());
		sql.append(" M");
		sql.append(", ");
		sql.append(mContactCardTable.getTblName());
		sql.append(" N ");

		sql.append("WHERE ");
		sql.append("N.");
		sql.append("card_id");
		sql.append(" = M.");
		sql.append("id");

		sql.append(" AND ");
		sql.append("N.");
		sql.append("user_id");
		sql.append(" = ");
		sql.append(userID);

		sql.append(" AND ");
		sql.append("M.");
		sql.append("card_type");
		sql.append(" = ");
		sql.append(1);

		sql.append(" AND ");
		sql.append("M.");
		sql.append("company_id");
		sql.append(" <> ");
		sql.append(userCoID);

		sql.append(" ORDER BY ");
		sql.append("M.");
		sql.append("new_card");
		sql.append(" DESC");
		sql.append(", ");
		sql.append("M.");
		sql.append("pyjc");
		sql.append(", M.");
		sql.append("id");

		String querySQL = sql.toString();

		List<CardModel> modelsList = rawQuery(querySQL, null,
				new BaseDbManager.QueryHandler() {
					@Override
					public <T> T handle(Cursor cursor) {
						return (T) toModelEX(cursor);
					}
				});

		return (null == modelsList || modelsList.size() <= 0) ? null
				: modelsList;
	}

	/**
	 * 取得分页后的联系人卡
	 * 
	 * @return 返回联系人卡列表
	 */
	public List<ContactCardModel> getAllCards(int offset, int count) {
		// offset and count become SQLite's "LIMIT offset , count"; for example offset 20 and count
		// 10 returns the 21st to 30th rows. This sorts by name then id, unlike the unpaged
		// getAllCards, which sorts by pyjc.
		int userID = mUserPreferences.GetLastLoginRealUserId();

		StringBuffer sql = new StringBuffer();
		if (null == sql) {
			return null;
		}

		sql.append("SELECT ");
		sql.append("M.*");
		sql.append(", ");
		sql.append("N.*");

		sql.append(" FROM ");
		sql.append(mCardTable.getTblName());
		sql.append(" M");
		sql.append(", ");
		sql.append(mContactCardTable.getTblName());
		sql.append(" N ");

		sql.append("WHERE ");
		sql.append("N.");
		sql.append("card_id");
		sql.append(" = M.");
		sql.append("id");

		sql.append(" AND ");
		sql.append("N.");
		sql.append("user_id");
		sql.append(" = ");
		sql.append(userID);

		sql.append(" AND ");
		sql.append("M.");
		sql.append("card_type");
		sql.append(" = ");
		sql.append(1);

		sql.append(" ORDER BY ");
		sql.append("M.");
		sql.append("name");
		sql.append(", M.");
		sql.append("id");
		sql.append(" ASC");
		
		sql.append(" LIMIT ");
		sql.append(offset);
		sql.append(" , ");
		sql.append(count);
		
		String querySQL = sql.toString();

		List<ContactCardModel> modelsList = rawQuery(querySQL, null,
				new BaseDbManager.QueryHandler() {
					@Override
					public <T> T handle(Cursor cursor) {
						return (T) toModel(cursor);
					}
				});

		return (null == modelsList || modelsList.size() <= 0) ? null
				: modelsList;
	}


	/**
	 * Returns the user's contact cards flagged new_card = 1, mapped through toModel even though
	 * only M.* columns are selected.
	 */
	public List<CardModel> getAllNewCards() {
		int userID = mUserPreferences.GetLastLoginRealUserId();

		StringBuffer sql = new StringBuffer();
		if (null == sql) {
			return null;
		}

		sql.append("SELECT ");
		sql.append("M.*");

		sql.append(" FROM ");
		sql.append(mCardTable.getTblName());
		sql.append(" M");
		sql.append(", ");
		sql.append(mContactCardTable.getTblName());
		sql.append(" N ");

		sql.append("WHERE ");
		sql.append("N.");
		sql.append("card_id");
		sql.append(" = M.");
		sql.append("id");

		sql.append(" AND ");
		sql.append("N.");
		sql.append("user_id");
		sql.append(" = ");
		sql.append(userID);

		sql.append(" AND ");
		sql.append("M.");
		sql.append("card_type");
		sql.append(" = ");
		sql.append(1);

		sql.append(" AND ");
		sql.append("M.");
		sql.append("new_card");
		sql.append(" = ");
		sql.append(1);

		sql.append(" ORDER BY ");
		sql.append("M.");
		sql.append("pyjc");
		sql.append(", M.");
		sql.append("id");

		String querySQL = sql.toString();

		List<CardModel> modelsList = rawQuery(querySQL, null,
				new BaseDbManager.QueryHandler() {
					@Override
					public <T> T handle(Cursor cursor) {
						return (T) toModel(cursor);
					}
				});

		return (null == modelsList || modelsList.size() <= 0) ? null
				: modelsList;
	}

	/**
	 * Counts the same rows that getAllNewCards returns. It returns 0 when a collaborator is null
	 * or the query yields nothing.
	 */
	public int getLocalNewContactCount() {
		int count = 0;

		if (null == mContactCardTable || null == mCardTable
				|| null == mUserPreferences) {
			return count;
		}

		int userID = mUserPreferences.GetLastLoginRealUserId();

		StringBuffer sql = new StringBuffer();
		if (null == sql) {
			return count;
		}

		// The alias "count" is the column name the handler reads back.
		sql.append("SELECT count(*) count");

		sql.append(" FROM ");
		sql.append(mCardTable.getTblName());
		sql.append(" M");
		sql.append(", ");
		sql.append(mContactCardTable.getTblName());
		sql.append(" N ");

		sql.append("WHERE ");
		sql.append("N.");
		sql.append("card_id");
		sql.append(" = M.");
		sql.append("id");

		sql.append(" AND ");
		sql.append("N.");
		sql.append("user_id");
		sql.append(" = ");
		sql.append(userID);

		sql.append(" AND ");
		sql.append("M.");
		sql.append("card_type");
		sql.append(" = ");
		sql.append(1);

		sql.append(" AND ");
		sql.append("M.");
		sql.append("new_card");
		sql.append(" = ");
		sql.append(1);

		String querySQL = sql.toString();

		List<Integer> result = rawQuery(querySQL, null, new BaseDbManager.QueryHandler() {
			@Override
			public <T> T handle(Cursor cursor) {
				int result = 0;
				if (null == cursor) {
					return (T) Integer.valueOf(result);
				}

				result = BaseDbHelper.getIntegerValue(cursor, "count");

				return (T) Integer.valueOf(result);
			}
		});

		if (null != result && result.size() > 0) {
			count = result.get(0);
		}

		return count;
	}

	/**
	 * Counts contact-table rows for the current user from the cursor's row count. There is no join
	 * to the card table and no card_type filter, so this can differ from the size of getAllCards.
	 */
	public int getReceivedContactCardCount() {
		int count = 0;
		if (null == mContactCardTable || null == mUserPreferences)
			return count;

		int userID = mUserPreferences.GetLastLoginRealUserId();

		String selection = "user_id = ?";
		String[] selectionArgs = new String[] { String.valueOf(userID) };
		List<Integer> result = query(mContactCardTable, null, selection,
				selectionArgs, new BaseDbManager.QueryHandler() {
					@Override
					public <T> T handle(Cursor cursor) {
						if (null == cursor) {
							return (T) Integer.valueOf(0);
						}

						return (T) Integer.valueOf(cursor.getCount());
					}
				});

		if (null != result && result.size() > 0) {
			count = result.get(0);
		}

		return count;

	}

	/**
	 * Same join as getAllCards, but only cards whose company_id equals the user's company.
	 */
	public List<CardModel> getColleagues() {
		long coID = mUserPreferences.getUserCompanyID();
		int userID = mUserPreferences.GetLastLoginRealUserId();

		// -1 for either id is taken to mean no logged-in user or no company, and null is returned
		// without querying.
		if (-1L == coID || -1 == userID) {
			return null;
		}

		StringBuffer sql = new StringBuffer();
		if (null == sql) {
			return null;
		}

		sql.append("SELECT ");
		sql.append("M.*");

		sql.append(" FROM ");
		sql.append(mCardTable.getTblName());
		sql.append(" M");
		sql.append(", ");
		sql.append(mContactCardTable.getTblName());
		sql.append(" N ");

		sql.append("WHERE ");
		sql.append("N.");
		sql.append("card_id");
		sql.append(" = M.");
		sql.append("id");

		sql.append(" AND ");
		sql.append("N.");
		sql.append("user_id");
		sql.append(" = ");
		sql.append(userID);

		sql.append(" AND ");
		sql.append("M.");
		sql.append("card_type");
		sql.append(" = ");
		sql.append(1);

		sql.append(" AND ");
		sql.append("M.");
		sql.append("company_id");
		sql.append(" = ");
		sql.append(coID);

		sql.append(" ORDER BY ");
		sql.append("M.");
		sql.append("pyjc");
		sql.append(", M.");
		sql.append("id");

		String querySQL = sql.toString();

		List<CardModel> modelsList = rawQuery(querySQL, null,
				new BaseDbManager.QueryHandler() {
					@Override
					public <T> T handle(Cursor cursor) {
						return (T) toModel(cursor);
					}
				});

		return (null == modelsList || modelsList.size() <= 0) ? null
				: modelsList;

	}

	/**
	 * 根据手机号码，在联系人快片中匹配该手机号码对应的卡片
	 * 
	 * @param phoneNumber
	 */
	public ContactCardModel getCardModelByPhoneNumber(String phoneNumber) {
		// Finds the first contact card whose mobiles or telephones column contains the number as a
		// substring. For example, "1234" matches a stored "13912345678". A null or blank number
		// returns null.
		ContactCardModel retModel = null;

		if (null == mUserPreferences || null == mCardTable
				|| null == mContactCardTable || null == phoneNumber
				|| phoneNumber.trim().length() <= 0) {
			return retModel;
		}

		int userID = mUserPreferences.GetLastLoginRealUserId();

		// 转义单引号，避免破坏SQL语句
		String escapedNumber = phoneNumber.replace("'", "''");

		StringBuffer sql = new StringBuffer();
		if (null == sql) {
			return retModel;
		}

		sql.append("SELECT ");
		sql.append("M.*");

		sql.append(" FROM ");
		sql.append(mCardTable.getTblName());
		sql.append(" M");
		sql.append(", ");
		sql.append(mContactCardTable.getTblName());
		sql.append(" N ");

		sql.append("WHERE ");
		sql.append("N.");
		sql.append("card_id");
		sql.append(" = M.");
		sql.append("id");

		sql.append(" AND ");
		sql.append("N.");
		sql.append("user_id");
		sql.append(" = ");
		sql.append(userID);

		sql.append(" AND ");
		sql.append("N.");
		sql.append("user_id");
		sql.append(" = ");
		sql.append(userID);

		sql.append(" AND ");
		sql.append("M.");
		sql.append("card_type");
		sql.append(" = ");
		sql.append(1);

		// The parentheses keep the OR inside the user and card_type conditions; without them any
		// card matching telephones would pass.
		sql.append(" AND (");
		sql.append("M.");
		sql.append("mobiles");
		sql.append(" LIKE ");
		sql.append(" '%" + escapedNumber + "%'");
		sql.append(" OR ");
		sql.append("M.");
		sql.append("telephones");
		sql.append(" LIKE ");
		sql.append(" '%" + escapedNumber + "%'");
		sql.append(" ) ");

		// Ordering by id ascending means that, when several cards match, the one with the lowest
		// id is returned.
		sql.append(" ORDER BY ");
		sql.append("M.");
		sql.append("id");
		sql.append(" ASC");

		String querySQL = sql.toString();

		List<ContactCardModel> modelsList = rawQuery(querySQL, null,
				new BaseDbManager.QueryHandler() {
					@Override
					public <T> T handle(Cursor cursor) {
						return (T) toModel(cursor);
					}
				});

		if (null != modelsList && modelsList.size() > 0) {
			retModel = modelsList.get(0);

			// Slides are attached only to the returned card. A missing slide list becomes an empty
			// list before fixSlideList, so mSlideList is not left null.
			List<CardSlideModel> slideList = getCardSlides(retModel.mID);
			if (null == slideList) {
				slideList = new ArrayList<CardSlideModel>();
			}

			fixSlideList(retModel.mID, slideList);
			retModel.mSlideList = slideList;
		}

		return retModel;
	}

	/**
	 * 判断指定的cardID,是否存在联系人卡中
	 * 
	 * @param cardID
	 *            --指定卡片ID
	 * @return 如果存在,返回true,否则返回false
	 */
	public boolean isExistInContactCard(int cardID) {
		// Card ids of 0 or below return false without querying. The sync methods use this result
		// to choose between update and insert.
		boolean isExist = false;

		if (cardID <= 0) {
			return isExist;
		}

		String selection = "card_id = ?"
				+ " AND " + "user_id = ?";
		String[] selectionArgs = new String[] {
				Integer.toString(cardID),
				String.valueOf(mUserPreferences.GetLastLoginRealUserId()) };

		List<Boolean> result = query(mContactCardTable, null, selection,
				selectionArgs, new BaseDbManager.QueryHandler() {
					@Override
					public <T> T handle(Cursor cursor) {
						if (cursor != null && cursor.getCount() > 0) {
							return (T) Boolean.valueOf(true);
						}
						return (T) Boolean.valueOf(false);
					}
				});

		if (null != result && result.size() > 0) {
			isExist = result.get(0);
		}

		return isExist;
	}

	/**
	 * Fills the shared card fields through the parent, then the contact-only fields through the
	 * two-argument overload.
	 */
	protected ContactCardModel toModel(Cursor cursor) {
		if (null == cursor) {
			return null;
		}

		ContactCardModel retModel = new ContactCardModel();
		if (null == retModel) {
			return null;
		}

		/**
		 * 取得卡片基本信息
		 */
		super.toModel(cursor, retModel, false);

		/**
		 * 取得联系人卡片自有信息
		 */
		toModel(cursor, retModel);

		return retModel;
	}


	/**
	 * Builds a plain CardModel from card columns only and marks it as type 1, with no contact
	 * fields and no appraise lookup.
	 */
	protected CardModel toModelEX(Cursor cursor) {
		if (null == cursor) {
			return null;
		}

		CardModel retModel = new CardModel();
		if (null == retModel) {
			return null;
		}

		/**
		 * 取得卡片基本信息
		 */
		super.toModel(cursor, retModel, false);

		retModel.mCardType = 1;

		return retModel;
	}
	
	/**
	 * Reads contact-table columns from a row that must contain N.*, forces mCardType to 1, then
	 * attaches the appraise, which costs one extra lookup per row.
	 */
	protected void toModel(Cursor cursor, ContactCardModel contactCardModel) {
		if (null == cursor || null == contactCardModel) {
			return;
		}

		contactCardModel.mUserID = BaseDbHelper.getIntegerValue(cursor,
				"user_id");
		contactCardModel.mCardID = BaseDbHelper.getIntegerValue(cursor,
				"card_id");
		contactCardModel.mBelongtoCoID = BaseDbHelper.getIntegerValue(cursor,
				"belongto_co_id");
		contactCardModel.mContactVersion = BaseDbHelper.getIntegerValue(cursor,
				"contact_version");

		// 名片类型
		contactCardModel.mCardType = 1;

		this.toCustomerAppraiseModel(cursor, contactCardModel);

	}

	/**
	 * 设置联系人名片的客户评价信息
	 * 
	 * @param cursor
	 *            Cursor对象
	 * @param contactCardModel
	 *            联系人名片
	 */
	private void toCustomerAppraiseModel(Cursor cursor,
			ContactCardModel contactCardModel) {

		// Whatever getCustomerAppraiseByID returns for this id is stored on the card as is.
		int appraiseID = BaseDbHelper.getIntegerValue(cursor,
				"appraise_id");

		CustomerAppraiseModel customerAppraiseModel = mCustomerAppraiseDBManager
				.getCustomerAppraiseByID(appraiseID);
		contactCardModel.mCustomerAppraiseModel = customerAppraiseModel;

	}

	/**
	 * Matches on card id and card_type only, not on the current user. When several link rows
	 * match, the first returned row is used; when none match, the result is null.
	 */
	public ContactCardModel getCard(int cardID) {
		ContactCardModel card = null;

		StringBuffer sql = new StringBuffer();
		if (null == sql) {
			return null;
		}

		sql.append("SELECT ");
		sql.append("M.*");
		sql.append(", ");
		sql.append("N.*");

		sql.append(" FROM ");
		sql.append(mCardTable.getTblName());
		sql.append(" M");
		sql.append(", ");
		sql.append(mContactCardTable.getTblName());
		sql.append(" N ");

		sql.append("WHERE ");
		sql.append("N.");
		sql.append("card_id");
		sql.append(" = M.");
		sql.append("id");

		sql.append(" AND ");
		sql.append("N.");
		sql.append("card_id");
		sql.append(" = ");
		sql.append(cardID);

		sql.append(" AND ");
		sql.append("M.");
		sql.append("card_type");
		sql.append(" = ");
		sql.append(1);

		String querySQL = sql.toString();

		List<ContactCardModel> modelsList = rawQuery(querySQL, null,
				new BaseDbManager.QueryHandler() {
					@Override
					public <T> T handle(Cursor cursor) {
						return (T) toModel(cursor);
					}
				});

		if (null != modelsList && modelsList.size() > 0) {
			card = modelsList.get(0);
		}

		return card;
	}

	/**
	 * 批量同步数据
	 * 
	 * @param cardList
	 *            卡片列表
	 * @return 新增卡数目
	 */
	public int syncCards(List<ContactCardModel> cardList) {
		// A card with mVersion -1 is deleted. An existing card is updated with mIsNewCard cleared.
		// Any other card is added and counted. For example, a list holding one deleted, one
		// existing and one unseen card returns 1.
		int newCardCount = 0;

		if ((null != cardList) && (cardList.size() > 0)) {

			// 遍历卡片列表
			for (ContactCardModel contactCardModel : cardList) {

				if (-1 == contactCardModel.mVersion) {
					// 若该卡片version已设为-1，说明用户已删除该卡，从ContanctCard表中删除该卡片关联
					deleteCard(contactCardModel.mID);
				} else {
					// 检验该卡片是否存在联系人卡中
					boolean isExistInContactCard = isExistInContactCard(contactCardModel.mID);

					// 若该卡片存在联系人卡中，需要更新联系人卡的数据
					if (isExistInContactCard) {
						// 不是新增卡
						contactCardModel.mIsNewCard = false;

						// 联系人卡更新
						updateCard(contactCardModel);

					} else {
						// 若该卡片为新增卡，需要新插入联系人卡
						addCard(contactCardModel);
						// 同时新增卡数据做累加运算
						newCardCount++;
					}
				}
			}
		}

		return newCardCount;

	}

	/**
	 * 批量同步数据，返回为"同步卡总数目,新增卡数目"
	 * 
	 * @param cardList
	 *            卡片列表
	 */
	public String syncCardsWithRealCardCount(List<ContactCardModel> cardList) {
		// Like the list syncCards, except that mContactVersion -1 also triggers a delete.
		// totoalCount counts every card that is not deleted. For example, four cards with one
		// deleted, one existing and two new give "3,2".
		int newCardCount = 0;
		int totoalCount = 0;

		if ((null != cardList) && (cardList.size() > 0)) {

			// 遍历卡片列表
			for (ContactCardModel contactCardModel : cardList) {

				if (-1 == contactCardModel.mVersion
						|| -1 == contactCardModel.mContactVersion) {
					// 若该卡片version已设为-1，说明用户已删除该卡，从ContanctCard表中删除该卡片关联
					deleteCard(contactCardModel.mID);
				} else {
					// 检验该卡片是否存在联系人卡中
					boolean isExistInContactCard = isExistInContactCard(contactCardModel.mID);

					// 若该卡片存在联系人卡中，需要更新联系人卡的数据
					if (isExistInContactCard) {
						// 不是新增卡
						contactCardModel.mIsNewCard = false;

						// 联系人卡更新
						updateCard(contactCardModel);

					} else {
						// 若该卡片为新增卡，需要新插入联系人卡
						addCard(contactCardModel);
						// 同时新增卡数据做累加运算
						newCardCount++;
					}
					totoalCount++;
				}
			}
		} else
			return null;

		// A null or empty list returns null rather than "0,0", so callers must handle both forms.
		return totoalCount + "," + newCardCount;

	}

	/**
	 * 同步单个联系人卡
	 * 
	 * @param contactCardModel
	 *            卡片信息
	 * @return 新增卡数目
	 */
	public int syncCards(ContactCardModel contactCardModel) {
		// Single-card form that returns 0 or 1. Like the list version, it checks only mVersion and
		// ignores mContactVersion.
		int newCardCount = 0;

		if (null != contactCardModel) {

			if (-1 == contactCardModel.mVersion) {
				// 若该卡片version已设为-1，说明用户已删除该卡，从ContanctCard表中删除该卡片关联
				deleteCard(contactCardModel.mID);
			} else {
				// 检验该卡片是否存在联系人卡中
				boolean isExistInContactCard = isExistInContactCard(contactCardModel.mID);

				// 若该卡片存在联系人卡中，需要更新联系人卡的数据
				if (isExistInContactCard) {
					// 不是新增卡
					contactCardModel.mIsNewCard = false;

					// 联系人卡更新
					updateCard(contactCardModel);

				} else {
					// 若该卡片为新增卡，需要新插入联系人卡
					addCard(contactCardModel);
					// 同时新增卡数据做累加运算
					newCardCount++;
				}
			}
		}

		return newCardCount;
	}
}
