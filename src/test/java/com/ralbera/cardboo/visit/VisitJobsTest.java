/*
 * Drives the app's visit features (the month calendar, plan editing, the plan list, check-in,
 * sign-in and the map) through its real screens against a backend started in logIn, then checks
 * the results on screen and in the plan data synced back to the local tables. Every test starts
 * with logIn, which registers the user and his customers and opens the main window. Later helpers
 * read mMain and mCustomers, so logIn must run first. Screens are moved between with next, and a
 * finished child hands its result back with back. The phone's calendar is a ContentProvider
 * registered before each test, and the tests inspect its in-memory event and reminder lists.
 */
package com.ralbera.cardboo.visit;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.app.TimePickerDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.CalendarContract;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewAnimator;
import android.widget.ViewFlipper;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;
import com.ralbera.cardboo.R;
import com.ralbera.cardboo.activity.ClientDetailActivity;
import com.ralbera.cardboo.activity.MainWindowActivity;
import com.ralbera.cardboo.activity.VisitCalendarActivity;
import com.ralbera.cardboo.activity.VisitPlanListActivity;
import com.ralbera.cardboo.data.ReceiveCardDataControl;
import com.ralbera.cardboo.data.VisitPlanDataControl;
import com.ralbera.cardboo.database.model.CardModel;
import com.ralbera.cardboo.database.model.VisitPlanModel;
import com.ralbera.cardboo.host.HostTestBase;
import com.ralbera.cardboo.util.DateFormatUtil;
import com.ralbera.cardboo.util.MyLocationUtil;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The visit jobs from the CRM tab, logged in as a user of a company with customers in his card
 * book, the phone placed in Beijing and a calendar on the phone.
 */
@Config(shadows = VisitJobsTest.RealViewAnimator.class)
public class VisitJobsTest extends HostTestBase {

	/** Lets the real ViewAnimator run, with the month grids' slide animations. */
	@Implements(ViewAnimator.class)
	public static class RealViewAnimator extends ShadowViewGroup {
	}

	/**
	 * Company the logged-in user registers under; each customer instead gets a company named after
	 * himself.
	 */
	private static final String COMPANY = "示例科技有限公司";

	/**
	 * A new provider is set up by phone() before each test, so its lists start empty every time.
	 */
	private PhoneCalendar mPhoneCalendar;
	/**
	 * Mobile of the logged-in user, set by logIn.
	 */
	private String mMe;
	/**
	 * Main window opened by logIn; cardDetail switches its tabs.
	 */
	private MainWindowActivity mMain;
	/**
	 * Customer mobiles in the order the names were passed to logIn; card(n) and plan(n) index into
	 * this list, so index 0 is the first name given.
	 */
	private final List<String> mCustomers = new ArrayList<String>();

	@Before
	public void phone() {
		// Registering under the calendar authority sends the app's calendar queries, inserts and
		// deletes to PhoneCalendar instead of a system calendar.
		mPhoneCalendar = Robolectric.setupContentProvider(PhoneCalendar.class, CalendarContract.AUTHORITY);
	}

	@Test
	public void calendar() throws Exception {
		Activity crm = logIn(true, "客户甲", "客户乙");
		Calendar today = Calendar.getInstance();
		Calendar nextMonth = Calendar.getInstance();
		nextMonth.add(Calendar.MONTH, 1);
		nextMonth.set(Calendar.DAY_OF_MONTH, 10);
		// Customer 0 gets a finished plan today, and customer 1 an unfinished one on the 10th of
		// next month.
		plan(0, today, true);
		plan(1, nextMonth, false);

		crm.findViewById(R.id.crm_rili).performClick();
		Activity cal = next(crm);
		ShadowLooper.idleMainLooper();
		// weeks from Monday, in the header (above the grids) and in the grid
		assertEquals(cal.getString(R.string.Mon), find((View) grid(cal).getParent().getParent(), TextView.class).getText());
		// Position 0, the grid's first cell, falls on a Monday.
		assertEquals(Calendar.MONDAY, dayOfWeek(grid(cal), 0));
		// Today's only plan is finished, so its cell carries the finished mark rather than the
		// unfinished one.
		assertEquals(R.drawable.rili_wancheng_bg, mark(cal, today));
		tap(cal, today);
		assertTrue(screen(cal).contains("客户甲"));
		// The add button shows for today; the same check on a past day below expects it hidden.
		assertEquals(View.VISIBLE, cal.findViewById(R.id.visit_activity_button_add).getVisibility());

		// the next month by the arrow: its unfinished plan marks its day
		cal.findViewById(R.id.calendar_activity_month_up).performClick();
		// Without settle the flipper would still be animating, and grid() would not yet return the
		// new month.
		settle();
		assertEquals(monthLabel(nextMonth), text(cal, R.id.calendar_activity_month_textview));
		assertEquals(R.drawable.rili_weiwancheng_bg, mark(cal, nextMonth));

		// two flings back: the month before this one, whose days are past
		fling(grid(cal), 50, 400);
		settle();
		fling(grid(cal), 50, 400);
		settle();
		// Day 1 of last month is surely past and lies on last month's grid.
		Calendar lastMonth = Calendar.getInstance();
		lastMonth.add(Calendar.MONTH, -1);
		lastMonth.set(Calendar.DAY_OF_MONTH, 1);
		assertEquals(monthLabel(lastMonth), text(cal, R.id.calendar_activity_month_textview));
		tap(cal, lastMonth);
		assertEquals(View.GONE, cal.findViewById(R.id.visit_activity_button_add).getVisibility());
		assertFalse(screen(cal).contains("客户甲"));

		// show all: the plan list
		cal.findViewById(R.id.module_activity_title_button_right).performClick();
		Activity list = next(cal);
		assertTrue(list instanceof VisitPlanListActivity);
		// Both plans are listed, across both customers and both months.
		assertEquals(2, rows(list).size());

		// opened for one customer: only that customer's plans
		assertEquals(R.drawable.rili_wancheng_bg, mark(calendarOf(card(0)), today));
		assertEquals(0, mark(calendarOf(card(1)), today));
	}

	@Test
	public void planVisit() throws Exception {
		Activity crm = logIn(true, "客户甲");
		crm.findViewById(R.id.crm_rili).performClick();
		Activity cal = next(crm);
		cal.findViewById(R.id.visit_activity_button_add).performClick();
		Activity edit = next(cal);
		// With a fix from logIn, a new visit starts at the looked-up last known location; the city
		// appears twice because address() puts it in both the admin area and the locality.
		assertEquals("北京市北京市海淀区中关村大街27号", text(edit, R.id.visit_address_value_textview));

		pickCustomer(edit, "客户甲");
		// Seconds and milliseconds are zeroed below so that format(when) and getTimeInMillis match
		// what the app stores from a date and minute pick.
		Calendar when = Calendar.getInstance();
		when.add(Calendar.MONTH, 1);
		when.set(Calendar.DAY_OF_MONTH, 10);
		when.set(Calendar.HOUR_OF_DAY, 9);
		when.set(Calendar.MINUTE, 30);
		when.set(Calendar.SECOND, 0);
		when.set(Calendar.MILLISECOND, 0);
		pickDate(edit, when);
		pickTime(edit, 9, 30);
		// the address again from where the phone is now
		answerLookUps(address("北京市", "朝阳区", "建国路1号", 39.91, 116.46));
		shadowOf(locationManager()).simulateLocation(fix(39.91, 116.46));
		edit.findViewById(R.id.visit_refresh_address_icon).performClick();
		// The look-up answers asynchronously, so the test waits for the new district before
		// asserting the full text.
		waitFor(() -> text(edit, R.id.visit_address_value_textview).contains("朝阳区"));
		assertEquals("北京市北京市朝阳区建国路1号", text(edit, R.id.visit_address_value_textview));
		// This label becomes 60 minutes, which is checked on the plan and on the phone reminder
		// below.
		remind(edit, "1小时");
		edit.findViewById(R.id.visit_remark_select_img).performClick();
		// Item 1 of the remark list is the business-meeting context asserted later.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
		((TextView) edit.findViewById(R.id.visit_companion_edit_edittext)).setText("小王");
		for (int i = 0; i < 4; i++) {
			// The first photo goes through the empty add slot and the next three through the edit
			// button: four in all.
			addPhoto(edit, i == 0 ? R.id.visit_picture_add_relativeLayout : R.id.visit_picture_edit);
		}
		// The toast history is cleared so that toast() sees only what the next tap shows.
		ShadowToast.reset();
		// With four photos in, this tap only brings up the add-picture tip.
		edit.findViewById(R.id.visit_picture_edit).performClick();
		assertEquals(edit.getString(R.string.add_picture_tips), toast());
		save(edit);

		// on the server, synced back into the local tables
		VisitPlanModel plan = VisitPlanDataControl.getInstance(edit).getVisitPlanList().get(0);
		assertEquals(Arrays.asList(String.valueOf(card(0).mID)), plan.mCustomerID);
		assertEquals(Arrays.asList(VisitPlanModel.KHH_CUSTOMER_TYPE_LINK_MAN), plan.mCustomerType);
		// The name is stored as the card name, then the company in parentheses, then a semicolon.
		assertEquals("客户甲(客户甲公司);", plan.mCustomerName);
		assertEquals(format(when), plan.mVisitTime);
		assertEquals("北京市北京市朝阳区建国路1号", plan.mProvince + plan.mCity + plan.mDetailAddress);
		assertTrue(plan.mRemindable);
		assertEquals(60, plan.mRemindTime);
		assertEquals(edit.getString(R.string.visit_plan_context_business_meet), plan.mVisitContext);
		assertEquals("小王", plan.mCoVisitPeople);
		assertFalse(plan.mIsFinished);
		assertEquals(4, plan.mPhotoAlbumList.size());
		// the reminder in the phone's calendar
		assertEquals(1, mPhoneCalendar.mEvents.size());
		// The phone event starts at the exact visit time in milliseconds, and its reminder is set
		// 60 minutes before.
		assertEquals(when.getTimeInMillis(), (long) mPhoneCalendar.mEvents.get(0).getAsLong(CalendarContract.Events.DTSTART));
		assertEquals(60, (int) mPhoneCalendar.mReminders.get(0).getAsInteger(CalendarContract.Reminders.MINUTES));

		// it shows in the calendar
		back(cal, edit);
		// The visit lies in next month, so one arrow tap reaches it.
		cal.findViewById(R.id.calendar_activity_month_up).performClick();
		settle();
		assertEquals(R.drawable.rili_weiwancheng_bg, mark(cal, when));
		tap(cal, when);
		assertTrue(screen(cal).contains("客户甲(客户甲公司);"));
	}

	@Test
	public void planList() throws Exception {
		Activity crm = logIn(true, "客户甲", "客户乙");
		// Customer 0 is unfinished tomorrow and customer 1 finished yesterday; plan() ends each
		// name with a semicolon, hence the row texts below.
		plan(0, day(1), false);
		plan(1, day(-1), true);
		crm.findViewById(R.id.crm_rili).performClick();
		Activity cal = next(crm);
		cal.findViewById(R.id.module_activity_title_button_right).performClick();
		Activity list = next(cal);
		assertEquals(2, rows(list).size());
		View unfinished = row(list, "客户甲;");
		// The finished row hides its check button.
		assertEquals(View.GONE, row(list, "客户乙;").findViewById(R.id.module_visit_item_btn_check).getVisibility());

		// a row opens the plan
		unfinished.performClick();
		Activity edit = next(list);
		// The edit screen shows the stored name and tomorrow's date in the app's Chinese date
		// format.
		assertEquals("客户甲;", text(edit, R.id.visit_object_edit_edittext));
		Calendar tomorrow = day(1);
		assertEquals(DateFormatUtil.buildChineseDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH),
				tomorrow.get(Calendar.DAY_OF_MONTH)), text(edit, R.id.visit_date_value_textview));
		// sign-in on the unfinished plan opens it for check-in
		unfinished.findViewById(R.id.module_visit_item_btn_check).performClick();
		// getNextStartedActivity takes this start off the queue, so the locate tap's screen is the
		// one that comes next.
		assertTrue(shadowOf(list).getNextStartedActivity().getBooleanExtra("visit_plan_is_from_check", false));
		// locate: the plan's place on the map
		unfinished.findViewById(R.id.module_visit_item_btn_locate).performClick();
		Activity map = next(list);
		// The map receives the plan's detail address exactly as plan() stored it.
		assertEquals("海淀区中关村大街27号", map.getIntent().getStringExtra("detail_addr"));

		// one customer's plans: the visit-record tab of his card's detail
		ClientDetailActivity detail = cardDetail("客户乙");
		detail.getTabHost().setCurrentTabByTag(detail.getString(R.string.tab_visitrecord));
		Activity records = detail.getLocalActivityManager().getActivity(detail.getString(R.string.tab_visitrecord));
		// Idle so that the records tab loads its list before rows are counted.
		ShadowLooper.idleMainLooper();
		// Only customer 1's single plan appears.
		assertEquals(1, rows(records).size());
		assertNotNull(row(records, "客户乙;"));
	}

	@Test
	public void checkIn() throws Exception {
		Activity crm = logIn(true, "客户甲");
		plan(0, day(1), false);
		crm.findViewById(R.id.crm_rili).performClick();
		Activity cal = next(crm);
		cal.findViewById(R.id.module_activity_title_button_right).performClick();
		Activity list = next(cal);
		// Time and day are taken before the tap, so the checks below can accept either side of
		// midnight.
		Calendar tapped = Calendar.getInstance();
		String tappedDay = DateFormatUtil.getCurrentSystemDate();
		row(list, "客户甲;").findViewById(R.id.module_visit_item_btn_check).performClick();
		Activity edit = next(list);
		// stamped now (the day of the tap, or the next one when midnight passed since), date and time locked
		String shown = text(edit, R.id.visit_date_value_textview);
		// The shown text doubles as the failure message.
		assertTrue(shown, shown.equals(tappedDay) || shown.equals(DateFormatUtil.getCurrentSystemDate()));
		assertFalse(edit.findViewById(R.id.visit_date_value_textview).isEnabled());
		assertFalse(edit.findViewById(R.id.visit_time_value_textview).isEnabled());
		addPhoto(edit, R.id.visit_picture_add_relativeLayout);
		save(edit);

		VisitPlanModel plan = VisitPlanDataControl.getInstance(edit).getVisitPlanList().get(0);
		assertTrue(plan.mIsFinished);
		// The first ten characters of the stored time are its yyyy-MM-dd part, as format writes
		// it.
		String day = plan.mVisitTime.substring(0, 10);
		assertTrue(day, day.equals(format(tapped).substring(0, 10)) || day.equals(format(Calendar.getInstance()).substring(0, 10)));
		assertEquals(1, plan.mPhotoAlbumList.size());
		back(list, edit);
		// Once checked in, the plan is finished, so its check button is hidden as on any finished
		// row.
		assertEquals(View.GONE, row(list, "客户甲;").findViewById(R.id.module_visit_item_btn_check).getVisibility());
	}

	@Test
	public void pickCustomers() throws Exception {
		Activity crm = logIn(true, "客户甲", "客户乙");
		crm.findViewById(R.id.crm_rili).performClick();
		Activity cal = next(crm);
		cal.findViewById(R.id.visit_activity_button_add).performClick();
		Activity edit = next(cal);
		edit.findViewById(R.id.visit_object_select_img).performClick();
		Activity picker = next(edit);
		// the groups beside the cards, each card with a check box
		inList(picker, "未分组").performClick();
		assertEquals("未分组", text(picker, R.id.module_activity_title_textView));
		assertEquals(View.VISIBLE, row(picker, "客户乙").findViewById(R.id.module_card_list_item_checkBox).getVisibility());
		// Ticking a box and going back selects that card, much as a row tap does.
		row(picker, "客户乙").findViewById(R.id.module_card_list_item_checkBox).performClick();
		back(edit, picker);
		pickCustomer(edit, "客户甲");
		pickCustomer(edit, "客户乙");
		// Customer B, selected first, leads; choosing B again adds no second entry.
		assertEquals("客户乙(客户乙公司);客户甲(客户甲公司);", text(edit, R.id.visit_object_edit_edittext));
		pickDate(edit, day(1));
		save(edit);
		// The stored IDs follow the same order: card 1, then card 0.
		assertEquals(Arrays.asList(String.valueOf(card(1).mID), String.valueOf(card(0).mID)),
				VisitPlanDataControl.getInstance(edit).getVisitPlanList().get(0).mCustomerID);
	}

	@Test
	public void signIn() throws Exception {
		Activity crm = logIn(false, "客户甲");
		crm.findViewById(R.id.crm_qiandao).performClick();
		Activity sign = next(crm);
		// logIn set no fix, so the location shows the unknown text.
		assertEquals(sign.getString(R.string.unknow), text(sign, R.id.sign_in_activity_edit_textview_sign_in_location));
		// no address: nothing is sent
		Dialog before = ShadowDialog.getLatestDialog();
		sign.findViewById(R.id.sign_in_activity_edit_button_sign_in).performClick();
		assertEquals(before, ShadowDialog.getLatestDialog());

		// the refresh button: the address where the phone is now
		answerLookUps(address("北京市", "海淀区", "中关村大街27号", 39.98, 116.31));
		sign.findViewById(R.id.sign_in_activity_edit_location_refresh_button).performClick();
		shadowOf(locationManager()).simulateLocation(fix(39.98, 116.31));
		// The look-up resolves asynchronously, so the test waits for the street to appear.
		waitFor(() -> text(sign, R.id.sign_in_activity_edit_textview_sign_in_location).contains("中关村"));
		assertEquals("中国北京市北京市海淀区中关村大街27号", text(sign, R.id.sign_in_activity_edit_textview_sign_in_location));
		((TextView) sign.findViewById(R.id.sign_in_activity_edit_edittext_remark_value)).setText("拜访途中");
		addPhoto(sign, R.id.sign_in_activity_edit_relativeLayout_add_picture);
		sign.findViewById(R.id.sign_in_activity_edit_button_sign_in).performClick();
		waitFor(() -> toast() != null);
		// A successful sign-in shows the success toast and finishes the screen.
		assertEquals(sign.getString(R.string.sign_in_success), toast());
		assertTrue(sign.isFinishing());
	}

	@Test
	public void map() throws Exception {
		// A digit-led name is an existing seed user's mobile, so no new customer is registered for
		// it.
		logIn(true, "13800000001", "客户甲");
		ClientDetailActivity detail = cardDetail("张伟");
		// Every look-up now returns this address, which the detail screen uses to place the card's
		// company.
		answerLookUps(address("上海市", "浦东新区", "世纪大道100号", 31.23, 121.51));
		detail.findViewById(R.id.activity_client_detail_myImageView_location).performClick();
		Activity map = next(detail);
		MapView mapView = (MapView) map.findViewById(R.id.jhh_mapView);
		waitFor(() -> mapView.getOverlays().size() > 0);
		// the looked-up place in the middle, with the card's company as its label
		Point place = mapView.getProjection().toPixels(new GeoPoint(31230000, 121510000), null);
		assertEquals(mapView.getWidth() / 2, place.x);
		assertEquals(mapView.getHeight() / 2, place.y);
		List<String> drawn = new ArrayList<String>();
		// The Canvas subclass records every drawText, so the overlay's labels are collected
		// without rendering anything.
		mapView.getOverlays().get(0).draw(new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				drawn.add(text);
			}
		}, mapView, false, 0);
		// Only one label is drawn: the card's company.
		assertEquals(Arrays.asList("华东贸易有限公司"), drawn);

		// a card without an address
		ClientDetailActivity other = cardDetail("客户甲");
		other.findViewById(R.id.activity_client_detail_myImageView_location).performClick();
		assertEquals(other.getString(R.string.no_address_to_locaion), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// No screen is started for a card without an address.
		assertNull(shadowOf((Activity) other).getNextStartedActivity());
	}

	@Test
	public void finishedAndPastTimeRule() throws Exception {
		Activity crm = logIn(true, "客户甲");
		crm.findViewById(R.id.crm_rili).performClick();
		Activity cal = next(crm);
		// nobody to visit
		Activity empty = addVisit(cal);
		empty.findViewById(R.id.visit_edit_activity_button_upload_data).performClick();
		// Uploading with no customer gives the input-validity alert.
		assertEquals(empty.getString(R.string.check_input_validity), alertMessage());

		// a past time is refused; the time set again, the same visit saves once, unfinished
		Activity later = addVisit(cal);
		pickCustomer(later, "客户甲");
		// Yesterday at this hour lies in the past.
		pickDate(later, day(-1));
		later.findViewById(R.id.visit_edit_activity_button_upload_data).performClick();
		assertEquals(later.getString(R.string.check_visit_time_is_past), alertMessage());
		// The refused visit stays open, so its date can still be changed.
		assertFalse(later.isFinishing());
		pickDate(later, day(1));
		// After the date moves to tomorrow, the same screen saves.
		save(later);
		VisitPlanModel plan = VisitPlanDataControl.getInstance(later).getVisitPlanList().get(0);
		assertFalse(plan.mIsFinished);
		assertEquals(Arrays.asList(String.valueOf(card(0).mID)), plan.mCustomerID);

		// now (within five minutes): finished
		Activity now = addVisit(cal);
		pickCustomer(now, "客户甲");
		// No date or time is picked, so the visit keeps its default time.
		save(now);
		// Index 1 is the plan saved by this second screen.
		plan = VisitPlanDataControl.getInstance(now).getVisitPlanList().get(1);
		assertTrue(plan.mIsFinished);
	}

	@Test
	public void reminderMinutes() throws Exception {
		Activity crm = logIn(true, "客户甲");
		crm.findViewById(R.id.crm_rili).performClick();
		Activity cal = next(crm);
		Activity edit = addVisit(cal);
		Spinner spinner = (Spinner) edit.findViewById(R.id.module_remind_input_spinner);
		List<Object> labels = new ArrayList<Object>();
		for (int i = 0; i < spinner.getCount(); i++) {
			labels.add(spinner.getItemAtPosition(i));
		}
		// The spinner offers exactly these labels, in this order, from no reminder up to one week.
		assertEquals(Arrays.asList("不提醒", "30分钟", "1小时", "2小时", "3小时", "12小时", "24小时", "2天", "1周"), labels);
		pickCustomer(edit, "客户甲");
		pickDate(edit, day(1));
		remind(edit, "1周");
		save(edit);
		VisitPlanModel plan = VisitPlanDataControl.getInstance(edit).getVisitPlanList().get(0);
		assertTrue(plan.mRemindable);
		// The one-week label becomes 7*24*60 = 10080 minutes, both on the plan and on the phone
		// reminder.
		assertEquals(7 * 24 * 60, plan.mRemindTime);
		assertEquals(7 * 24 * 60, (int) mPhoneCalendar.mReminders.get(0).getAsInteger(CalendarContract.Reminders.MINUTES));

		// opened again it shows the week; no reminder then takes the event off the phone's calendar
		cal.findViewById(R.id.module_activity_title_button_right).performClick();
		Activity list = next(cal);
		// The list row shows the name with its company, as the edit screen stored it.
		row(list, "客户甲(客户甲公司);").performClick();
		Activity again = next(list);
		assertEquals("1周", ((Spinner) again.findViewById(R.id.module_remind_input_spinner)).getSelectedItem());
		remind(again, "不提醒");
		save(again);
		plan = VisitPlanDataControl.getInstance(edit).getVisitPlanList().get(0);
		assertFalse(plan.mRemindable);
		// Switching to no reminder deletes the event from the phone's calendar.
		assertEquals(0, mPhoneCalendar.mEvents.size());
	}

	// ---- helpers

	/**
	 * Registers the user (of the company) and his customers, each sending his card to the user;
	 * with a fix, the phone stands in Beijing before the app starts. Returns the CRM tab.
	 */
	private Activity logIn(boolean fix, String... customers) throws Exception {
		startBackend();
		mMe = fresh();
		register(mMe, "123456", "拜访员", COMPANY);
		for (String name : customers) {
			// a seed user is named by his mobile
			boolean seed = Character.isDigit(name.charAt(0));
			String mobile = seed ? name : fresh();
			if (!seed) {
				// Each new customer gets a company named after himself, which shows in parentheses
				// in stored names.
				register(mobile, "123456", name, name + "公司");
			}
			// The customer's card is sent to the user, so it lands in his card book and can be
			// picked.
			BackendServer.sendCard(mobile, mMe);
			mCustomers.add(mobile);
		}
		if (fix) {
			// Look-ups and the last known network location are set before the main window opens,
			// so screens started later find them.
			answerLookUps(address("北京市", "海淀区", "中关村大街27号", 39.98, 116.31));
			shadowOf(locationManager()).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(39.98, 116.31));
		}
		mMain = openMainWindow(mMe, "123456");
		// The CRM tab is the main window's child activity registered under the manage string.
		return mMain.getLocalActivityManager().getActivity(mMain.getString(R.string.manage));
	}

	/** This time of day, days from today. */
	private static Calendar day(int days) {
		Calendar day = Calendar.getInstance();
		// Calendar.add rolls over months and years: day(-1) on the 1st gives the previous month's
		// last day, at the same hour.
		day.add(Calendar.DAY_OF_MONTH, days);
		return day;
	}

	/** The calendar's add button: a new visit. */
	private static Activity addVisit(Activity calendar) throws Exception {
		calendar.findViewById(R.id.visit_activity_button_add).performClick();
		return next(calendar);
	}

	private static String alertMessage() {
		// Reads the message of the most recent alert dialog.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** A customer's card detail, opened from the card book tab. */
	private ClientDetailActivity cardDetail(String name) throws Exception {
		// Tab 0 is the card book; idling lets its list load before rows are searched.
		mMain.switchToTabbyIndex(0);
		ShadowLooper.idleMainLooper();
		Activity cards = mMain.getLocalActivityManager().getActivity(mMain.getString(R.string.contact));
		row(cards, name).performClick();
		return (ClientDetailActivity) next(cards);
	}

	private static LocationManager locationManager() {
		return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
	}

	private static String format(Calendar when) {
		// The pattern matches the plan's stored mVisitTime, in the default time zone.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(when.getTime());
	}

	private static String toast() {
		// Reads the app's own toast layout through its content view; returns null when no toast
		// was shown since the last reset.
		return ShadowToast.getLatestToast() == null ? null
				: ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.module_toast_content)).getText().toString();
	}

	/** Back from a screen that ends: the one that opened it gets its result and shows again. */
	private static void back(Activity parent, Activity child) {
		// The activity's private instrumentation runs pause and resume as the framework would
		// around a returning child.
		Instrumentation instrumentation = ReflectionHelpers.getField(parent, "mInstrumentation");
		instrumentation.callActivityOnPause(parent);
		// receiveResult needs the intent the parent started for result, which is taken off the
		// queue here, together with the child's result code and data.
		shadowOf(parent).receiveResult(shadowOf(parent).getNextStartedActivityForResult().intent,
				shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		instrumentation.callActivityOnResume(parent);
		// Idle so that work posted by onActivityResult or onResume has run before the caller
		// checks the screen.
		ShadowLooper.idleMainLooper();
	}

	/** Picks a customer in the picker that the visit screen opens. */
	private static void pickCustomer(Activity edit, String name) throws Exception {
		edit.findViewById(R.id.visit_object_select_img).performClick();
		// The picker is the screen the select tap starts; a row tap chooses the card and finishes
		// it.
		Activity picker = next(edit);
		row(picker, name).performClick();
		back(edit, picker);
	}

	private static void pickDate(Activity edit, Calendar day) {
		edit.findViewById(R.id.visit_date_value_textview).performClick();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Calendar.MONTH is 0-based, as DatePickerDialog expects, so the value passes through
		// unchanged.
		dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		// The positive button fires the app's date listener; idling runs whatever it posts.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	private static void pickTime(Activity edit, int hour, int minute) {
		edit.findViewById(R.id.visit_time_value_textview).performClick();
		TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateTime(hour, minute);
		// As in pickDate, the positive button delivers the time to the app's listener.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	private static void remind(Activity edit, String label) {
		Spinner spinner = (Spinner) edit.findViewById(R.id.module_remind_input_spinner);
		for (int i = 0; i < spinner.getCount(); i++) {
			// Labels are compared with equals, so the text must match the spinner item exactly.
			if (label.equals(spinner.getItemAtPosition(i))) {
				spinner.setSelection(i);
				return;
			}
		}
		// An unknown label fails the test rather than leaving the old choice selected.
		throw new AssertionError("no reminder " + label);
	}

	/** Adds a picture from the album (a PNG the gallery hands back). */
	private static void addPhoto(Activity activity, int button) throws Exception {
		activity.findViewById(button).performClick();
		// Item 0 of the source list opens the gallery.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
		ShadowLooper.idleMainLooper();
		// A real PNG is written, so the app can decode the returned picture.
		File png = File.createTempFile("visit", ".png");
		png.deleteOnExit();
		Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xFF3366CC);
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The gallery intent started for result is answered with RESULT_OK and the file's Uri.
		Intent gallery = shadowOf(activity).getNextStartedActivityForResult().intent;
		shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
	}

	private static void save(Activity edit) throws InterruptedException {
		edit.findViewById(R.id.visit_edit_activity_button_upload_data).performClick();
		// The upload goes to the backend, so the helper waits until the screen finishes, which
		// marks a completed save.
		waitFor(() -> edit.isFinishing());
	}

	/** The row of a list that shows this text. */
	private static View row(Activity activity, String text) {
		View row = inList(activity, text);
		// Climbs from the text view to the ListView's direct child, which is the whole row.
		while (!(row.getParent() instanceof ListView)) {
			row = (View) row.getParent();
		}
		return row;
	}

	/** The text view of a list's row that shows this text. */
	private static TextView inList(Activity activity, String text) {
		for (TextView view : texts(activity.getWindow().getDecorView())) {
			View row = view;
			// Climbs until the parent is a ListView or is no longer a View, that is, the top of
			// the tree.
			while (row.getParent() instanceof View && !(row.getParent() instanceof ListView)) {
				row = (View) row.getParent();
			}
			// Both conditions must hold, so the same text outside any list, such as in a title, is
			// skipped; the first match in layout order wins.
			if (view.getText().toString().equals(text) && row.getParent() instanceof ListView) {
				return view;
			}
		}
		// No visible row with this text fails the test.
		throw new AssertionError("no row " + text);
	}

	private static List<TextView> texts(View root) {
		List<TextView> found = new ArrayList<TextView>();
		// isShown excludes views hidden anywhere up the tree, so text on hidden pages is never
		// matched.
		if (root instanceof TextView && root.isShown()) {
			found.add((TextView) root);
		}
		if (root instanceof ViewGroup) {
			// Walks children depth-first, so results come in layout order.
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				found.addAll(texts(((ViewGroup) root).getChildAt(i)));
			}
		}
		return found;
	}

	private static String fresh() {
		return newMobile("135");
	}

	private static Location fix(double latitude, double longitude) {
		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		// The fix carries the current time.
		location.setTime(System.currentTimeMillis());
		return location;
	}

	private static Address address(String city, String district, String street, double latitude, double longitude) {
		Address address = new Address(Locale.CHINA);
		address.setAdminArea(city);
		// The city fills both the admin area and the locality, so app strings built from both
		// repeat it before the district and street.
		address.setLocality(city);
		address.setSubLocality(district);
		address.setThoroughfare(street);
		address.setLatitude(latitude);
		address.setLongitude(longitude);
		return address;
	}

	/** What the map look-ups (the stand-in's MKSearch goes through Android's Geocoder) answer. */
	private static void answerLookUps(Address address) {
		// Reaches the Geocoder field inside MyLocationUtil's MKSearch.
		Geocoder geocoder = ReflectionHelpers.getField(
				MyLocationUtil.getInstance(RuntimeEnvironment.getApplication()).getMKSearch(), "mGeocoder");
		// Every fromLocation call then answers with this one address, whatever coordinates are
		// asked.
		shadowOf(geocoder).setFromLocation(Arrays.asList(address));
	}

	/** The card of the n-th customer in the user's card book. */
	private CardModel card(int n) {
		// Looks up the received card by the n-th customer's mobile.
		return ReceiveCardDataControl.getInstance(RuntimeEnvironment.getApplication())
				.getContactCardModelByPhoneNumber(mCustomers.get(n));
	}

	/** A plan with the n-th customer, made through the app's data control (server, then local tables). */
	private void plan(int n, Calendar when, boolean finished) {
		CardModel card = card(n);
		VisitPlanModel plan = new VisitPlanModel();
		// Mutable lists, each holding the one customer's ID and link-man type.
		plan.mCustomerID = new ArrayList<String>(Arrays.asList(String.valueOf(card.mID)));
		plan.mCustomerType = new ArrayList<String>(Arrays.asList(VisitPlanModel.KHH_CUSTOMER_TYPE_LINK_MAN));
		plan.mCustomerName = card.mName + ";";
		plan.mVisitTime = format(when);
		plan.mProvince = "北京市";
		plan.mCity = "北京市";
		plan.mDetailAddress = "海淀区中关村大街27号";
		plan.mRemindable = false;
		plan.mRemindTime = 0;
		plan.mIsFinished = finished;
		// The test fails unless addVisitPlan reports success.
		assertTrue(VisitPlanDataControl.getInstance(RuntimeEnvironment.getApplication()).addVisitPlan(plan));
	}

	/** The month grid shown. */
	private static GridView grid(Activity calendar) {
		// The first ViewFlipper found depth-first in the window holds the month grids.
		ViewFlipper flipper = find(calendar.getWindow().getDecorView(), ViewFlipper.class);
		// The current child changes after each flip, so callers fetch the grid again after settle.
		return (GridView) flipper.getCurrentView();
	}

	private static int position(GridView grid, Calendar day) {
		Adapter adapter = grid.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			Calendar cell = Calendar.getInstance();
			// Adapter items are Dates; the grid can show days of neighbouring months, so year and
			// day of year are both compared.
			cell.setTime((Date) adapter.getItem(i));
			if (cell.get(Calendar.YEAR) == day.get(Calendar.YEAR) && cell.get(Calendar.DAY_OF_YEAR) == day.get(Calendar.DAY_OF_YEAR)) {
				return i;
			}
		}
		// A day outside the shown grid fails the test.
		throw new AssertionError("no cell for " + day.getTime());
	}

	private static String monthLabel(Calendar month) {
		// MONTH is 0-based: 0 gives "1月".
		return (month.get(Calendar.MONTH) + 1) + "月";
	}

	/** Lets the month grids' slide animations run to their end, when the grids are rebuilt. */
	private static void settle() {
		// One second of main-looper time outlasts the slide animation.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	private static Activity calendarOf(CardModel customer) {
		// The card extra limits the calendar to that customer's plans.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VisitCalendarActivity.class).putExtra("card", customer);
		// setup runs the activity through create, start and resume.
		Activity calendar = Robolectric.buildActivity(VisitCalendarActivity.class, intent).setup().get();
		ShadowLooper.idleMainLooper();
		return calendar;
	}

	private static int dayOfWeek(GridView grid, int position) {
		Calendar cell = Calendar.getInstance();
		cell.setTime((Date) grid.getAdapter().getItem(position));
		return cell.get(Calendar.DAY_OF_WEEK);
	}

	/** The drawable of the marks (unfinished, all finished) that a day's cell shows, 0 for none. */
	private static int mark(Activity calendar, Calendar day) {
		GridView grid = grid(calendar);
		// getChildAt counts only laid-out children, so the adapter position is shifted: position
		// 12 with first visible 5 gives child 7.
		Drawable.ConstantState shown = grid.getChildAt(position(grid, day) - grid.getFirstVisiblePosition())
				.getBackground().getConstantState();
		for (int mark : new int[] { R.drawable.rili_weiwancheng_bg, R.drawable.rili_wancheng_bg }) {
			// This relies on drawables from one resource sharing a ConstantState, so identity
			// tells which mark a cell shows.
			if (calendar.getDrawable(mark).getConstantState() == shown) {
				return mark;
			}
		}
		return 0;
	}

	private static void tap(Activity calendar, Calendar day) {
		GridView grid = grid(calendar);
		int position = position(grid, day);
		// The same offset turns the adapter position into the child that is clicked.
		grid.performItemClick(grid.getChildAt(position - grid.getFirstVisiblePosition()), position, position);
		ShadowLooper.idleMainLooper();
	}

	private static void fling(View view, float fromX, float toX) {
		long start = SystemClock.uptimeMillis();
		// DOWN, then MOVE at the midpoint 20 ms later, then UP at 40 ms, all at y 100; 50 to 400
		// covers 350 px in 40 ms.
		view.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(start, start + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(start, start + 40, MotionEvent.ACTION_UP, toX, 100, 0));
	}

	/** The plan rows a list screen shows. */
	private static List<View> rows(Activity activity) {
		// The first ListView found depth-first in the window.
		ListView list = find(activity.getWindow().getDecorView(), ListView.class);
		List<View> rows = new ArrayList<View>();
		// Only children currently laid out are seen, so rows scrolled out of view are not counted.
		for (int i = 0; i < list.getChildCount(); i++) {
			// A child counts only while its module_visit_item view is visible.
			if (list.getChildAt(i).findViewById(R.id.module_visit_item).getVisibility() == View.VISIBLE) {
				rows.add(list.getChildAt(i));
			}
		}
		return rows;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static <T extends View> T find(View root, Class<T> type) {
		// The root itself is tested first; null comes back when nothing in the tree matches.
		if (type.isInstance(root)) {
			return type.cast(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * The phone's calendar: one visible calendar; events and their reminders kept in memory.
	 */
	public static class PhoneCalendar extends ContentProvider {
		/**
		 * Inserted events, each with its own _id; the tests read their DTSTART.
		 */
		final List<ContentValues> mEvents = new ArrayList<ContentValues>();
		/**
		 * Inserted reminders; delete never removes any.
		 */
		final List<ContentValues> mReminders = new ArrayList<ContentValues>();
		/**
		 * One counter serves both tables and starts at 1.
		 */
		private long mNextId = 1;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The cursor has a single _ID column.
			MatrixCursor cursor = new MatrixCursor(new String[] { CalendarContract.Calendars._ID });
			// Only calendar queries return a row, id 1; other queries get an empty cursor.
			if (uri.getPath().startsWith("/calendars")) {
				cursor.addRow(new Object[] { 1L });
			}
			return cursor;
		}

		@Override
		public synchronized Uri insert(Uri uri, ContentValues values) {
			// Any path not starting with /events goes to the reminders list.
			List<ContentValues> table = uri.getPath().startsWith("/events") ? mEvents : mReminders;
			// The values are copied before the _id is added to the stored row.
			ContentValues row = new ContentValues(values);
			row.put("_id", mNextId++);
			table.add(row);
			return ContentUris.withAppendedId(uri, row.getAsLong("_id"));
		}

		@Override
		public synchronized int delete(Uri uri, String selection, String[] args) {
			int before = mEvents.size();
			// A URI with an id segment, such as /events/5, removes just that event.
			if (uri.getPathSegments().size() > 1) {
				long id = ContentUris.parseId(uri);
				mEvents.removeIf(e -> e.getAsLong("_id") == id);
			} else if (selection != null && selection.contains(CalendarContract.Events.DTSTART)) {
				// A DTSTART selection takes args[1] as a cutoff in milliseconds and drops events
				// that start before it.
				long now = Long.parseLong(args[1]);
				mEvents.removeIf(e -> e.getAsLong(CalendarContract.Events.DTSTART) < now);
			} else {
				// Any other delete clears all events.
				mEvents.clear();
			}
			// Returns the number of events removed; reminders are left untouched.
			return before - mEvents.size();
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			// Updates change nothing and report 0 rows.
			return 0;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}
	}
}
