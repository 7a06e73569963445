/*
 * Stores and reads self-built cards, which span a shared card table and a self-built table joined
 * on card_id, with almost every query scoped to the last logged-in real user id from
 * UserPreferences. Writes call the base CardDBManager first with card type 2 and then touch the
 * self-built row. Reads join the two tables and map each row through the toModel chain, which also
 * loads the linked customer appraisal. syncCards applies a list from elsewhere: version -1 deletes
 * a card, and any other version updates or inserts it.
 */
package com.ralbera.cardboo.database.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.ralbera.cardboo.database.model.CardModel;
import com.ralbera.cardboo.database.model.CardSlideModel;
import com.ralbera.cardboo.database.model.ContactCardModel;
import com.ralbera.cardboo.database.model.CustomerAppraiseModel;
import com.ralbera.cardboo.database.model.SelfBuiltCardModel;
import com.ralbera.cardboo.database.table.CardTable;
import com.ralbera.cardboo.database.table.SelfBuiltCardTable;
import com.ralbera.cardboo.util.UserPreferences;
import com.ralbera.middleware.sqlite.BaseDbHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 自建名片
 */
public class SelfBuiltCardDBManager extends CardDBManager
{
	/**
	 * Shared instance created lazily by getInstance_2 and then reused.
	 */
	private static SelfBuiltCardDBManager mInstance;

	/**
	 * Gives the same instance as getInstance_2, typed as the base manager.
	 */
	public static CardDBManager getInstance(Context context)
	{
		return getInstance_2(context);
	}

	/**
	 * These helpers are fetched once in the constructor and used by every method below.
	 */
	private UserPreferences mUserPreferences;
	private CustomerAppraiseDBManager mCustomerAppraiseDBManager;
	private CardTable mCardTable;
	private SelfBuiltCardTable mSelfBuiltCardTable;

	public SelfBuiltCardDBManager(Context cxt)
	{
		super(cxt);

		mUserPreferences = UserPreferences.getInstance(cxt);
		mCardTable = CardTable.getInstance();
		mSelfBuiltCardTable = SelfBuiltCardTable.getInstance();
		// The appraisal manager is needed both when deleting a card and when mapping each row.
		mCustomerAppraiseDBManager = CustomerAppraiseDBManager.getInstance(cxt);
	}

	public static SelfBuiltCardDBManager getInstance_2(Context context)
	{
		// A null context returns the existing instance, or null if none has been made yet; the
		// application context is kept so the singleton does not hold an Activity.
		if (mInstance == null && context != null)
		{
			mInstance = new SelfBuiltCardDBManager(context.getApplicationContext());
		}

		return mInstance;
	}

	/**
	 * 向名片表中添加一条等型对象到数据库中。
	 * @param cardModel
	 */
	public void addCard(SelfBuiltCardModel cardModel)
	{
		// The base class writes the shared card row first; the self-built row is then added from
		// SQL generated by the table helper.
		super.addCard(cardModel);

		String addNewModelSQL = mSelfBuiltCardTable.generateSQL(cardModel);
		execSQL(addNewModelSQL);
	}

	/**
	 * 判断名片是否已经存在。
	 * @param card_id 名片id
	 * @return true表示已存在，否则false。
	 */
	public boolean isExist(int card_id)
	{
		boolean exist = false;
		// Ids of zero or below skip the query and report false.
		if (card_id > 0)
		{
			StringBuffer queryBuf = new StringBuffer();
			queryBuf.append("select * from ");
			queryBuf.append(mSelfBuiltCardTable.getTblName());
			queryBuf.append(" where card_id = ").append(card_id);
			// Scoped to the current user, so the same card_id saved under another user counts as
			// absent.
			queryBuf.append(" and user_id = ").append(mUserPreferences.GetLastLoginRealUserId());
			queryBuf.append(";");
			String sql = queryBuf.toString();
			List<Boolean> mlist = rawQuery(sql,null, new QueryHandler()
			{
				public <T> T handle(Cursor cursor)
				{
					// The handler yields TRUE when the cursor has any row, and the first element
					// of the returned list carries that answer.
					if (cursor == null || cursor.getCount() <= 0)
					{
						return (T) Boolean.FALSE;
					}
					else
					{
						return (T) Boolean.TRUE;
					}
				}
			});
			if(mlist != null && mlist.size() > 0)
			{
				exist = mlist.get(0);
			}
		}
		return exist;
	}

	/**
	 * 更新卡片。
	 * @param cardModel
	 */
	public int updateCard(SelfBuiltCardModel cardModel)
	{
		// The base update runs with card type 2; then the self-built row matching mCardID and the
		// current user is overwritten with the model's insert values.
		super.updateCard(cardModel, 2);

		String whereClause = "card_id = ? AND user_id = ? ";
		String[] whereArgs = new String[] { Integer.toString(cardModel.mCardID), String.valueOf(mUserPreferences.GetLastLoginRealUserId()) };
		ContentValues values = mSelfBuiltCardTable.getInsertValue(cardModel);

		// Only the self-built table's affected row count is returned; the base call's result is
		// not used.
		int affectedRows = update(mSelfBuiltCardTable, values, whereClause, whereArgs);
		return affectedRows;
	}

	/**
	 * This overload for a plain CardModel updates only through the base class and returns its
	 * result.
	 */
	public int updateCard(CardModel cardModel)
	{
		int retVal = super.updateCard(cardModel, 2);

		return retVal;
	}

	/**
	 * 根据
	 *            card_id删除名片
	 * @param card_id
	 */
	public void deleteCard(int card_id)
	{
		// The base row goes first; the user's appraisal is removed only when the self-built row
		// delete reports success.
		super.deleteCard(card_id, 2);

		String whereClause = "card_id = ?\tAND user_id = ? ";
		String[] whereArgs = new String[] { Integer.toString(card_id), String.valueOf(mUserPreferences.GetLastLoginRealUserId()) };

		boolean deleted = delete(mSelfBuiltCardTable, whereClause, whereArgs);
		if (deleted)
		{
			CustomerAppraiseModel model = new CustomerAppraiseModel();
			model.mCustomCardId = card_id;
			// The appraisal to delete is matched by card id, custom type "me" and user id.
			model.mCustomType = "me";
			model.mUserID = mUserPreferences.GetLastLoginRealUserId();
			mCustomerAppraiseDBManager.deleteCustomerAppraise(model);
		}
	}

	/**
	 * 获取 所有自建名片
	 * @return
	 */
	public List<SelfBuiltCardModel> getAllCards()
	{
		// Joins both tables for the current user's cards of type 2, sorted by pyjc and then id; an
		// empty result becomes null rather than an empty list, so callers must check for null.
		int realUserId = mUserPreferences.GetLastLoginRealUserId();

		StringBuffer sqlBuf = new StringBuffer();
		if (sqlBuf == null)
		{
			return null;
		}

		sqlBuf.append("SELECT M.*, N.* FROM ");
		sqlBuf.append(mCardTable.getTblName());
		sqlBuf.append(" M, ");
		sqlBuf.append(mSelfBuiltCardTable.getTblName());
		sqlBuf.append(" N ");
		sqlBuf.append("WHERE N.");
		sqlBuf.append("card_id");
		sqlBuf.append(" = M.");
		sqlBuf.append("id");
		sqlBuf.append(" AND N.");
		sqlBuf.append("user_id");
		sqlBuf.append(" = ");
		sqlBuf.append(realUserId);
		sqlBuf.append(" AND M.");
		sqlBuf.append("card_type");
		sqlBuf.append(" = ");
		sqlBuf.append(2);
		sqlBuf.append(" ORDER BY M.");
		sqlBuf.append("pyjc");
		sqlBuf.append(", M.");
		sqlBuf.append("id");

		String sql = sqlBuf.toString();
		List<SelfBuiltCardModel> lstAllCards = rawQuery(sql, null, new QueryHandler()
		{
			public <T> T handle(Cursor cursor)
			{
				return (T) toModel(cursor);
			}
		});

		if (lstAllCards == null || lstAllCards.size() <= 0)
		{
			lstAllCards = null;
		}

		return lstAllCards;
	}

	/**
	 * 获取 所有自建名片
	 * @return
	 */
	public List<CardModel> getAllCardsEX()
	{
		int realUserId = mUserPreferences.GetLastLoginRealUserId();

		StringBuffer sqlBuf = new StringBuffer();
		if (sqlBuf == null)
		{
			return null;
		}

		// Selects only card table columns and has no card_type filter; rows go through toModelEX,
		// which sets type 2 and loads no appraisal.
		sqlBuf.append("SELECT M.* FROM ");
		sqlBuf.append(mCardTable.getTblName());
		sqlBuf.append(" M, ");
		sqlBuf.append(mSelfBuiltCardTable.getTblName());
		sqlBuf.append(" N ");
		sqlBuf.append("WHERE N.");
		sqlBuf.append("card_id");
		sqlBuf.append(" = M.");
		sqlBuf.append("id");
		sqlBuf.append(" AND N.");
		sqlBuf.append("user_id");
		sqlBuf.append(" = ");
		sqlBuf.append(realUserId);
		sqlBuf.append(" ORDER BY M.");
		sqlBuf.append("pyjc");
		sqlBuf.append(", M.");
		sqlBuf.append("id");

		String sql = sqlBuf.toString();
		List<CardModel> lstAllCards = rawQuery(sql, null, new QueryHandler()
		{
			public <T> T handle(Cursor cursor)
			{
				return (T) toModelEX(cursor);
			}
		});

		if (lstAllCards == null || lstAllCards.size() <= 0)
		{
			lstAllCards = null;
		}

		return lstAllCards;
	}

	/**
	 * 获取从offset开始的count条名片，并排序好。
	 * 
	 * @param offset
	 * @param num
	 * @return
	 */
	public List<SelfBuiltCardModel> getAllCards(int offset, int num)
	{
		// Unlike getAllCards(), this has no card_type filter and sorts by name then id.
		int realUserId = mUserPreferences.GetLastLoginRealUserId();

		StringBuffer sqlBuf = new StringBuffer();
		if (sqlBuf == null)
		{
			return null;
		}

		sqlBuf.append("SELECT M.*, N.* FROM ");
		sqlBuf.append(mCardTable.getTblName());
		sqlBuf.append(" M, ");
		sqlBuf.append(mSelfBuiltCardTable.getTblName());
		sqlBuf.append(" N ");
		sqlBuf.append("WHERE N.");
		sqlBuf.append("card_id");
		sqlBuf.append(" = M.");
		sqlBuf.append("id");
		sqlBuf.append(" AND N.");
		sqlBuf.append("user_id");
		sqlBuf.append(" = ");
		sqlBuf.append(realUserId);
		sqlBuf.append(" ORDER BY M.");
		sqlBuf.append("name");
		sqlBuf.append(", M.");
		sqlBuf.append("id");
		sqlBuf.append(" ASC");

		// SQLite reads "LIMIT a , b" as skip a rows and return up to b, so offset 20 and num 10
		// give rows 21 to 30 of the sorted result.
		sqlBuf.append(" LIMIT ");
		sqlBuf.append(offset);
		sqlBuf.append(" , ");
		sqlBuf.append(num);

		String sql = sqlBuf.toString();
		List<SelfBuiltCardModel> lstAllCards = rawQuery(sql, null, new QueryHandler()
		{
			public <T> T handle(Cursor cursor)
			{
				return (T) toModel(cursor);
			}
		});

		if (lstAllCards == null || lstAllCards.size() <= 0)
		{
			lstAllCards = null;
		}

		return lstAllCards;
	}

	public boolean syncCards(List<SelfBuiltCardModel> cardModels)
	{
		// Nothing below changes this flag, so the method returns true for any input, including a
		// null or empty list.
		boolean syncSucc = true;

		if (cardModels != null && cardModels.size() > 0)
		{
			for (SelfBuiltCardModel cardModel : cardModels)
			{
				// Cards are keyed by mID here: version -1 removes the card, otherwise isExist
				// picks between updateCard and addCard.
				if (-1 == cardModel.mVersion)
				{
					deleteCard(cardModel.mID);
				}
				else
				{
					if (isExist(cardModel.mID))
					{
						updateCard(cardModel);
					}
					else
					{
						addCard(cardModel);
					}
				}
			}
		}

		return syncSucc;
	}

	public int getSelfBuiltContactCardCount()
	{
		int nCardCount = 0;

		// Counts only the self-built table's rows for the current user, without checking the card
		// table.
		if (mSelfBuiltCardTable != null && mUserPreferences != null)
		{
			int realUserId = mUserPreferences.GetLastLoginRealUserId();
			String selection = "user_id = ?";
			String[] selectionArgs = new String[] { String.valueOf(realUserId) };
			// The handler turns the cursor's row count into the first list element; a null cursor
			// counts as 0.
			List<Integer> mlist = query(mSelfBuiltCardTable, null,
					selection, selectionArgs,new QueryHandler()
					{
						@SuppressWarnings("unchecked")
						@Override
						public <T> T handle(Cursor cursor)
						{
							if (cursor == null)
							{
								return (T) Integer.valueOf(0);
							}
							else
							{
								return (T) Integer.valueOf(cursor.getCount());
							}
						}
					});

			if(mlist != null && mlist.size() > 0)
			{
				nCardCount = mlist.get(0);
			}

		}

		return nCardCount;
	}

	public CardModel getCardModelByPhoneNumber(String phone)
	{
		CardModel cardModel = null;
		if (mUserPreferences != null && mSelfBuiltCardTable != null)
		{
			// Blank or null phone strings skip the lookup and return null.
			if (phone != null && phone.trim().length() > 0)
			{
				String selection = "user_id = ? AND ( telephones LIKE ?  OR telephones LIKE ? )";
				// Wrapping the phone in % makes LIKE match any telephones value that contains it,
				// such as "138" inside "13800001111".
				String pattern = "%" + phone + "%";
				String[] selectionArgs = new String[] { Integer.toString(mUserPreferences.GetLastLoginRealUserId()), pattern, pattern };
				// Only the self-built table is queried, so toModel reads the base card columns
				// from this cursor as well.
				List<SelfBuiltCardModel> cardModels = query(mSelfBuiltCardTable, null,
						selection, selectionArgs, new QueryHandler()
						{
							@SuppressWarnings("unchecked")
							@Override
							public <T> T handle(Cursor cursor)
							{
								return (T) toModel(cursor);
							}
						});

				if (cardModels != null && cardModels.size() > 0)
				{
					// Only the first match is used; its slides are loaded, replaced by an empty
					// list when null, and passed through fixSlideList before being attached.
					cardModel = cardModels.get(0);
					List<CardSlideModel> lstSlide = getCardSlides(cardModel.mID);
					if (lstSlide == null)
					{
						lstSlide = new ArrayList<CardSlideModel>();
					}

					fixSlideList(cardModel.mID, lstSlide);
					cardModel.mSlideList = lstSlide;
				}
			}
		}

		return cardModel;
	}

	@Override
	protected SelfBuiltCardModel toModel(Cursor cursor)
	{
		SelfBuiltCardModel model = null;

		if (cursor == null)
		{
			return null;
		}

		model = new SelfBuiltCardModel();
		if (model == null)
		{
			return null;
		}

		// The base class fills the shared card fields, then the overload below adds the self-built
		// fields to the same object.
		super.toModel(cursor, model, false);
		this.toModel(cursor, model);

		return model;
	}

	protected CardModel toModelEX(Cursor cursor)
	{
		CardModel model = null;

		if (cursor == null)
		{
			return null;
		}

		model = new CardModel();
		if (model == null)
		{
			return null;
		}

		super.toModel(cursor, model, false);
		model.mCardType = 2;

		return model;
	}

	protected void toModel(Cursor cursor, SelfBuiltCardModel model)
	{
		if (cursor == null || model == null)
		{
			return;
		}

		// Columns are read by name, so the cursor must include user_id, card_id and
		// belongto_co_id, as the M.*, N.* joins do.
		model.mUserID = BaseDbHelper.getIntegerValue(cursor, "user_id");
		model.mCardID = BaseDbHelper.getIntegerValue(cursor, "card_id");
		model.mBelongtoCoID = BaseDbHelper.getIntegerValue(cursor, "belongto_co_id");
		// The type is set in code rather than read from the row.
		model.mCardType = 2;

		// Each mapped row triggers a separate appraisal lookup.
		toCustomerAppraiseModel(cursor, model);
	}

	private void toCustomerAppraiseModel(Cursor cursor, ContactCardModel model)
	{
		int appraiseID = BaseDbHelper.getIntegerValue(cursor, "appraise_id");

		// The appraisal is found by the appraise_id column of the current row.
		model.mCustomerAppraiseModel = mCustomerAppraiseDBManager.getCustomerAppraiseByID(appraiseID);
	}

	public SelfBuiltCardModel getCard(int cardID)
	{
		SelfBuiltCardModel model = null;

		StringBuffer sqlBuf = new StringBuffer();
		if (sqlBuf != null)
		{
			// Matches the card id with type 2 and no user filter, so a card saved by any user can
			// be returned.
			sqlBuf.append("SELECT M.*, N.* FROM ");
			sqlBuf.append(mCardTable.getTblName());
			sqlBuf.append(" M, ");
			sqlBuf.append(mSelfBuiltCardTable.getTblName());
			sqlBuf.append(" N ");
			sqlBuf.append("WHERE N.");
			sqlBuf.append("card_id");
			sqlBuf.append(" = M.");
			sqlBuf.append("id");
			sqlBuf.append(" AND N.");
			sqlBuf.append("card_id");
			sqlBuf.append(" = ");
			sqlBuf.append(cardID);
			sqlBuf.append(" AND M.");
			sqlBuf.append("card_type");
			sqlBuf.append(" = ");
			sqlBuf.append(2);

			String sql = sqlBuf.toString();
			List<SelfBuiltCardModel> mlist = rawQuery(sql, null, new QueryHandler()
			{
				public <T> T handle(Cursor cursor)
				{
					return (T) toModel(cursor);
				}
			});

			// Returns the first joined row, or null when no row matches.
			if (mlist != null && mlist.size() > 0)
			{
				model = mlist.get(0);
			}

		}

		return model;
	}
}
