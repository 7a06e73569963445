/*
 * Stores visit reminders in the remind table, keyed by remind_id and linked to a visit plan by
 * visit_plan_id, using the inherited query, update, delete and execSQL helpers on one shared
 * instance. addVisitPlanRemind calls isExist first and then either updates the row or runs the
 * INSERT text from VisitRemindTable. Reads pass an anonymous QueryHandler to query and keep only
 * the first element of the list it returns.
 */
package com.ralbera.cardboo.database.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.ralbera.cardboo.database.model.VisitRemindModel;
import com.ralbera.cardboo.database.table.VisitRemindTable;
import com.ralbera.middleware.sqlite.BaseDbHelper;
import com.ralbera.middleware.sqlite.BaseDbManager;

import java.util.List;

/**
 * 拜访提醒表操作类
 */
public class VisitPlanRemindDBManager extends CardbookBaseDBManager{
	private static VisitPlanRemindDBManager mInstance = null;
	
	private VisitRemindTable mVisitRemindTable = null;
	
	public VisitPlanRemindDBManager(Context context) { 
		super(context);
		
		mVisitRemindTable = VisitRemindTable.getInstance();
	}
	
	public static VisitPlanRemindDBManager getInstance(Context context) {
		if(mInstance == null && context != null) {
			mInstance = new VisitPlanRemindDBManager(context.getApplicationContext());
		}
	    return mInstance;
	}

	/**
	 * 插入 拜访提醒表信
	 * @param visitRemindModel
	 */
	public void addVisitPlanRemind(VisitRemindModel visitRemindModel){
		// visitRemindModel must not be null, because mRemindID is read before any check. A remind
		// id of 0 or less always takes the insert path, since isExist returns false for it.
		if (isExist(visitRemindModel.mRemindID)) {
			updateVisitPlanRemind(visitRemindModel);
		} else {
			execSQL(mVisitRemindTable.generateSQL(visitRemindModel));
		}
		
	}
	
	/**
	 * 该拜访提醒信息是否存在
	 * @param visitRemindID
	 * @return
	 */
	public boolean isExist(long visitRemindID){
		if(visitRemindID <= 0){
			return false;
		}
		final String strWhere = "remind_id" + " = ?";	
		final String[] args = {Long.toString(visitRemindID)};
		final BaseDbManager.QueryHandler handler = new BaseDbManager.QueryHandler() {
			@Override
			public <T> T handle(Cursor cursor) {
				// The handler reports whether the cursor it receives holds any row. A null or
				// empty list from query also counts as not existing.
				if(cursor != null && cursor.getCount() > 0){
					return (T) Boolean.valueOf(true);
				}
				return (T) Boolean.valueOf(false);
			}
		};
		List<Boolean> exists = query(mVisitRemindTable, null, strWhere, args, handler);
		if(exists != null && exists.size() > 0){
			return exists.get(0).booleanValue();
		}
		return false;
	}
	
	/**
	 * 该拜访id的 信息是否存在
	 * @param visitID
	 * @return
	 */
	public boolean isExistByVisitPlan(int visitID){
		// Works the same way as isExist but is keyed by visit_plan_id; an id of 0 or less returns
		// false without a query.
		if(visitID <= 0){
			return false;
		}
		final String strWhere = "visit_plan_id" + " = ?";	
		final String[] args = {Integer.toString(visitID)};
		final BaseDbManager.QueryHandler handler = new BaseDbManager.QueryHandler() {
			@Override
			public <T> T handle(Cursor cursor) {
				if(cursor != null && cursor.getCount() > 0){
					return (T) Boolean.valueOf(true);
				}
				return (T) Boolean.valueOf(false);
			}
		};
		List<Boolean> exists = query(mVisitRemindTable, null, strWhere, args, handler);
		if(exists != null && exists.size() > 0){
			return exists.get(0).booleanValue();
		}
		return false;
	}
	
	/**
	 * 更新 拜访提醒备忘机
	 * @param visitRemindModel
	 * @return
	 */
	public int updateVisitPlanRemind(VisitRemindModel visitRemindModel){
		// Returns -1 for a null model without touching the table. Otherwise it replaces the row
		// whose remind_id equals mRemindID with the values from getInsertValue.
		if(visitRemindModel == null){
			return -1;
		}
		
		final String strWhere = "remind_id" + " = ?";	
		final String[] args = {Long.toString(visitRemindModel.mRemindID)};
		ContentValues values =  mVisitRemindTable.getInsertValue(visitRemindModel);
		return update(mVisitRemindTable, values, strWhere, args);
	}	
	
	/**
	 * 根据提醒id 删除数据
	 * @param visitID
	 */
	public void deleteVisitPlanRemind(Long visitID){
		// visitID is matched against remind_id and must not be null, because it is unboxed for
		// Long.toString.
		final String strWhere = "remind_id" + " = ?";	
		final String[] args = {Long.toString(visitID)};
		delete(mVisitRemindTable, strWhere, args);
	}
	
	/**
	 * 根据 拜访计划id 获取 提醒备忘录
	 * @param visitPlanID
	 * @return
	 */
	public VisitRemindModel getVisitPlanRemind(int visitPlanID){
		// Returns null when the inherited mDbHelper is unset or no reminder has this
		// visit_plan_id. When several reminders match, the first result is returned.
		if (mDbHelper == null){
			return null;
		}
		final String strWhere = "visit_plan_id" + " = ?";
		final String[] args = {Integer.toString(visitPlanID)};
		final BaseDbManager.QueryHandler handler = new BaseDbManager.QueryHandler() {
			@Override
			public <T> T handle(Cursor cursor) {
				return (T) toModel(cursor);
			}
		};
		
		List<VisitRemindModel> visitRemindModels = query(mVisitRemindTable, null, strWhere, args, handler);
		if(visitRemindModels != null && visitRemindModels.size() >0){
			return visitRemindModels.get(0);
		}
		
		return null;
	}
	
	protected VisitRemindModel toModel(Cursor cursor) {
		if (cursor == null) {
			return null;
		}
		VisitRemindModel model = new VisitRemindModel();
		if (model == null) {
			return null;
		}
		toModel(cursor, model);
		return model;
	}
	
	/**
	 * Only remind_id and visit_plan_id are filled, so a model built by the one-argument toModel
	 * has just these two fields set from the row.
	 */
	protected void toModel(Cursor cursor, VisitRemindModel model) {
		if (cursor == null || model == null) {
			return;
		}
		model.mRemindID = BaseDbHelper.getLongValue(cursor, "remind_id");
		model.mVisitPlanID = BaseDbHelper.getIntegerValue(cursor, "visit_plan_id");
	}
}
