/*
 * Serializable visit plan: customer ID and type lists, time, place, matters, co-visitors, photos,
 * reminder settings, a finished flag and a version.
 */
package com.ralbera.cardboo.database.model;

import java.io.Serializable;
import java.util.List;

/**
 * 拜访计划数据结构
 * 
 */
public class VisitPlanModel implements Serializable {

	private static final long serialVersionUID = 1982837446450372399L;
	/**
	 * Customer type strings for entries of mCustomerType; they are not final, so they can be
	 * reassigned.
	 */
	public static String KHH_CUSTOMER_TYPE_ME = "me";
	public static String KHH_CUSTOMER_TYPE_LINK_MAN = "linkman";

	public int mID = -1;
	public int mUserID = -1;
	public List<String> mCustomerID = null;
	public String mCustomerName = null;
	public List<String> mCustomerType = null;

	/** 时间 */
	public String mVisitTime = null;

	/** 省 */
	public String mProvince = null;
	/** 市 */
	public String mCity = null;
	/** 拜访地址 */
	public String mDetailAddress = null;

	/** 拜访事项 */
	public String mVisitContext = null;
	public String mCoVisitPeople = null;
	public List<PhotoAlbumModel> mPhotoAlbumList = null;

	/** 提醒 */
	public boolean mRemindable = true;

	// 提醒时间
	public int mRemindTime = -1;

	/**
	 * A new plan starts unfinished at version 0; reminders are on by default, while mRemindTime
	 * stays -1 until a time is set.
	 */
	public boolean mIsFinished = false;
	public int mVersion = 0;

	// 以下参数为展示用
	public boolean mIsSelected = false;
	/**
	 * The photo URL list and the deleted photo ID list sit beside mPhotoAlbumList and start as
	 * null.
	 */
	public List<String> mPhotoUrList = null;
	public List<String> mPhotoDeleteIDList = null;
}
