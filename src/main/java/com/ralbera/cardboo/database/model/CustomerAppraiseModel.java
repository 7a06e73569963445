/*
 * Serializable appraisal of one contact by a user: relation degree, customer value, relation text,
 * when and where they met, and a remark.
 */
package com.ralbera.cardboo.database.model;

import java.io.Serializable;

/**
 * 联系人评价
 */
public class CustomerAppraiseModel implements Serializable {
	private static final long serialVersionUID = -7392719740328145515L;
	public int mID = -1;

	public int mUserID = -1;
	public int mCustomCardId = -1;
	public String mCustomType = null; // 用户  联系人
	public int mRelationDegree = 0; // 关系亲密度
	public int mCustomerValue = 0; // 客户价值
	public String mRelation = null; // 关系
	public String mKnowingTime = null; // 认识时间
	public String mKnowingLocation = null; // 认识地点
	public String mContactRemark = null; //  联系我备注

	/**
	 * A version counter of its own, starting at 0.
	 */
	public int mVersion = 0;
}
