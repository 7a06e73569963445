/*
 * Describes the SQLite table that records when a cached table was last queried, per user and
 * company. The query time and query id are kept as text. The singleton supplies the name and the
 * CREATE statement, and converts a TimeStampModel into ContentValues or an INSERT string. Neither
 * conversion writes id, which SQLite assigns.
 */
package com.ralbera.cardboo.database.table;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.util.Log;

import com.ralbera.cardboo.database.model.TimeStampModel;
import com.ralbera.middleware.sqlite.BaseTbl;

/**
 * @brief 缓存数据的时间戳表
 * */
public class TimeStampTable extends BaseTbl {

	// 表名
	public static final String TBL_NAME = "timestamp";

	public static final String KEY_ID = "id";
	public static final String KEY_USER_ID = "user_id";
	public static final String KEY_COMPANY_ID = "company_id";
	public static final String KEY_TABLE_NAME = "table_name";
	public static final String KEY_QUERY_TIME = "query_time";
	public static final String KEY_QUERY_ID = "query_id";

	// 实例对象
	private static TimeStampTable mInstance = null;

	/**
	 * 获取实例对象
	 * 
	 * @return 实例对象
	 */
	public static TimeStampTable getInstance() {
		if (null == mInstance) {
			mInstance = new TimeStampTable();
		}

		return mInstance;
	}

	/**
	 * 构造函数
	 */
	private TimeStampTable() {
		super();
	}
	
	@Override
	public String getCreateTblSql() {
		// AUTOINCREMENT makes SQLite hand out ids larger than any used before, even after rows are
		// deleted, so an id is not reused; user_id is the only column declared NOT NULL besides
		// the key.
		String sql = "CREATE TABLE IF NOT EXISTS " + TBL_NAME + " (" + 
				     KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + 
				     KEY_USER_ID + " INTEGER NOT NULL, " + 
				     KEY_COMPANY_ID + " INTEGER, " + 
				     KEY_TABLE_NAME + " TEXT, " + 
				     KEY_QUERY_TIME + " TEXT, " + 
				     KEY_QUERY_ID + " TEXT )";
		return sql;
	}

	@Override
	public <T> ContentValues getInsertValue(T timeStamp) {
		if (null == timeStamp) {
			return null;
		}

		// The cast sits outside the try, so a wrong type throws ClassCastException to the caller.
		TimeStampModel model = (TimeStampModel) timeStamp;
		ContentValues cv = null;
		try {
			cv = new ContentValues();
			if (null == cv) {
				return null;
			}

			// id 为自增列，不写入
			cv.put(TimeStampTable.KEY_USER_ID, model.mUserID);
			cv.put(TimeStampTable.KEY_COMPANY_ID, model.mCompanyID);
			cv.put(TimeStampTable.KEY_TABLE_NAME, model.mTableName);
			cv.put(TimeStampTable.KEY_QUERY_TIME, model.mQueryTime);
			cv.put(TimeStampTable.KEY_QUERY_ID, model.mQueryID);
		}
		catch (Exception error) {
			// Failures while filling the values are logged and turned into a null result.
			Log.e("Cardbook Project",  "TimeStampTable.java,getInsertValue(),exception occure:" + error.getLocalizedMessage());
			error.printStackTrace();
			return null;
		}

		return cv;

	}

	/**
	 * The table has six columns but only five values are supplied, so the statement must name its
	 * columns; a VALUES list without names would need a value for id too. sqlEscapeString puts
	 * each text in single quotes and doubles any quote inside, so abc appears as 'abc' in the
	 * statement and is stored as abc.
	 */
	@Override
	public <T> String generateSQL(T entity) {
		if (null == entity) {
			return null;
		}

		// The five values fill user_id, company_id, table_name, query_time and query_id in that
		// order. Each text value is escaped as it is, so abc is stored as "abc".
		TimeStampModel timeStamp = (TimeStampModel) entity;
		// id 为自增列，需指明写入的列
		String sql = " INSERT INTO " + getTblName() + " (" + 
					 KEY_USER_ID + ", " + KEY_COMPANY_ID + ", " + KEY_TABLE_NAME + ", " + 
					 KEY_QUERY_TIME + ", " + KEY_QUERY_ID + ")" + " VALUES( " + 
					 timeStamp.mUserID + ", " + 
					 timeStamp.mCompanyID + ", " + 
					 " " + " " + DatabaseUtils.sqlEscapeString(dealNullValue(timeStamp.mTableName)) + " , "  + 
					 " " + " " + DatabaseUtils.sqlEscapeString(dealNullValue(timeStamp.mQueryTime)) + " , "  + 
					 " " + " " + DatabaseUtils.sqlEscapeString(dealNullValue(timeStamp.mQueryID)) + " " + " );";
		return sql;
	}

	@Override
	public String getTblName() {
		return TBL_NAME;
	}
}
