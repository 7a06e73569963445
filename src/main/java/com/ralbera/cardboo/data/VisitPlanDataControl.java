/*
 * Keeps the local visit-plan database in step with the server. Every create, update or delete goes
 * through its API first and, on success, is followed by a full syncVisitPlan whose result becomes
 * the method's result. Reads go straight to VisitPlanDBManager and return null if it was never
 * built. syncVisitPlan pulls changes since a stored timestamp, clears device calendar entries, and
 * writes the new timestamp and plans inside one transaction opened on TimeStampDBManager. The
 * shared instance is built once from the application context.
 */
package com.ralbera.cardboo.data;

import android.content.Context;

import com.ralbera.cardboo.database.manager.TimeStampDBManager;
import com.ralbera.cardboo.database.manager.VisitPlanDBManager;
import com.ralbera.cardboo.database.model.VisitPlanDayModel;
import com.ralbera.cardboo.database.model.VisitPlanModel;
import com.ralbera.cardboo.http.api.visitplan.CreateVisitPlanAPI;
import com.ralbera.cardboo.http.api.visitplan.DeleteVisitPlanAPI;
import com.ralbera.cardboo.http.api.visitplan.DeleteVisitPlanImgAPI;
import com.ralbera.cardboo.http.api.visitplan.GetVisitPlanAPI;
import com.ralbera.cardboo.http.api.visitplan.UpdateVisitPlanAPI;
import com.ralbera.cardboo.http.api.visitplan.UploadVisitPlanImgAPI;
import com.ralbera.cardboo.util.CalendarUtil;

import java.util.List;

public class VisitPlanDataControl {
	private static VisitPlanDataControl mInstance = null;
	private VisitPlanDBManager mDbManager = null;
	private CreateVisitPlanAPI mCreateVisitPlanAPI = null;
	private DeleteVisitPlanAPI mDeleteVisitPlanAPI = null;
	private UpdateVisitPlanAPI mUpdateVisitPlanAPI = null;
	private GetVisitPlanAPI mGetVisitPlanAPI = null;
	private TimeStampDBManager mTimeStampDBManager = null;
	private UploadVisitPlanImgAPI mUploadVisitPlanImgAPI = null;
	private DeleteVisitPlanImgAPI mDeleteVisitPlanImgAPI = null;
	
	/**
	 * Application context from getInstance; CalendarUtil needs it during sync.
	 */
	private Context mContext = null;
	
	
	/**
	 * With a null context every field stays null, which is why each method checks its managers
	 * before use.
	 */
	protected VisitPlanDataControl(Context context) {
		if(null != context) {
			mContext = context;
			mDbManager = VisitPlanDBManager.getInstance(mContext);
			mCreateVisitPlanAPI = CreateVisitPlanAPI.getInstance(mContext);
			mDeleteVisitPlanAPI = DeleteVisitPlanAPI.getInstance(mContext);
			mUpdateVisitPlanAPI = UpdateVisitPlanAPI.getInstance(mContext);
			mGetVisitPlanAPI = GetVisitPlanAPI.getInstance(mContext);
			mTimeStampDBManager = TimeStampDBManager.getInstance(mContext);
			mDeleteVisitPlanImgAPI = DeleteVisitPlanImgAPI.getInstance(context);
			mUploadVisitPlanImgAPI = UploadVisitPlanImgAPI.getInstance(context);
		}		
	}
	
	public static VisitPlanDataControl getInstance(Context context) {
		if (null == mInstance) {
			if (null != context) {
				// Storing the application context keeps the singleton from holding the caller's
				// Context. A null context on the first call leaves the instance null, and null is
				// returned.
				mInstance = new VisitPlanDataControl(context.getApplicationContext());
			}
		}
		
		return mInstance;
	}

	/**
	 * 得到所有的拜访计划
	 * @return
	 */
	public List<VisitPlanModel> getVisitPlanList() {
		return (null != mDbManager) ? mDbManager.getAllVisitPlans() : null;
	}
	
	public List<VisitPlanDayModel> getCurrentMonthVisitPlans(int year, int month) {
		return (null != mDbManager) ? mDbManager.getCurrentMonthVisitPlans(year, month) : null;
	}
	
	public List<VisitPlanDayModel> getCurrentMonthVisitPlansByCustomer(int year, int month, int customerID, String customerType) {
		return (null != mDbManager) ? mDbManager.getCurrentMonthVisitPlansByCustomer(year, month, customerID, customerType) : null;
	}
	
	/**
	 * 获取拜访计划数据库指定年月日.
	 * @param nYear
	 * @param nMonth
	 * @param nDay
	 * @return
	 */
	public List<VisitPlanModel> getSelectDayVisitPlans(int nYear, int nMonth, int nDay) {
		return (null != mDbManager) ? mDbManager.getSelectDayVisitPlans(nYear, nMonth, nDay) : null;
	}
	
	/**
	 * 获取拜访计划数据库指定年月日和指定的客户
	 * @param year
	 * @param month
	 * @param day
	 * @param customerID
	 * @param customerType
	 * @return    
	 */
	public List<VisitPlanModel> getSelectDayVisitPlansByCustomer(int year, int month, int day, int customerID, String customerType) {
		return (null != mDbManager) ? mDbManager.getSelectDayVisitPlansByCustomer(year, month, day, customerID, customerType) : null; 
	}

	/**
	 * 添加拜访计划走接口
	 * @param visitPlan
	 * @return
	 */
	public boolean addVisitPlan(VisitPlanModel visitPlan) {
		int nVisitPlanID = -1;
		if(null != mCreateVisitPlanAPI && null != visitPlan) {
			nVisitPlanID = mCreateVisitPlanAPI.createVisitPlan(visitPlan);
			// Only a positive ID counts as created, and even then false is returned if the
			// following sync fails.
			if(nVisitPlanID > 0) {
				return syncVisitPlan();
				
			}
		}
		
		return false;
	}

	/**
	 * 同步拜访计划接口
	 */
	public boolean syncVisitPlan() {
		boolean bSuccess = true;
		if(null != mGetVisitPlanAPI && null != mDbManager && null != mTimeStampDBManager) {
			// visit_plan_card is the key of this data's timestamp row; the value read here,
			// possibly null, is passed to the API as the since-time.
			String strTimeStamp = mTimeStampDBManager.getTimeStamps("visit_plan_card");
			// No timestamp and no row means a first sync, so all calendar entries are removed;
			// otherwise only past ones are.
			if(strTimeStamp == null && mTimeStampDBManager.getTimeStampsCount("visit_plan_card") <= 0) { // 清空原来拜访计划。
				CalendarUtil.deleteAllCalendarActive(mContext);
			} else {
				CalendarUtil.deletePastCalendarActive(mContext);
			}
			GetVisitPlanAPI.Result result = mGetVisitPlanAPI.getVisitPlans(strTimeStamp);
			// A null result skips all writes and still returns true.
			if(null != result) {
				// The timestamp and plan writes share this transaction; a failure in either ends
				// it without setTransactionSuccessful and returns false.
				mTimeStampDBManager.beginTransaction();
				if(null != result.mSyncTimeStamp && result.mSyncTimeStamp.length() > 0) {
					if(!mTimeStampDBManager.updateTimeStamp("visit_plan_card", result.mSyncTimeStamp)) {
						bSuccess = false;
						mTimeStampDBManager.endTransaction();
						return bSuccess;
					}					
				}
				// An empty or null list still commits the new timestamp.
				if(null != result.mVisitPlanList && result.mVisitPlanList.size() > 0) {
					if(!mDbManager.syncVisitPlans(result.mVisitPlanList)) {
						bSuccess = false;
						mTimeStampDBManager.endTransaction();
						return bSuccess;
					}
				}
				mTimeStampDBManager.setTransactionSuccessful();
				mTimeStampDBManager.endTransaction();				
			}			
		} else {
			bSuccess = false;
		}
		
		return bSuccess;
	}
	
	/**
	 * 删除拜访计划.
	 * @param visitPlanID
	 * @return
	 */
	public boolean delVisitPlan(int visitPlanID) {
		boolean bSuccess = false;
		// Non-positive IDs are rejected without a server call.
		if(null != mDeleteVisitPlanAPI && visitPlanID > 0) {
			boolean result = mDeleteVisitPlanAPI.deleteVisitPlan(visitPlanID);
			if(result) {
				return syncVisitPlan();
			}				
		}
		
		return bSuccess;
	}
	
	/**
	 * 更新拜访计划.
	 * @param visitPlanModel
	 * @return
	 */
	public boolean updateVisitPlan(VisitPlanModel visitPlanModel) {
		boolean bSuccess = false;
		if(null != mUpdateVisitPlanAPI && null != visitPlanModel && visitPlanModel.mID > 0) {
			boolean result = mUpdateVisitPlanAPI.updateVisitPlan(visitPlanModel);
			// Image upload and deletion run whether or not the update call succeeded, and their
			// results do not affect the return value.
			if(visitPlanModel.mPhotoUrList != null && visitPlanModel.mPhotoUrList.size() > 0) {
				mUploadVisitPlanImgAPI.uploadImage(visitPlanModel.mID, visitPlanModel.mPhotoUrList);
			}
			if(visitPlanModel.mPhotoDeleteIDList != null && visitPlanModel.mPhotoDeleteIDList.size() > 0) {
				mDeleteVisitPlanImgAPI.deleteVisitPlanImg(visitPlanModel.mID, visitPlanModel.mPhotoDeleteIDList);
			}
			// The return value comes from the update call followed by a sync.
			if(result) {
				return syncVisitPlan();
			}				
		}
		
		
		return bSuccess;
	}
	
	/***
	 * 获取联系人的所有日程记录
	 * @param customerID 联系人ID
	 * @param customerType 联系人类型
	 * @return
	 */
	public List<VisitPlanModel> getCustomerVisitPlans(int customerID, String customerType) {
		return mDbManager != null ? mDbManager.getCustomerVisitPlans(customerID, customerType) : null;
	}
}
