/*
 * Defines the SQLite table of self-built contacts. Each row links a card to a user, the company
 * the card belongs to, an optional customer appraisal id and a version. Rows are keyed by the pair
 * of card id and user id. getInstance gives the one shared instance. getInsertValue and
 * generateSQL both read the appraisal id from the model's nested CustomerAppraiseModel, but they
 * treat a missing appraisal differently: the map omits the column, while the INSERT writes -1.
 * generateSQL's positional values must follow the column order of getCreateTblSql.
 */
package com.ralbera.cardboo.database.table;

import android.content.ContentValues;
import android.util.Log;

import com.ralbera.cardboo.database.model.CustomerAppraiseModel;
import com.ralbera.cardboo.database.model.SelfBuiltCardModel;
import com.ralbera.middleware.sqlite.BaseTbl;

/**
 * 自建联系人表对象、数据库
 */
public class SelfBuiltCardTable extends BaseTbl
{
    public static final String TBL_NAME = "self_built_card"; // 表名
    public static final String KEY_USER_ID = "user_id";
    public static final String KEY_CARD_ID = "card_id";
    public static final String KEY_BELONGTOCO_ID = "belongto_co_id";
    public static final String KEY_CUSTOMER_APPRAISE_ID = "appraise_id";
    /**
     * The version column is named self_built_contact_version, not version as in the other tables
     * here, so queries must use this constant.
     */
    public static final String KEY_VERSION = "self_built_contact_version";

    /** 实例 */
    private static SelfBuiltCardTable mInstance = null;

    /**
     * Description: 获取实例
     * 
     * @return SelfBuiltCardTable对象
     */
    public static SelfBuiltCardTable getInstance()
    {
        // Created on the first call; the private constructor leaves this as the only source of an
        // instance.
        if (null == mInstance)
        {
            mInstance = new SelfBuiltCardTable();
        }

        return mInstance;
    }

    /**
     * 构造函数
     */
    private SelfBuiltCardTable()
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
        // The column order (card_id, user_id, belongto_co_id, appraise_id,
        // self_built_contact_version) is the order generateSQL writes values in.
        StringBuilder strBuilder = new StringBuilder();
        if (null != strBuilder)
        {
            strBuilder.append("CREATE TABLE IF NOT EXISTS ");
            strBuilder.append(TBL_NAME);
            strBuilder.append(" (");

            strBuilder.append(KEY_CARD_ID);
            strBuilder.append(" INTEGER");
            strBuilder.append(", ");

            strBuilder.append(KEY_USER_ID);
            strBuilder.append(" INTEGER");
            strBuilder.append(", ");

            strBuilder.append(KEY_BELONGTOCO_ID);
            strBuilder.append(" INTEGER");
            strBuilder.append(" ");
            strBuilder.append(", ");

            strBuilder.append(KEY_CUSTOMER_APPRAISE_ID);
            strBuilder.append(" INTEGER");
            strBuilder.append(" ");
            strBuilder.append(", ");

            strBuilder.append(KEY_VERSION);
            strBuilder.append(" INTEGER");

            strBuilder.append(", ");
            // Composite primary key on card_id and user_id. The same card may appear once for each
            // user, and a repeated pair makes an insert fail. card_id is not a rowid alias here.
            strBuilder.append(" PRIMARY KEY ( ");
            strBuilder.append(KEY_CARD_ID);
            strBuilder.append(" ");
            strBuilder.append(", ");
            strBuilder.append(KEY_USER_ID);
            strBuilder.append(" ");
            strBuilder.append(")");

            strBuilder.append(")");
        }
        return strBuilder.toString();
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

        SelfBuiltCardModel mSelfBuiltCardModel = (SelfBuiltCardModel) arg0;
        // Only the user id is checked for -1; a card id of -1 still produces a map.
        if ((-1 == mSelfBuiltCardModel.mUserID))
        {
            return null;
        }
        CustomerAppraiseModel mCustomerAppraiseModel = null;
        try
        {
            initValues = new ContentValues();
            if (null == initValues)
            {
                return null;
            }

            initValues.put(KEY_USER_ID, mSelfBuiltCardModel.mUserID);
            initValues.put(KEY_CARD_ID, mSelfBuiltCardModel.mCardID);
            initValues.put(KEY_BELONGTOCO_ID, mSelfBuiltCardModel.mBelongtoCoID);
            initValues.put(KEY_VERSION, mSelfBuiltCardModel.mVersion);
            // With no appraisal model, appraise_id is left out of the map, so SQLite stores NULL
            // (the column declares no DEFAULT). generateSQL writes -1 in that same case, so
            // readers must allow for both values.
            mCustomerAppraiseModel = mSelfBuiltCardModel.mCustomerAppraiseModel;
            if (null != mCustomerAppraiseModel)
            {
                initValues.put(KEY_CUSTOMER_APPRAISE_ID, mCustomerAppraiseModel.mID);
            }
        }
        catch (Exception e)
        {
            Log.e("CardBook Project", "SelfBuiltCardTable.java,getInsertValue(),exception occure:" + e.getLocalizedMessage());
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

    /**
     * 生成插入自建联系人的语句
     * 
     * @param arg0 自建联系人模型
     * @return 插入语句
     */

    @Override
    public <T> String generateSQL(T arg0)
    {
        StringBuilder strBuffer = null;
        CustomerAppraiseModel mCustomerAppraiseModel = null;

        String sql = null;
        if (null == arg0)
        {
            return sql;
        }
        // The cast is outside any try, so a model of another type throws ClassCastException to the
        // caller.
        SelfBuiltCardModel mSelfBuiltCardModel = (SelfBuiltCardModel) arg0;
        strBuffer = new StringBuilder();
        if (null == strBuffer)
        {
            return sql;
        }

        strBuffer.append(" INSERT INTO ");
        strBuffer.append(getTblName());
        strBuffer.append(" VALUES");
        strBuffer.append("( ");

        strBuffer.append(mSelfBuiltCardModel.mCardID);
        strBuffer.append(", ");

        strBuffer.append(mSelfBuiltCardModel.mUserID);
        strBuffer.append(", ");

        strBuffer.append(mSelfBuiltCardModel.mBelongtoCoID);
        strBuffer.append(", ");
        // Only the appraisal's mID is stored, the same value CustomerAppraiseTable writes to its
        // id column. The appraisal's other fields are not written by this table.
        mCustomerAppraiseModel = mSelfBuiltCardModel.mCustomerAppraiseModel;
        // 无客户评价时写入 -1
        if (null != mCustomerAppraiseModel)
        {
            strBuffer.append(mCustomerAppraiseModel.mID);
            strBuffer.append(", ");
        }
        else
        {
            strBuffer.append(-1);
            strBuffer.append(", ");
        }

        // Example: card 20, user 3, company 8, no appraisal, version 1 gives " INSERT INTO
        // self_built_card VALUES( 20, 3, 8, -1, 1 );".
        strBuffer.append(mSelfBuiltCardModel.mVersion);
        strBuffer.append(" );");

        sql = strBuffer.toString();

        return sql;
    }
}
