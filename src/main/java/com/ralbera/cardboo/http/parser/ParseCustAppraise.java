/*
 * Turns jsonData.customerAppraise array elements into CustomerAppraiseModel objects through the
 * inherited parseList. A lazily created shared instance supplies the node names and a fresh
 * ArrayList for results. parseNode copies each key only when it is present. It skips JSON-null
 * address, time and remark values and drops blank address and remark text. The isDelete flag can
 * override the version with -1. Any JSONException stops the field copying but still returns the
 * partly filled model.
 */
package com.ralbera.cardboo.http.parser;

import com.ralbera.cardboo.database.model.CustomerAppraiseModel;
import com.ralbera.middleware.http.KhhHttpJsonParseBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * <code>ParseCustAppraise</code> is the class about
 * parser of customer appraise information parser
 * 
 */
public class ParseCustAppraise extends KhhHttpJsonParseBase {

	private static ParseCustAppraise mInstance = null;
	public static ParseCustAppraise getInstance()
	{
		if (mInstance == null)
		{
			mInstance = new ParseCustAppraise();
		}

		return mInstance;
	}
	
	protected ParseCustAppraise() {
	}
	
	/**
	 * @return the custappraise's json rootname "jsonData"
	 */
	@Override
	protected String getRootString() {
		return "jsonData";
	}
	
	/**
	 * @return List<CustomerAppraiseModel> custappraise list
	 */
	@Override
	protected <T> List<T> getStoreList() {		
		List<T> custappraise_list = new ArrayList<T>();
		
		return custappraise_list;
	}
	
	/**
	 * @return the custappraise's list json nodename "customerAppraise"
	 */
	@Override
	protected String getListNodeString() {
		return "customerAppraise";
	}
	
	@Override
	protected String getListSingleNodeString() {
		return null;
	}

	@Override
	@SuppressWarnings("unchecked")
	protected <T> T parseNode(JSONObject jsonObject) {
		CustomerAppraiseModel custappraise = new CustomerAppraiseModel();
		
		if (custappraise == null) {
			custappraise = null;
		} else {
			// getInt also accepts numeric text such as "30"; any other text throws and skips every
			// later field.
			try {				
				if (jsonObject.has("customCardId")){
					custappraise.mCustomCardId = jsonObject.getInt("customCardId");
				}
				if (jsonObject.has("customCost")){
					custappraise.mCustomerValue = jsonObject.getInt("customCost");
				}
				if (jsonObject.has("customType")){
					custappraise.mCustomType = jsonObject.getString("customType");
				}
				// JSONObject.NULL.equals(null) is true, so a JSON null is excluded here, and text
				// made only of spaces is dropped by the trim check.
				if (jsonObject.has("knowAddress") 
						&& (jsonObject.get("knowAddress").equals(null) == false)
						&& (jsonObject.getString("knowAddress").trim().length() > 0)){
					custappraise.mKnowingLocation = jsonObject.getString("knowAddress");
				}
				// Only a JSON null is excluded, so an empty or blank knowTime string is still
				// stored.
				if (jsonObject.has("knowTime") 
						&& (jsonObject.get("knowTime").equals(null) == false)){
					custappraise.mKnowingTime = jsonObject.getString("knowTime");
				}
				if (jsonObject.has("relateDepth")){
					custappraise.mRelationDegree = jsonObject.getInt("relateDepth");
				}
				if (jsonObject.has("userId")){
					custappraise.mUserID = jsonObject.getInt("userId");
				}
				if (jsonObject.has("version")){
					custappraise.mVersion = jsonObject.getInt("version");
				}
				// This check must follow the version read, because a deleted item overrides it.
				// For example, version 5 with isDelete "y" ends as -1.
				if (jsonObject.has("isDelete")){
					String strDlete = jsonObject.getString("isDelete");
					if (strDlete != null){
						if (strDlete.compareToIgnoreCase("Y") == 0){
							custappraise.mVersion = -1;
						} 
					}
				}
				if (jsonObject.has("id")){
					custappraise.mID = jsonObject.getInt("id");
				}
				if (jsonObject.has("col1") 
						&& (jsonObject.get("col1").equals(null) == false)
						&& (jsonObject.getString("col1").trim().length() > 0)){				
					custappraise.mContactRemark = jsonObject.getString("col1");
				}
				
			} catch (JSONException e) {
				// Fields after the one that threw keep their defaults, and the model is still
				// returned.
				e.printStackTrace();
			}
		}

		return (T) custappraise;
	}
	
	/**
	 * 获取客户评估的列表.
	 * <p>返回客户评估列表,用List<CustomerAppraiseModel>
	 * 
	 * @param jsonObject 客户评估的列表的json数据
	 * @return 客户评估列表实例
	 */
	public List<CustomerAppraiseModel> getAppraiseList(JSONObject jsonObject) {
		return parseList(jsonObject);
	}
}
