/*
 * Describes the SQLite table linking each visit reminder id to the visit plan it belongs to. The
 * singleton supplies the name and the CREATE statement, and converts a VisitRemindModel into
 * ContentValues or an INSERT string. Both conversions store the reminder id as text.
 */
package com.ralbera.cardboo.database.table;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.util.Log;

import com.ralbera.cardboo.database.model.VisitRemindModel;
import com.ralbera.middleware.sqlite.BaseTbl;

/**
 * @brief 拜访提醒表
 * */
public class VisitRemindTable extends BaseTbl {

	// 表名
	public static final String TBL_NAME = "visit_remind";

	public static final String KEY_ID = "remind_id";
	public static final String KEY_VISIT_PLAN_ID = "visit_plan_id";

	// 实例对象
	private static VisitRemindTable mInstance = null;

	/**
	 * 获取实例对象
	 * 
	 * @return 实例对象
	 */
	public static VisitRemindTable getInstance() {
		// The instance is created on the first call and shared by all later callers.
		if (null == mInstance) {
			mInstance = new VisitRemindTable();
		}

		return mInstance;
	}

	/**
	 * 构造函数
	 */
	private VisitRemindTable() {
		super();
	}

	@Override
	public String getTblName() {
		return TBL_NAME;
	}

	@Override
	public String getCreateTblSql() {
		// remind_id is a TEXT primary key, so its values compare as strings and a repeated id
		// fails to insert.
		String createTableSql = "CREATE TABLE IF NOT EXISTS " + TBL_NAME + " ("
				+ KEY_ID + " TEXT PRIMARY KEY , " + KEY_VISIT_PLAN_ID
				+ " INTEGER )";

		return createTableSql;
	}

	@Override
	public <T> ContentValues getInsertValue(T remindObj) {
		if (null == remindObj) {
			return null;
		}

		ContentValues cv = null;
		// The cast is outside the try, so a wrong argument type throws instead of yielding null.
		VisitRemindModel visitRemindModel = (VisitRemindModel) remindObj;
		try {
			cv = new ContentValues();
			if (null == cv) {
				return null;
			}

			// String.valueOf matches the TEXT key, so an id of 7 is stored as "7".
			cv.put(KEY_ID, String.valueOf(visitRemindModel.mRemindID));
			cv.put(KEY_VISIT_PLAN_ID, visitRemindModel.mVisitPlanID);
		}
		catch (Exception error) {
			Log.e("Cardboo Project",
					"CacheTable.java,getInsertValue(),exception occure:"
							+ error.getLocalizedMessage());
			error.printStackTrace();
			return null;
		}

		return cv;
	}

	@Override
	public <T> String generateSQL(T remindObj) {
		if (null == remindObj) {
			return null;
		}

		VisitRemindModel visitRemindModel = (VisitRemindModel) remindObj;
		// The reminder id is quoted with sqlEscapeString, so 7 becomes '7', while the plan id is
		// written as a bare number; the two values follow the CREATE column order.
		String sql = " INSERT INTO " + getTblName() + " VALUES( "
				+ DatabaseUtils.sqlEscapeString(String.valueOf(visitRemindModel.mRemindID)) + ", " + visitRemindModel.mVisitPlanID
				+ " );";
		return sql;
	}
}
