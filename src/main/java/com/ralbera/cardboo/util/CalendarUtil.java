/*
 * Writes visit-plan reminders into the device calendar provider and removes them again.
 * insertCalendarActive parses the visit time, picks the first visible calendar, inserts a one-hour
 * event and then a reminder row tied to the new event id; callers keep that id for
 * deleteCalendarActive. The bulk deletes select rows by package name, and one of them keeps only
 * events that have already started. Every provider call catches all exceptions and prints them, so
 * failures such as a missing calendar permission show up only as -1 or as no change.
 */
package com.ralbera.cardboo.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import com.ralbera.cardboo.R;
import com.ralbera.cardboo.database.model.VisitPlanModel;

import java.util.Date;
import java.util.TimeZone;

/**
 * 把拜访计划的提醒写入手机日历（CalendarContract）。
 * The app's events carry its package name in CUSTOM_APP_PACKAGE, which is how the delete-all and
 * delete-past calls find them.
 */
public class CalendarUtil {

	/** 日历事件的时长：一小时 */
	private static final long KHH_CALENDAR_EVENT_DURATION = 60 * 60 * 1000;

	/**
	 * 添加拜访提醒到日历，返回事件ID；没有可用的日历、时间无法解析或写入失败时返回-1
	 */
	public static long insertCalendarActive(Context context, VisitPlanModel visitPlan) {
		long eventID = -1;
		if (context == null || visitPlan == null) {
			return eventID;
		}
		try {
			// Both lookups run before the check; a null date or a negative calendar id returns -1
			// without inserting anything.
			Date visitDate = DateFormatUtil.parseStringToDate(visitPlan.mVisitTime);
			long calendarID = getCalendarID(context);
			if (visitDate == null || calendarID < 0) {
				return eventID;
			}

			StringBuilder title = new StringBuilder(context.getString(R.string.calendar_remiand_tips));
			if (visitPlan.mCustomerName != null) {
				title.append(visitPlan.mCustomerName);
			}

			ContentValues event = new ContentValues();
			event.put(CalendarContract.Events.CALENDAR_ID, calendarID);
			event.put(CalendarContract.Events.TITLE, title.toString());
			event.put(CalendarContract.Events.DESCRIPTION, visitPlan.mVisitContext);
			event.put(CalendarContract.Events.EVENT_LOCATION, getLocation(visitPlan));
			event.put(CalendarContract.Events.DTSTART, visitDate.getTime());
			// Example: a visit at 09:00 ends at 10:00, 3,600,000 ms later.
			event.put(CalendarContract.Events.DTEND, visitDate.getTime() + KHH_CALENDAR_EVENT_DURATION);
			// DTSTART and DTEND are absolute UTC milliseconds; the zone id tells the calendar how
			// to display them.
			event.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
			event.put(CalendarContract.Events.HAS_ALARM, 1);
			event.put(CalendarContract.Events.CUSTOM_APP_PACKAGE, context.getPackageName());

			ContentResolver resolver = context.getContentResolver();
			Uri eventUri = resolver.insert(CalendarContract.Events.CONTENT_URI, event);
			if (eventUri == null) {
				return eventID;
			}
			// From here eventID is valid; if adding the reminder fails, the exception is caught
			// and the id is still returned, leaving an event with no reminder row.
			eventID = ContentUris.parseId(eventUri);

			// 提前提醒的分钟数
			ContentValues reminder = new ContentValues();
			reminder.put(CalendarContract.Reminders.EVENT_ID, eventID);
			// Zero or negative remind times become 0 minutes, an alert at the start time; e.g. 30
			// alerts half an hour before.
			reminder.put(CalendarContract.Reminders.MINUTES, visitPlan.mRemindTime > 0 ? visitPlan.mRemindTime : 0);
			reminder.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
			resolver.insert(CalendarContract.Reminders.CONTENT_URI, reminder);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return eventID;
	}

	/**
	 * 删除指定ID的日历事件（提醒随事件一起删除）
	 */
	public static void deleteCalendarActive(Context context, long eventID) {
		if (context == null || eventID < 0) {
			return;
		}
		try {
			context.getContentResolver().delete(
					ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventID), null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除本应用添加的所有日历事件
	 */
	public static void deleteAllCalendarActive(Context context) {
		if (context == null) {
			return;
		}
		try {
			context.getContentResolver().delete(CalendarContract.Events.CONTENT_URI,
					CalendarContract.Events.CUSTOM_APP_PACKAGE + " = ?", new String[] { context.getPackageName() });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除本应用添加的、开始时间已过的日历事件
	 */
	public static void deletePastCalendarActive(Context context) {
		if (context == null) {
			return;
		}
		try {
			context.getContentResolver().delete(CalendarContract.Events.CONTENT_URI,
					CalendarContract.Events.CUSTOM_APP_PACKAGE + " = ? AND " + CalendarContract.Events.DTSTART + " < ?",
					new String[] { context.getPackageName(), String.valueOf(System.currentTimeMillis()) });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 第一个可见的日历的ID，没有时返回-1
	 */
	private static long getCalendarID(Context context) {
		long calendarID = -1;
		// Only the _ID column of visible calendars is read; if there are several, the first row
		// the provider returns is used.
		Cursor cursor = context.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI,
				new String[] { CalendarContract.Calendars._ID }, CalendarContract.Calendars.VISIBLE + " = 1", null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				calendarID = cursor.getLong(0);
			}
			cursor.close();
		}
		return calendarID;
	}

	/**
	 * Parts are joined with no separator, so province, city and street run together; null parts
	 * are skipped, and all null gives an empty string.
	 */
	private static String getLocation(VisitPlanModel visitPlan) {
		StringBuilder location = new StringBuilder();
		if (visitPlan.mProvince != null) {
			location.append(visitPlan.mProvince);
		}
		if (visitPlan.mCity != null) {
			location.append(visitPlan.mCity);
		}
		if (visitPlan.mDetailAddress != null) {
			location.append(visitPlan.mDetailAddress);
		}
		return location.toString();
	}
}
