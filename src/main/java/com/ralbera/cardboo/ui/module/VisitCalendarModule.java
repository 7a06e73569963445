/*
 * Shows a month calendar of visit plans, either for one customer card or for all cards, inside the
 * module_calendar layout. create() loads the month's day models, inflates the layout, builds a
 * weekday header grid and a ViewFlipper holding current, next and previous month grids, then wires
 * the month and year arrow buttons and fling gestures. Each navigation step changes the zero-based
 * month and year counters, reloads the day models, starts a slide animation and moves
 * mCalStartDate to the first of the new month. When the animation ends, the three grids are
 * rebuilt from that date. The counters, mCalStartDate and mDayModelListCurrent are the state every
 * step shares, so create() must run before any navigation or touch.
 */
package com.ralbera.cardboo.ui.module;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.ralbera.cardboo.R;
import com.ralbera.cardboo.data.VisitPlanDataControl;
import com.ralbera.cardboo.database.model.CardModel;
import com.ralbera.cardboo.database.model.VisitPlanDayModel;
import com.ralbera.cardboo.database.model.VisitPlanModel;
import com.ralbera.cardboo.ui.adapter.CalendarGridViewAdapter;
import com.ralbera.cardboo.ui.callback.ListCallback;
import com.ralbera.cardboo.util.ConstantUtil;
import com.ralbera.middleware.util.CommonUtil;

import java.util.Calendar;
import java.util.List;

/**
 * Uses BaseModule's mInflater and mView in createView and initVisitCalendarLayout, and receives
 * touches on the month grids so they reach the gesture detector.
 */
public class VisitCalendarModule extends BaseModule implements
		OnTouchListener {
	private ViewFlipper mViewFlipper;
	private CalendarGridViewAdapter mPreMonthdapter;
	private CalendarGridViewAdapter mCurMonthAdapter;
	private CalendarGridViewAdapter mNextMonthAdapter;
	/**
	 * mTitle_gView is the seven-column weekday header; the other three are the month grids held by
	 * mViewFlipper, replaced on every rebuild.
	 */
	private GridView mPreMonthView, mCurMonthView, mNextMonthView, mTitle_gView;
	private RelativeLayout mainLayout;
	private TextView mCalendarMonthView = null;
	private TextView mCalendarYearView = null;

	private Animation mSlideLeftIn;
	private Animation mSlideLeftOut;
	private Animation mSlideRightIn;
	private Animation mSlideRightOut;
	/**
	 * Passed unchanged to every CalendarGridViewAdapter.
	 */
	protected ListCallback mCallback = null;
	private Context mContext;
	/**
	 * Day models of the month named by the counters, loaded by setCurrentMonthData; only the
	 * current-month adapter receives them, the other two get null.
	 */
	protected List<VisitPlanDayModel> mDayModelListCurrent = null;

	private VisitPlanDataControl mVisitPlanDataControl = null;
	private CardModel mVisitCustomer = null;

	private static final int titleLayoutID = 77;
	private static final int mainLayoutID = 88;

	String menu_toolbar_name_array[];

	GestureDetector mGesture = null;

	/**
	 * Shared by all four slide animations, so one flip ends both its in and its out animation and
	 * rebuilds the grids twice; each rebuild reads mCalStartDate, which the navigation method has
	 * already moved.
	 */
	Animation.AnimationListener animationListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			CreateGirdView(); // 翻页时，更新日历日程
		}
	};

	boolean bIsSelection = false;

	/**
	 * Zero-based month (0 = January, 11 = December) and year of the displayed month; month steps
	 * wrap and carry into the year.
	 */
	private int mMonthViewCurrentMonth;
	private int mMonthViewCurrentYear;
	/**
	 * Date the grids are built from; several methods write this one object in place and
	 * CreateGirdView copies it.
	 */
	private Calendar mCalStartDate = Calendar.getInstance();
	/**
	 * Used as the start date unless its time reads zero, in which case getCalendarStartDate uses
	 * the current time.
	 */
	private Calendar mCalSelected = Calendar.getInstance();
	private Calendar mCalToday = Calendar.getInstance();
	private int mFirstDayOfWeek = Calendar.MONDAY;

	private static final int calLayoutID = 55;
	private static final int caltitleLayoutID = 66;

	/**
	 * Fling limits in pixels and pixels per second: more than 250 vertical drift cancels, and
	 * horizontal travel must exceed 10 and horizontal speed 100.
	 */
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_MIN_DISTANCE = 10;
	private static final int SWIPE_THRESHOLD_VELOCITY = 100;

	/**
	 * Counters start at the device's current month and year; no day models are queried until
	 * create().
	 */
	public VisitCalendarModule(Context context, ListCallback callback,
			CardModel customer) {
		super(context);
		mMonthViewCurrentMonth = getInitMonth();
		mMonthViewCurrentYear = getInitYear();

		mContext = context;
		mCallback = callback;
		mVisitCustomer = customer;
		mVisitPlanDataControl = VisitPlanDataControl.getInstance(mContext);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// mGesture is only assigned in create(), so touches must come after it; returning the
		// detector's result lets a recognised fling consume the event.
		return mGesture.onTouchEvent(event);

	}

	/**
	 * Order matters: day models are loaded before the grids are built because the current adapter
	 * takes the list, and createView must inflate mView before initVisitCalendarLayout looks up
	 * its views. Returns the inflated layout with the calendar added into it, not the calendar
	 * view itself.
	 */
	public View create() {
		setCurrentMonthData();

		createView();
		View view = generateContentView();

		// Runs after the grids are built, so they use the unadjusted date; it then moves
		// mCalStartDate to the Monday on or before the first of the month.
		UpdateStartDateForMonth();
		mSlideLeftIn = AnimationUtils.loadAnimation(mContext,
				R.anim.slide_left_in);
		mSlideLeftOut = AnimationUtils.loadAnimation(mContext,
				R.anim.slide_left_out);
		mSlideRightIn = AnimationUtils.loadAnimation(mContext,
				R.anim.slide_right_in);
		mSlideRightOut = AnimationUtils.loadAnimation(mContext,
				R.anim.slide_right_out);
		mSlideLeftIn.setAnimationListener(animationListener);
		mSlideLeftOut.setAnimationListener(animationListener);
		mSlideRightIn.setAnimationListener(animationListener);
		mSlideRightOut.setAnimationListener(animationListener);
		mGesture = new GestureDetector(mContext, new GestureListener());
		initVisitCalendarLayout(view);
		return mView;
	}

	/**
	 * The flipper's BELOW rule points at the header's id caltitleLayoutID, so the month grids sit
	 * under the weekday labels.
	 */
	private View generateContentView() {
		mViewFlipper = new ViewFlipper(mContext);

		mViewFlipper.setId(calLayoutID);

		mainLayout = new RelativeLayout(mContext);
		RelativeLayout.LayoutParams params_main = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		mainLayout.setLayoutParams(params_main);
		mainLayout.setId(mainLayoutID);
		mainLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		RelativeLayout.LayoutParams params_tobbar = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

		// Must come before CreateGirdView, which copies this date into all three adapters;
		// getCalendarStartDate returns this same field object.
		mCalStartDate = getCalendarStartDate();
		setTitleGirdView();
		RelativeLayout.LayoutParams params_cal_title = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		params_cal_title.addRule(RelativeLayout.BELOW, titleLayoutID);

		mainLayout.addView(mTitle_gView, params_cal_title);

		CreateGirdView();
		RelativeLayout.LayoutParams params_cal = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		params_cal.addRule(RelativeLayout.BELOW, caltitleLayoutID);
		mainLayout.addView(mViewFlipper, params_cal);
		return mainLayout;
	}

	/*************************************************************
	 *指定title GridView *
	 **************************************************************/
	private void setTitleGirdView() {
		// The id set below is what the flipper's layout rule refers to; the transparent selector
		// hides the highlight when a weekday label is touched.
		mTitle_gView = setGirdView();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		mTitle_gView.setLayoutParams(params);
		mTitle_gView.setVerticalSpacing(0);
		mTitle_gView.setHorizontalSpacing(0);
		TitleGridAdapter titleAdapter = new TitleGridAdapter(mContext);
		mTitle_gView.setAdapter(titleAdapter);
		mTitle_gView.setId(caltitleLayoutID);

		mTitle_gView.setSelector(new ColorDrawable(Color.TRANSPARENT));
	}

	/*********************************************
	 *指定日期GridView *
	 **********************************************/
	private void CreateGirdView() {
		// Each adapter gets its own copy of mCalStartDate, shifted one month back or forward, so
		// the add calls below never move the shared date. Example: a start of 1 March gives
		// February, March and April.
		Calendar tempSelected1 = Calendar.getInstance();
		Calendar tempSelected2 = Calendar.getInstance();
		Calendar tempSelected3 = Calendar.getInstance();

		tempSelected1.setTime(mCalStartDate.getTime());
		tempSelected2.setTime(mCalStartDate.getTime());
		tempSelected3.setTime(mCalStartDate.getTime());

		mPreMonthView = new CalendarGridViewModule(mContext);
		mPreMonthView.setBackgroundColor(mContext.getResources().getColor(
				R.color.no_month_color));
		mPreMonthView.setPadding(0, 1, -2, 0);
		tempSelected1.add(Calendar.MONTH, -1);
		mPreMonthdapter = new CalendarGridViewAdapter(mContext, tempSelected1,
				mCallback, null);

		mPreMonthView.setAdapter(mPreMonthdapter);
		mPreMonthView.setId(calLayoutID);
		mPreMonthView.setHorizontalScrollBarEnabled(true);
		mPreMonthView.setVerticalScrollBarEnabled(true);

		mCurMonthView = new CalendarGridViewModule(mContext);
		mCurMonthView.setBackgroundColor(mContext.getResources().getColor(
				R.color.no_month_color));
		mCurMonthView.setPadding(0, 1, -2, 0);
		mCurMonthAdapter = new CalendarGridViewAdapter(mContext, tempSelected2,
				mCallback, mDayModelListCurrent);

		mCurMonthView.setAdapter(mCurMonthAdapter);
		mCurMonthView.setId(calLayoutID);
		mCurMonthView.setHorizontalScrollBarEnabled(true);
		mCurMonthView.setVerticalScrollBarEnabled(true);

		mNextMonthView = new CalendarGridViewModule(mContext);
		mNextMonthView.setBackgroundColor(mContext.getResources().getColor(
				R.color.no_month_color));
		mNextMonthView.setPadding(0, 1, -2, 0);
		tempSelected3.add(Calendar.MONTH, 1);
		mNextMonthAdapter = new CalendarGridViewAdapter(mContext, tempSelected3,
				mCallback, null);
		mNextMonthView.setAdapter(mNextMonthAdapter);
		mNextMonthView.setId(calLayoutID);
		mNextMonthView.setHorizontalScrollBarEnabled(true);
		mNextMonthView.setVerticalScrollBarEnabled(true);

		// All three grids forward touches to onTouch, so a fling on any of them changes the month.
		mCurMonthView.setOnTouchListener(this);
		mPreMonthView.setOnTouchListener(this);
		mNextMonthView.setOnTouchListener(this);

		// A rebuild follows every animation, so the old grids are removed before the new ones are
		// added.
		if (mViewFlipper.getChildCount() != 0) {
			mViewFlipper.removeAllViews();
		}
		// Order is current, next, previous: from the current grid at index 0, showNext reaches the
		// next month and showPrevious wraps round to the previous month.
		mViewFlipper.addView(mCurMonthView);
		mViewFlipper.addView(mNextMonthView);
		mViewFlipper.addView(mPreMonthView);

	}

	/*****************************
	 **指定default GridView **
	 ******************************/
	private GridView setGirdView() {
		// Seven columns give one week per row, matching the seven labels of TitleGridAdapter.
		LinearLayout.LayoutParams gvFactoryParams = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

		GridView gView = new GridView(mContext);
		gView.setLayoutParams(gvFactoryParams);
		gView.setNumColumns(7);
		gView.setGravity(Gravity.CENTER_VERTICAL);
		gView.setVerticalSpacing(0);
		gView.setHorizontalSpacing(0);
		return gView;
	}

	// 上一页
	public void setPrevViewItem() {
		mMonthViewCurrentMonth--; // 当前月减一
		// Going back from January (0) gives -1, which wraps to December (11) of the previous year.
		if (mMonthViewCurrentMonth == -1) {
			mMonthViewCurrentMonth = 11;
			mMonthViewCurrentYear--; // 当月份变成0时，年减一
		}
		// Reloads the day models before the flip so the rebuild at the end of the animation passes
		// the new month's list to the current adapter.
		setCurrentMonthData();
		mViewFlipper.setInAnimation(mSlideRightIn);
		mViewFlipper.setOutAnimation(mSlideRightOut);
		mViewFlipper.showPrevious();
		// Day 1 is set with month and year so a date on the 31st cannot spill into the following
		// month; the start date becomes the first of the month, not the Monday before it as in
		// UpdateStartDateForMonth.
		mCalStartDate.set(Calendar.DAY_OF_MONTH, 1);
		mCalStartDate.set(Calendar.MONTH, mMonthViewCurrentMonth);
		mCalStartDate.set(Calendar.YEAR, mMonthViewCurrentYear);
	}

	// 上一年
	public void setPrevYearItem() {
		// Only the year changes, so no wrap is needed and the month stays; the flip uses the same
		// rightward slide as a previous-month step.
		mMonthViewCurrentYear--; // 年减一
		setCurrentMonthData();
		mViewFlipper.setInAnimation(mSlideRightIn);
		mViewFlipper.setOutAnimation(mSlideRightOut);
		mViewFlipper.showPrevious();
		mCalStartDate.set(Calendar.DAY_OF_MONTH, 1);
		mCalStartDate.set(Calendar.MONTH, mMonthViewCurrentMonth);
		mCalStartDate.set(Calendar.YEAR, mMonthViewCurrentYear);
	}

	// 下一年
	public void setNextYearItem() {
		// Mirror of setPrevYearItem: the year goes up and the leftward slide is used.
		mMonthViewCurrentYear++; // 年加一
		setCurrentMonthData();
		mViewFlipper.setInAnimation(mSlideLeftIn);
		mViewFlipper.setOutAnimation(mSlideLeftOut);
		mViewFlipper.showNext();
		mCalStartDate.set(Calendar.DAY_OF_MONTH, 1);
		mCalStartDate.set(Calendar.MONTH, mMonthViewCurrentMonth);
		mCalStartDate.set(Calendar.YEAR, mMonthViewCurrentYear);
	}

	// 回到今天
	public void setToDayViewItem() {
		// Copies today into the selected and start dates only; the counters, loaded day models and
		// grids are not changed here. mCalToday holds the time set by the last
		// getCalendarStartDate call.
		mCalSelected.setTimeInMillis(mCalToday.getTimeInMillis());
		mCalSelected.setFirstDayOfWeek(mFirstDayOfWeek);

		mCalStartDate.setTimeInMillis(mCalToday.getTimeInMillis());
		mCalStartDate.setFirstDayOfWeek(mFirstDayOfWeek);

	}

	// 下一页
	public void setNextViewItem() {

		mMonthViewCurrentMonth++;

		// Going forward from December (11) gives 12, which wraps to January (0) of the next year.
		if (mMonthViewCurrentMonth == 12) {
			mMonthViewCurrentMonth = 0;
			mMonthViewCurrentYear++;
		}

		setCurrentMonthData();
		mViewFlipper.setInAnimation(mSlideLeftIn);
		mViewFlipper.setOutAnimation(mSlideLeftOut);
		mViewFlipper.showNext();
		mCalStartDate.set(Calendar.DAY_OF_MONTH, 1);
		mCalStartDate.set(Calendar.MONTH, mMonthViewCurrentMonth);
		mCalStartDate.set(Calendar.YEAR, mMonthViewCurrentYear);
	}

	private void UpdateStartDateForMonth() {
		mCalStartDate.set(Calendar.DATE, 1);
		// Month and year are read after moving to day 1 but before stepping back, so the counters
		// keep the month shown even when the step lands in the previous month.
		mMonthViewCurrentMonth = mCalStartDate.get(Calendar.MONTH);
		mMonthViewCurrentYear = mCalStartDate.get(Calendar.YEAR);

		int iDay = 0;
		int iFirstDayOfWeek = Calendar.MONDAY;
		int iStartDay = iFirstDayOfWeek;
		if (iStartDay == Calendar.MONDAY) {
			// DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so this counts days since Monday.
			// Example: a month starting on Wednesday (4) gives 4 - 2 = 2 days back; one starting
			// on Sunday gives -1, mapped to 6, back to the previous Monday.
			iDay = mCalStartDate.get(Calendar.DAY_OF_WEEK) - Calendar.MONDAY;
			if (iDay < 0) {
				iDay = 6;
			}
		}
		if (iStartDay == Calendar.SUNDAY) {
			iDay = mCalStartDate.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
			if (iDay < 0) {
				iDay = 6;
			}
		}
		// Adding to DAY_OF_WEEK moves by whole days and crosses into the previous month when
		// needed.
		mCalStartDate.add(Calendar.DAY_OF_WEEK, -iDay);
	}

	/**
	 * 返回当月日程开始日期
	 */
	private Calendar getCalendarStartDate() {
		// Refreshes today on every call, then sets the start date from mCalSelected, or from the
		// current time when mCalSelected reads zero, in both cases with Monday as first weekday.
		mCalToday.setTimeInMillis(System.currentTimeMillis());
		mCalToday.setFirstDayOfWeek(mFirstDayOfWeek);

		if (mCalSelected.getTimeInMillis() == 0) {
			mCalStartDate.setTimeInMillis(System.currentTimeMillis());
			mCalStartDate.setFirstDayOfWeek(mFirstDayOfWeek);
		} else {
			mCalStartDate.setTimeInMillis(mCalSelected.getTimeInMillis());
			mCalStartDate.setFirstDayOfWeek(mFirstDayOfWeek);
		}

		return mCalStartDate;
	}

	// 星期标题Adapter
	public class TitleGridAdapter extends BaseAdapter {
		private Context activity;
		/**
		 * Monday first, matching the Monday start computed in UpdateStartDateForMonth.
		 */
		int[] titles = { R.string.Mon, R.string.Tue, R.string.Wed,
				R.string.Thu, R.string.Fri, R.string.Sat, R.string.Sun };

		public TitleGridAdapter(Context a) {
			activity = a;
		}

		public int getCount() {
			return titles.length;
		}

		public Object getItem(int position) {
			// Returns a string resource id as an Integer; getView passes it to setText(int), which
			// resolves the label.
			return titles[position];
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Builds a new cell on every call without reusing convertView; the label height is a
			// dp constant converted to pixels.
			LinearLayout iv = new LinearLayout(activity);
			TextView txtDay = new TextView(activity);
			txtDay.setFocusable(false);
			txtDay.setBackgroundColor(Color.TRANSPARENT);
			iv.setOrientation(LinearLayout.VERTICAL);
			txtDay.setGravity(Gravity.CENTER);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT,
					CommonUtil
							.dip2px(mContext,
									ConstantUtil.KHH_CARDBOOK_CALENDAR_WEEK_HEIGHT));
			txtDay.setTextColor(Color.BLACK);
			txtDay.setTextSize(14f);
			txtDay.setText((Integer) getItem(position));

			iv.addView(txtDay, lp);
			return iv;
		}
	}

	@Override
	protected int getViewResId() {
		return R.layout.module_calendar;
	}

	/**
	 * Returns a string resource id, not a name, for TextView.setText(int); a counter outside 0–11
	 * falls back to January.
	 */
	public int getMonthViewCurrentMonth() {
		int currentMonth = R.string.month_Jan;
		switch (mMonthViewCurrentMonth) {
		case 0:
			currentMonth = R.string.month_Jan;
			break;
		case 1:
			currentMonth = R.string.month_Feb;
			break;
		case 2:
			currentMonth = R.string.month_Mar;
			break;
		case 3:
			currentMonth = R.string.month_Apr;
			break;
		case 4:
			currentMonth = R.string.month_May;
			break;
		case 5:
			currentMonth = R.string.month_June;
			break;
		case 6:
			currentMonth = R.string.month_July;
			break;
		case 7:
			currentMonth = R.string.month_Aug;
			break;
		case 8:
			currentMonth = R.string.month_Sept;
			break;
		case 9:
			currentMonth = R.string.month_Oct;
			break;
		case 10:
			currentMonth = R.string.month_Nov;
			break;
		case 11:
			currentMonth = R.string.month_Dec;
			break;
		default:
			break;
		}
		return currentMonth;
	}

	/**
	 * Decimal text of the year counter, for the year label.
	 */
	public String getMonthViewCurrentYear() {
		return new StringBuilder(String.valueOf(mMonthViewCurrentYear))
				.toString();
	}

	private void initVisitCalendarLayout(View view) {
		// Looks views up in mView, so createView must have inflated it; the generated calendar is
		// appended to the module_calendar container and the labels are filled from the counters.
		LinearLayout moduleCalendarLayout = (LinearLayout) mView
				.findViewById(R.id.module_calendar);

		RelativeLayout calendarActivityDateLayout = (RelativeLayout) mView
				.findViewById(R.id.calendar_activity_date_container);

		mCalendarMonthView = (TextView) mView
				.findViewById(R.id.calendar_activity_month_textview);
		mCalendarYearView = (TextView) mView
				.findViewById(R.id.calendar_activity_year_textview);
		ImageView calendarActivityMonthDown = (ImageView) mView
				.findViewById(R.id.calendar_activity_month_down);
		ImageView calendarActivityMonthUp = (ImageView) mView
				.findViewById(R.id.calendar_activity_month_up);
		ImageView calendarActivityYearDown = (ImageView) mView
				.findViewById(R.id.calendar_activity_year_down);
		ImageView calendarActivityYearUp = (ImageView) mView
				.findViewById(R.id.calendar_activity_year_up);

		mCalendarMonthView.setText(getMonthViewCurrentMonth());
		mCalendarYearView.setText(getMonthViewCurrentYear());

		moduleCalendarLayout.addView(view);

		// Tapping the date bar shows or hides the calendar.
		calendarActivityDateLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setCalendarVisible();
			}
		});

		// A month step can cross a year boundary, so both labels are refreshed; the year buttons
		// below refresh only the year label because the month does not change.
		calendarActivityMonthDown.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setPrevViewItem();
				mCalendarMonthView
						.setText(VisitCalendarModule.this.getMonthViewCurrentMonth());
				mCalendarYearView.setText(getMonthViewCurrentYear());
			}
		});
		calendarActivityMonthUp.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setNextViewItem();
				mCalendarMonthView
						.setText(VisitCalendarModule.this.getMonthViewCurrentMonth());
				mCalendarYearView.setText(getMonthViewCurrentYear());
			}
		});
		calendarActivityYearDown.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setPrevYearItem();
				mCalendarYearView.setText(getMonthViewCurrentYear());
			}
		});
		calendarActivityYearUp.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setNextYearItem();
				mCalendarYearView.setText(getMonthViewCurrentYear());
			}
		});
	}

	@Override
	protected void createView() {
		// Inflates only when BaseModule supplied an inflater and the resource id is positive; the
		// module sets itself as the view's tag.
		if (mInflater != null && getViewResId() > 0) {
			mView = mInflater.inflate(getViewResId(), null);
			mView.setTag(this);
		}
	}

	private void setCalendarVisible() {
		// The flipper's state decides, and the header is switched with it so both stay in step.
		if (mViewFlipper.getVisibility() == View.GONE) {
			mViewFlipper.setVisibility(View.VISIBLE);
			mTitle_gView.setVisibility(View.VISIBLE);
		} else {
			mViewFlipper.setVisibility(View.GONE);
			mTitle_gView.setVisibility(View.GONE);
		}
	}

	// 取得初始化年
	private int getInitYear() {
		int year = Calendar.getInstance().get(Calendar.YEAR);
		return year;
	}

	// 取得初始化月
	private int getInitMonth() {
		// Zero-based, as Calendar.MONTH returns it.
		int month = Calendar.getInstance().get(Calendar.MONTH);
		return month;
	}

	private void setCurrentMonthData() {
		// A customer whose id is not -1 limits the query to that card's visits; card type 1
		// selects KHH_CUSTOMER_TYPE_LINK_MAN, any other type KHH_CUSTOMER_TYPE_ME. Both queries
		// take the month as 1–12, hence the +1.
		if (mVisitCustomer != null && mVisitCustomer.mID != -1) { // 表示指定客户的来访记录
			String customerType = (mVisitCustomer.mCardType == 1) ? VisitPlanModel.KHH_CUSTOMER_TYPE_LINK_MAN
					: VisitPlanModel.KHH_CUSTOMER_TYPE_ME;
			mDayModelListCurrent = mVisitPlanDataControl
					.getCurrentMonthVisitPlansByCustomer(mMonthViewCurrentYear,
							mMonthViewCurrentMonth + 1, mVisitCustomer.mID,
							customerType);
		} else {	// 表示全局来访记录
			mDayModelListCurrent = mVisitPlanDataControl.getCurrentMonthVisitPlans(
					mMonthViewCurrentYear, mMonthViewCurrentMonth + 1);
		}
	}

	/**
	 * Turns horizontal flings on the month grids into month steps and refreshes the month and year
	 * labels.
	 */
	class GestureListener extends SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			try {
				// A fling that drifts more than 250 px vertically is not treated as a month
				// change.
				if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH) {
					return false;
				}
				// right to left swipe
				if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					// Example: a fling from x = 300 to x = 100 at 800 px/s moves 200 px leftward,
					// more than 10, faster than 100, so the next month is shown.
					setNextViewItem();
					mCalendarMonthView.setText(VisitCalendarModule.this.getMonthViewCurrentMonth());
					mCalendarYearView.setText(VisitCalendarModule.this.getMonthViewCurrentYear());
					return true;
				}
				// left to right swipe
				else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					// A rightward fling shows the previous month under the same limits.
					setPrevViewItem();
					mCalendarMonthView.setText(VisitCalendarModule.this.getMonthViewCurrentMonth());
					mCalendarYearView.setText(VisitCalendarModule.this.getMonthViewCurrentYear());	
					return true;
				}
			} catch (Exception ex) {
			}
			// Reached for short, slow or mostly vertical flings and when a step above throws,
			// since the exception is caught; false leaves the event unconsumed.
			return false;
		}

		public boolean onSingleTapUp(MotionEvent ev) {
			int selected_item = mCurMonthView.pointToPosition((int) ev.getX(),
					(int) ev.getY());

			LinearLayout cellDate = (LinearLayout) mCurMonthView
					.findViewById(selected_item + 5000);


			return false;

		}	
	}
}
