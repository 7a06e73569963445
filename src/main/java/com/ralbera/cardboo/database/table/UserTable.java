/*
 * Describes the SQLite table that keeps the locally logged-in user: ids, name, password, mobile,
 * e-mail list, company id, default page index, permission and a local-contacts flag. The singleton
 * supplies the name and the CREATE statement, and converts a UserModel to ContentValues or to an
 * INSERT string. The two conversions differ. getInsertValue refuses a model with id -1 or an empty
 * password and leaves the last two settings columns unset. generateSQL writes all ten columns,
 * taking the page index from ConstantUtil and 0 for the contacts flag.
 */
package com.ralbera.cardboo.database.table;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.util.Log;

import com.ralbera.cardboo.database.model.UserModel;
import com.ralbera.cardboo.util.ConstantUtil;
import com.ralbera.middleware.sqlite.BaseTbl;
import com.ralbera.middleware.util.StringUtil;

/**
 * @brief 保存本地登录用户的信息
 * */
public class UserTable extends BaseTbl {

	// 表名
	public static final String TBL_NAME = "user";

	public static final String KEY_ID = "id";
	public static final String KEY_USER_ID = "user_id";
	public static final String KEY_NAME = "user_name";
	public static final String KEY_PASSWORD = "user_pwd";
	public static final String KEY_MOBILE = "user_mobile";
	public static final String KEY_EMAIL = "user_email";
	public static final String KEY_CO_ID = "user_co_id";
	public static final String KEY_DEFAULTPAGE_INDEX = "user_dp_index";
	public static final String KEY_PERMISIION = "user_permission";

	public static final String KEY_SHOW_LOCAL_CONTACT = "show_loacl_contacts";

	// 实例对象
	private static UserTable mInstance = null;

	/**
	 * 获取实例对象
	 * 
	 * @return 实例对象
	 */
	public static UserTable getInstance() {
		if (null == mInstance) {
			mInstance = new UserTable();
		}

		return mInstance;
	}

	/**
	 * 构造函数
	 */
	private UserTable() {
		super();
	}

	@Override
	public String getCreateTblSql() {
		// id is an INTEGER PRIMARY KEY, so it is SQLite's rowid, and a repeated id makes the
		// insert fail.
		String sql = "CREATE TABLE IF NOT EXISTS " + TBL_NAME + " (" + 
				     KEY_ID + " INTEGER PRIMARY KEY, " + 
				     KEY_USER_ID + " INTEGER, " + 
				     KEY_NAME + " TEXT, " +
				     KEY_PASSWORD + " TEXT, " + 
				     KEY_MOBILE + " TEXT, " + 
				     KEY_EMAIL + " TEXT, " + 
				     KEY_CO_ID + " INTEGER, " + 
				     KEY_DEFAULTPAGE_INDEX + " INTEGER, " + 
				     KEY_PERMISIION + " INTEGER, " + 
				     KEY_SHOW_LOCAL_CONTACT + " INTEGER )";
		
		return sql;
	}

	@Override
	public <T> ContentValues getInsertValue(T user) {
		if (null == user) {
			return null;
		}

		UserModel model = (UserModel) user;
		// A model with id -1, or a null or empty password, yields null and no values are built;
		// for example, mID 5 with mPwd "" returns null.
		if (-1 == model.mID || null == model.mPwd || model.mPwd.length() <= 0) {
			return null;
		}

		ContentValues cv = null;
		try {
			cv = new ContentValues();
			if (null == cv) {
				return null;
			}

			cv.put(UserTable.KEY_ID, model.mID);
			cv.put(UserTable.KEY_USER_ID, model.mUserID);
			cv.put(UserTable.KEY_NAME, model.mName);
			cv.put(UserTable.KEY_PASSWORD, model.mPwd);
			cv.put(UserTable.KEY_MOBILE, model.mMobile);
			// The e-mail list is flattened by StringUtil.transformListToString so it fits the
			// single TEXT column.
			cv.put(UserTable.KEY_EMAIL,StringUtil.transformListToString(model.mEmailList));
			cv.put(UserTable.KEY_CO_ID, model.mCompanyID);
			// Neither user_dp_index nor show_loacl_contacts is put here, so an insert from these
			// values leaves both NULL, as the CREATE statement declares no defaults.
			cv.put(UserTable.KEY_PERMISIION, model.mUserPermission);
		}
		catch (Exception error) {
			Log.e("Cardbook Project",  "UserTbl.java,getInsertValue(),exception occure:" + error.getLocalizedMessage());
			error.printStackTrace();
			return null;
		}

		return cv;
	}

	@Override
	public <T> String generateSQL(T user) {
		if (null == user) {
			return null;
		}

		UserModel model = (UserModel) user;
		// The values follow the CREATE column order because no column names are given, and text
		// fields are quoted with sqlEscapeString; unlike getInsertValue, this path does not check
		// mID or the password.
		String sql = " INSERT INTO " + getTblName() + " VALUES( " + 
					model.mID + ", " + 
					model.mUserID + ", " + 
					DatabaseUtils.sqlEscapeString(dealNullValue(model.mName)) + ", " + 
					DatabaseUtils.sqlEscapeString(dealNullValue(model.mPwd)) + ", " + 
					DatabaseUtils.sqlEscapeString(dealNullValue(model.mMobile)) + ", " + 
					DatabaseUtils.sqlEscapeString(dealNullValue(StringUtil.transformListToString(model.mEmailList))) + ", " + 
					model.mCompanyID + ", " + 
					ConstantUtil.KHH_CARDBOOK_DEFAULTPAGE_INDEX + ", " + 
					model.mUserPermission + ", " + 
					"0"  + "  );";
		return sql;
	}

	@Override
	public String getTblName() {
		return TBL_NAME;
	}

}
