/*
 * Maps each of the 42 grid positions to a date by adding the position in days to mFirstCellDate,
 * which the constructor computes once. getView builds every cell from that date, the plan for its
 * day of the month and mSelectedPosition. onItemClick updates mSelectedPosition and redraws;
 * CalendarGridViewModule registers it because this adapter is its own click listener.
 * mDayModelList is read by day of the month, so it must hold this month's days in order from the
 * 1st.
 */
package com.ralbera.cardboo.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralbera.cardboo.R;
import com.ralbera.cardboo.database.model.VisitPlanDayModel;
import com.ralbera.cardboo.ui.callback.ListCallback;
import com.ralbera.cardboo.util.DateFormatUtil;
import com.ralbera.middleware.util.CommonUtil;

import java.util.Calendar;
import java.util.List;

/**
 * 日历一个月的日期格子：六周42格，每周从星期一开始（与VisitCalendarModule.UpdateStartDateForMonth
 * 对齐的日期一致），第一格是该月1日当天或之前的星期一。
 * The month shown is the month of the date passed in. Days of the month are marked by their
 * plans (unfinished or all finished); today and the selected day are outlined. Clicking a day of
 * the month selects it and reports its VisitPlanDayModel, whose mDate is "yyyy年MM月dd日", through
 * onItemClick. Each cell is a LinearLayout whose id is its position plus 5000.
 */
public class CalendarGridViewAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

	/** 每周的第一天 */
	private static final int KHH_CALENDAR_FIRST_DAY_OF_WEEK = Calendar.MONDAY;

	/** 格子数：六周 */
	private static final int KHH_CALENDAR_CELL_COUNT = 42;

	/** 格子视图ID的起始值 */
	private static final int KHH_CALENDAR_CELL_ID_BASE = 5000;

	/** 格子的高度（dip） */
	private static final int KHH_CALENDAR_CELL_HEIGHT = 40;

	private Context mContext = null;
	private ListCallback mCallback = null;
	private List<VisitPlanDayModel> mDayModelList = null;

	/** 显示的年、月（0-11） */
	private int mYear = 0;
	private int mMonth = 0;

	/** 第一格的日期 */
	private Calendar mFirstCellDate = null;

	/** 选中的格子，-1表示没有 */
	private int mSelectedPosition = -1;

	public CalendarGridViewAdapter(Context context, Calendar date, ListCallback callback,
			List<VisitPlanDayModel> dayModelList) {
		mContext = context;
		mCallback = callback;
		mDayModelList = dayModelList;

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(date != null ? date.getTimeInMillis() : System.currentTimeMillis());
		mYear = calendar.get(Calendar.YEAR);
		mMonth = calendar.get(Calendar.MONTH);

		// 退回到1日当天或之前的星期一
		mFirstCellDate = Calendar.getInstance();
		// clear() drops the fields taken from the current time, so the cell dates carry no time of
		// day.
		mFirstCellDate.clear();
		mFirstCellDate.set(mYear, mMonth, 1);
		// DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so a month starting on a Sunday gives
		// 1 - 2 = -1, wrapped to 6 days back; a month starting on a Monday gives 0.
		int back = mFirstCellDate.get(Calendar.DAY_OF_WEEK) - KHH_CALENDAR_FIRST_DAY_OF_WEEK;
		if (back < 0) {
			back += 7;
		}
		mFirstCellDate.add(Calendar.DAY_OF_MONTH, -back);

		// 今天在本月时默认选中今天
		Calendar today = Calendar.getInstance();
		if (today.get(Calendar.YEAR) == mYear && today.get(Calendar.MONTH) == mMonth) {
			// With 6 lead-in days and today the 15th, the position is 6 + 15 - 1 = 20. At most 6
			// lead-in days plus 31 days fill 37 of the 42 cells, so every day of the month fits.
			mSelectedPosition = back + today.get(Calendar.DAY_OF_MONTH) - 1;
		}
	}

	@Override
	public int getCount() {
		return KHH_CALENDAR_CELL_COUNT;
	}

	/**
	 * 格子的日期
	 */
	@Override
	public Object getItem(int position) {
		return getCellCalendar(position).getTime();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Calendar cellDate = getCellCalendar(position);
		int day = cellDate.get(Calendar.DAY_OF_MONTH);
		boolean isInMonth = isInMonth(cellDate);

		LinearLayout cell = new LinearLayout(mContext);
		cell.setId(position + KHH_CALENDAR_CELL_ID_BASE);
		cell.setOrientation(LinearLayout.VERTICAL);
		cell.setGravity(Gravity.CENTER);
		cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				CommonUtil.dip2px(mContext, KHH_CALENDAR_CELL_HEIGHT)));

		TextView dayView = new TextView(mContext);
		dayView.setGravity(Gravity.CENTER);
		dayView.setTextSize(16f);
		dayView.setText(String.valueOf(day));
		cell.addView(dayView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));

		// Days from neighbouring months return here before the lookup by day of the month, which
		// would otherwise give them this month's plans for the same day number.
		if (!isInMonth) {
			// 不是本月的日期
			cell.setBackgroundColor(Color.TRANSPARENT);
			dayView.setTextColor(Color.GRAY);
			return cell;
		}

		// 按拜访计划标记：有未完成的计划、计划全部完成
		int checkType = VisitPlanDayModel.KHH_CALENDAR_CHECK_TYPE_NO_CHECK;
		VisitPlanDayModel dayModel = getDayModel(day);
		// A day model with no plans keeps the plain white background, whatever its mCheckType
		// says.
		if (dayModel != null && dayModel.mVisitPlanModels != null && dayModel.mVisitPlanModels.size() > 0) {
			checkType = dayModel.mCheckType;
		}
		if (checkType == VisitPlanDayModel.KHH_CALENDAR_CHECK_TYPE_IS_NOT_CHECK) {
			cell.setBackgroundResource(R.drawable.rili_weiwancheng_bg);
		} else if (checkType == VisitPlanDayModel.KHH_CALENDAR_CHECK_TYPE_IS_CHECKED) {
			cell.setBackgroundResource(R.drawable.rili_wancheng_bg);
		} else {
			cell.setBackgroundColor(Color.WHITE);
		}

		int dayOfWeek = cellDate.get(Calendar.DAY_OF_WEEK);
		if (dayOfWeek == Calendar.SATURDAY || dayOfWeek == Calendar.SUNDAY) {
			dayView.setTextColor(mContext.getResources().getColor(R.color.is_weekends_color));
		} else {
			dayView.setTextColor(Color.BLACK);
		}

		if (isToday(cellDate)) {
			dayView.setTypeface(Typeface.DEFAULT_BOLD);
		}
		// The selection background wins over the today background when both fall on one cell;
		// today's bold text stays either way.
		if (position == mSelectedPosition) {
			dayView.setBackgroundResource(R.drawable.rili_btn_select_bg);
		} else if (isToday(cellDate)) {
			dayView.setBackgroundResource(R.drawable.rili_dangtian);
		}
		return cell;
	}

	/**
	 * 点击本月的日期：选中它，并回调它的VisitPlanDayModel；其它月的日期不响应
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Calendar cellDate = getCellCalendar(position);
		// Clicks on neighbouring-month days change nothing, and the grid does not move to that
		// month.
		if (!isInMonth(cellDate)) {
			return;
		}
		mSelectedPosition = position;
		notifyDataSetChanged();

		if (mCallback != null) {
			int day = cellDate.get(Calendar.DAY_OF_MONTH);
			VisitPlanDayModel dayModel = getDayModel(day);
			// A day with no model in the list still reports a new VisitPlanDayModel that carries
			// only the date, so the callback never receives null.
			if (dayModel == null) {
				dayModel = new VisitPlanDayModel();
				dayModel.mDate = DateFormatUtil.buildChineseDate(mYear, mMonth, day);
			}
			mCallback.onItemClick(dayModel);
		}
	}

	/**
	 * 本月第day天的计划数据，列表中按日期顺序每天一项
	 */
	private VisitPlanDayModel getDayModel(int day) {
		// Day 31 with a 30-item list gives null, as does any day when the list is null.
		if (mDayModelList == null || day < 1 || day > mDayModelList.size()) {
			return null;
		}
		return mDayModelList.get(day - 1);
	}

	private Calendar getCellCalendar(int position) {
		Calendar calendar = (Calendar) mFirstCellDate.clone();
		// Cloning keeps mFirstCellDate fixed, and add rolls over month ends, so positions past the
		// end of the month land in the next month.
		calendar.add(Calendar.DAY_OF_MONTH, position);
		return calendar;
	}

	private boolean isInMonth(Calendar calendar) {
		return calendar.get(Calendar.YEAR) == mYear && calendar.get(Calendar.MONTH) == mMonth;
	}

	private boolean isToday(Calendar calendar) {
		Calendar today = Calendar.getInstance();
		// Comparing YEAR and DAY_OF_YEAR pins one exact day without checking month and day
		// separately.
		return calendar.get(Calendar.YEAR) == today.get(Calendar.YEAR)
				&& calendar.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR);
	}
}
