/*
 * Defines the SQLite table of customer appraisals and turns a CustomerAppraiseModel into either a
 * ContentValues map or a literal INSERT statement. One shared instance is handed out by
 * getInstance, and BaseTbl's overridden hooks supply the schema, table name and row data.
 * getInsertValue keys each value by the column-name constants, so the order of its puts does not
 * matter. generateSQL writes values by position with no column list, so its order must track the
 * column order built in getCreateTblSql.
 */
package com.ralbera.cardboo.database.table;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.util.Log;

import com.ralbera.cardboo.database.model.CustomerAppraiseModel;
import com.ralbera.middleware.sqlite.BaseTbl;

/**
 * 客户评价表
 */
public class CustomerAppraiseTable extends BaseTbl
{
    /**
     * These constants serve both as the column names in the CREATE statement and as the
     * ContentValues keys. Renaming one changes both together, but a database that already has the
     * table keeps its old columns, because the CREATE uses IF NOT EXISTS.
     */
    public static final String TBL_NAME = "customer_appraise"; // 表名
    public static final String KEY_USER_ID = "user_id";
    public static final String KEY_ID = "id";
    public static final String KEY_CUSTOMER_CARD_ID = "card_id";
    public static final String KEY_CUSTOMER_TYPE = "customer_type";
    public static final String KEY_RELATION_DEGREE = "relation_degree";
    public static final String KEY_CUSTOMER_VALUE = "customer_value";
    public static final String KEY_CUSTOMER_RELATION = "relation";
    public static final String KEY_KNOW_TIME = "knowing_time";
    public static final String KEY_KNOW_LOCATION = "knowing_location";
    public static final String KEY_CONTACT_REMARK = "contact_remark";
    public static final String KEY_VERSION = "version";

    /** 实例 */
    private static CustomerAppraiseTable mInstance = null;

    /**
     * Description: 获取实例
     * 
     * @return CustomerAppraiseTable对象
     */
    public static CustomerAppraiseTable getInstance()
    {
        // The instance is created on the first call, and every later call returns that same
        // object.
        if (null == mInstance)
        {
            mInstance = new CustomerAppraiseTable();
        }

        return mInstance;
    }

    /**
     * 构造函数
     */
    protected CustomerAppraiseTable()
    {
        super();
    }

    /**
     * 获取创建表SQL语句
     * 
     * @see com.ralbera.middleware.sqlite.BaseTbl#getCreateTblSql()
     */
    @Override
    public String getCreateTblSql()
    {
        // Delegates to the overload with the fixed table name, so the same column layout can also
        // be built under another table name.
        return getCreateTblSql(TBL_NAME);
    }

    /**
     * 获取指定表名的创建表SQL语句
     * 
     * @param tblName 表名
     */
    protected String getCreateTblSql(String tblName)
    {
        // The column order appended here is the positional order that generateSQL must follow: id,
        // user_id, card_id, customer_type, relation_degree, customer_value, relation,
        // knowing_time, knowing_location, contact_remark, version.
        StringBuilder strBuilder = new StringBuilder();
        if (null != strBuilder)
        {
            strBuilder.append("CREATE TABLE IF NOT EXISTS ");
            strBuilder.append(tblName);
            strBuilder.append(" (");

            strBuilder.append(KEY_ID);
            // INTEGER PRIMARY KEY makes id the SQLite rowid alias. Inserting an id that already
            // exists fails with a constraint error instead of replacing the row.
            strBuilder.append(" INTEGER PRIMARY KEY ");
            strBuilder.append(", ");

            strBuilder.append(KEY_USER_ID);
            strBuilder.append(" INTEGER");
            strBuilder.append(", ");

            strBuilder.append(KEY_CUSTOMER_CARD_ID);
            strBuilder.append(" INTEGER");
            strBuilder.append(", ");

            strBuilder.append(KEY_CUSTOMER_TYPE);
            strBuilder.append(" TEXT");
            strBuilder.append(", ");

            strBuilder.append(KEY_RELATION_DEGREE);
            strBuilder.append(" INTEGER");
            strBuilder.append(", ");

            strBuilder.append(KEY_CUSTOMER_VALUE);
            strBuilder.append(" INTEGER");
            strBuilder.append(", ");

            strBuilder.append(KEY_CUSTOMER_RELATION);
            strBuilder.append(" TEXT");
            strBuilder.append(", ");

            strBuilder.append(KEY_KNOW_TIME);
            strBuilder.append(" TEXT");
            strBuilder.append(", ");

            strBuilder.append(KEY_KNOW_LOCATION);
            strBuilder.append(" TEXT");
            strBuilder.append(", ");

            strBuilder.append(KEY_CONTACT_REMARK);
            strBuilder.append(" TEXT");
            strBuilder.append(", ");

            // The last column takes no trailing comma, because the closing parenthesis follows
            // directly.
            strBuilder.append(KEY_VERSION);
            strBuilder.append(" INTEGER");

            strBuilder.append(" )");
        }

        return strBuilder.toString();
    }

    /**
     * 获取插入数据
     * 
     * @param arg0 客户评价模型
     * @see com.ralbera.middleware.sqlite.BaseTbl#getInsertValue(Object)
     */
    @Override
    public <T> ContentValues getInsertValue(T arg0)
    {
        ContentValues initValues = null;
        // A null model yields null rather than an empty map.
        if (null == arg0)
        {
            return initValues;
        }

        // The cast sits outside the try, so a model of any other type throws ClassCastException
        // straight to the caller instead of producing a null result.
        CustomerAppraiseModel customerAppraiseModel = (CustomerAppraiseModel) arg0;
        try
        {
            initValues = new ContentValues();
            if (null == initValues)
            {
                return null;
            }

            // put picks its overload from each model field's Java type. Any exception thrown while
            // filling the map is caught below, logged, and turned into a null result.
            initValues.put(KEY_ID, customerAppraiseModel.mID);
            initValues.put(KEY_USER_ID, customerAppraiseModel.mUserID);
            initValues.put(KEY_CUSTOMER_CARD_ID, customerAppraiseModel.mCustomCardId);
            initValues.put(KEY_CUSTOMER_TYPE, customerAppraiseModel.mCustomType);
            initValues.put(KEY_RELATION_DEGREE, customerAppraiseModel.mRelationDegree);
            initValues.put(KEY_CUSTOMER_VALUE, customerAppraiseModel.mCustomerValue);
            initValues.put(KEY_CUSTOMER_RELATION, customerAppraiseModel.mRelation);
            initValues.put(KEY_KNOW_TIME, customerAppraiseModel.mKnowingTime);
            initValues.put(KEY_KNOW_LOCATION, customerAppraiseModel.mKnowingLocation);
            initValues.put(KEY_CONTACT_REMARK, customerAppraiseModel.mContactRemark);
            initValues.put(KEY_VERSION, customerAppraiseModel.mVersion);
        }
        catch (Exception e)
        {
            Log.e("Cardbook Project", "CompanyTbl.java,getInsertValue(),exception occure:" + e.getLocalizedMessage());
            e.printStackTrace();
            return null;
        }

        return initValues;
    }

    /**
     * 获取当前数据库的表名称
     * 
     * @see com.ralbera.middleware.sqlite.BaseTbl#getTblName()
     */
    @Override
    public String getTblName()
    {
        return TBL_NAME;
    }

    /**
     * 构造插入数据SQL语句
     * 
     * @param arg0 客户评价信息
     * @see com.ralbera.middleware.sqlite.BaseTbl#generateSQL(Object)
     */
    @Override
    public <T> String generateSQL(T arg0)
    {
        String sql = null;
        if (null == arg0)
        {
            return sql;
        }

        CustomerAppraiseModel customerAppraiseModel = (CustomerAppraiseModel) arg0;
        // Values are written in exactly the column order of getCreateTblSql, because the statement
        // names no columns. Numbers appear as their Java string forms. Each text field goes
        // through dealNullValue and then sqlEscapeString, which wraps it in single quotes and
        // doubles any inner quote, so a remark reaching it as Tom's desk becomes 'Tom''s desk'.
        sql = " INSERT INTO " + getTblName() + " VALUES" + "( " 
                + customerAppraiseModel.mID + " , " 
                + customerAppraiseModel.mUserID + " , " 
                + customerAppraiseModel.mCustomCardId + " , " 
                + DatabaseUtils.sqlEscapeString(dealNullValue(customerAppraiseModel.mCustomType)) + " , " 
                + customerAppraiseModel.mRelationDegree + " , " 
                + customerAppraiseModel.mCustomerValue + " , "
                + DatabaseUtils.sqlEscapeString(dealNullValue(customerAppraiseModel.mRelation)) + " , " 
                + DatabaseUtils.sqlEscapeString(dealNullValue(customerAppraiseModel.mKnowingTime)) + " , " 
                + DatabaseUtils.sqlEscapeString(dealNullValue(customerAppraiseModel.mKnowingLocation)) + " , " 
                + DatabaseUtils.sqlEscapeString(dealNullValue(customerAppraiseModel.mContactRemark)) + " , " 
                + customerAppraiseModel.mVersion
                + " );";

        return sql;
    }
}
