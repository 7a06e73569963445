/*
 * Stores, queries and syncs visit plans for the user last logged in, and keeps each plan's photo
 * albums and calendar reminder in step with its row. Every query and write filters on the user id
 * from UserPreferences, so rows of other users are never returned or changed. Writes go through
 * addVisitPlan or updateVisitPlan: these add or delete photo albums according to their version,
 * and replace the plan's reminder through CalendarUtil and VisitPlanRemindDBManager.
 * deleteVisitPlan and deleteRemind undo both of these. Reads build SQL that slices visit_time with
 * SUBSTR and map each row through toModel. For customer filters, plansOfCustomer then drops rows
 * that matched LIKE by accident, and the month queries group the plans per day into
 * VisitPlanDayModel items.
 */
package com.ralbera.cardboo.database.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.ralbera.cardboo.database.model.CardModel;
import com.ralbera.cardboo.database.model.PhotoAlbumModel;
import com.ralbera.cardboo.database.model.VisitCustomerListModel;
import com.ralbera.cardboo.database.model.VisitPlanDayModel;
import com.ralbera.cardboo.database.model.VisitPlanModel;
import com.ralbera.cardboo.database.model.VisitRemindModel;
import com.ralbera.cardboo.database.table.VisitPlanTable;
import com.ralbera.cardboo.util.CalendarUtil;
import com.ralbera.cardboo.util.DateFormatUtil;
import com.ralbera.cardboo.util.UserPreferences;
import com.ralbera.middleware.sqlite.BaseDbHelper;
import com.ralbera.middleware.sqlite.BaseDbManager;
import com.ralbera.middleware.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 拜访计划数据库类
 */
public class VisitPlanDBManager extends CardbookBaseDBManager {
	/**
	 * Lazily created by getInstance and shared from then on; it is built with the application
	 * context, not an activity's.
	 */
	private static VisitPlanDBManager mInstance = null;

	/**
	 * Source of the user id that scopes every where-clause; the query methods fall back to user id
	 * 0 if it is null.
	 */
	private UserPreferences mUserPreferences = null;

	private VisitPlanTable mVisitPlanTable = null;
	/**
	 * Owns the photo album rows of a plan; toModel calls it for every row read, so one plan query
	 * also runs one album query per plan.
	 */
	private PhotoAlbumDBManager mPhotoAlbumDBManager = null;
	/**
	 * Keeps the link from a plan id to its calendar event id; deleteRemind needs it to find which
	 * calendar event to remove.
	 */
	private VisitPlanRemindDBManager mVisitPlanRemindDBManager = null;

	/**
	 * The table singleton and the three helper managers are fetched once here, so later calls
	 * reuse them.
	 */
	public VisitPlanDBManager(Context context) {
		super(context);
		mVisitPlanTable = VisitPlanTable.getInstance();
		mPhotoAlbumDBManager = PhotoAlbumDBManager.getInstance(context);
		mUserPreferences = UserPreferences.getInstance(context);
		mVisitPlanRemindDBManager = VisitPlanRemindDBManager.getInstance(context);
	}

	/**
	 * A null context only returns the instance built before, which is still null if none was built
	 * yet.
	 */
	public static VisitPlanDBManager getInstance(Context context) {
		if (mInstance == null && context != null) {
			mInstance = new VisitPlanDBManager(context.getApplicationContext());
		}
		return mInstance;
	}

	/**
	 * 添加拜访计划记录
	 * <p>
	 * 
	 * @param model
	 * 
	 */
	public void addVisitPlan(VisitPlanModel model) {
		// An insert for an id already stored for this user becomes an update, so calling this
		// twice with one model leaves one row.
		if (isExist(model.mID)) {
			updateVisitPlan(model);
		} else {
			// The plan row is written before the albums and the reminder that follow.
			execSQL(mVisitPlanTable.generateSQL(model));
			if (model.mPhotoAlbumList != null) {
				for (PhotoAlbumModel photoAlbumModel : model.mPhotoAlbumList) {
					// An album with version -1 is removed and any other version is added, the same
					// rule updateVisitPlan applies.
					if (photoAlbumModel.mVersion == -1) {
						mPhotoAlbumDBManager.deletePhotoAlbum(photoAlbumModel);
					} else {
						mPhotoAlbumDBManager.addPhotoAlbum(photoAlbumModel);
					}
				}
			}

			// A reminder is created only for a remindable, unfinished plan, and only when
			// DateFormatUtil.timeIsPast returns true for its visit time.
			if (model.mRemindable && !model.mIsFinished && DateFormatUtil.timeIsPast(
										model.mVisitTime)) {
				VisitRemindModel visitRemindModel = new VisitRemindModel();
				visitRemindModel.mVisitPlanID = model.mID;
				visitRemindModel.mRemindID = CalendarUtil.insertCalendarActive(
									   mContext, model);
				// A -1 from insertCalendarActive is treated as no event, and no reminder row is
				// stored for it, so deleteRemind later finds nothing.
				if (visitRemindModel.mRemindID != -1) {
					mVisitPlanRemindDBManager.addVisitPlanRemind(visitRemindModel);
				}
			}
		}
	}

	/**
	 * 根据拜访计划ID判断拜访计划是否存在
	 * <p>
	 * 
	 * @param planID
	 *            拜访计划ID
	 * @return true--存在，false--不存在
	 * 
	 */
	public boolean isExist(int planID) {
		// Ids of zero or below are never looked up, so a model without an id always goes to the
		// insert path in addVisitPlan.
		if (planID <= 0) {
			return false;
		}

		String selection = "plan_id = ? AND user_id = ?";
		String[] selectionArgs = { Integer.toString(planID),
				Integer.toString(mUserPreferences.GetLastLoginRealUserId()) };

		// The handler only checks whether the cursor has rows; the first element of the returned
		// list is the answer, and a null or empty result counts as not found.
		List<Boolean> list = query(mVisitPlanTable, null, selection,
				selectionArgs, new BaseDbManager.QueryHandler() {
					@Override
					public <T> T handle(Cursor cursor) {
						if (cursor != null && cursor.getCount() > 0) {
							return (T) Boolean.valueOf(true);
						} else {
							return (T) Boolean.valueOf(false);
						}
					}
				});

		return list != null && list.size() > 0 ? list.get(0) : false;
	}
	
	/**
	 * 更新拜访计划
	 * <p>
	 * 
	 * @param visitPlanModel
	 *            拜访计划Model
	 * @return 更新结果（ 0：更新失败！）
	 * 
	 */
	public int updateVisitPlan(VisitPlanModel visitPlanModel) {
		// -1 marks a null model, while 0 from the update below means no row had this plan id for
		// this user.
		if (visitPlanModel == null) {
			return -1;
		}

		String where = "plan_id = ? AND user_id = ? ";
		String[] args = { Integer.toString(visitPlanModel.mID),
				Integer.toString(mUserPreferences.GetLastLoginRealUserId()) };

		ContentValues cv = mVisitPlanTable.getInsertValue(visitPlanModel);
		int rowCount = update(mVisitPlanTable, cv, where, args);
		// Albums are synced only when a row was really updated; the reminder code below runs even
		// when rowCount is 0.
		if (rowCount > 0 && visitPlanModel.mPhotoAlbumList != null) {
			for (PhotoAlbumModel photoAlbumModel : visitPlanModel.mPhotoAlbumList) {
				if (photoAlbumModel.mVersion == -1) {
					mPhotoAlbumDBManager.deletePhotoAlbum(photoAlbumModel);
				} else {
					mPhotoAlbumDBManager.addPhotoAlbum(photoAlbumModel);
				}
			}
		}
		// The old reminder is removed first, so a plan keeps at most one calendar event and one
		// reminder row; a finished or non-remindable plan is left with none.
		if (visitPlanModel.mRemindable && !visitPlanModel.mIsFinished) {
			deleteRemind(visitPlanModel.mID);
			VisitRemindModel visitRemindModel = new VisitRemindModel();
			visitRemindModel.mVisitPlanID = visitPlanModel.mID;
			// When timeIsPast is false no calendar event is inserted, and the check below sees
			// whatever mRemindID the new VisitRemindModel starts with.
			if (DateFormatUtil.timeIsPast(visitPlanModel.mVisitTime)) {
				visitRemindModel.mRemindID = CalendarUtil.insertCalendarActive(mContext, visitPlanModel);
			}
			if (visitRemindModel.mRemindID != -1) {
				mVisitPlanRemindDBManager.addVisitPlanRemind(visitRemindModel);
			}
		} else {
			deleteRemind(visitPlanModel.mID);
		}
		return rowCount;
	}

	/**
	 * Removes the plan's reminder, from the calendar and then from the table, if it has one.
	 */
	private void deleteRemind(int planID) {
		if (mVisitPlanRemindDBManager.isExistByVisitPlan(planID)) {
			VisitRemindModel visitRemindModel = mVisitPlanRemindDBManager.getVisitPlanRemind(planID);
			if (visitRemindModel != null) {
				// The stored calendar id is used twice: to delete the calendar event and as the
				// key to delete the reminder row.
				long calendarID = visitRemindModel.mRemindID;
				CalendarUtil.deleteCalendarActive(mContext, calendarID);
				mVisitPlanRemindDBManager.deleteVisitPlanRemind(calendarID);
			}
		}
	}

	/**
	 * 根据拜访计划ID删除拜访计划
	 * <p>
	 * 
	 * @param planID
	 * 
	 */
	public void deleteVisitPlan(int planID) {
		String where = "plan_id = ? AND user_id = ? ";
		String[] args = { Integer.toString(planID),
				Integer.toString(mUserPreferences.GetLastLoginRealUserId()) };

		// Photos and reminder are removed only when the plan row was deleted, so a plan id that
		// belongs to another user leaves them untouched.
		if (delete(mVisitPlanTable, where, args)) {
			mPhotoAlbumDBManager.deletePhotoAlbum(planID,
					PhotoAlbumModel.KHH_TYPE_VISIT_PALN);
			deleteRemind(planID);
		}
	}

	/**
	 * 查询数据库中所有拜访计划
	 * <p>
	 * 
	 * @return 返回拜访计划列表
	 * 
	 */
	public List<VisitPlanModel> getAllVisitPlans() {
		List<VisitPlanModel> list = null;
		int user_id = 0;
		if (mUserPreferences != null) {
			user_id = mUserPreferences.GetLastLoginRealUserId();
		}
		// Without a database helper the method returns null at once, before any query.
		if (mDbHelper == null) {
			return list;
		}
		String whereCause = "user_id = ?";
		String[] whereValues = { Integer.toString(user_id) };

		// visit_time is ordered as text, newest first; this only sorts by date while the text
		// keeps the zero-padded year-month-day layout the SUBSTR queries rely on.
		String orderBy = "visit_time" + " DESC";

		list = query(mVisitPlanTable, null, whereCause, whereValues, null, null,orderBy, new BaseDbManager.QueryHandler() {
					@Override
					public <T> T handle(Cursor cursor) {
						return (T) VisitPlanDBManager.this.toModel(cursor);
					}
				});
		// No plans are reported as null, not as an empty list; getVisitCustomer tests for both.
		return (list != null && list.size() > 0) ? list : null;
	}

	/**
	 * 获取其拜访的客户，拜访过的拜访计划。
	 * <p>
	 * 
	 * @param customer_id
	 * @param customer_type
	 * @return 返回客户拜访的拜访计划
	 * 
	 */
	public List<VisitPlanModel> getCustomerVisitPlans(final int customer_id,
			final String customer_type) {

		List<VisitPlanModel> list = null;
		int user_id = 0;
		if (mUserPreferences != null) {
			user_id = mUserPreferences.GetLastLoginRealUserId();
		}

		StringBuffer stb = new StringBuffer();
		if (stb == null) {
			return null;
		}
		stb.append("SELECT * FROM ");
		stb.append(mVisitPlanTable.getTblName());
		stb.append(" WHERE ");
		stb.append("user_id");
		stb.append(" = ");
		stb.append(user_id);

		stb.append(" AND ");

		stb.append("customer_id");
		stb.append(" LIKE ");
		// customer_id holds a list as text, so LIKE '%id%' is only a coarse filter: id 12 also
		// matches a row listing 112, and plansOfCustomer removes such rows after the query.
		stb.append("\'" + "%" + customer_id + "%" + "\'");

		stb.append(" AND ");

		// 客户类型作为参数绑定，避免拼接进SQL
		stb.append("customer_type");
		stb.append(" LIKE ");
		stb.append("?");

		stb.append(" ORDER BY ");
		stb.append("visit_time");
		stb.append(" DESC");
		String sql = stb.toString();
		// The wildcards are inside the bound value, so a type t matches any stored customer_type
		// text that contains t.
		String[] selectionArgs = { "%" + customer_type + "%" };

		list = rawQuery(sql, selectionArgs,
				new BaseDbManager.QueryHandler() {
					@Override
					public <T> T handle(Cursor cursor) {
						return (T) VisitPlanDBManager.this.toModel(cursor);
					}
				});
		list = plansOfCustomer(list, customer_id);

		if (list != null && list.size() > 0) {
			return list;
		} else {
			return null;
		}
	}

	/**
	 * customer_id is stored as a list in text, so its LIKE match also finds other ids holding the
	 * same digits. Only the plans listing the id itself are kept.
	 */
	private List<VisitPlanModel> plansOfCustomer(List<VisitPlanModel> list, int customerID) {
		// mCustomerID is the list parsed from the text column, so contains compares whole
		// elements: for id 12, a plan with ["112", "5"] is dropped and one with ["12"] is kept.
		if (list == null) {
			return null;
		}
		List<VisitPlanModel> matched = new ArrayList<VisitPlanModel>();
		for (VisitPlanModel plan : list) {
			if (plan != null && plan.mCustomerID != null
					&& plan.mCustomerID.contains(Integer.toString(customerID))) {
				matched.add(plan);
			}
		}
		// No match gives an empty list here; the public callers turn that into null.
		return matched;
	}

	/**
	 * 加载某一fragment段的拜访计划
	 * <p>
	 * 
	 * @param offset
	 *            加载起始位置ID
	 * @param len
	 *            加载长度
	 * @return 返回一定数量的拜访计划列表
	 * 
	 */
	public List<VisitPlanModel> getAllVisitPlans(int offset, int len) {
		int user_id = 0;
		if (mUserPreferences != null) {
			user_id = mUserPreferences.GetLastLoginRealUserId();
		}

		StringBuffer stb = new StringBuffer();
		if (stb == null) {
			return null;
		}
		stb.append("SELECT * FROM ");
		stb.append(mVisitPlanTable.getTblName());
		stb.append(" WHERE ");
		stb.append("user_id");
		stb.append(" = ");
		stb.append(user_id);

		stb.append(" ORDER BY ");
		stb.append("visit_time");
		stb.append(" DESC");

		// SQLite reads LIMIT a , b as skip a rows and return at most b, so offset 20 and len 10
		// give the 21st to 30th plans in visit_time order.
		stb.append(" LIMIT ");
		stb.append(offset);
		stb.append(" , ");
		stb.append(len);
		String sql = stb.toString();
		List<VisitPlanModel> list = rawQuery(sql, null,
				new BaseDbManager.QueryHandler() {
					@Override
					public <T> T handle(Cursor cursor) {
						return (T) VisitPlanDBManager.this.toModel(cursor);
					}
				});

		if (list != null && list.size() > 0) {
			return list;
		} else {
			return null;
		}
	}

	/**
	 * 获取选中日期的拜访计划 功能--根据年，月，日来获取拜访计划
	 * <p>
	 * 
	 * @param year
	 *            年
	 * @param month
	 *            月
	 * @param day
	 *            日
	 * @return 返回当前选中日期的拜访计划列表
	 * 
	 */
	public List<VisitPlanModel> getSelectDayVisitPlans(int year, int month,
			int day) {

		int user_id = 0;
		if (mUserPreferences != null) {
			user_id = mUserPreferences.GetLastLoginRealUserId();
		}

		StringBuffer stb = new StringBuffer();
		if (stb == null) {
			return null;
		}
		stb.append("SELECT * FROM ");
		stb.append(mVisitPlanTable.getTblName());
		stb.append(" WHERE ");
		// Characters 1-4, 6-7 and 9-10 of visit_time are compared with year, month and day, which
		// needs a yyyy-MM-dd prefix; month and day must arrive as two digits, e.g. 3 as '03', or
		// no row matches.
		stb.append("SUBSTR(visit_time,1,4)");
		stb.append(" = ");
		stb.append("\'" + DateFormatUtil.LeftPad_Tow_Zero(year) + "\'");

		stb.append(" AND ");
		stb.append("SUBSTR(visit_time,6,2)");
		stb.append(" = ");
		stb.append("\'" + DateFormatUtil.LeftPad_Tow_Zero(month) + "\'");

		stb.append(" AND ");
		stb.append("SUBSTR(visit_time,9,2)");
		stb.append(" = ");
		stb.append("\'" + DateFormatUtil.LeftPad_Tow_Zero(day) + "\'");

		stb.append(" AND ");

		stb.append("user_id");
		stb.append(" = ");
		stb.append(user_id);

		stb.append(" ORDER BY ");
		stb.append("visit_time");
		stb.append(" DESC");
		String sql = stb.toString();

		List<VisitPlanModel> list = rawQuery(sql, null,
				new BaseDbManager.QueryHandler() {
					@Override
					public <T> T handle(Cursor cursor) {
						return (T) VisitPlanDBManager.this.toModel(cursor);
					}
				});

		if (list != null && list.size() > 0) {
			return list;
		} else {
			return null;
		}
	}

	/**
	 * 获取指定客户的选中日期的拜访计划
	 * <p>
	 * 
	 * @param year
	 *            年
	 * @param month
	 *            月
	 * @param day
	 *            日
	 * @param card_id
	 *            客户ID
	 * @param card_type
	 *            客户类型
	 * @return 返回当前客户选中日期的拜访计划列表
	 * 
	 */
	public List<VisitPlanModel> getSelectDayVisitPlansByCustomer(int year,
			int month, int day, final int card_id, final String card_type) {
		int user_id = 0;
		if (mUserPreferences != null) {
			user_id = mUserPreferences.GetLastLoginRealUserId();
		}

		StringBuffer stb = new StringBuffer();
		if (stb == null) {
			return null;
		}
		stb.append("SELECT * FROM ");
		stb.append(mVisitPlanTable.getTblName());
		stb.append(" WHERE ");
		stb.append("SUBSTR(visit_time,1,4)");
		stb.append(" = ");
		stb.append("\'" + DateFormatUtil.LeftPad_Tow_Zero(year) + "\'");

		stb.append(" AND ");
		stb.append("SUBSTR(visit_time,6,2)");
		stb.append(" = ");
		stb.append("\'" + DateFormatUtil.LeftPad_Tow_Zero(month) + "\'");

		stb.append(" AND ");
		stb.append("SUBSTR(visit_time,9,2)");
		stb.append(" = ");
		stb.append("\'" + DateFormatUtil.LeftPad_Tow_Zero(day) + "\'");

		stb.append(" AND ");

		stb.append("user_id");
		stb.append(" = ");
		stb.append(user_id);

		stb.append(" AND ");
		stb.append("customer_id");
		stb.append(" LIKE ");
		// This is the same coarse LIKE on the id list as in getCustomerVisitPlans; plansOfCustomer
		// below keeps only the exact ids.
		stb.append("\'" + "%" + card_id + "%" + "\'");

		// 客户类型作为参数绑定，避免拼接进SQL
		stb.append(" AND ");
		stb.append("customer_type");
		stb.append(" LIKE ");
		stb.append("?");

		stb.append(" ORDER BY ");
		stb.append("visit_time");
		stb.append(" DESC");
		String sql = stb.toString();
		String[] selectionArgs = { "%" + card_type + "%" };

		List<VisitPlanModel> list = rawQuery(sql, selectionArgs,
				new BaseDbManager.QueryHandler() {
					@Override
					public <T> T handle(Cursor cursor) {
						return (T) VisitPlanDBManager.this.toModel(cursor);
					}
				});
		// Without this step the result would also hold plans of customers whose ids merely contain
		// card_id's digits.
		list = plansOfCustomer(list, card_id);

		if (list != null && list.size() > 0) {
			return list;
		} else {
			return null;
		}
	}

	/**
	 * 查询当前月份的拜访计划 功能--根据年，月来获取拜访计划
	 * <p>
	 * 
	 * @param year
	 *            年
	 * @param month
	 *            月
	 * @return 返回
	 * 
	 */
	public List<VisitPlanDayModel> getCurrentMonthVisitPlans(int year, int month) {
		List<VisitPlanDayModel> list_visitPlanDay = null;
		int user_id = 0;
		if (mUserPreferences != null) {
			user_id = mUserPreferences.GetLastLoginRealUserId();
		}

		StringBuffer stb = new StringBuffer();
		if (stb == null) {
			return null;
		}

		stb.append("SELECT * FROM ");
		stb.append(mVisitPlanTable.getTblName());
		stb.append(" WHERE ");
		stb.append("SUBSTR(visit_time,1,4)");
		stb.append(" = ");
		stb.append("\'" + DateFormatUtil.LeftPad_Tow_Zero(year) + "\'");

		stb.append(" AND ");
		stb.append("SUBSTR(visit_time,6,2)");
		stb.append(" = ");
		stb.append("\'" + DateFormatUtil.LeftPad_Tow_Zero(month) + "\'");

		stb.append(" AND ");

		stb.append("user_id");
		stb.append(" = ");
		stb.append("\'" + user_id + "\'");

		stb.append(" ORDER BY ");
		stb.append("visit_time");
		stb.append(" DESC");
		String sql = stb.toString();

		List<VisitPlanModel> list = rawQuery(sql, null,
				new BaseDbManager.QueryHandler() {
					@Override
					public <T> T handle(Cursor cursor) {
						return (T) VisitPlanDBManager.this.toModel(cursor);
					}
				});

		// 当列表有记录或者无记录,在初始化的时候都是一样的方式，首先得到当前月份有多少天，然后根据是否有的记录来设置初始化的CheckType值
		list_visitPlanDay = new ArrayList<VisitPlanDayModel>();
		// One VisitPlanDayModel is built per day of the month, including days with no plans, so
		// the result size equals the day count; each day scans the whole plan list.
		for (int k = 0; k < DateFormatUtil.getCurrentMonthDayCount(year, month); k++) {
			List<VisitPlanModel> subList = null;
			VisitPlanDayModel model = new VisitPlanDayModel();
			// Passes month - 1 to buildChineseDate, while the query above used month as given.
			model.mDate = DateFormatUtil.buildChineseDate(year, month - 1,
					k + 1);

			if (list != null && list.size() > 0) {
				for (VisitPlanModel visitPlanModel : list) {

					// Plans are matched to a day by the day of month read from visit_time,
					// compared with k + 1.
					if (DateFormatUtil.getCurrentMonthDate(visitPlanModel.mVisitTime) == (k + 1)) {
						// 只要这一天存在未完成的拜访计划就设置这一天的状态为未完成，反之，设置为已完成
						if (model.mCheckType == 0
								&& visitPlanModel.mIsFinished) {
							// mCheckType goes from 0 to 2 on a finished plan and to 1 on any
							// unfinished one, and 1 is never left: finished then unfinished gives
							// 2 then 1, while unfinished then finished stays 1.
							model.mCheckType = 2;
						}
						if (model.mCheckType != 1
								&& !visitPlanModel.mIsFinished) {
							model.mCheckType = 1;
						}

						if (subList == null) {
							subList = new ArrayList<VisitPlanModel>();
						}
						subList.add(visitPlanModel);
					}
				}
			}
			// subList 可能为null或者实际值
			model.mVisitPlanModels = subList;
			list_visitPlanDay.add(model);
		}

		// Never null: it holds one entry per day even when the month has no plans.
		return list_visitPlanDay;
	}

	/**
	 * 查询指定客户当前月份的拜访计划。
	 * <p>
	 * 
	 * @return 返回
	 * 
	 */
	public List<VisitPlanDayModel> getCurrentMonthVisitPlansByCustomer(int year,
			int month, final int card_id, final String card_type) {
		List<VisitPlanDayModel> list_visitPlanDay = null;
		int user_id = 0;
		if (mUserPreferences != null) {
			user_id = mUserPreferences.GetLastLoginRealUserId();
		}

		StringBuffer stb = new StringBuffer();
		if (stb == null) {
			return null;
		}

		stb.append("SELECT * FROM ");
		stb.append(mVisitPlanTable.getTblName());
		stb.append(" WHERE ");
		stb.append("SUBSTR(visit_time,1,4)");
		stb.append(" = ");
		stb.append("\'" + DateFormatUtil.LeftPad_Tow_Zero(year) + "\'");

		stb.append(" AND ");
		stb.append("SUBSTR(visit_time,6,2)");
		stb.append(" = ");
		stb.append("\'" + DateFormatUtil.LeftPad_Tow_Zero(month) + "\'");

		stb.append(" AND ");
		stb.append("user_id");
		stb.append(" = ");
		stb.append("\'" + user_id + "\'");

		stb.append(" AND ");
		stb.append("customer_id");
		stb.append(" LIKE ");
		stb.append("\'" + "%" + card_id + "%" + "\'");

		// 客户类型作为参数绑定，避免拼接进SQL
		stb.append(" AND ");
		stb.append("customer_type");
		stb.append(" LIKE ");
		stb.append("?");

		stb.append(" ORDER BY ");
		stb.append("visit_time");
		stb.append(" DESC");
		String sql = stb.toString();
		String[] selectionArgs = { "%" + card_type + "%" };

		List<VisitPlanModel> list = rawQuery(sql, selectionArgs,
				new BaseDbManager.QueryHandler() {
					@Override
					public <T> T handle(Cursor cursor) {
						return (T) VisitPlanDBManager.this.toModel(cursor);
					}
				});
		// Exact-id filtering runs before grouping, so a day's check type ignores plans that
		// matched LIKE by accident.
		list = plansOfCustomer(list, card_id);

		list_visitPlanDay = new ArrayList<VisitPlanDayModel>();
		// Uses the same per-day grouping and check type rules as getCurrentMonthVisitPlans.
		for (int k = 0; k < DateFormatUtil.getCurrentMonthDayCount(year, month); k++) {
			List<VisitPlanModel> subList = null;
			VisitPlanDayModel model = new VisitPlanDayModel();
			model.mDate = DateFormatUtil.buildChineseDate(year, month - 1,
					k + 1);

			if (list != null && list.size() > 0) {
				for (VisitPlanModel visitPlanModel : list) {

					if (DateFormatUtil.getCurrentMonthDate(visitPlanModel.mVisitTime) == (k + 1)) {
						// 只要这一天存在未完成的拜访计划就设置这一天的状态为未完成，反之，设置为已完成
						if (model.mCheckType == 0
								&& visitPlanModel.mIsFinished) {
							model.mCheckType = 2;
						}
						if (model.mCheckType != 1
								&& !visitPlanModel.mIsFinished) {
							model.mCheckType = 1;
						}

						if (subList == null) {
							subList = new ArrayList<VisitPlanModel>();
						}
						subList.add(visitPlanModel);
					}
				}
			}
			// subList 可能为null或者实际值
			model.mVisitPlanModels = subList;
			list_visitPlanDay.add(model);
		}

		return list_visitPlanDay;
	}

	/**
	 * 拜访计划同步
	 * <p>
	 * 
	 * @param visiPlanModelList
	 *            拜访计划列表
	 * @return boolean
	 * 
	 */
	public boolean syncVisitPlans(List<VisitPlanModel> visiPlanModelList) {
		// Each incoming plan with version -1 deletes the local plan; every other plan is stored
		// after its customer names are filled in from local cards.
		if (visiPlanModelList != null && visiPlanModelList.size() > 0) {
			for (VisitPlanModel visitPlanModel : visiPlanModelList) {
				if (-1 == visitPlanModel.mVersion) { // 版本号为-1则删除本地记录
					deleteVisitPlan(visitPlanModel.mID);
				} else {
					if (visitPlanModel.mCustomerID != null
							&& visitPlanModel.mCustomerType != null
							&& visitPlanModel.mCustomerType.size() > 0
							&& visitPlanModel.mCustomerID.size() > 0) {
						// Only index pairs present in both lists are read, e.g. 3 ids and 2 types
						// give 2 card lookups.
						int min_len = (visitPlanModel.mCustomerID.size() < visitPlanModel.mCustomerType
								.size()) ? visitPlanModel.mCustomerID.size()
								: visitPlanModel.mCustomerType.size();
						String customer_name = null;
						for (int i = 0; i < min_len; i++) {
							// Each id must be numeric text; parseInt throws otherwise, which ends
							// the sync partway through the list.
							int integer_id = Integer
									.parseInt(visitPlanModel.mCustomerID.get(i));
							// A type equal to KHH_CUSTOMER_TYPE_LINK_MAN selects card type 1, and
							// any other type selects 2.
							int integer_type = visitPlanModel.mCustomerType
									.get(i)
									.equals(VisitPlanModel.KHH_CUSTOMER_TYPE_LINK_MAN) ? 1
									: 2;
							CardDBManager cardDBManager = CardDBManager
									.getInstance(mContext);
							CardModel model = cardDBManager.getCard(integer_id,
									integer_type);
							// A name is collected only if it is not already a substring of the
							// plan's own names or of the names collected so far, so a name
							// contained in a longer one is skipped too.
							if (model != null && model.mName != null
									&& (visitPlanModel.mCustomerName == null
									|| visitPlanModel.mCustomerName.indexOf(model.mName) < 0)) {
								if (customer_name == null) {
									customer_name = model.mName + ";";
								} else {
									if (customer_name.indexOf(model.mName) < 0) {
										customer_name = customer_name
												+ model.mName + ";";
									}
								}
							}

						}
						// New names each end in ';' and are joined to the old text with one ';':
						// "A;" becomes "A;B;", "A" becomes "A;B;", and an empty or null value
						// becomes "B;".
						if (customer_name != null) {
							if (visitPlanModel.mCustomerName != null
									&& visitPlanModel.mCustomerName.length() > 0
									&& visitPlanModel.mCustomerName.substring(
											visitPlanModel.mCustomerName.length() - 1,
											visitPlanModel.mCustomerName.length()).equals(";")) {
								visitPlanModel.mCustomerName = visitPlanModel.mCustomerName
										+ customer_name;
							} else {
								if (visitPlanModel.mCustomerName != null
										&& visitPlanModel.mCustomerName.length() > 0) {
									visitPlanModel.mCustomerName = visitPlanModel.mCustomerName
											+ ";" + customer_name;
								} else {
									visitPlanModel.mCustomerName = customer_name;
								}
							}
						}
					}
					// addVisitPlan runs the same isExist check, so this branch only picks the path
					// directly.
					if (isExist(visitPlanModel.mID)) {
						updateVisitPlan(visitPlanModel);
					} else {
						addVisitPlan(visitPlanModel);
					}
				}
			}
		}
		// true is returned for any input, including a null or empty list.
		return true;
	}

	/**
	 * 转换为Model
	 * <p>
	 * 
	 * @param cursor
	 *            游标
	 * @return VisitPlanModel
	 * 
	 */
	protected VisitPlanModel toModel(Cursor cursor) {
		VisitPlanModel visitPlanModel = null;

		if (cursor == null) {
			return null;
		}

		visitPlanModel = new VisitPlanModel();
		if (visitPlanModel == null) {
			return null;
		}
		toModel(cursor, visitPlanModel);
		return visitPlanModel;
	}

	/**
	 * Collects the distinct customer ids of all this user's plans into two lists, split by whether
	 * the type equals KHH_CUSTOMER_TYPE_LINK_MAN, ignoring case.
	 */
	public VisitCustomerListModel getVisitCustomer() {
		List<VisitPlanModel> list_all = getAllVisitPlans();
		List<String> mContactCardModels = null;
		List<String> mSelfBuiltCardModels = null;

		VisitCustomerListModel visitCustomerListModel = null;
		// With no plans the result is null; with plans but no id of one kind, that list stays
		// null.
		if (list_all != null && list_all.size() > 0) {
			visitCustomerListModel = new VisitCustomerListModel();
			for (VisitPlanModel visitPlanModel : list_all) {
				List<String> customer_id = visitPlanModel.mCustomerID;
				List<String> customer_type = visitPlanModel.mCustomerType;
				if (customer_id != null && customer_id.size() > 0
						&& customer_type != null) {
					// Ids and types are paired by index and read only up to the shorter list.
					for (int i = 0; i < customer_id.size() && i < customer_type.size(); i++) {
						if (customer_type.get(i).equalsIgnoreCase(
								VisitPlanModel.KHH_CUSTOMER_TYPE_LINK_MAN)) {
							if (mContactCardModels == null) {
								mContactCardModels = new ArrayList<String>();
							}
							boolean isExit = false;
							// Duplicates are found by a linear, case-insensitive scan, so n
							// distinct ids cost on the order of n squared comparisons.
							for (String string : mContactCardModels) {
								if (string.equalsIgnoreCase(customer_id.get(i))) {
									isExit = true;
									break;
								}
							}
							if (!isExit) {
								mContactCardModels.add(customer_id.get(i));
							}
						} else {
							if (mSelfBuiltCardModels == null) {
								mSelfBuiltCardModels = new ArrayList<String>();
							}
							boolean isExit = false;
							for (String string : mSelfBuiltCardModels) {
								if (string.equalsIgnoreCase(customer_id.get(i))) {
									isExit = true;
									break;
								}
							}
							if (!isExit) {
								mSelfBuiltCardModels.add(customer_id.get(i));
							}
						}
					}
				}

			}
			visitCustomerListModel.mContactCardModels = mContactCardModels;
			visitCustomerListModel.mSelfBuiltCardModels = mSelfBuiltCardModels;
		}
		return visitCustomerListModel;
	}

	/**
	 * 转换为Model
	 * <p>
	 * 
	 * @param cursor
	 *            游标
	 * @param visitPlanModel
	 *            VisitPlanModel对象
	 * @return 无
	 * 
	 */
	protected void toModel(Cursor cursor, VisitPlanModel visitPlanModel) {
		if (cursor == null || visitPlanModel == null) {
			return;
		}

		visitPlanModel.mID = BaseDbHelper.getIntegerValue(cursor, "plan_id");
		visitPlanModel.mUserID = BaseDbHelper.getIntegerValue(cursor,
				"user_id");

		// customer_id and customer_type are stored as text and split into lists by StringUtil;
		// plansOfCustomer and syncVisitPlans use these lists, the latter by position.
		visitPlanModel.mCustomerID = StringUtil
				.transformStringToList(BaseDbHelper.getStringValue(cursor,
						"customer_id"));
		visitPlanModel.mCustomerName = BaseDbHelper.getStringValue(cursor,
				"customer_name");
		visitPlanModel.mCustomerType = StringUtil
				.transformStringToList(BaseDbHelper.getStringValue(cursor,
						"customer_type"));

		visitPlanModel.mVisitTime = BaseDbHelper.getStringValue(cursor,
				"visit_time");
		visitPlanModel.mProvince = BaseDbHelper.getStringValue(cursor,
				"visit_province");
		visitPlanModel.mCity = BaseDbHelper.getStringValue(cursor,
				"visit_city");
		visitPlanModel.mDetailAddress = BaseDbHelper.getStringValue(cursor,
				"visit_address");
		visitPlanModel.mVisitContext = BaseDbHelper.getStringValue(cursor,
				"visit_context");
		visitPlanModel.mCoVisitPeople = BaseDbHelper.getStringValue(cursor,
				"covisit_people");

		// Albums are loaded with a separate query per row when the id read is not -1.
		if (visitPlanModel.mID != -1) {
			visitPlanModel.mPhotoAlbumList = mPhotoAlbumDBManager
					.getVisitPlanPhotoAlbumList(visitPlanModel.mID);
		}

		// Flags are stored as text, and only "y" counts as true.
		visitPlanModel.mRemindable = BaseDbHelper.getStringValue(cursor,
				"remindable").equals("y");
		visitPlanModel.mRemindTime = BaseDbHelper.getIntegerValue(cursor,
				"remind_time");
		visitPlanModel.mIsFinished = BaseDbHelper.getStringValue(cursor,
				"finishing_status").equals("y");
		visitPlanModel.mVersion = BaseDbHelper.getIntegerValue(cursor,
				"version");
	}
}
