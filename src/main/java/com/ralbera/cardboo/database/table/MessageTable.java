/*
 * Defines the SQLite message table and converts a MessageModel into either a ContentValues map or
 * a positional INSERT statement. Rows are identified by the combination of message id, system flag
 * and user id rather than by id alone. Read and system flags are stored as 1 or 0 integers, and
 * both insert paths always write the delete flag as 0. generateSQL names no columns, so its value
 * order must stay in step with getCreateTblSql; getInsertValue keys values by name instead.
 */
package com.ralbera.cardboo.database.table;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.util.Log;

import com.ralbera.cardboo.database.model.MessageModel;
import com.ralbera.middleware.sqlite.BaseTbl;

/**
 * 消息表
 */
public class MessageTable extends BaseTbl {
	/**
	 * Holds the single shared instance, created by getInstance on its first call.
	 */
	private static MessageTable mInstance = null;
	public static final String TBL_NAME = "message";
	public static final String KEY_ID = "id";
	public static final String KEY_USER_ID = "user_id";
	public static final String KEY_COMPANY_ID = "company_id";
	public static final String KEY_SENDER_ID = "sender_id";
	public static final String KEY_MSG_TYPE = "type";
	public static final String KEY_MSG_TIME = "time";
	public static final String KEY_MSG_CONTENT = "content";
	public static final String KEY_MSG_TITLE = "msg_title";
	public static final String KEY_MSG_CALL_AD_ID = "msg_call_ad_id";
	public static final String KEY_MSG_CALL_AD_VERSION = "msg_call_ad_version";
	public static final String KEY_MSG_IMAGE_LINK = "image_link";
	public static final String KEY_MSG_IS_READ = "is_read";
	public static final String KEY_MSG_IS_SYSTEM = "is_system";
	/**
	 * The delete flag is written only as 0 by the code here, so new messages always start out not
	 * deleted.
	 */
	public static final String KEY_MSG_IS_DELETE = "is_delete";

	/**
	 * Description: 获取实例
	 *
	 * @return MessageTable对象
	 */
	public static MessageTable getInstance() {
		if (null == mInstance) {
			mInstance = new MessageTable();
		}

		return mInstance;
	}

	/**
	 * 构造函数
	 */
	protected MessageTable() {
		super();
	}

	/**
	 * 获取创建表SQL语句
	 *
	 * @see com.ralbera.middleware.sqlite.BaseTbl#getCreateTblSql()
	 */
	@Override
	public String getCreateTblSql() {
		// This column order is the positional order generateSQL follows: nine integer columns (id
		// through msg_call_ad_version), then five text columns (type, time, content, msg_title,
		// image_link).
		StringBuilder strBuilder = new StringBuilder();
		if(null != strBuilder)
		{
			strBuilder.append("CREATE TABLE IF NOT EXISTS ");
			strBuilder.append(TBL_NAME);
			strBuilder.append(" (");
			strBuilder.append(KEY_ID);
			// id is a plain INTEGER here, not a rowid alias; uniqueness comes only from the
			// table-level key declared at the end.
			strBuilder.append(" INTEGER");
			strBuilder.append(", ");
			strBuilder.append(KEY_USER_ID);
			strBuilder.append(" INTEGER");
			strBuilder.append(", ");
			strBuilder.append(KEY_COMPANY_ID);
			strBuilder.append(" INTEGER");
			strBuilder.append(", ");
			strBuilder.append(KEY_SENDER_ID);
			strBuilder.append(" INTEGER");
			strBuilder.append(", ");
			strBuilder.append(KEY_MSG_IS_READ);
			strBuilder.append(" INTEGER");
			strBuilder.append(", ");
			strBuilder.append(KEY_MSG_IS_SYSTEM);
			strBuilder.append(" INTEGER");
			strBuilder.append(", ");
			strBuilder.append(KEY_MSG_IS_DELETE);
			strBuilder.append(" INTEGER");
			strBuilder.append(", ");
			strBuilder.append(KEY_MSG_CALL_AD_ID);
			strBuilder.append(" INTEGER");
			strBuilder.append(", ");
			strBuilder.append(KEY_MSG_CALL_AD_VERSION);
			strBuilder.append(" INTEGER");
			strBuilder.append(", ");
			strBuilder.append(KEY_MSG_TYPE);
			strBuilder.append(" TEXT");
			strBuilder.append(", ");

			strBuilder.append(KEY_MSG_TIME);
			strBuilder.append(" TEXT");
			strBuilder.append(", ");

			strBuilder.append(KEY_MSG_CONTENT);
			strBuilder.append(" TEXT");
			strBuilder.append(", ");

			strBuilder.append(KEY_MSG_TITLE);
			strBuilder.append(" TEXT");
			strBuilder.append(", ");

			strBuilder.append(KEY_MSG_IMAGE_LINK);
			strBuilder.append(" TEXT");

			strBuilder.append(", ");
			// Composite key over id, is_system and user_id. The same message id may therefore
			// exist once as a system message and once as a non-system one, and again for each
			// user. Inserting a triple that already exists fails.
			strBuilder.append(" PRIMARY KEY ( ");
			strBuilder.append(KEY_ID);
			strBuilder.append(" ");
			strBuilder.append(", ");
			strBuilder.append(KEY_MSG_IS_SYSTEM);
			strBuilder.append(" ");
			strBuilder.append(", ");
			strBuilder.append(KEY_USER_ID);
			strBuilder.append(" ");
			strBuilder.append(")");
			strBuilder.append(")");
		}
		return strBuilder.toString();
	}

	/**
	 * 获取插入数据
	 *
	 * @param arg0 消息模型
	 * @see com.ralbera.middleware.sqlite.BaseTbl#getInsertValue(Object)
	 */
	@Override
	public <T> ContentValues getInsertValue(T arg0) {
		// There is no null check. A null argument passes the cast, then makes the first field read
		// throw NullPointerException inside the try, which the catch turns into a null result.
		MessageModel mMsgModel = (MessageModel) arg0;

		ContentValues initValues = null;
		try {
			initValues = new ContentValues();
			if(null == initValues)
			{
				return null;
			}
			initValues.put(KEY_ID, mMsgModel.mMsgID);
			initValues.put(KEY_USER_ID, mMsgModel.mUserID);
			initValues.put(KEY_COMPANY_ID, mMsgModel.mCompanyID);
			initValues.put(KEY_SENDER_ID, mMsgModel.mSenderID);
			initValues.put(KEY_MSG_TYPE, mMsgModel.mMsgType);
			initValues.put(KEY_MSG_TIME, mMsgModel.mMsgTime);
			initValues.put(KEY_MSG_CONTENT, mMsgModel.mMsgContent);
			initValues.put(KEY_MSG_IMAGE_LINK, mMsgModel.mMsgImageLink);
			// Boolean flags become 1 or 0, the same encoding generateSQL uses, so both insert
			// paths store identical values.
			if (mMsgModel.mIsRead) {
				initValues.put(KEY_MSG_IS_READ, 1);
			} else {
				initValues.put(KEY_MSG_IS_READ, 0);
			}
			if (mMsgModel.mIsSystem) {
				initValues.put(KEY_MSG_IS_SYSTEM, 1);
			} else {
				initValues.put(KEY_MSG_IS_SYSTEM, 0);
			}
			initValues.put(KEY_MSG_IS_DELETE, 0);
			initValues.put(KEY_MSG_TITLE, mMsgModel.mMsgTitle);
			initValues.put(KEY_MSG_CALL_AD_ID, mMsgModel.mMsgCallADID);
			initValues.put(KEY_MSG_CALL_AD_VERSION, mMsgModel.mMsgCallADVersion);
		} catch (Exception e) {
			Log.e("XCardNew Project", "MessageTbl.java,getInsertValue(),exception occure:" + e.getLocalizedMessage());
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
	public String getTblName() {
		return TBL_NAME;
	}

	/**
	 * Builds a positional INSERT for one message; a null model yields null.
	 */
	@Override
	public <T> String generateSQL(T arg0) {
		String sql = null;
		if(null == arg0)
		{
			return sql;
		}

		MessageModel mModel = (MessageModel) arg0;
		StringBuilder strBuffer = new StringBuilder();
		strBuffer.append(" INSERT INTO ");
		strBuffer.append(getTblName());
		strBuffer.append(" VALUES");
		strBuffer.append("( ");
		strBuffer.append(mModel.mMsgID);
		strBuffer.append(", ");
		strBuffer.append(mModel.mUserID);
		strBuffer.append(", ");
		strBuffer.append(mModel.mCompanyID);
		strBuffer.append(", ");
		strBuffer.append(mModel.mSenderID);
		strBuffer.append(", ");
		// Example: a read, non-system message contributes "1, 0, 0" for is_read, is_system and
		// is_delete, in that order.
		if (true == mModel.mIsRead)
		{
			strBuffer.append("1");
		}
		else
		{
			strBuffer.append("0");
		}
		strBuffer.append(", ");

		if (true == mModel.mIsSystem)
		{
			strBuffer.append("1");
		}
		else
		{
			strBuffer.append("0");
		}
		strBuffer.append(", ");

		strBuffer.append("0");
		strBuffer.append(", ");

		// The two call-ad numbers come right after the flags, matching their place among the
		// integer columns.
		strBuffer.append(mModel.mMsgCallADID);
		strBuffer.append(", ");
		strBuffer.append(mModel.mMsgCallADVersion);
		strBuffer.append(", ");

		// Each text value goes through dealNullValue and then sqlEscapeString, which quotes it and
		// doubles inner single quotes. The surrounding spaces are ignored by SQLite.
		strBuffer.append(" " + DatabaseUtils.sqlEscapeString(dealNullValue(mModel.mMsgType)) + " ");
		strBuffer.append(", ");

		strBuffer.append(" " + DatabaseUtils.sqlEscapeString(dealNullValue(mModel.mMsgTime)) + " ");
		strBuffer.append(", ");

		strBuffer.append(" " + DatabaseUtils.sqlEscapeString(dealNullValue(mModel.mMsgContent)) + " ");
		strBuffer.append(", ");

		strBuffer.append(" " + DatabaseUtils.sqlEscapeString(dealNullValue(mModel.mMsgTitle)) + " ");
		strBuffer.append(", ");

		strBuffer.append(" " + DatabaseUtils.sqlEscapeString(dealNullValue(mModel.mMsgImageLink)) + " ");

		// The last text value takes no trailing comma before the closing parenthesis.
		strBuffer.append(" );");

		sql = strBuffer.toString();

		return sql;
	}

}
