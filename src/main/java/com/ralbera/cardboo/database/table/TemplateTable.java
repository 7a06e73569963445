/*
 * Describes the SQLite table of card template backgrounds: id, background image URL, type, owner
 * user id, version and an orientation flag. The singleton gives the table name and the CREATE
 * statement, and converts a TemplateModel to ContentValues or to an INSERT string. Both
 * conversions store the boolean mIsVertical as the integer 1 or 0. The INSERT string has no column
 * list, so its six values follow the CREATE order.
 */
package com.ralbera.cardboo.database.table;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.util.Log;

import com.ralbera.cardboo.database.model.TemplateModel;
import com.ralbera.middleware.sqlite.BaseTbl;

/**
 * @brief 名片模版背景图信息表
 * */
public class TemplateTable extends BaseTbl {

	// 表名
	public static final String TBL_NAME = "template";
	
	public static final String KEY_ID = "id";
	public static final String KEY_BG_URL = "image_url";
	public static final String KEY_TYPE = "type";
	public static final String KEY_OWNER_USER_ID = "owner_user_id";
	public static final String KEY_VERSION = "version";
	public static final String KEY_IS_VERTICAL = "is_vertical";
	
	// 实例对象
	private static TemplateTable mInstance = null;

	/**
	 * 获取实例对象
	 * 
	 * @return 实例对象
	 */
	public static TemplateTable getInstance() {
		// The instance is built on the first call; later calls return the same object.
		if (null == mInstance) {
			mInstance = new TemplateTable();
		}

		return mInstance;
	}

	/**
	 * 构造函数
	 */
	private TemplateTable() {
		super();
	}
	
	@Override
	public String getCreateTblSql() {
		// is_vertical is declared INTEGER because SQLite has no boolean type; the conversions
		// below write 1 for vertical and 0 otherwise.
		String createTemplateSql = "CREATE TABLE IF NOT EXISTS " + TBL_NAME + " (" + 
									KEY_ID + " INTEGER NOT NULL, " + 
									KEY_BG_URL + " TEXT, " + 
									KEY_TYPE + " INTEGER, " + 
									KEY_OWNER_USER_ID + " INTEGER, " + 
									KEY_VERSION + " INTEGER, " + 
									KEY_IS_VERTICAL + " INTEGER, " + 
									"PRIMARY KEY(" + KEY_ID + " ASC) )";

		return createTemplateSql;
	}

	@Override
	public <T> ContentValues getInsertValue(T entity) {
		if (null == entity) {
			return null;
		}

		// The cast sits outside the try, so a wrong argument type throws ClassCastException rather
		// than returning null.
		TemplateModel templateModel = (TemplateModel) entity;
		ContentValues cv = null;
		try {
			cv = new ContentValues();
			if (null == cv) {
				return null;
			}

			cv.put(KEY_ID, templateModel.mID);
			cv.put(KEY_BG_URL, templateModel.mBackgroundURL);
			cv.put(KEY_TYPE, templateModel.mType);
			cv.put(KEY_OWNER_USER_ID, templateModel.mOwnerID);
			cv.put(KEY_VERSION, templateModel.mVersion);
			if (true == templateModel.mIsVertical) {
				cv.put(KEY_IS_VERTICAL, 1);
			}
			else {
				cv.put(KEY_IS_VERTICAL, 0);
			}
		}
		catch (Exception error) {
			Log.e("Cardbook Project",  "TemplateTable.java,getInsertValue(),exception occure:" + error.getLocalizedMessage());
			error.printStackTrace();
			return null;
		}

		return cv;
	}

	@Override
	public String getTblName() {
		return TBL_NAME;
	}

	@Override
	public <T> String generateSQL(T entity) {
		if (null == entity) {
			return null;
		}
		TemplateModel templateModel = (TemplateModel) entity;
		// This uses the same 1/0 mapping as getInsertValue, so rows inserted by either path read
		// back alike.
		int isVertical = 0;
		if (true == templateModel.mIsVertical) {
			isVertical = 1;
		}

		// Only the URL is quoted with sqlEscapeString; the other five values are numbers written
		// straight into the statement.
		String sql =  " INSERT INTO " + getTblName() + " VALUES( " + 
					templateModel.mID + ", " + 
					" " + " " + DatabaseUtils.sqlEscapeString(dealNullValue(templateModel.mBackgroundURL)) + " , "  + 
					templateModel.mType + ", " + 
					templateModel.mOwnerID + ", " + 
					templateModel.mVersion + ", " + 
					isVertical + " " + " );";
		return sql;
	}
}
