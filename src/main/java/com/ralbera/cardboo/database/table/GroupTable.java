/*
 * Maps GroupModel objects onto the groups table, whose rows are keyed by group_id and carry a
 * name, a type, the owning user and a company. getInstance hands out one shared instance.
 * getCreateTblSql supplies the schema, getInsertValue builds a ContentValues map keyed by column
 * name, and generateSQL builds a positional INSERT whose value order matches the CREATE statement.
 */
package com.ralbera.cardboo.database.table;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.util.Log;

import com.ralbera.cardboo.database.model.GroupModel;
import com.ralbera.middleware.sqlite.BaseTbl;

/**
 * 组表对象、数据库
 */
public class GroupTable extends BaseTbl
{
    public static final String TBL_NAME = "groups";// 数据库表名
    public static final String KEY_GROUP_ID = "group_id";
    public static final String KEY_GROUP_NAME = "group_name";
    public static final String KEY_GROUP_TYPE = "group_type";
    public static final String KEY_USER_ID = "user_id";
    public static final String KEY_COMPANY_ID = "company_id";

    /** 实例 */
    private static GroupTable mInstance = null;

    /**
     * 获取当前类实例
     * @return GroupTable
     */
    public static GroupTable getInstance()
    {
        // The instance is created lazily on the first call; the private constructor leaves this
        // method as the only way to obtain one.
        if (null == mInstance)
        {
            mInstance = new GroupTable();
        }
        return mInstance;
    }

    private GroupTable()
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
        // group_id is declared INTEGER PRIMARY KEY, which makes it the rowid alias, so a second
        // row with the same group_id makes an insert fail.
        return "CREATE TABLE IF NOT EXISTS " + TBL_NAME + " (" + KEY_GROUP_ID + " INTEGER PRIMARY KEY, " + KEY_GROUP_NAME + " TEXT, "
                + KEY_GROUP_TYPE + " INTEGER, " + KEY_USER_ID + " INTEGER, " + KEY_COMPANY_ID + " INTEGER )";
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
            return initValues;
        }

        // The cast is outside the try, so a model of another type throws ClassCastException to the
        // caller.
        GroupModel tmpGroupModel = (GroupModel) arg0;
        // A group id or user id of -1 makes this method return null before any map is built.
        // generateSQL makes no such check and writes the -1 as is.
        if ((-1 == tmpGroupModel.mID) || (-1 == tmpGroupModel.mUserID))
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

            initValues.put(KEY_GROUP_ID, tmpGroupModel.mID);
            initValues.put(KEY_GROUP_NAME, tmpGroupModel.mName);
            initValues.put(KEY_GROUP_TYPE, tmpGroupModel.mType);
            initValues.put(KEY_USER_ID, tmpGroupModel.mUserID);
            initValues.put(KEY_COMPANY_ID, tmpGroupModel.mCompanyID);
        }
        catch (Exception e)
        {
            Log.e("Cardbook Project", "GroupTable.java,getInsertValue(),exception occure:" + e.getLocalizedMessage());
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

        GroupModel tmpGroupModel = (GroupModel) arg0;
        // Example: a model with id 5, type 1, user 7, company 3, and a name reaching
        // sqlEscapeString as Team's yields " INSERT INTO groups VALUES( 5, 'Team''s', 1, 7, 3 );".
        sql = " INSERT INTO " + getTblName() + " VALUES" 
                + "( " + tmpGroupModel.mID
                + ", " + DatabaseUtils.sqlEscapeString(dealNullValue(tmpGroupModel.mName)) 
                + ", " + tmpGroupModel.mType 
                + ", " + tmpGroupModel.mUserID 
                + ", " + tmpGroupModel.mCompanyID
                + " );";
        return sql;
    }

}
