/*
 * Builds the card_slide table, where each row stores one slide URL for a card and user at a given
 * slide_index, as a lazily created singleton BaseTbl. A CardSlideModel becomes either
 * ContentValues via getInsertValue or a literal INSERT string via generateSQL. Both write the card
 * id, user id, index and URL. Both leave out slide_id, which AUTOINCREMENT fills.
 */
package com.ralbera.cardboo.database.table;

import android.content.ContentValues;
import android.util.Log;

import com.ralbera.cardboo.database.model.CardSlideModel;
import com.ralbera.middleware.sqlite.BaseTbl;

/**
 * 卡片轮播图表
 */
public class CardSlideTable extends BaseTbl
{
    /**
     * Set by the first getInstance call and returned unchanged on every later call.
     */
    private static CardSlideTable mInstance = null;

    // 表名，列名
    public static final String TBL_NAME = "card_slide";

    public static final String KEY_ID = "slide_id";

    public static final String KEY_CARD_ID = "card_id";

    public static final String KEY_USER_ID = "user_id";

    public static final String KEY_SLIDE_INDEX = "slide_index";

    public static final String KEY_URL = "slide_url";

    public static CardSlideTable getInstance()
    {
        if (mInstance == null)
        {
            mInstance = new CardSlideTable();
        }

        return mInstance;
    }

    private CardSlideTable()
    {
    }

    /**
     * 功能描述：建表语句
     */
    @Override
    public String getCreateTblSql()
    {
        StringBuilder sqlBuilder = new StringBuilder();
        sqlBuilder.append("CREATE TABLE IF NOT EXISTS ");
        sqlBuilder.append(TBL_NAME);
        sqlBuilder.append(" (").append(KEY_ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
        // card_id, user_id and slide_index are NOT NULL, so SQLite rejects an insert that leaves
        // any of them out. Both insert methods set all three, from mCardID, mUserID and mIndex.
        sqlBuilder.append(KEY_CARD_ID).append(" INTEGER NOT NULL, ");
        sqlBuilder.append(KEY_USER_ID).append(" INTEGER NOT NULL, ");
        sqlBuilder.append(KEY_SLIDE_INDEX).append(" INTEGER NOT NULL, ");
        sqlBuilder.append(KEY_URL).append(" TEXT ");
        sqlBuilder.append(")");
        return sqlBuilder.toString();
    }

    /**
     * 功能描述：插入数据
     */
    @Override
    public <T extends Object> ContentValues getInsertValue(T value)
    {
        ContentValues values = null;
        if (null == value)
        {
            return null;
        }

        // Any argument that is not a CardSlideModel fails this cast with a ClassCastException
        // before the try block, so that failure is not turned into a null return.
        CardSlideModel entity = (CardSlideModel) value;
        try
        {
            values = new ContentValues();
            if (null == values)
            {
                return null;
            }

            values.put(KEY_CARD_ID, entity.mCardID);
            values.put(KEY_USER_ID, entity.mUserID);
            values.put(KEY_SLIDE_INDEX, entity.mIndex);
            values.put(KEY_URL, entity.mURL);
        }
        catch (Exception exception)
        {
            Log.e("CardBook Project", "CardSlideTable.java,getInsertValue(),exception occure:"
                    + exception.getLocalizedMessage());
            exception.printStackTrace();

            values = null;
        }
        return values;
    }

    @Override
    public String getTblName()
    {
        return TBL_NAME;
    }

    @Override
    public <T extends Object> String generateSQL(T value)
    {
        if (value == null)
        {
            return null;
        }

        CardSlideModel entity = (CardSlideModel) value;
        StringBuilder builder = new StringBuilder();
        builder.append(" INSERT INTO ");
        builder.append(getTblName());
        builder.append("(");
        builder.append(KEY_CARD_ID);
        builder.append(", ");
        builder.append(KEY_USER_ID);
        builder.append(", ");
        builder.append(KEY_SLIDE_INDEX);
        builder.append(", ");
        builder.append(KEY_URL);
        builder.append(") ");
        builder.append("VALUES(");
        builder.append(" ");
        // The three numeric fields are appended unquoted, as integer literals. For example, card
        // 7, user 3 and index 0 start the list as "VALUES( 7, 3, 0, '", with the URL literal
        // following.
        builder.append(entity.mCardID);
        builder.append(", ");
        builder.append(entity.mUserID);
        builder.append(", ");
        builder.append(entity.mIndex);
        builder.append(", '");
        // Single quotes in the URL are doubled before it is wrapped in quotes, so an apostrophe
        // cannot close the literal early. A null URL reaches dealNullValue as null.
        builder.append(dealNullValue(escapeQuotes(entity.mURL)));
        builder.append("' ");
        builder.append(");");
        return builder.toString();
    }

    private static String escapeQuotes(String text)
    {
        return (null == text) ? null : text.replace("'", "''");
    }
}
