/*
 * Builds the SQLite table that pairs a URL with a path, as a singleton subclass of BaseTbl that is
 * created on first use. getCreateTblSql returns the schema. A CacheModel reaches the table in one
 * of two ways: as ContentValues from getInsertValue, or as a literal INSERT string from
 * generateSQL. Both forms fill only url and path, so the row id is always left for SQLite to
 * assign.
 */
package com.ralbera.cardboo.database.table;

import android.content.ContentValues;
import android.util.Log;

import com.ralbera.cardboo.database.model.CacheModel;
import com.ralbera.middleware.sqlite.BaseTbl;

/**
 * 缓存表
 */
public class CacheTable extends BaseTbl
{
    /**
     * Created on the first getInstance call and returned on every later call. The private
     * constructor keeps other classes from making further instances.
     */
    private static CacheTable mInstance = null;

    // 表名，列名
    public static final String TBL_NAME = "cache";

    public static final String KEY_ID = "id";

    public static final String KEY_URL = "url";

    public static final String KEY_PATH = "path";

    public static CacheTable getInstance()
    {
        if (mInstance == null)
        {
            mInstance = new CacheTable();
        }
        return mInstance;
    }

    private CacheTable()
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
        // Under AUTOINCREMENT, SQLite picks the id and does not reuse ids of deleted rows. That is
        // why neither insert method below supplies KEY_ID.
        sqlBuilder.append(" (").append(KEY_ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
        sqlBuilder.append(KEY_URL).append(" TEXT, ");
        sqlBuilder.append(KEY_PATH).append(" TEXT ");
        sqlBuilder.append(")");
        return sqlBuilder.toString();
    }

    /**
     * 功能描述：插入数据
     */
    @Override
    public <T> ContentValues getInsertValue(T value)
    {
        if (null == value)
        {
            return null;
        }

        // The cast assumes a CacheModel. Any other argument type throws ClassCastException here,
        // before the try block is entered.
        CacheModel entity = (CacheModel) value;
        ContentValues values = null;
        try
        {
            values = new ContentValues();
            if (null == values)
            {
                return null;
            }

            values.put(KEY_URL, entity.mUrl);
            values.put(KEY_PATH, entity.mPath);
        }
        catch (Exception exception)
        {
            Log.e("Cardboo Project", "CacheTable.java,getInsertValue(),exception occure:"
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
    public <T> String generateSQL(T value)
    {
        if (value == null)
        {
            return null;
        }

        CacheModel entity = (CacheModel) value;

        StringBuilder builder = new StringBuilder();
        builder.append(" INSERT INTO ");
        builder.append(getTblName());
        builder.append("( ");
        builder.append(KEY_URL);
        builder.append(", ");
        builder.append(KEY_PATH);
        builder.append(" ) ");
        builder.append(" VALUES( ");
        builder.append("'");
        // The URL and path are escaped before being wrapped in single quotes, so a value such as
        // it's becomes it''s and cannot end the literal early. A null passes through escapeQuotes
        // unchanged and is handed to dealNullValue as null.
        builder.append(dealNullValue(escapeQuotes(entity.mUrl)));
        builder.append("'");
        builder.append(", ");
        builder.append("'");
        builder.append(dealNullValue(escapeQuotes(entity.mPath)));
        builder.append("'");
        builder.append(" );");
        return builder.toString();
    }

    /**
     * Doubles every single quote in text and returns null for a null argument. generateSQL applies
     * it to both text columns.
     */
    private static String escapeQuotes(String text)
    {
        return (null == text) ? null : text.replace("'", "''");
    }
}
