/*
 * Maps MyCardModel objects onto the mycard table, one row per card id, holding the owning user,
 * the company, a default flag and a version. A single instance comes from getInstance.
 * getInsertValue builds a ContentValues map keyed by column name and refuses models whose card or
 * user id is -1. generateSQL builds a positional INSERT in the column order of getCreateTblSql.
 */
package com.ralbera.cardboo.database.table;

import android.content.ContentValues;
import android.util.Log;

import com.ralbera.cardboo.database.model.MyCardModel;
import com.ralbera.middleware.sqlite.BaseTbl;

/**
 * 我的名片TBL
 */
public class MyCardTable extends BaseTbl
{
    public static final String TBL_NAME = "mycard";
    public static final String KEY_CARD_ID = "card_id";
    public static final String KEY_USER_ID = "user_id";
    public static final String KEY_COMPANY_ID = "company_id";
    public static final String KEY_ISDEFAULT = "isdefault";
    public static final String KEY_VERSION = "version";

    /** 实例 */
    private static MyCardTable mInstance = null;

    /**
     * 获取当前类实例
     * 
     * @return MyCardTable
     */
    public static MyCardTable getInstance()
    {
        // The instance is created on the first call; the private constructor makes this the only
        // way to get one.
        if (null == mInstance)
        {
            mInstance = new MyCardTable();
        }
        return mInstance;
    }

    private MyCardTable()
    {
        super();
    }

    /*
     * (non-Javadoc)
     * @see com.ralbera.middleware.sqlite.BaseTbl#getCreateTblSql()
     */
    @Override
    public String getCreateTblSql()
    {
        // card_id is INTEGER PRIMARY KEY, so there is one row per card, and a repeated card id
        // makes an insert fail.
        return "CREATE TABLE IF NOT EXISTS " + TBL_NAME 
                + " ("
                + KEY_CARD_ID + " INTEGER PRIMARY KEY, "
                + KEY_USER_ID + " INTEGER, " 
                + KEY_COMPANY_ID + " INTEGER, " 
                + KEY_ISDEFAULT + " INTEGER, " 
                + KEY_VERSION + " INTEGER )";
    }

    /*
     * (non-Javadoc)
     * @see com.ralbera.middleware.sqlite.BaseTbl#getInsertValue(java.lang.Object)
     */
    @Override
    public <T> ContentValues getInsertValue(T arg0)
    {
        ContentValues initValues = null;
        if (null == arg0)
        {
            return null;
        }

        MyCardModel mMyCardModel = (MyCardModel) arg0;
        // A card id or user id of -1 yields null with no map built; generateSQL has no such check.
        if (((-1 == mMyCardModel.mCardID) || (-1 == mMyCardModel.mUserID)))
        {
            return null;
        }

        try
        {
            initValues = new ContentValues();
            if (null == initValues)
            {
                return null;
            }

            initValues.put(KEY_CARD_ID, mMyCardModel.mCardID);
            initValues.put(KEY_USER_ID, mMyCardModel.mUserID);
            initValues.put(KEY_COMPANY_ID, mMyCardModel.mCompanyID);
            // put receives mIsDefault as a Boolean here, whereas generateSQL spells the flag out
            // as 1 or 0.
            initValues.put(KEY_ISDEFAULT, mMyCardModel.mIsDefault);
            initValues.put(KEY_VERSION, mMyCardModel.mVersion);
        }
        catch (Exception e)
        {
            Log.e("Cardbook Project", "MyCardTable.java,getInsertValue(),exception occure:" + e.getLocalizedMessage());
            e.printStackTrace();
            return null;
        }
        return initValues;
    }

    /*
     * (non-Javadoc)
     * @see com.ralbera.middleware.sqlite.BaseTbl#getTblName()
     */
    @Override
    public String getTblName()
    {
        return TBL_NAME;
    }

    /*
     * (non-Javadoc)
     * @see com.ralbera.middleware.sqlite.BaseTbl#generateSQL(java.lang.Object)
     */
    @Override
    public <T> String generateSQL(T arg0)
    {
        String sql = null;
        if (null == arg0)
        {
            return sql;
        }

        MyCardModel myCardModel = (MyCardModel) arg0;
        StringBuilder strBuffer = new StringBuilder();
        strBuffer.append(" INSERT INTO ");
        strBuffer.append(getTblName());
        strBuffer.append(" VALUES");
        strBuffer.append("( ");
        strBuffer.append(myCardModel.mCardID);
        strBuffer.append(", ");
        strBuffer.append(myCardModel.mUserID);
        strBuffer.append(", ");
        strBuffer.append(myCardModel.mCompanyID);
        strBuffer.append(", ");
        // Example: card 12, user 3, company 4, default true, version 2 gives " INSERT INTO mycard
        // VALUES( 12, 3, 4, 1, 2 );".
        strBuffer.append(myCardModel.mIsDefault ? 1 : 0);
        strBuffer.append(", ");
        strBuffer.append(myCardModel.mVersion);
        strBuffer.append(" );");

        sql = strBuffer.toString();

        return sql;
    }
}
