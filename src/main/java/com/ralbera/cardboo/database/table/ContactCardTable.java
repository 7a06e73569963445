/*
 * Builds contact_card, which records that a user holds a card, together with the owning company
 * id, an appraise id and a contact version. It is a lazily created singleton BaseTbl. The pair
 * (card_id, user_id) is the primary key, so each user can hold a given card only once.
 * getInsertValue and generateSQL both convert a ContactCardModel, but they differ in two cases.
 * Only getInsertValue refuses a model whose mUserID is -1. A missing appraise model leaves
 * appraise_id out of the ContentValues, but generateSQL writes it as -1.
 */
package com.ralbera.cardboo.database.table;

import android.content.ContentValues;
import android.util.Log;

import com.ralbera.cardboo.database.model.ContactCardModel;
import com.ralbera.middleware.sqlite.BaseTbl;

/**
 * 联系人名片表
 */
public class ContactCardTable extends BaseTbl
{
    /**
     * Set by the first getInstance call and returned on every later call. The private constructor
     * prevents other instances.
     */
    private static ContactCardTable mInstance = null;

    // 表名，列名
    public static final String TBL_NAME = "contact_card";

    public static final String KEY_CARD_ID = "card_id";

    public static final String KEY_USER_ID = "user_id";

    public static final String KEY_BELONGTOCO_ID = "belongto_co_id";

    public static final String KEY_CUSTOMER_APPRAISE_ID = "appraise_id";

    public static final String KEY_VERSION = "contact_version";

    public static ContactCardTable getInstance()
    {
        if (mInstance == null)
        {
            mInstance = new ContactCardTable();
        }

        return mInstance;
    }

    private ContactCardTable()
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
        sqlBuilder.append(" (").append(KEY_CARD_ID).append(" INTEGER, ");
        sqlBuilder.append(KEY_USER_ID).append(" INTEGER, ");
        sqlBuilder.append(KEY_BELONGTOCO_ID).append(" INTEGER , ");
        sqlBuilder.append(KEY_CUSTOMER_APPRAISE_ID).append(" INTEGER , ");
        sqlBuilder.append(KEY_VERSION).append(" INTEGER, ");
        // The table has no single id column; the composite key on card_id and user_id identifies a
        // row. Inserting an existing pair violates the key.
        sqlBuilder.append(" PRIMARY KEY ( ").append(KEY_CARD_ID).append(" , ").append(KEY_USER_ID).append(" ))");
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

        ContactCardModel entity = (ContactCardModel) value;
        // A model with mUserID of -1 yields null before any ContentValues are created, so callers
        // must handle a null result.
        if (-1 == entity.mUserID)
        {
            // 如果没有user ID就不insert
            return null;
        }

        try
        {
            values = new ContentValues();
            if (null == values)
            {
                return null;
            }

            // ContentValues is keyed by column name, so the order of these puts does not need to
            // follow the create order.
            values.put(KEY_USER_ID, entity.mUserID);
            values.put(KEY_CARD_ID, entity.mCardID);
            values.put(KEY_BELONGTOCO_ID, entity.mBelongtoCoID);
            values.put(KEY_VERSION, entity.mContactVersion);

            // When no appraise model is attached, appraise_id is not put at all, so the inserted
            // row gets NULL in that column because no default is declared.
            if (null != entity.mCustomerAppraiseModel)
            {
                values.put(KEY_CUSTOMER_APPRAISE_ID, entity.mCustomerAppraiseModel.mID);    
            }
        }
        catch (Exception exception)
        {
            Log.e("CardBook Project", "ContactCardTable.java,getInsertValue(),exception occure:"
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
        if (null == value)
        {
            return null;
        }

        ContactCardModel entity = (ContactCardModel) value;
        StringBuilder builder = new StringBuilder();
        if (null != builder)
        {
            builder.append(" INSERT INTO ");
            builder.append(getTblName());
            // No column list follows, so the five values must appear in create order: card_id,
            // user_id, belongto_co_id, appraise_id, contact_version.
            builder.append(" VALUES( ");

            // 1. card id
            builder.append(entity.mCardID);
            builder.append(", ");

            // 2.user id
            builder.append(entity.mUserID);
            builder.append(", ");

            // 3.belongto co id
            builder.append(entity.mBelongtoCoID);
            builder.append(", ");

            // 4. appraise id
            if (null != entity.mCustomerAppraiseModel)
            {
                builder.append(entity.mCustomerAppraiseModel.mID);
                builder.append(", ");
            }
            else
            {
                // Without an appraise model this path writes -1, whereas getInsertValue leaves the
                // column NULL. Readers therefore see either value depending on which insert path
                // stored the row.
                builder.append(-1);
                builder.append(", ");
            }

            // 5. version
            builder.append(entity.mContactVersion);
            // contact_version is the last of the five positional values, so the list closes here
            // with no trailing comma.
            builder.append(" );");
        }

        return builder.toString();
    }
}
