/*
 * Builds the card_group table, which links a card id to a group id together with a card type, as a
 * lazily created singleton BaseTbl. getInsertValue turns a CardGroupModel into ContentValues that
 * include the row id. Both generateSQL overloads instead emit INSERT text listing only the three
 * link columns, so SQLite assigns the id on that path. The int overload produces the same
 * statement without needing a model object.
 */
package com.ralbera.cardboo.database.table;

import android.content.ContentValues;
import android.util.Log;

import com.ralbera.cardboo.database.model.CardGroupModel;
import com.ralbera.middleware.sqlite.BaseTbl;

/**
 * 卡片分类管理表-卡片与分类管理关联表
 */
public class CardGroupTable extends BaseTbl {
	/**
	 * Filled by the first getInstance call; the private constructor makes getInstance the only way
	 * to obtain the table.
	 */
	private static CardGroupTable mInstance = null;

	public static final String TBL_NAME = "card_group";

	public static final String KEY_ID = "card_group_id";

	public static final String KEY_CARD_ID = "card_id";

	// 卡片分类id
	public static final String KEY_GROUP_ID = "group_id";

	public static final String KEY_CARD_TYPE = "group_card_type";

	public static CardGroupTable getInstance() {
		if (mInstance == null) {
			mInstance = new CardGroupTable();
		}

		return mInstance;
	}

	private CardGroupTable() {

	}

	/**
	 * 功能描述：建表语句
	 */
	@Override
	public String getCreateTblSql() {
		StringBuilder sqlBuilder = new StringBuilder();
		sqlBuilder.append("CREATE TABLE IF NOT EXISTS ");
		sqlBuilder.append(TBL_NAME);
		// A plain INTEGER PRIMARY KEY makes card_group_id the rowid alias. SQLite therefore
		// generates it whenever an insert leaves it out, as both generateSQL methods do.
		sqlBuilder.append(" (").append(KEY_ID).append( " INTEGER PRIMARY KEY, ");
		sqlBuilder.append(KEY_CARD_ID).append(" INTEGER, ");
		sqlBuilder.append(KEY_GROUP_ID).append(" INTEGER, ");
		sqlBuilder.append(KEY_CARD_TYPE).append(" INTEGER ");
		sqlBuilder.append(")");
		return sqlBuilder.toString();
	}

	/**
	 * 功能描述：插入数据
	 */
	@Override
	public <T> ContentValues getInsertValue(T value) {
		if (null == value) {
			return null;
		}
		
		// After the cast, a model whose mID is -1 makes this method return null without building
		// any ContentValues, so callers must handle a null result. Any other id, including 0, is
		// written into card_group_id explicitly.
		CardGroupModel entity = (CardGroupModel) value;
        // 如果不存在Group ID，则不插入数据；
        if(-1  == entity.mID)
        {
            return null;
        }

        ContentValues values = null;
		try {
			values = new ContentValues();
			if (null == values) {
				return null;
			}
			
			values.put(KEY_ID, entity.mID);
			values.put(KEY_CARD_ID, entity.mCardID);
			values.put(KEY_GROUP_ID, entity.mGroupID);
			values.put(KEY_CARD_TYPE, entity.mCardType);
		} catch (Exception exception) {
			Log.e("Cardbook Project",
					"CardGroupTable.java,getInsertValue(),exception occure:"
							+ exception.getLocalizedMessage());
			exception.printStackTrace();
			values = null;
		}

		return values;
	}

	@Override
	public String getTblName() {
		return TBL_NAME;
	}

	@Override
	public <T> String generateSQL(T value) {
		if (value == null) {
			return null;
		}

		// Unlike getInsertValue, this path never reads mID and makes no -1 check. Every non-null
		// CardGroupModel therefore yields a statement.
		CardGroupModel entity = (CardGroupModel) value;

		StringBuilder builder = new StringBuilder();
		builder.append(" INSERT INTO ");
		builder.append(getTblName());
		builder.append("( ");
		builder.append(KEY_CARD_ID);
		builder.append(", ");
        builder.append(KEY_GROUP_ID);
        builder.append(", ");
        builder.append(KEY_CARD_TYPE);
		builder.append(" ) ");
		builder.append(" VALUES( ");
		builder.append(entity.mCardID);
		builder.append(", ");
        builder.append(entity.mGroupID);
        builder.append(", ");
        builder.append(entity.mCardType);
        builder.append(" );");
        return builder.toString();
	}
	
	
	/**
     * @param card_id 卡片ID
     * @param group_id 分卡ID
     * @param group_card_type 分类卡片类型
     * @return 插入语句
     */
	public String generateSQL(int card_id, int group_id, int group_card_type)
	{
		// The ints are appended as bare decimal literals with no quoting. For example,
		// generateSQL(5, 2, 1) returns " INSERT INTO card_group( card_id, group_id,
		// group_card_type )  VALUES( 5, 2, 1 );".
		StringBuilder builder = new StringBuilder();
        builder.append(" INSERT INTO ");
        builder.append(getTblName());
        builder.append("( ");
        builder.append(KEY_CARD_ID);
        builder.append(", ");
        builder.append(KEY_GROUP_ID);
        builder.append(", ");
        builder.append(KEY_CARD_TYPE);
        builder.append(" ) ");
        builder.append(" VALUES( ");
        builder.append(card_id);
        builder.append(", ");
        builder.append(group_id);
        builder.append(", ");
        builder.append(group_card_type);
        builder.append(" );");
        return builder.toString();
	}
}
