/*
 * Serializable card template with a background image URL, a public or private type, an owner, a
 * version, an orientation flag and its list of attribute placements, which starts as null.
 */
package com.ralbera.cardboo.database.model;

import java.io.Serializable;
import java.util.List;

/**
 * 模板数据结构
 */
public class TemplateModel implements Serializable {
	private static final long serialVersionUID = -1086037222051812096L;
	/**
	 * Type codes for mType; new templates default to the public code 100.
	 */
	public final static int KHH_TEMPALTE_TYPE_PUBLIC = 100;
	public final static int KHH_TEMPALTE_TYPE_PRIVATE = 101;

	public int mID = -1;
	// 模板背景图片地址
	public String mBackgroundURL = null;
	// 模板类型
	public int mType = KHH_TEMPALTE_TYPE_PUBLIC;
	// 模板所有者的id
	public int mOwnerID = -1;
	// 模板版本号
	public int mVersion = 0;
	// 模板属性数据列表
	public List<TemplateAttrModel> mAttrList = null;

	// 模板是否为竖版
	public boolean mIsVertical = false;
}
