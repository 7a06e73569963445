/*
 * Serializable calendar day: a date string, that day's visit plans and a check state taken from
 * the three KHH_CALENDAR_CHECK_TYPE codes; it defaults to unchecked, and codes 1 and 2 both mean
 * selected, differing only in whether the day has a plan.
 */
package com.ralbera.cardboo.database.model;

import java.io.Serializable;
import java.util.List;

/**
 * 日历每天的计划数据结构
 * 
 */
public class VisitPlanDayModel implements Serializable {
	/* 当前日期没有被选中 */
	public static final int KHH_CALENDAR_CHECK_TYPE_NO_CHECK = 0;
	/* 当前日期被选中且没有计划在当时当天 */
	public static final int KHH_CALENDAR_CHECK_TYPE_IS_NOT_CHECK = 1;
	/* 当前日期被选中且计划在当时当天 */
	public static final int KHH_CALENDAR_CHECK_TYPE_IS_CHECKED = 2;

	private static final long serialVersionUID = -21063592905697733L;
	/** 时间 */
	public String mDate = null;
	/** 计划数据数组 */
	public List<VisitPlanModel> mVisitPlanModels = null;
	/** 是否被选中 0 no check 1 check 没有拜访计划 2 check 有拜访计划 */
	public int mCheckType = KHH_CALENDAR_CHECK_TYPE_NO_CHECK;
}
