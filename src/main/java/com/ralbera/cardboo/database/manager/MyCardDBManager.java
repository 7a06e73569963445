/*
 * Stores and reads the logged-in user's own cards, each kept as a row in the shared card table
 * (through the CardDBManager parent, with card type 0) plus a row in a separate mycard table
 * holding user id, company id, version and default flag. Almost every query and write is scoped to
 * mUserPreferences.GetLastLoginRealUserId(), and reads join the two tables on mycard.card_id =
 * card.id with card_type 0. Read rows pass through toModel, where the parent fills the shared
 * fields before the mycard fields are set on top, and then get slide lists from getCardSlides and
 * fixSlideList. Add, update and delete touch the parent row first, then the mycard row.
 */
package com.ralbera.cardboo.database.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.ralbera.cardboo.database.model.CardSlideModel;
import com.ralbera.cardboo.database.model.MyCardModel;
import com.ralbera.cardboo.database.table.CardTable;
import com.ralbera.cardboo.database.table.MyCardTable;
import com.ralbera.cardboo.util.UserPreferences;
import com.ralbera.middleware.sqlite.BaseDbHelper;
import com.ralbera.middleware.sqlite.BaseDbManager;

import java.util.ArrayList;
import java.util.List;

public class MyCardDBManager extends CardDBManager {
    /**
     * Lazily created single instance; it stays null until some call passes a non-null context.
     */
    private static MyCardDBManager mInstance = null;

    private UserPreferences mUserPreferences = null;
    private CardTable mCardTable = null;
    private MyCardTable mMyCardTable = null;

    /**
     * Returns the same singleton as getInstance_2, typed as the parent so callers holding a
     * CardDBManager reference get this subclass.
     */
    public static CardDBManager getInstance(Context context) {
        return getInstance_2(context);
    }

    public MyCardDBManager(Context context) {
        super(context);
        mUserPreferences = UserPreferences.getInstance(context);
        mCardTable = CardTable.getInstance();
        mMyCardTable = MyCardTable.getInstance();
    }

    /**
     * Creates the instance on the first call with a non-null context and keeps the application
     * context rather than the caller's; later calls ignore their context, and a first call with
     * null returns null.
     */
    public static MyCardDBManager getInstance_2(Context context) {
        if (null == mInstance && null != context) {
            mInstance = new MyCardDBManager(context.getApplicationContext());
        }
        return mInstance;
    }

    public void addCard(MyCardModel model) {
        // Forcing type 0 before the parent insert is what lets the card match the card_type = 0
        // filters in getAllCards, getDefaultCard and getCompanyCardTemplateIDs.
        model.mCardType = 0;
        super.addCard(model);

        // The mycard insert SQL is generated from this same model, so mUserID is copied from
        // mCardUserID before it is built.
        model.mUserID = model.mCardUserID;

        execSQL(mMyCardTable.generateSQL(model));
    }

    public int updateCard(MyCardModel model) {
        // The parent update's result is ignored; the returned count covers only the mycard rows
        // matched by card id and the current user.
        super.updateCard(model, 0);
        String whereClause = "card_id = ? AND user_id = ? ";

        String[] whereArgs = {Integer.toString(model.mCardID), String.valueOf(mUserPreferences.GetLastLoginRealUserId())};
        ContentValues values = mMyCardTable.getInsertValue(model);
        int row = update(mMyCardTable, values, whereClause, whereArgs);
        return row;
    }

    public void deleteCard(int cardID) {
        String whereClause = "card_id = ? AND user_id = ?";
        String[] whereArgs = {Integer.toString(cardID), String.valueOf(mUserPreferences.GetLastLoginRealUserId())};
        // The mycard delete runs after the parent delete and removes only the current user's link
        // to this card.
        super.deleteCard(cardID, 0);

        delete(mMyCardTable, whereClause, whereArgs);
    }

    /**
     * Returns null, not an empty list, when the user has no type-0 cards; otherwise cards come in
     * ascending card id order, each with a non-null slide list.
     */
    public List<MyCardModel> getAllCards() {
        int userId = mUserPreferences.GetLastLoginRealUserId();
        String sql = null;
        StringBuffer selection = new StringBuffer();
        if( selection == null ){
            return null;
        }else {

            // With user id 7 the statement reads SELECT * FROM <card> M, <mycard> N WHERE
            // N.card_id = M.id AND N.user_id = 7 AND M.card_type = 0 ORDER BY M.id ASC; the user
            // id is appended as text, not passed as a bound argument.
            selection.append("SELECT * FROM ");
            selection.append(mCardTable.getTblName());
            selection.append(" M, ");
            selection.append(mMyCardTable.getTblName());
            selection.append(" N ");
            selection.append("WHERE N.");
            selection.append("card_id");
            selection.append(" = M.");
            selection.append("id");

            selection.append(" AND N.");
            selection.append("user_id");
            selection.append(" = ");
            selection.append(userId);

            selection.append(" AND M.");
            selection.append("card_type");
            selection.append(" = ");
            selection.append(0);
            selection.append(" ORDER BY M.");
            selection.append("id");
            selection.append(" ASC");
            sql = selection.toString();
        }

        List<MyCardModel> cards = rawQuery(sql, null, new BaseDbManager.QueryHandler() {

            @Override
            public <T> T handle(Cursor cursor) {
                return (T) toModel(cursor);
            }
        });

        if (null == cards || cards.size() <= 0) {
            return null;
        }

        for (MyCardModel m : cards) {
            List<CardSlideModel> slideList = getCardSlides(m.mID);
            // A null from getCardSlides becomes an empty list, so fixSlideList and later readers
            // always receive a list.
            if( slideList == null ){
                slideList = new ArrayList<CardSlideModel>();
            }
            fixSlideList(m.mID, slideList);
            m.mSlideList = slideList;
        }

        return cards;
    }

    @Override
    protected MyCardModel toModel(Cursor cursor) {
        if (null == cursor) {
            return null;
        }

        MyCardModel model = new MyCardModel();
        if (null == model) {
            return null;
        }

        //---- 由父类负责转换 ---------//
        super.toModel(cursor, model, true);
        toModel(cursor, model);
        return model;
    }

    protected void toModel(Cursor cursor, MyCardModel model) {
        if (null != cursor && null != model) {
            model.mUserID = BaseDbHelper.getIntegerValue(cursor, "user_id");
            model.mCardID = BaseDbHelper.getIntegerValue(cursor, "card_id");
            model.mCompanyID = BaseDbHelper.getIntegerValue(cursor, "company_id");
            model.mVersion = BaseDbHelper.getIntegerValue(cursor, "version");

            // Only the stored value 1 counts as default; 0 or any other number gives false.
            int isDefault = BaseDbHelper.getIntegerValue(cursor, "isdefault");
            if (1 == isDefault) {
                model.mIsDefault = true;
            } else {
                model.mIsDefault = false;
            }

            // Card type is forced back to 0 whatever the parent read from the row.
            model.mCardType = 0;
        }
    }

    /**
     * Makes cardID the default in two updates: first every isdefault = 1 row of the current user
     * is reset to 0, then rows whose card_id matches get 1 (this second update matches on card id
     * only, not user). The order matters, since clearing after setting would wipe the new default.
     * For user 7 and card 12, user 7's flagged rows become 0, then card 12's row becomes 1. A card
     * id of 0 or below, or a negative user id, does nothing.
     */
    public void setDefaultCard(int cardID) {
        if (null == mUserPreferences || cardID <= 0) {
            return;
        }

        int userID = mUserPreferences.GetLastLoginRealUserId();
        if (userID < 0) {
            return;
        }

        String sql = "user_id = ? AND isdefault = ?";
        String[] selectionArgs = {Integer.toString(userID), "1"};
        ContentValues contentValues = new ContentValues();
        if (null != contentValues) {
            contentValues.put("isdefault", 0);
            update(mMyCardTable, contentValues, sql, selectionArgs);

            sql = "card_id = ?";
            String[] selectionArgs2 = {Integer.toString(cardID)};
            ContentValues contentValues2 = new ContentValues();
            if (null != contentValues2) {
                contentValues2.put("isdefault", 1);
                update(mMyCardTable, contentValues2, sql, selectionArgs2);
            }
        }
    }

    /**
     * Returns the user's type-0 card flagged isdefault = 1, with its slides; if none is flagged it
     * falls back to the first card from getAllCards (lowest card id), marks it through
     * setDefaultCard and returns it. Null only when the user has no cards.
     */
    public MyCardModel getDefaultCard() {
        int userId = mUserPreferences.GetLastLoginRealUserId();

        String sql = null;
        StringBuffer selection = new StringBuffer();
        if( selection == null ){
            return null;
        }else {
            selection.append("SELECT * FROM ");
            selection.append(mCardTable.getTblName());
            selection.append(" M, ");
            selection.append(mMyCardTable.getTblName());
            selection.append(" N ");
            selection.append("WHERE N.");
            selection.append("card_id");
            selection.append(" = M.");
            selection.append("id");

            selection.append(" AND N.");
            selection.append("user_id");
            selection.append(" = ");
            selection.append(userId);

            selection.append(" AND N.");
            selection.append("isdefault");
            selection.append(" = ");
            selection.append(1);

            selection.append(" AND M.");
            selection.append("card_type");
            selection.append(" = ");
            selection.append(0);
            sql = selection.toString();
        }

        List<MyCardModel> cards = rawQuery(sql, null, new BaseDbManager.QueryHandler() {

            @Override
            public <T> T handle(Cursor cursor) {
                return (T) toModel(cursor);
            }
        });
        // getAllCards already attaches slides, so this fallback returns without loading them
        // again.
        if (null == cards || cards.size() <= 0) {
            cards = getAllCards();
            if (null == cards || cards.size() <= 0) {
                return null;
            }
            MyCardModel model = cards.get(0);
            if (null == model) {
                return null;
            }

            setDefaultCard(model.mID);
            return model;
        }

        // The query has no ORDER BY, so if several rows are flagged, which one comes first depends
        // on SQLite's row order.
        MyCardModel model = cards.get(0);
        if (null == model) {
            return null;
        }

        List<CardSlideModel> slideList = getCardSlides(model.mID);
        if( slideList == null ){
            slideList = new ArrayList<CardSlideModel>();
        }
        fixSlideList(model.mID, slideList);
        model.mSlideList = slideList;

        return model;
    }


    /**
     * Counts the current user's mycard rows; returns 0 when a dependency is null or the query
     * yields nothing. The handler reports cursor.getCount() and only the first handler result is
     * used.
     */
    public int getMyCardCount() {
        if (null == mMyCardTable || null == mUserPreferences) {
            return 0;
        }

        int userId = mUserPreferences.GetLastLoginRealUserId();
        String whereClause = "user_id = ?";
        String[] selectionArgs = new String[] { String.valueOf(userId) };

        List<Integer> cardsCount = query(mMyCardTable, null, whereClause, selectionArgs, new BaseDbManager.QueryHandler() {
            @Override
            public <T> T handle(Cursor cursor) {
                return (cursor == null) ? (T) Integer.valueOf(0) : (T) Integer.valueOf(cursor.getCount());
            }
        });

        return (cardsCount == null || cardsCount.size() <= 0) ? 0 : cardsCount.get(0);
    }

    /**
     * Applies a server list locally: version -1 deletes, otherwise an existing card is updated and
     * a new one inserted, all scoped to the current user. Always returns true, also for a null or
     * empty list.
     */
    public boolean syncCards(List<MyCardModel> models) {
        if (null == models || models.size() <= 0) {
            return true;
        }

        for (MyCardModel m : models) {
            // a version of -1 marks a card deleted on the server
            if (-1 == m.mVersion) {
                deleteCard(m.mID);
            } else {
                // Existence is looked up by m.mID against the mycard card_id column for the
                // current user.
                if (isExistInMyCard(m.mID)) {
                    updateCard(m);
                } else {
                    addCard(m);
                }
            }
        }

        return true;
    }

    /**
     * True when the current user has a mycard row with this card id; ids of 0 or below return
     * false without a query.
     */
    public boolean isExistInMyCard(int cardID) {
        if (cardID <= 0) {
            return false;
        }

        String whereClause = "card_id = ? AND user_id = ?";

        String[] whereArgs = { Integer.toString(cardID), String.valueOf(mUserPreferences.GetLastLoginRealUserId())};

        List<Boolean> cards = query(mMyCardTable, null, whereClause, whereArgs, new BaseDbManager.QueryHandler() {
            @Override
            public <T> T handle(Cursor cursor) {
                return (cursor == null || cursor.getCount() <= 0) ? (T) Boolean.valueOf(false) : (T) Boolean.valueOf(true);
            }
        });

        return (cards == null || cards.size() <= 0) ? false : cards.get(0);
    }

    /**
     * True when any of the current user's mycard rows carries this company id; a company id of 0
     * or below returns false. Unlike the joins above, this query names the mycard table literally
     * and binds both values as arguments.
     */
    public boolean isColleague(long companyID) {
        if (companyID <= 0 || null == mMyCardTable || null == mUserPreferences) {
            return false;
        }

        int userID = mUserPreferences.GetLastLoginRealUserId();
        String selection = "SELECT company_id FROM mycard WHERE company_id = ? and user_id = ?";

        String[] whereArgs = {String.valueOf(companyID), String.valueOf(userID)};

        List<Boolean> cards = rawQuery(selection, whereArgs, new BaseDbManager.QueryHandler() {

            @Override
            public <T> T handle(Cursor cursor) {
                return (cursor == null || cursor.getCount() <= 0) ? (T) Boolean.valueOf(false) : (T) Boolean.valueOf(true);
            }
        });

        return (cards == null || cards.size() <= 0) ? false : cards.get(0);
    }

    /**
     * Collects template_id of the user's own type-0 cards that belong to a company (company_id >
     * 0) and joins them into one parenthesized, comma-separated string; null when there are none.
     */
    public String getCompanyCardTemplateIDs(){
        int userId = mUserPreferences.GetLastLoginRealUserId();
        String sql = null;
        StringBuffer selection = new StringBuffer();
        if( selection == null ){
            return null;
        }else {
            selection.append("SELECT M.");
            selection.append("template_id");
            selection.append("  FROM ");
            selection.append(mCardTable.getTblName());
            selection.append(" M, ");
            selection.append(mMyCardTable.getTblName());
            selection.append(" N ");
            selection.append(" WHERE N.");
            selection.append("card_id");
            selection.append(" = M.");
            selection.append("id");

            selection.append(" AND N.");
            selection.append("user_id");
            selection.append(" = ");
            selection.append(userId);

            selection.append(" AND M.");
            selection.append("card_type");
            selection.append(" = ");
            selection.append(0);

            selection.append(" AND M.");
            selection.append("company_id");
            selection.append(" > 0 ");
            sql = selection.toString();
        }

        List<String> cards = rawQuery(sql, null, new BaseDbManager.QueryHandler() {

            @Override
            public <T> T handle(Cursor cursor) {
                // A null cursor yields a null element, which StringBuffer.append later writes as
                // the text null.
                return (cursor == null) ? null : (T)BaseDbHelper.getStringValue(cursor, "template_id");
            }
        });
        if( cards == null || cards.size() <= 0 ){
            return null;
        }

        StringBuffer buffer = new StringBuffer();
        if( buffer == null ){
            return null;
        }

        // builds a list of the form "( id1,id2 )"
        buffer.append("( ");
        for( String id : cards ){
            buffer.append(id);
            buffer.append(",");
        }

        // With ids 3 and 8 the buffer holds "( 3,8," here; dropping the last character gives "(
        // 3,8" and the closing append gives "( 3,8 )".
        if( buffer.length() > 1 ){
            buffer.deleteCharAt(buffer.length() - 1);
        }

        buffer.append(" )");

        return buffer.toString();
    }
}
