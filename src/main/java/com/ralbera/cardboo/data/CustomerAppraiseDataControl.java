/*
 * Exposes appraisal counts and appraisal-filtered card lists to the UI by delegating to two
 * database managers. Count models come from the customer appraisal manager, and card lists come
 * from the card manager. Appraisals come in two kinds, degree and value, and each can be queried
 * overall or within one group. Each method returns null when its manager is missing and otherwise
 * passes back the manager's result unchanged. One instance is created lazily with the application
 * context.
 */
package com.ralbera.cardboo.data;

import android.content.Context;

import com.ralbera.cardboo.database.manager.CardDBManager;
import com.ralbera.cardboo.database.manager.CustomerAppraiseDBManager;
import com.ralbera.cardboo.database.model.AppraiseCountModel;
import com.ralbera.cardboo.database.model.CardModel;

import java.util.List;

public class CustomerAppraiseDataControl {

	private static CustomerAppraiseDataControl mInstance = null;
	private CustomerAppraiseDBManager mCustomerAppraiseDBManager = null;
	private CardDBManager mCardDBManager = null;

	/**
	 * With a null context both managers stay null, and every query then returns null instead of
	 * failing.
	 */
	protected CustomerAppraiseDataControl(Context context) {
		if (null != context) {
			mCustomerAppraiseDBManager = CustomerAppraiseDBManager
					.getInstance(context);
			mCardDBManager = CardDBManager.getInstance(context);
		}
	}

	/**
	 * The constructor is given the application context, so the long-lived instance does not hold
	 * on to the caller's Activity. The method returns null until some call has supplied a non-null
	 * context.
	 */
	public static CustomerAppraiseDataControl getInstance(Context context) {
		if (null == mInstance && null != context) {
			mInstance = new CustomerAppraiseDataControl(
					context.getApplicationContext());
		}
		return mInstance;
	}

	/**
	 * 函数功能：获取商机客户度评论个数对象
	 * 
	 * @return: AppraiseCountModel 商机客户度评论个数对象/null
	 * @exception：
	 */
	public AppraiseCountModel getDegreeAppraiseCountModel() {
		AppraiseCountModel oModel = null;
		if (null == mCustomerAppraiseDBManager) {
			return oModel;
		}

		// Degree counts come from the appraisal manager, not the card manager. The card manager is
		// used only by the list methods below.
		oModel = mCustomerAppraiseDBManager.getDegreeAppraiseCountModel();
		return oModel;
	}

	/**
	 * 函数功能：获取商机客户值评论个数对象
	 * 
	 * @return: AppraiseCountModel 商机客户值评论个数对象/null
	 * @exception：
	 */
	public AppraiseCountModel getValueAppraiseCountModel() {
		AppraiseCountModel oModel = null;
		if (null == mCustomerAppraiseDBManager) {
			return oModel;
		}

		oModel = mCustomerAppraiseDBManager.getValueAppraiseCountModel();
		return oModel;
	}

	/**
	 * 函数功能：获取指定分组下的商机客户值度评论个数
	 * 
	 * @param:iGroupID
	 *            分组
	 * @return: AppraiseCountModel 商机客户评论个数对象/null
	 * @exception：
	 */
	public AppraiseCountModel getValueAppraiseCountModelByGroupID(int iGroupID) {
		AppraiseCountModel oModel = null;
		if (null == mCustomerAppraiseDBManager) {
			return oModel;
		}

		// The group ID is passed through unchecked, so how a negative or unknown ID is handled is
		// left to the appraisal manager.
		oModel = mCustomerAppraiseDBManager
				.getValueAppraiseCountModelByGroupID(iGroupID);
		return oModel;
	}

	/**
	 * 函数功能：获取指定分组下的商机客户商机度评论个数
	 * 
	 * @param:iGroupID
	 *            分组
	 * @return: AppraiseCountModel 商机客户评论个数对象/null
	 * @exception：
	 */
	public AppraiseCountModel getDegreeAppraiseCountModelByGroupID(int iGroupID) {
		AppraiseCountModel oModel = null;
		if (null == mCustomerAppraiseDBManager) {
			return oModel;
		}

		oModel = mCustomerAppraiseDBManager
				.getDegreeAppraiseCountModelByGroupID(iGroupID);
		return oModel;
	}

	/**
	 * 函数功能：根据指定商机度及分组ID获取商机客户列表
	 * 
	 * @param:iAppraiseDegree
	 *            商机度
	 * @param:iGroupID
	 *            分组ID
	 * @return: List<CardModel> 商机客户列表/null
	 * @exception：
	 */
	public List<CardModel> getDegreeAppraiseCardModelsByValueAndGroupID(int iAppraiseDegree, int iGroupID) {
		List<CardModel> oCardModels = null;
		if (null == mCardDBManager) {
			return oCardModels;
		}

		// Degree comes first and group ID second, the same order as the card manager's parameters.
		// Swapping them would filter on the wrong columns without any error.
		oCardModels = mCardDBManager.getAppraiseDegreeCardByGroup(iAppraiseDegree, iGroupID);

		return oCardModels;
	}

	/**
	 * 函数功能：根据指定商机值及分组ID获取商机客户列表
	 * 
	 * @param:iValueGroupID
	 *            商机值
	 * @param:iGroupID
	 *            分组ID
	 * @return: List<CardModel> 商机客户列表/null
	 * @exception：
	 */
	public List<CardModel> getValueAppraiseCardModelsByValueAndGroupID(int iValueGroupID, int iGroupID) {
		List<CardModel> oCardModels = null;
		if (null == mCardDBManager) {
			return oCardModels;
		}

		// Although the first parameter is named like a group ID, it holds the appraisal value and
		// is passed as the value filter. The real group ID goes second.
		oCardModels = mCardDBManager.getAppraiseValueCardByGroup(iValueGroupID, iGroupID);

		return oCardModels;
	}

	/**
	 * 函数功能：根据指定商机度获取商机客户列表
	 * 
	 * @param:iAppraiseDegree
	 *            商机度
	 * @return: List<CardModel> 商机客户列表/null
	 * @exception：
	 */
	public List<CardModel> getDegreeAppraiseCardModelsByValue(int iAppraiseDegree) {
		List<CardModel> oCardModels = null;
		if (null == mCardDBManager) {
			return oCardModels;
		}
		// The version without a group filters on degree alone, across all groups.
		oCardModels = mCardDBManager.getAppraiseDegreeCard(iAppraiseDegree);

		return oCardModels;
	}

	/**
	 * 函数功能：根据指定商机值获取商机客户列表
	 * 
	 * @param:iValueGroupID
	 *            商机值
	 * @return: List<CardModel> 商机客户列表/null
	 * @exception：
	 */
	public List<CardModel> getValueAppraiseCardModelsByValue(int iValueGroupID) {
		List<CardModel> oCardModels = null;
		if (null == mCardDBManager) {
			return oCardModels;
		}

		// The value filter is again carried in the parameter named iValueGroupID.
		oCardModels = mCardDBManager.getAppraiseValueCard(iValueGroupID);

		return oCardModels;
	}

}
