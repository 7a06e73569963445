/*
 * Checks how the visit calendar's month grid sets out its days. Weeks start on Monday, and cell 0
 * is the Monday on or before the 1st. A tap on a day of the shown month hands that day's plan to a
 * ListCallback, which records it in mClicked; a tap on a day of another month hands nothing. Each
 * adapter is built from a Calendar set anywhere in the month.
 */
package com.ralbera.cardboo.ui.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.ralbera.cardboo.R;
import com.ralbera.cardboo.database.model.VisitPlanDayModel;
import com.ralbera.cardboo.ui.callback.ListCallback;
import com.ralbera.cardboo.ui.module.VisitCalendarModule;

/**
 * The calendar grid's weeks start on Monday, the day VisitCalendarModule.UpdateStartDateForMonth aligns to: the
 * first cell is the Monday on or before the 1st, and the weekday header starts on Monday too. A day of the month reports its plans with mDate as
 * "yyyy年MM月dd日"; a day of another month reports nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarGridRulesTest {

	/**
	 * Last day reported by the test callback; cleared before each check that expects nothing.
	 */
	private VisitPlanDayModel mClicked = null;

	@Test
	public void weeksStartOnTheMondayOnOrBeforeTheFirst() {
		// 1st on a Wednesday, a Monday and a Sunday
		assertFirstCell(2024, Calendar.MAY, 17, 2024, Calendar.APRIL, 29, 2);
		assertFirstCell(2024, Calendar.APRIL, 1, 2024, Calendar.APRIL, 1, 0);
		// 1 September 2024 is a Sunday: the grid starts six days back, on 26 August, with the 1st
		// at index 6.
		assertFirstCell(2024, Calendar.SEPTEMBER, 30, 2024, Calendar.AUGUST, 26, 6);

		// the weekday header above the grid agrees
		VisitCalendarModule module = new VisitCalendarModule(RuntimeEnvironment.getApplication(), null, null);
		// The header adapter is an inner class, so it needs a module instance; the module is built
		// with null arguments for this.
		BaseAdapter header = module.new TitleGridAdapter(RuntimeEnvironment.getApplication());
		assertEquals(R.string.Mon, header.getItem(0));
		assertEquals(R.string.Sun, header.getItem(6));
	}

	@Test
	public void aDayReportsItsDateAndPlans() {
		List<VisitPlanDayModel> days = new ArrayList<VisitPlanDayModel>();
		for (int i = 1; i <= 31; i++) {
			VisitPlanDayModel day = new VisitPlanDayModel();
			day.mDate = String.format("2024年05月%02d日", i);
			days.add(day);
		}
		CalendarGridViewAdapter adapter = new CalendarGridViewAdapter(RuntimeEnvironment.getApplication(),
				date(2024, Calendar.MAY, 1), callback(), days);
		GridView grid = new GridView(RuntimeEnvironment.getApplication());

		// 2024-05-01 is a Wednesday, in the third cell; the 15th is two weeks later
		adapter.onItemClick(grid, null, 2 + 14, 2 + 14);
		assertSame(days.get(14), mClicked);

		mClicked = null;
		adapter = new CalendarGridViewAdapter(RuntimeEnvironment.getApplication(), date(2024, Calendar.MAY, 1),
				callback(), null);
		// With no plan list, the adapter still reports a model whose mDate holds the tapped day.
		adapter.onItemClick(grid, null, 2, 2);
		assertEquals("2024年05月01日", mClicked.mDate);

		// 29 April, before the month, and 1 June, after it
		mClicked = null;
		adapter.onItemClick(grid, null, 0, 0);
		// Position 33 is 31 days after the 1st at position 2, which is 1 June.
		adapter.onItemClick(grid, null, 33, 33);
		assertNull(mClicked);
	}

	private void assertFirstCell(int year, int month, int day, int firstYear, int firstMonth, int firstDay, int indexOfFirst) {
		CalendarGridViewAdapter adapter = new CalendarGridViewAdapter(RuntimeEnvironment.getApplication(),
				date(year, month, day), null, null);
		Calendar first = Calendar.getInstance();
		first.setTime((Date) adapter.getItem(0));
		assertEquals(Calendar.MONDAY, first.get(Calendar.DAY_OF_WEEK));
		assertEquals(firstYear, first.get(Calendar.YEAR));
		assertEquals(firstMonth, first.get(Calendar.MONTH));
		assertEquals(firstDay, first.get(Calendar.DAY_OF_MONTH));

		// The cell's first child holds the day number, so the cell at indexOfFirst must read "1".
		LinearLayout cell = (LinearLayout) adapter.getView(indexOfFirst, null, null);
		assertEquals("1", ((TextView) cell.getChildAt(0)).getText().toString());
	}

	private Calendar date(int year, int month, int day) {
		Calendar calendar = Calendar.getInstance();
		// Year, month, day and time are set to 10:00:00; the millisecond field keeps the current
		// value.
		calendar.set(year, month, day, 10, 0, 0);
		return calendar;
	}

	private ListCallback callback() {
		return new ListCallback() {
			@Override
			public <T> void onItemClick(T struct) {
				// Only a plain tap is recorded; both long-click variants do nothing.
				mClicked = (VisitPlanDayModel) struct;
			}

			@Override
			public <T> void onItemLongClick(T struct) {
			}

			@Override
			public <T> void onItemLongClick(T struct, int pos, List<Integer> selectList, boolean select) {
			}
		};
	}
}
