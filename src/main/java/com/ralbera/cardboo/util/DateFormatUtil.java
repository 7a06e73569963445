/*
 * Converts between Date values and text in three forms: a fixed "yyyy-MM-dd HH:mm:ss" form, a
 * Chinese display form, and free-form strings whose pattern parseStringToDate infers from their
 * digit groups. That inferring parser feeds getFullDateString, dateToChineseStr and both
 * timeIsPast checks. LeftPad_Tow_Zero underlies the date and time builders, which expect a
 * zero-based month as Calendar returns it. The wrappers around parsing print failures and return
 * null, an empty string or false instead of throwing.
 */
package com.ralbera.cardboo.util;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateFormatUtil {

	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
	
	private static final String DATE_FORMAT_CHINESE = "yyyy年MM月dd日 HH:mm";

	/**
	 * 合并时间
	 */
	public static String getFullDateString(String date, String time) {
		String dateString = "";
		try {
			// The two parts are joined with no separator, so any space must already be in one of
			// them: "2024-05-06" and " 07:08" give the pattern "yyyy-MM-dd HH:mm" and the result
			// "2024-05-06 07:08:00".
			Date d1 = parseStringToDate(date + time);
			dateString = d1 == null ? null : dateToStr(d1);
		} catch (ParseException e) {
			e.printStackTrace();
		} 
		return dateString;
	}
	
	public static Date parseStringToDate(String dateStr) throws ParseException {
		Date date = null;
		if (dateStr != null && dateStr.length() > 0) {
			// Each replaceFirst turns the leftmost remaining digit group into a pattern field and
			// keeps the separators, so the order year, month, day, hour, minute, second matters.
			// "2024-05-06 07:08:09" becomes "yyyy-MM-dd HH:mm:ss", while "24-5-6" stops at
			// "yy-MM-dd" because the later steps find no digits.
			String formatStr = dateStr;
			formatStr = formatStr.replaceFirst("^[0-9]{4}([^0-9]?)", "yyyy$1"); // 年（yyyy或者yy）
			// This only matches when the year was not four digits, since after the first step the
			// string starts with letters.
			formatStr = formatStr.replaceFirst("^[0-9]{2}([^0-9]?)", "yy$1");	// 年（yyyy或者yy）
			formatStr = formatStr.replaceFirst("([^0-9]?)[0-9]{1,2}([^0-9]?)", "$1MM$2");	// 月（M或者MM）
			formatStr = formatStr.replaceFirst("([^0-9]?)[0-9]{1,2}( ?)", "$1dd$2");	// 日（d或者dd）
			formatStr = formatStr.replaceFirst("( ?)[0-9]{1,2}([^0-9]?)", "$1HH$2");	// 24小时（H或者HH）
			formatStr = formatStr.replaceFirst("([^0-9]?)[0-9]{1,2}([^0-9]?)", "$1mm$2");  // 分钟（m或者mm）
			formatStr = formatStr.replaceFirst("([^0-9]?)[0-9]{1,2}([^0-9]?)", "$1ss$2");  // 秒（s或者ss）
			SimpleDateFormat sdf = new SimpleDateFormat(formatStr);
			// Digits that do not fit the inferred pattern throw ParseException to the caller; null
			// or empty input returns null without parsing.
			date = sdf.parse(dateStr);
		}
		return date;
	}

	public static String dateToStr(Date date) {
		String result = null;
		SimpleDateFormat dateFromat = null;
		if (date != null) {
			dateFromat = new SimpleDateFormat(DATE_FORMAT);
			if (dateFromat != null) {
				try {
					result = dateFromat.format(date);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return result;
	}
	
	public static String dateToChineseStr(String dateStr) {
		String result = null;
		SimpleDateFormat dateFromat = null;
		if (dateStr != null) {
			dateFromat = new SimpleDateFormat(DATE_FORMAT_CHINESE);
			if (dateFromat != null) {
				try {
					Date date = parseStringToDate(dateStr);
					// Empty input yields "", and unparseable input leaves null; "2024-05-06
					// 07:08:09" gives "2024年05月06日 07:08".
					result = date != null ? dateFromat.format(date) : "";
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return result;
	}

	public static String LeftPad_Tow_Zero(int str) {
		// "00" pads to at least two digits without truncating: 7 gives "07", while 123 stays
		// "123".
		DecimalFormat df = new DecimalFormat("00");
		return df.format(str);
	}

	public static String buildChineseDate(int year, int month, int day) {
		StringBuffer sb = new StringBuffer();
		// month is zero-based as from Calendar.MONTH, hence the +1: (2024, 0, 5) gives
		// "2024年01月05日".
		sb.append(year).append("年").append(LeftPad_Tow_Zero(month + 1)).append("月").append(LeftPad_Tow_Zero(day)).append("日");

		return sb.toString();
	}

	public static String buildDate(int year, int month, int day) {
		StringBuffer sb = new StringBuffer();
		sb.append(year).append("-").append(LeftPad_Tow_Zero(month + 1)).append("-").append(LeftPad_Tow_Zero(day));
		return sb.toString();
	}

	public static String buildTime(int hour, int minute, int second, boolean isSecondShown) {
		StringBuffer sb = new StringBuffer();
		sb.append(LeftPad_Tow_Zero(hour)).append(":").append(LeftPad_Tow_Zero(minute));
		if (isSecondShown) {
			sb.append(":").append(LeftPad_Tow_Zero(second));
		}
		return sb.toString();
	}


	public static Date strToDate(String strDate) {
		SimpleDateFormat dateFromat = null;
		Date date = null;
		if (strDate != null) {
			strDate = strDate.trim();
			dateFromat = new SimpleDateFormat(DATE_FORMAT);
			if (dateFromat != null) {
				try {
					// The seconds are required, so "2024-05-06 07:08" fails here and null is
					// returned.
					date = dateFromat.parse(strDate);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return date;
	}

	public static int getCurrentMonthDayCount(int year,int month) {
		Calendar calendar = Calendar.getInstance();
		// Day 0 rolls back to the last day of the previous month, so with a one-based month this
		// returns that month's length. For example, (2024, 2) sets March 0, which is February 29,
		// and returns 29.
		calendar.set(year,month,0, 0,0,0);
		return calendar.get(Calendar.DAY_OF_MONTH);
	}

	public static int getCurrentMonthDate(String strDate) {
		// strToDate's result is dereferenced directly, so the string must parse with the full
		// pattern.
		return strToDate(strDate).getDate();
	}

	public static String getCurrentSystemDate() {
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		StringBuffer sb = new StringBuffer(buildChineseDate(year, month, day));

		return sb.toString();
	}

	public static String getCurrentSystemTime(boolean isSecondShown) {
		Calendar calendar = Calendar.getInstance();
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		int second = 0;
		return buildTime(hour, minute, second, isSecondShown);
	}
	
	public static String[] separateDateAndTime(String dataAndTime) {
		return dataAndTime.split(" ");
	}
	
	/**
	 * 判断当前时间是否比输入参数时间(time[有授时间] - subTime[提前设置时间的分钟数]) 晚
	 * @param time
	 * 		一般为预约时间
	 * @param subTime
	 * 		提前设置时间的分钟数
	 * @return
	 */
	public static boolean timeIsPast(String time, int subTime) {
		boolean is_past = false;
		Calendar calendar = Calendar.getInstance();
		try {
			Date date = parseStringToDate(time);
			if (date != null) {
				// Positive minutes become milliseconds (15 becomes 900000), while zero or negative
				// values are used unchanged as milliseconds. The product is int arithmetic and
				// stays in range up to 35791 minutes.
				subTime = subTime > 0 ? subTime * 60 * 1000 : subTime;
				// This is true once now reaches the parsed time minus the lead, e.g. from 14:45
				// onward for a 15:00 time with subTime 15.
				if (calendar.getTime().getTime() >= date.getTime() - subTime) {
					is_past = true;
				}
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return is_past;
	}
	
	public static boolean timeIsPast(String time) {
		boolean is_past = false;
		Calendar calendar = Calendar.getInstance();
		try {
			Date date = parseStringToDate(time);
			// Unlike the two-argument form, this is true only when the parsed time is now or
			// later.
			if (date != null && date.getTime() >= calendar.getTime().getTime()) {
				is_past = true;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return is_past;
	}
	
	public static Boolean equalsDateToday(Date date) {
		Boolean result = false;
		if (date != null) {
			Calendar ca = Calendar.getInstance();
			// Year, month and day are compared in the default time zone through the deprecated
			// Date getters; a null date gives false.
			result = (   (ca.getTime().getYear() == date.getYear()) 
					  && (ca.getTime().getMonth() == date.getMonth())
					  && (ca.getTime().getDate() == date.getDate())) ? true : false;
		}
		return result;
	}
}
