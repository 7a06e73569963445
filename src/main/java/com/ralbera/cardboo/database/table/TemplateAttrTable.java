/*
 * Describes the SQLite table that holds a card template's text fields. Each row places one named
 * text at an x/y position, with width, height, font size, colour and font type, under a template
 * id. The singleton supplies the table name and the CREATE statement, and turns a
 * TemplateAttrModel into either ContentValues or a full INSERT string. Both paths write the same
 * ten columns. The INSERT string lists no column names, so its values must follow the column order
 * of the CREATE statement.
 */
package com.ralbera.cardboo.database.table;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.util.Log;

import com.ralbera.cardboo.database.model.TemplateAttrModel;
import com.ralbera.middleware.sqlite.BaseTbl;

/**
 * @brief 保存名片模版的文本信息
 * */
public class TemplateAttrTable extends BaseTbl {

	// 表名
	public static final String TBL_NAME = "template_attr";
	
	public static final String KEY_ID = "id";
	public static final String KEY_TEMPLATE_ID = "template_id";
	public static final String KEY_NAME = "name";
	public static final String KEY_WIDTH = "width";
	public static final String KEY_HEIGHT = "height";
	public static final String KEY_X_POS = "x_pos";
	public static final String KEY_Y_POS = "y_pos";
	public static final String KEY_FONT_SIZE = "font_size";
	public static final String KEY_FONT_COLOR = "font_color";
	public static final String KEY_FONT_TYPE = "font_type";

	// 实例对象
	private static TemplateAttrTable mInstance = null;

	/**
	 * 获取实例对象
	 * 
	 * @return 实例对象
	 */
	public static TemplateAttrTable getInstance() {
		// The instance is created on the first call and reused after that, so every caller shares
		// one object.
		if (null == mInstance) {
			mInstance = new TemplateAttrTable();
		}

		return mInstance;
	}

	/**
	 * 构造函数
	 */
	private TemplateAttrTable() {
		super();
	}
	
	
	@Override
	public String getCreateTblSql() {
		// id is the primary key, so inserting a second row with an id that is already stored fails
		// with a constraint error; font_color is a TEXT column like name, while the other eight
		// are INTEGER.
		String createTemplateSql = "CREATE TABLE IF NOT EXISTS " + TBL_NAME + " (" + 
									KEY_ID + " INTEGER NOT NULL, " + 
									KEY_TEMPLATE_ID + " INTEGER NOT NULL, " + 
									KEY_NAME + " TEXT, " + 
									KEY_WIDTH + " INTEGER, " + 
									KEY_HEIGHT + " INTEGER, " + 
									KEY_X_POS + " INTEGER, " + 
									KEY_Y_POS + " INTEGER, " + 
									KEY_FONT_SIZE + " INTEGER, " + 
									KEY_FONT_COLOR + " TEXT, " +
									KEY_FONT_TYPE + " INTEGER, " + 
									"PRIMARY KEY(" + KEY_ID + " ASC) )";

		return createTemplateSql;
	}

	@Override
	public <T> ContentValues getInsertValue(T entity) {
		if (null == entity) {
			return null;
		}

		// An argument of another type throws ClassCastException here, outside the try, so it
		// reaches the caller instead of becoming a null result.
		TemplateAttrModel templateAttrModel = (TemplateAttrModel) entity;
		ContentValues cv = null;
		try {
			cv = new ContentValues();
			if (null == cv) {
				return null;
			}

			cv.put(KEY_ID, templateAttrModel.mID);
			cv.put(KEY_TEMPLATE_ID, templateAttrModel.mTemplateID);
			cv.put(KEY_NAME, templateAttrModel.mName);
			cv.put(KEY_WIDTH, templateAttrModel.mWidth);
			cv.put(KEY_HEIGHT, templateAttrModel.mHeight);
			cv.put(KEY_X_POS, templateAttrModel.mXPos);
			cv.put(KEY_Y_POS, templateAttrModel.mYPos);
			cv.put(KEY_FONT_SIZE, templateAttrModel.mFontSize);
			cv.put(KEY_FONT_COLOR, templateAttrModel.mColor);
			cv.put(KEY_FONT_TYPE, templateAttrModel.mFontType);
		}
		catch (Exception error) {
			// Any failure while filling the values is logged and reported as a null result, not
			// rethrown.
			Log.e("Cardbook Project",  "TemplateAttrTable.java,getInsertValue(),exception occure:" + error.getLocalizedMessage());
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
		TemplateAttrModel templateAttrModel = (TemplateAttrModel) entity;

		// Numbers are concatenated as they are, while name and colour go through dealNullValue and
		// DatabaseUtils.sqlEscapeString, which wraps the text in single quotes and doubles any
		// quote inside, so Bob's becomes 'Bob''s'; the ten values line up with the ten CREATE
		// columns.
		String sql =  " INSERT INTO " + getTblName() + " VALUES( " + 
					templateAttrModel.mID + ", " + 
					templateAttrModel.mTemplateID + ", " + 
					" " + " " + DatabaseUtils.sqlEscapeString(dealNullValue(templateAttrModel.mName)) + " , "  + 
					templateAttrModel.mWidth + ", " + 
					templateAttrModel.mHeight + ", " + 
					templateAttrModel.mXPos + ", " + 
					templateAttrModel.mYPos + ", " + 
					templateAttrModel.mFontSize + ", "  + 
					" " + " " + DatabaseUtils.sqlEscapeString(dealNullValue(templateAttrModel.mColor)) + "  , " + 
					templateAttrModel.mFontType + " " + " );";
		return sql;
	}
}
