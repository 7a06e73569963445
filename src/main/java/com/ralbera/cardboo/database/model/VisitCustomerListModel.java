/*
 * Serializable pair of string lists for choosing customers, one for contacts and one for
 * self-built customers, both null until set.
 */
package com.ralbera.cardboo.database.model;

import java.io.Serializable;
import java.util.List;

/*
 *   选择客户列表数据结构
 * */
public class VisitCustomerListModel implements Serializable {
	private static final long serialVersionUID = 42295075464898063L;

	/** 联系人信息列表 */
	public List<String> mContactCardModels = null;

	/** 客户信息列表 */
	public List<String> mSelfBuiltCardModels = null;
}
