/*
 * Builds the company table of id, name and logo URL as a lazily created singleton BaseTbl.
 * getCreateTblSql delegates to an overload that takes the table name. CompanyModel rows are
 * written either as ContentValues or as a positional INSERT from generateSQL, and both paths
 * supply the id explicitly from mCompanyID.
 */
package com.ralbera.cardboo.database.table;

import android.content.ContentValues;
import android.util.Log;

import com.ralbera.cardboo.database.model.CompanyModel;
import com.ralbera.middleware.sqlite.BaseTbl;

/**
 * 公司表
 */
public class CompanyTable extends BaseTbl
{
    /**
     * Filled by the first getInstance call. Because the constructor is protected, subclasses can
     * also reuse getCreateTblSql(String) to create the same layout under another name.
     */
    private static CompanyTable mInstance = null;

    // 表名，列名
    public static final String TBL_NAME = "company";

    public static final String KEY_ID = "id";

    public static final String KEY_COMPANY_NAME = "company_name";

    public static final String KEY_LOGO_URL = "logo_url";

    public static CompanyTable getInstance()
    {
        if (mInstance == null)
        {
            mInstance = new CompanyTable();
        }

        return mInstance;
    }

    protected CompanyTable()
    {
    }

    /**
     * 功能描述：建表语句
     */
    @Override
    public String getCreateTblSql()
    {
        return getCreateTblSql(TBL_NAME);
    }

    protected String getCreateTblSql(String tblName)
    {
        StringBuilder sqlBuilder = new StringBuilder();
        sqlBuilder.append("CREATE TABLE IF NOT EXISTS ");
        sqlBuilder.append(tblName);
        // INTEGER PRIMARY KEY makes id the rowid alias. Since both insert paths provide
        // mCompanyID, inserting a company whose id is already stored violates the key.
        sqlBuilder.append(" (").append(KEY_ID).append(" INTEGER PRIMARY KEY , ");
        sqlBuilder.append(KEY_COMPANY_NAME).append(" TEXT, ");
        sqlBuilder.append(KEY_LOGO_URL).append(" TEXT ");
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

        CompanyModel entity = (CompanyModel) value;
        ContentValues values = null;
        try
        {
            values = new ContentValues();
            if (null == values)
            {
                return null;
            }

            // The model's mCompanyID fills the id column, so SQLite never chooses the id for this
            // table.
            values.put(KEY_ID, entity.mCompanyID);
            values.put(KEY_COMPANY_NAME, entity.mCompanyName);
            values.put(KEY_LOGO_URL, entity.mLogoURL);
        }
        catch (Exception exception)
        {
            Log.e("Cardbook Project", "CompanyTbl.java,getInsertValue(),exception occure:"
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
        String sql = null;

        if (value == null)
        {
            return sql;
        }

        CompanyModel entity = (CompanyModel) value;

        StringBuilder builder = new StringBuilder();
        builder.append(" INSERT INTO ");
        builder.append(getTblName());
        // With no column list, the three values must follow the create order: id, company_name,
        // logo_url. Adding a column to the schema requires a matching value here.
        builder.append(" VALUES");
        builder.append("( ");

        // id
        builder.append(entity.mCompanyID);
        builder.append(" , ");

        // 公司名
        builder.append("'");
        // The name and logo URL are escaped before quoting, so for example it's becomes 'it''s'
        // inside the statement. A null reaches dealNullValue as null.
        builder.append(dealNullValue(escapeQuotes(entity.mCompanyName)));
        builder.append("'");
        builder.append(" , ");

        // 图标
        builder.append("'");
        builder.append(dealNullValue(escapeQuotes(entity.mLogoURL)));
        builder.append("'");

        builder.append(" );");
        return builder.toString();
    }

    /**
     * Doubles every single quote and returns null for a null argument.
     */
    private static String escapeQuotes(String text)
    {
        return (null == text) ? null : text.replace("'", "''");
    }

}
