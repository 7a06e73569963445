/*
 * Describes the SQLite table of visit plans: plan id, user, customers, time, place, content,
 * fellow visitors, reminder settings, completion and version. The singleton supplies the name and
 * the CREATE statement, and turns a VisitPlanModel into ContentValues or an INSERT string. Both
 * paths flatten the customer id and type lists through StringUtil.transformListToString. They also
 * store the two booleans as the text "y" or "n" and write the reminder time as text, so readers
 * must parse these back. The INSERT string has no column list, so its fifteen values track the
 * CREATE order.
 */
package com.ralbera.cardboo.database.table;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.util.Log;

import com.ralbera.cardboo.database.model.VisitPlanModel;
import com.ralbera.middleware.sqlite.BaseTbl;
import com.ralbera.middleware.util.StringUtil;

/**
 * @brief 拜访计划表
 * */
public class VisitPlanTable extends BaseTbl {

	// 表名
	public static final String TBL_NAME = "visit_plan_card";

	public static final String KEY_ID = "plan_id";
	public static final String KEY_USER_ID = "user_id";
	public static final String KEY_CUSTOMER_ID = "customer_id";
	public static final String KEY_CUSTOMER_NAME = "customer_name";
	public static final String KEY_CUSTOMER_TYPE = "customer_type";
	public static final String KEY_VISIT_TIME = "visit_time";
	public static final String KEY_VISIT_PROVINCE = "visit_province";
	public static final String KEY_VISIT_CITY = "visit_city";
	public static final String KEY_VISIT_ADDRESS = "visit_address";
	public static final String KEY_VISIT_CONTEXT = "visit_context";
	public static final String KEY_COVISIT_PEOPLE = "covisit_people";
	public static final String KEY_REMINDABLE = "remindable";
	public static final String KEY_REMIND_TIME = "remind_time";
	public static final String KEY_FINISHING_STATUS = "finishing_status";
	public static final String KEY_VERSION = "version";

	// 实例对象
	private static VisitPlanTable mInstance = null;

	/**
	 * 获取实例对象
	 * 
	 * @return 实例对象
	 */
	public static VisitPlanTable getInstance() {
		if (null == mInstance) {
			mInstance = new VisitPlanTable();
		}

		return mInstance;
	}

	/**
	 * 构造函数
	 */
	private VisitPlanTable() {
		super();
	}

	@Override
	public String getTblName() {
		return TBL_NAME;
	}

	@Override
	public String getCreateTblSql() {
		// Only plan_id, user_id and version are INTEGER; every other column is TEXT, including
		// remindable, remind_time and finishing_status. plan_id is the primary key, so a second
		// insert of the same id fails.
		String createTableSql = "CREATE TABLE IF NOT EXISTS " + TBL_NAME + " ("
				+ KEY_ID + " INTEGER, " + KEY_USER_ID + " INTEGER, "
				+ KEY_CUSTOMER_ID + " TEXT , " + KEY_CUSTOMER_NAME
				+ " TEXT , " + KEY_CUSTOMER_TYPE + " TEXT , " + KEY_VISIT_TIME
				+ " TEXT, " + KEY_VISIT_PROVINCE + " TEXT, " + KEY_VISIT_CITY
				+ " TEXT, " + KEY_VISIT_ADDRESS + " TEXT, " + KEY_VISIT_CONTEXT
				+ " TEXT , " + KEY_COVISIT_PEOPLE + " TEXT, " + KEY_REMINDABLE
				+ " TEXT, " + KEY_REMIND_TIME + " TEXT, " + KEY_FINISHING_STATUS + " TEXT, " + KEY_VERSION
				+ " INTEGER,  PRIMARY KEY ( " + KEY_ID + " ))";

		return createTableSql;
	}

	@Override
	public <T> ContentValues getInsertValue(T planObj) {
		if (null == planObj) {
			return null;
		}

		ContentValues cv = null;
		VisitPlanModel visitPlanModel = (VisitPlanModel) planObj;
		// A plan with id -1 gives null, and no values are built for it.
		if (-1 == visitPlanModel.mID) {
			return null;
		}

		try {
			cv = new ContentValues();
			if (null == cv) {
				return null;
			}

			cv.put(KEY_ID, visitPlanModel.mID);
			cv.put(KEY_USER_ID, visitPlanModel.mUserID);
			// Customer ids and types are lists in the model but single TEXT columns here, so they
			// pass through transformListToString.
			cv.put(KEY_CUSTOMER_ID,StringUtil.transformListToString(visitPlanModel.mCustomerID));
			cv.put(KEY_CUSTOMER_NAME, visitPlanModel.mCustomerName);
			cv.put(KEY_CUSTOMER_TYPE,StringUtil.transformListToString(visitPlanModel.mCustomerType));
			cv.put(KEY_VISIT_TIME, visitPlanModel.mVisitTime);
			cv.put(KEY_VISIT_PROVINCE, visitPlanModel.mProvince);
			cv.put(KEY_VISIT_CITY, visitPlanModel.mCity);
			cv.put(KEY_VISIT_ADDRESS, visitPlanModel.mDetailAddress);
			cv.put(KEY_VISIT_CONTEXT, visitPlanModel.mVisitContext);
			cv.put(KEY_COVISIT_PEOPLE, visitPlanModel.mCoVisitPeople);
			// Booleans are stored as the text "y" for true and "n" for false, matching the strings
			// generateSQL writes.
			if (true == visitPlanModel.mRemindable) {
				cv.put(KEY_REMINDABLE, "y");
			}
			else {
				cv.put(KEY_REMINDABLE, "n");
			}
			// Concatenating with "" turns the reminder time into its string form for the TEXT
			// column, so 30 is stored as "30".
			cv.put(KEY_REMIND_TIME, visitPlanModel.mRemindTime + "");
			if (true == visitPlanModel.mIsFinished) {
				cv.put(KEY_FINISHING_STATUS, "y");
			}
			else {
				cv.put(KEY_FINISHING_STATUS, "n");
			}
			
			cv.put(KEY_VERSION, visitPlanModel.mVersion);
		}
		catch (Exception error) {
			// Failures while filling the values are logged and reported as a null result.
			Log.e("XCard Project",
					"VisitPlanTable.java,getInsertValue(),exception occure:"
							+ error.getLocalizedMessage());
			error.printStackTrace();
			return null;
		}

		return cv;
	}

	@Override
	public <T> String generateSQL(T planObj) {
		if (null == planObj) {
			return null;
		}

		VisitPlanModel visitPlanModel = (VisitPlanModel) planObj;
		// Each status defaults to "n" and becomes "y" only when its flag is true, giving the same
		// strings as getInsertValue.
		String remindableStatus = "n";
		if (true == visitPlanModel.mRemindable) {
			remindableStatus = "y";
		}
		String finishingStatus = "n";
		if (true == visitPlanModel.mIsFinished) {
			finishingStatus = "y";
		}
		
		// Each text goes through sqlEscapeString, which adds single quotes and doubles any inside,
		// so O'Hare becomes 'O''Hare'. The reminder time is quoted via String.valueOf without
		// dealNullValue, and this path does not reject id -1 as getInsertValue does.
		String sql = " INSERT INTO " + getTblName() + " VALUES( " + 
						visitPlanModel.mID + ", " + 
						visitPlanModel.mUserID + ", " + 
						DatabaseUtils.sqlEscapeString(dealNullValue(StringUtil.transformListToString(visitPlanModel.mCustomerID))) + ", "  + 
						DatabaseUtils.sqlEscapeString(dealNullValue(visitPlanModel.mCustomerName)) + ", " + 
						DatabaseUtils.sqlEscapeString(dealNullValue(StringUtil.transformListToString(visitPlanModel.mCustomerType))) + ", "  + 
						DatabaseUtils.sqlEscapeString(dealNullValue(visitPlanModel.mVisitTime)) + ", "  + 
						DatabaseUtils.sqlEscapeString(dealNullValue(visitPlanModel.mProvince)) + ", "  + 
						DatabaseUtils.sqlEscapeString(dealNullValue(visitPlanModel.mCity)) + ", "  + 
						DatabaseUtils.sqlEscapeString(dealNullValue(visitPlanModel.mDetailAddress)) + ", " + 
						DatabaseUtils.sqlEscapeString(dealNullValue(visitPlanModel.mVisitContext)) + ", "  + 
						DatabaseUtils.sqlEscapeString(dealNullValue(visitPlanModel.mCoVisitPeople)) + ", "  + 
						DatabaseUtils.sqlEscapeString(dealNullValue(remindableStatus)) + ", " + 
						DatabaseUtils.sqlEscapeString(String.valueOf(visitPlanModel.mRemindTime)) + ", "  + 
						DatabaseUtils.sqlEscapeString(dealNullValue(finishingStatus)) + ", " + 
						visitPlanModel.mVersion + 
						" );";
		return sql;
	}
}
