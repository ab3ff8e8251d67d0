/*
 * Draws a month calendar: a header row of weekday labels over a fixed grid of 42 day cells (six
 * weeks of seven), which can collapse to show only the week of the selected day. Construction
 * inflates the layout, sizes cells from the screen width, builds the cells once and then repaints
 * them in place. calStartDate holds the first date in the grid, and updateCalendar walks forward
 * one day per cell to set the date, today, weekend, selection, record and task-count flags. Month
 * changes from the buttons or horizontal swipes move calStartDate, start a LoadTaskCalendarThread
 * for that month and repaint. An EventGetTaskCalendarFinish delivered through EventBus repaints
 * again with the cached task counts, and vertical swipes, the expand-handle listener and drag
 * events animate the container between one row and six rows through slideUp and slideDown.
 */
package com.belbevik.camera.calendar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Display;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belbevik.camera.R;
import com.belbevik.camera.events.EventGetTaskCalendarFinish;
import com.belbevik.camera.server.LoadTaskCalendarThread;
import com.belbevik.camera.utils.DateTime;
import com.belbevik.camera.view.FixedScrollView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Map;

public class TimeLine2 extends RelativeLayout {

	private static String TAG = "TimeLine";

	/**
	 * Vertical container of the six week rows; updateCalendar invalidates it after repainting.
	 */
	private LinearLayout layContent = null;

	/**
	 * All 42 cells in row-major order, so zero-based index i is row i/7 and column i%7;
	 * updateCalendar relies on this order to give cell i the date calStartDate plus i days.
	 */
	private ArrayList<DateWidgetDayCell2> days = new ArrayList<DateWidgetDayCell2>();

	/**
	 * First date in the grid, the week start on or before the 1st of the shown month. It is static
	 * and public, so every instance shares it; the today button replaces the object rather than
	 * mutating it.
	 */
	public static Calendar calStartDate = Calendar.getInstance();
	private Calendar calToday = Calendar.getInstance();
	private Calendar calCalendar = Calendar.getInstance();
	/**
	 * Selected day. A time of 0 milliseconds means no selection: preMonth and nextMonth set it
	 * that way, and updateCalendar and getCalendarStartDate test for it.
	 */
	private Calendar calSelected = Calendar.getInstance();

	/**
	 * Zero-based month and year being shown, which differ from calStartDate's fields once it has
	 * been moved back into the previous month.
	 */
	private int iMonthViewCurrentMonth = 0;
	private int iMonthViewCurrentYear = 0;
	private int iFirstDayOfWeek = Calendar.MONDAY;
	private int cellWidth;
	private int cellHeight;
	private int containerMaxHeight;
	/**
	 * True during slides and after the expand handle's touch-down; the slides clear it after their
	 * duration.
	 */
	public boolean isMoving;

	/**
	 * Together with flag and calendar_Hashtable this marks cells with records. For cell index i,
	 * flag[i] must be true and calendar_Hashtable must map i to an index into Calendar_Source; the
	 * cell then has a record when that string contains UserName.
	 */
	ArrayList<String> Calendar_Source = null;
	Hashtable<Integer, Integer> calendar_Hashtable = new Hashtable<>();
	Boolean[] flag = null;
	Calendar startDate = null;
	Calendar endDate = null;
	/**
	 * Calendar_Source index for today's cell, written from background threads; it stays unchanged
	 * when the table has no entry for that index.
	 */
	int dayvalue = -1;
	String UserName = "";

	// 设置颜色
	public static int Calendar_WeekBgColor = Color.BLACK;
	public static int Calendar_DayBgColor = 0;
	public static int isHoliday_BgColor = 0;
	public static int unPresentMonth_FontColor = Color.GRAY;
	public static int isPresentMonth_FontColor = 0;
	public static int isToday_BgColor = 0;
	public static int special_Reminder = 0;
	public static int common_Reminder = 0;
	public static int Calendar_WeekFontColor = Color.WHITE;
	private DateWidgetDayCell2 daySelected;

	/**
	 * Read in init: when true the collapse button is hidden and the grid stays expanded.
	 */
	boolean attrExpend;
	// 当手指触碰mainlayout改版高度时，对应的自动向上拉缩回时所需的状态标志
	private boolean isTouchuMove = false;
	// 保存展开和收缩状态
	boolean expanedState = true;

	Context context;
	/**
	 * Chooses the light or dark title color and is passed to every header and day cell.
	 */
	public boolean pointVisible;
	private int mScreenWidth;// 屏幕宽度
	private int mScreenHeight;// 屏幕高度
	private float xDown;
	private float xMove;
	private float yDown;
	private float yMove;
	private boolean pagebtn;
	private OnSelectListener onSelectListener;
	TextView top_Date;
	Button bt_today;
	ImageButton btn_pre_month;
	ImageButton btn_next_month;
	TextView arrange_text;
	LinearLayout layoutHeader;
	FixedScrollView layoutMainContainer;
	LinearLayout layoutMain;
	ImageButton btn_expand;
	private int calendarWidth;
	private String today;

	public TimeLine2(Context context) {
		super(context);
		this.context = context;
		EventBus.getDefault().register(this);

		init();

	}

	/**
	 * 初始化UI
	 */
	private void init() {
		// Inflated without a parent and added with MATCH_PARENT width (-1) and WRAP_CONTENT height
		// (-2).
		View view = LayoutInflater.from(context).inflate(R.layout.view_timeline, null);
		LayoutParams lpView = new LayoutParams(-1, -2);
		this.addView(view, lpView);
		top_Date = view.findViewById(R.id.top_Date);
		bt_today = view.findViewById(R.id.bt_today);
		btn_pre_month = view.findViewById(R.id.btn_pre_month);
		btn_next_month = view.findViewById(R.id.btn_next_month);
		arrange_text = view.findViewById(R.id.arrange_text);
		layoutHeader = view.findViewById(R.id.layout_header);
		layoutMainContainer = view.findViewById(R.id.layout_main_container);
		layoutMain = view.findViewById(R.id.layout_main);
		btn_expand = view.findViewById(R.id.btn_expand);

		// The context must be an Activity, otherwise the cast throws. Cell size comes from the
		// full screen width: on a 1080-pixel-wide screen cellWidth is 1080/7 + 1 = 155, cellHeight
		// is (int)(155 * 0.85) = 131, and containerMaxHeight is 131 * 6 + 6 = 792, which is six
		// rows plus one pixel per row, matching the scroll offsets used in slideUp.
		WindowManager wm = ((Activity) context).getWindowManager();
		Display display = wm.getDefaultDisplay();
		mScreenWidth = display.getWidth();
		mScreenHeight = display.getHeight();
		calendarWidth = mScreenWidth;
		cellWidth = calendarWidth/7 + 1;
		cellHeight = (int) (cellWidth*.85);
		containerMaxHeight = cellHeight*6 + 6;
		today = DateTime.getDateFormated(calToday.getTime());

		// The title view must already be looked up at this point, because computing the start date
		// also writes the month title.
		calStartDate = getCalendarStartDate();

		
		// Cells must exist before updateCalendar runs, since it fills whatever is in days.
		layoutHeader.addView(generateCalendarHeader());
		layoutMain.addView(generateCalendarMain());
		daySelected = updateCalendar();
		
		Log.i(TAG, "point visible = " + pointVisible);
		if (pointVisible) {
			top_Date.setTextColor(this.getResources().getColor(R.color.white));
		} else {
			top_Date.setTextColor(this.getResources().getColor(R.color.black_1));
		}

		// 焦点自动设置为当天
		if (daySelected != null) {
			daySelected.requestFocus();
		}
		// startDate and endDate span the 42 days of the current month's grid, and calToday is
		// reset to today at midnight.
		startDate = getStartDate();
		calToday = getTodayDate();
		endDate = getEndDate(startDate);
		// 在单独的线程上查找当天对应的数据
		new Thread() {
			// Index of today within the grid, used as a key into calendar_Hashtable. For example,
			// it is 5 when the grid starts on the 28th of a 30-day month and today is the 3rd.
			public void run() {
				int day = getNumFromDate(calToday, startDate);
				if (calendar_Hashtable != null
						&& calendar_Hashtable.containsKey(day)) {
					dayvalue = calendar_Hashtable.get(day);
				}
			};
		}.start();

		// 获取所有颜色
		Calendar_WeekBgColor = getResources().getColor(
				R.color.Calendar_WeekBgColor);
		Calendar_DayBgColor = getResources().getColor(
				R.color.Calendar_DayBgColor);
		isHoliday_BgColor = getResources().getColor(R.color.isHoliday_BgColor);
		unPresentMonth_FontColor = getResources().getColor(
				R.color.unPresentMonth_FontColor);
		isPresentMonth_FontColor = getResources().getColor(
				R.color.isPresentMonth_FontColor);
		isToday_BgColor = getResources().getColor(R.color.isToday_BgColor);
		special_Reminder = getResources()
				.getColor(R.color.specialReminder);
		common_Reminder = getResources()
				.getColor(R.color.commonReminder);
		Calendar_WeekFontColor = getResources().getColor(
				R.color.Calendar_WeekFontColor);

		// With attrExpend false the button is shown and the grid collapses almost at once (10 ms)
		// to the selected week.
		if (attrExpend) {// 不缩放
			btn_expand.setVisibility(View.GONE);
		} else {
			btn_expand.setVisibility(View.VISIBLE);
			slideUp(10);
		}

		if (pagebtn) {// 有翻页功能
			btn_pre_month.setVisibility(View.VISIBLE);
			btn_next_month.setVisibility(View.VISIBLE);
		}
		bt_today.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Every calendar is reset to now, so the selection becomes today and the grid
				// returns to today's month.
				Calendar cal = Calendar.getInstance();
				calStartDate = (Calendar) cal.clone();
				calSelected = (Calendar) cal.clone();
				calToday = (Calendar) cal.clone();
				calCalendar = (Calendar) cal.clone();

				// The date is moved to the 1st before loading, so the task request names the month
				// in yyyy-MM form. updateStartDateForMonth then backs it up to the grid's first
				// day.
				calStartDate.set(Calendar.DATE, 1);
				calStartDate.set(Calendar.MONTH, calStartDate.get(Calendar.MONTH));
				calStartDate.set(Calendar.YEAR, calStartDate.get(Calendar.YEAR));
				new LoadTaskCalendarThread(context, calStartDate.getTime())
						.execute(DateTime.getDateFormated("yyyy-MM",
								calStartDate.getTime()));
				updateStartDateForMonth();
				// 更新日历数据第一天和最后一天
				startDate = (Calendar) calStartDate.clone();
				endDate = getEndDate(startDate);
				// 在单独的线程上查找当天对应的数据
				new Thread() {
					public void run() {
						int day = getNumFromDate(calToday, startDate);
						if (calendar_Hashtable != null
								&& calendar_Hashtable.containsKey(day)) {
							dayvalue = calendar_Hashtable.get(day);
						}
					};
				}.start();
				// Repaints with the new selection. The today button is hidden because today is now
				// selected.
				daySelected = updateCalendar();
				bt_today.setVisibility(View.GONE);
				if (onSelectListener != null) {
					onSelectListener.onClick(calToday);
				}
			}
		});

		btn_pre_month.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				preMonth();
			}
		});

		btn_next_month.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				nextMonth();
			}
		});

	}

	/**
	 * 展开
	 * @param milliseconds 毫秒
	 */
	@SuppressLint("NewApi")
	public void slideDown(int milliseconds) {
		isMoving = true;
		isTouchuMove = true;

		// Grows from the current height to the six-row height. When the animation ends, the height
		// goes back to WRAP_CONTENT so the container follows its content again.
		ValueAnimator animation = ValueAnimator.ofInt(layoutMainContainer.getHeight(), containerMaxHeight);
		animation.setDuration(milliseconds);
		animation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int height = ((Integer) animation.getAnimatedValue()).intValue();
				RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) layoutMainContainer.getLayoutParams();
				param.height = height;
				layoutMainContainer.setLayoutParams(param);
			}
		});
		animation.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animator) {
			}

			@Override
			public void onAnimationEnd(Animator animator) {
				RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) layoutMainContainer.getLayoutParams();
				param.height = LayoutParams.WRAP_CONTENT;
				layoutMainContainer.setLayoutParams(param);
			}
		});

		animation.start();


		// Scrolls back to the top so the first week is visible, starting one pixel above the
		// current offset.
		ObjectAnimator oa = ObjectAnimator.ofInt(layoutMainContainer, "scrollY",
				new int[] { layoutMainContainer.getScrollY() - 1, 0});
		oa.setDuration(milliseconds);
		oa.start();


		// Set when the animation starts, not when it ends, so onDragEvent sees the target state
		// during the slide.
		expanedState = true;

		// Turns the expand button half a turn; setFillAfter keeps it in the end position.
		RotateAnimation rotateAnimation = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation.setDuration(milliseconds);
		rotateAnimation.setFillAfter(true);
		btn_expand.setAnimation(rotateAnimation);
		rotateAnimation.startNow();

		// The flags clear after the same duration, so dispatchTouchEvent ignores swipes until the
		// slide is done.
		postDelayed(new Runnable() {
			public void run() {
				isMoving = false;
				isTouchuMove = false;
			}
		}, milliseconds);
	}

	/**
	 * 收缩
	 * @param milliseconds 毫秒
	 */
	@SuppressLint("NewApi")
	public void slideUp(int milliseconds) {
		isMoving = true;
		isTouchuMove = true;

		// Shrinks to a single cell height and keeps that fixed height afterwards, unlike
		// slideDown.
		ValueAnimator animation = ValueAnimator.ofInt(layoutMainContainer.getHeight(), cellHeight);
		animation.setDuration(milliseconds);
		animation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int height = ((Integer) animation.getAnimatedValue()).intValue();
				RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) layoutMainContainer.getLayoutParams();
				param.height = height;
				layoutMainContainer.setLayoutParams(param);
			}
		});
		animation.start();

		// Scrolls so the selected week fills the one-row window. For row 3 and cellHeight 131 the
		// target is 131 * 2 + 3 = 265; with no selected cell, row 1 is used, which gives 1.
		int row = daySelected == null? 1: daySelected.getRow();
		Log.i(TAG, String.format("cellHeight: %s, daySelected.getRow(): %s",
				cellHeight, row));
		ObjectAnimator oa = ObjectAnimator.ofInt(layoutMainContainer, "scrollY",
				new int[] { cellHeight * (row-1) + row});
		oa.setDuration(milliseconds);
		oa.start();

		expanedState = false;

		RotateAnimation rotateAnimation = new RotateAnimation(180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation.setDuration(milliseconds);
		rotateAnimation.setFillAfter(true);
		btn_expand.setAnimation(rotateAnimation);
		rotateAnimation.startNow();

		postDelayed(new Runnable() {
			public void run() {
				isMoving = false;
				isTouchuMove = false;
			}
		}, milliseconds);
	}

	/**
	 * 获取选中的日期
	 * @return 日期
	 */
	public Date getSelectedDate() {
		// Null when no cell is selected, for example after a month change.
		return daySelected != null? daySelected.getDate().getTime(): null;
	}

	/***
	 * 返回日期的格式为2009/8/9
	 * 
	 * @return String 日期
	 */
	protected String GetDateShortString(Calendar dateCalendar) {
		// Calendar months are zero-based, hence the +1 below; parts are not zero-padded.
		int iYear = dateCalendar.get(Calendar.YEAR);
		String returnString = iYear + "/";
		int iMonth = dateCalendar.get(Calendar.MONTH);
		returnString = returnString + (iMonth + 1) + "/";
		int iDay = dateCalendar.get(Calendar.DAY_OF_MONTH);
		returnString = returnString + iDay;

		return returnString;
	}

	/**
	 * 两个日期之间相差的天数
	 * @param now
	 * @param returnDate
	 * @return 相差天数
	 */
	private int getNumFromDate(Calendar now, Calendar returnDate) {
		// Both dates are cloned before being truncated to midnight, so the callers' calendars are
		// left unchanged. The result is now minus returnDate in days and is negative when now is
		// earlier; today the 3rd against a grid start on the 28th of a 30-day month gives 5.
		Calendar cNow = (Calendar) now.clone();
		Calendar cReturnDate = (Calendar) returnDate.clone();
		setTimeToMidnight(cNow);
		setTimeToMidnight(cReturnDate);

		long todayMs = cNow.getTimeInMillis();
		long returnMs = cReturnDate.getTimeInMillis();
		long intervalMs = todayMs - returnMs;
		int index = millisecondsToDays(intervalMs);

		return index;
	}

	/***
	 * 日期计算
	 * 
	 * @param intervalMs
	 *            相差毫秒
	 * @return int 返回相差天数
	 */
	private int millisecondsToDays(long intervalMs) {
		// The division is done in floating point, so Math.round rounds to the nearest whole day
		// and a 23- or 25-hour day still counts as one day.
		return (int) Math.round(intervalMs / (1000d * 86400));
	}

	/**
	 * 将日历对象重置为某天零点时刻
	 */
	private void setTimeToMidnight(Calendar calendar) {
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
	}

	/**
	 * The new layout fills the parent's width and wraps its content's height.
	 */
	private LinearLayout createLayout(int iOrientation) {
		LinearLayout lay = new LinearLayout(context);
		lay.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		lay.setOrientation(iOrientation);
		return lay;
	}

	/**
	 * One header label per column, 35 pixels high. Its weekday comes from the column and
	 * iFirstDayOfWeek, so the headers line up with the cells.
	 */
	private View generateCalendarHeader() {
		LinearLayout layRow = createLayout(LinearLayout.HORIZONTAL);
		for (int iDay = 0; iDay < 7; iDay++) {
			DateWidgetDayHeader day = new DateWidgetDayHeader(context, cellWidth, 35);
			int iWeekDay = DayStyle.getWeekDay(iDay, iFirstDayOfWeek);
			day.setData(iWeekDay, pointVisible);
			layRow.addView(day);
		}
		return layRow;
	}

	/**
	 * Builds all six rows once; the same cells are repainted for every month.
	 */
	private View generateCalendarMain() {
		layContent = createLayout(LinearLayout.VERTICAL);
		for (int iRow = 0; iRow < 6; iRow++) {
			View v = generateCalendarRow(iRow);
			v.setPadding(0, 0, 0, 0);
			layContent.addView(v);
		}
		return layContent;
	}

	private View generateCalendarRow(int iRow) {

		LinearLayout layRow = createLayout(LinearLayout.HORIZONTAL);

		for (int iDay = 0; iDay < 7; iDay++) {
			// Row and column are passed 1-based, and getRow on a cell is what slideUp and the
			// expand listener use to find the selected week. All cells share the same click and
			// drop handlers.
			DateWidgetDayCell2 dayCell = new DateWidgetDayCell2(context, cellWidth, cellHeight, iRow + 1, iDay + 1, pointVisible);
			dayCell.setItemClick(mOnDayCellClick);
			dayCell.setItemDrop(mOnDayCellDrop);
			days.add(dayCell);
			layRow.addView(dayCell);
		}

		return layRow;
	}

	/**
	 * calSelected starts at the time of construction, so the first grid shows the current month. A
	 * zero selection falls back to now.
	 */
	private Calendar getCalendarStartDate() {
		calToday.setTimeInMillis(System.currentTimeMillis());
		calToday.setFirstDayOfWeek(iFirstDayOfWeek);

		if (calSelected.getTimeInMillis() == 0) {
			calStartDate.setTimeInMillis(System.currentTimeMillis());
			calStartDate.setFirstDayOfWeek(iFirstDayOfWeek);
		} else {
			calStartDate.setTimeInMillis(calSelected.getTimeInMillis());
			calStartDate.setFirstDayOfWeek(iFirstDayOfWeek);
		}

		updateStartDateForMonth();

		return calStartDate;
	}

	private void updateStartDateForMonth() {
		// Month and year are read, and the title is written, before the date moves back into the
		// previous month, so both name the month being viewed.
		iMonthViewCurrentMonth = calStartDate.get(Calendar.MONTH);
		iMonthViewCurrentYear = calStartDate.get(Calendar.YEAR);

		calStartDate.set(Calendar.DATE, 1);
		calStartDate.set(Calendar.HOUR_OF_DAY, 0);
		calStartDate.set(Calendar.MINUTE, 0);
		calStartDate.set(Calendar.SECOND, 0);

		updateCurrentMonthDisplay();

		// Number of days to step back to reach the week start. With Monday first, a 1st on a
		// Wednesday gives 4 - 2 = 2, so the grid starts two days earlier; a 1st on a Sunday gives
		// 1 - 2 = -1, which becomes 6.
		int iDay = 0;
		int iStartDay = iFirstDayOfWeek;
		if (iStartDay == Calendar.MONDAY) {
			iDay = calStartDate.get(Calendar.DAY_OF_WEEK) - Calendar.MONDAY;
			if (iDay < 0) {
				iDay = 6;
			}
		}
		if (iStartDay == Calendar.SUNDAY) {
			iDay = calStartDate.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
			if (iDay < 0) {
				iDay = 6;
			}
		}
		calStartDate.add(Calendar.DAY_OF_WEEK, -iDay);
	}

	/**
	 * Repaints all cells without recreating views and returns the selected cell or null. The local
	 * variable hides the field, so callers store the result themselves.
	 */
	private DateWidgetDayCell2 updateCalendar() {
		DateWidgetDayCell2 daySelected = null;
		boolean bIsSelection = false;
		if (calSelected.getTimeInMillis() != 0) {
			bIsSelection = true;
		}

		int iSelectedYear = calSelected.get(Calendar.YEAR);
		int iSelectedMonth = calSelected.get(Calendar.MONTH);
		int iSelectedDay = calSelected.get(Calendar.DAY_OF_MONTH);

		// calCalendar is a cursor advanced one day per cell, starting from the grid's first date.
		calCalendar.setTimeInMillis(calStartDate.getTimeInMillis());
		for (int i = 0; i < days.size(); i++) {
			int iYear = calCalendar.get(Calendar.YEAR);
			int iMonth = calCalendar.get(Calendar.MONTH);
			int iDay = calCalendar.get(Calendar.DAY_OF_MONTH);
			int iDayOfWeek = calCalendar.get(Calendar.DAY_OF_WEEK);

			DateWidgetDayCell2 dayCell = days.get(i);
			dayCell.setSlideStatus(isTouchuMove);
			boolean bToday = false;
			if (calToday.get(Calendar.YEAR) == iYear && calToday.get(Calendar.MONTH) == iMonth && calToday.get(Calendar.DAY_OF_MONTH) == iDay) {
				bToday = true;
			}

			boolean bHoliday = false;
			// Weekends and 1 January are drawn as holidays.
			if ((iDayOfWeek == Calendar.SATURDAY) || (iDayOfWeek == Calendar.SUNDAY)) {
				bHoliday = true;
			}
			if ((iMonth == Calendar.JANUARY) && (iDay == 1)) {
				bHoliday = true;
			}

			boolean bSelected = false;
			if (bIsSelection) {
				if ((iSelectedDay == iDay) && (iSelectedMonth == iMonth) && (iSelectedYear == iYear)) {
					bSelected = true;
				}
			}
			dayCell.setSelected(bSelected);

			boolean hasRecord = false;
			int taskCount = 0;
			// The record lookup runs only when flag is set; with flag null, no cell has a record.
			if (flag != null && flag[i]) {
				if (calendar_Hashtable != null
						&& calendar_Hashtable.containsKey(i)) {
					int value = calendar_Hashtable.get(i);
					hasRecord = Calendar_Source.get(value).contains(UserName);
				}
			}
			// Task counts come from a static cache keyed by yyyy-MM-dd. Days missing from it, or
			// an empty or null cache, keep a count of 0.
			Map<String,Integer> cacheTasks=LoadTaskCalendarThread.cacheTasks;
			if(cacheTasks!=null&&cacheTasks.size()>0&&dayCell!=null){
				Integer tmp=cacheTasks.get(DateTime.getDateFormated("yyyy-MM-dd",calCalendar.getTimeInMillis()));
				if(tmp!=null){
					taskCount=tmp;
				}
			}
			if (bSelected) {
				daySelected = dayCell;
			}
			dayCell.setData(iYear, iMonth, iDay, bToday, bHoliday, iMonthViewCurrentMonth, hasRecord,taskCount, pointVisible);

			calCalendar.add(Calendar.DAY_OF_MONTH, 1);
		}
		layContent.invalidate();
		return daySelected;		
	}

	private void updateCurrentMonthDisplay() {
		// Month is zero-based in Calendar, so +1 gives the displayed number; year and month are
		// each followed by their Chinese unit character.
		String date = calStartDate.get(Calendar.YEAR) + "年" + (calStartDate.get(Calendar.MONTH) + 1) + "月";
		Log.i(TAG, "month: "
				+ DateTime.getDateFormated("yyyy-MM",
						calStartDate.getTime()));
		top_Date.setText(date);
	}

	/**
	 * 上一月
	 */
	private void preMonth() {
		// Locks swipe gestures until the finger lifts, so one swipe moves only one month. It also
		// clears the selection, so no cell is highlighted in the new month.
		isTouchuMove = true;
		arrange_text.setText("");
		calSelected.setTimeInMillis(0);
		// Wraps from January (0) to December (11) of the previous year.
		iMonthViewCurrentMonth--;
		if (iMonthViewCurrentMonth == -1) {
			iMonthViewCurrentMonth = 11;
			iMonthViewCurrentYear--;
		}
		// The day is set to 1 before the month, so a day such as 31 cannot roll the date into the
		// following month when the new month is shorter.
		calStartDate.set(Calendar.DATE, 1);
		calStartDate.set(Calendar.MONTH, iMonthViewCurrentMonth);
		calStartDate.set(Calendar.YEAR, iMonthViewCurrentYear);
		calStartDate.set(Calendar.HOUR_OF_DAY, 0);
		calStartDate.set(Calendar.MINUTE, 0);
		calStartDate.set(Calendar.SECOND, 0);
		calStartDate.set(Calendar.MILLISECOND, 0);
		// Requests task data for the new month. The grid is painted now with whatever is cached
		// and painted again when EventGetTaskCalendarFinish arrives.
		new LoadTaskCalendarThread(context, calStartDate.getTime())
				.execute(DateTime.getDateFormated("yyyy-MM", calStartDate.getTime()));
		updateStartDateForMonth();
		// 更新日历数据第一天和最后一天
		startDate = (Calendar) calStartDate.clone();
		endDate = getEndDate(startDate);
		new Thread() {
			public void run() {
				int day = getNumFromDate(calToday, startDate);
				if (calendar_Hashtable != null
						&& calendar_Hashtable.containsKey(day)) {
					dayvalue = calendar_Hashtable.get(day);
				}
			};
		}.start(); // 在一条单独的线程上执行

		daySelected = updateCalendar();
	}

	/**
	 * 下一月
	 */
	private void nextMonth() {
		// Same steps as preMonth, wrapping December (11) to January (0) of the next year; here the
		// time fields are cleared later, by updateStartDateForMonth.
		isTouchuMove = true;
		arrange_text.setText("");
		calSelected.setTimeInMillis(0);
		iMonthViewCurrentMonth++;
		if (iMonthViewCurrentMonth == 12) {
			iMonthViewCurrentMonth = 0;
			iMonthViewCurrentYear++;
		}

		calStartDate.set(Calendar.DATE, 1);
		calStartDate.set(Calendar.MONTH, iMonthViewCurrentMonth);
		calStartDate.set(Calendar.YEAR, iMonthViewCurrentYear);
		new LoadTaskCalendarThread(context, calStartDate.getTime())
				.execute(DateTime.getDateFormated("yyyy-MM", calStartDate.getTime()));
		updateStartDateForMonth();
		// 更新日历数据第一天和最后一天
		startDate = (Calendar) calStartDate.clone();
		endDate = getEndDate(startDate);
		new Thread() {
			public void run() {
				int day = getNumFromDate(calToday, startDate);
				if (calendar_Hashtable != null && calendar_Hashtable.containsKey(day)) {
					dayvalue = calendar_Hashtable.get(day);
				}
			};
		}.start(); // 在一条单独的线程上执行

		daySelected = updateCalendar();
	}

	/**
	 * Today at 00:00:00 with Monday as the first day of the week; milliseconds are left as they
	 * are.
	 */
	public Calendar getTodayDate() {
		java.util.Calendar cal_Today = java.util.Calendar.getInstance();

		// 今天零点零分零秒的一个时间计算
		cal_Today.set(java.util.Calendar.HOUR_OF_DAY, 0);
		cal_Today.set(java.util.Calendar.MINUTE, 0);
		cal_Today.set(java.util.Calendar.SECOND, 0);

		cal_Today.setFirstDayOfWeek(Calendar.MONDAY);

		return cal_Today;
	}

	/**
	 * 文本日历的所有天中的第一天
	 */
	public Calendar getStartDate() {
		// Computes the first grid date for the current month with Monday first, the same result
		// updateStartDateForMonth gives for a Monday start.
		java.util.Calendar cal_Now = java.util.Calendar.getInstance();
		cal_Now.set(java.util.Calendar.DATE, 1);
		cal_Now.set(java.util.Calendar.HOUR_OF_DAY, 0);
		cal_Now.set(java.util.Calendar.MINUTE, 0);
		cal_Now.set(java.util.Calendar.SECOND, 0);

		cal_Now.setFirstDayOfWeek(Calendar.MONDAY);
		int iDay = 0;

		iDay = cal_Now.get(java.util.Calendar.DAY_OF_WEEK) - Calendar.MONDAY;
		if (iDay < 0) {
			iDay = 6;
		}

		cal_Now.add(java.util.Calendar.DAY_OF_WEEK, -iDay);

		return cal_Now;

	}

	/**
	 * 日历的最后一天
	 */
	public Calendar getEndDate(Calendar startDate) {
		java.util.Calendar.getInstance();
		// Adds 41 days, giving the date of the last of the 42 cells.
		java.util.Calendar cal_End = (Calendar) startDate.clone();
		cal_End.add(java.util.Calendar.DAY_OF_MONTH, 6 * 7 - 1);

		return cal_End;

	}

	/**
	 * Touch handler for the expand button. The container height follows the finger between one row
	 * and six rows, and on release it snaps to whichever state is nearer.
	 */
	View.OnTouchListener btnExpanedTouchListener = new View.OnTouchListener() {
		int height0;
		float y0;
		int height;

		@SuppressLint("NewApi")
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				isMoving = true;
				Log.i(TAG, "ACTION_DOWN");
				Log.i(TAG, String.format("%s, %s, %s, %s", event.getX(), event.getY(), event.getRawX(), event.getRawY()));
				// The height and raw screen Y at touch-down are the reference for the whole drag.
				height0 =  layoutMainContainer.getHeight();
				y0 = event.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				Log.i(TAG, "ACTION_MOVE");
				Log.i(TAG, String.format("%s, %s, %s, %s", event.getX(), event.getY(), event.getRawX(), event.getRawY()));
				Log.i(TAG, String.format("height: %s, %s", containerMaxHeight, cellHeight*6 + 6));
				float slidingDistance = event.getRawY() - y0;
				height = (int) (height0 + slidingDistance);

				// Clamped, so with cellHeight 131 the height stays within 131 to 792.
				if (height < cellHeight) {
					height = cellHeight;
				} else if (height > containerMaxHeight) {
					height = containerMaxHeight;
				}			
				RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) layoutMainContainer.getLayoutParams();
				param.height = height;
				layoutMainContainer.setLayoutParams(param);

				// heightAboveCurrentWeek is the bottom edge of the selected row. While the height
				// is below it, the content scrolls up by the difference so that row stays in view;
				// for row 3 and cellHeight 131 the edge is 396, and at height 200 the scroll is
				// 196.
				int row = daySelected == null? 1: daySelected.getRow();
				int heightAboveCurrentWeek = cellHeight*row +  row;

				if (height < heightAboveCurrentWeek) {
					layoutMainContainer.setScrollY(heightAboveCurrentWeek-height);
				} else {
					layoutMainContainer.setScrollY(0);
				}
				break;
			case MotionEvent.ACTION_UP:
				Log.i(TAG, "ACTION_UP");
				Log.i(TAG, String.format("%s, %s, %s, %s", event.getX(), event.getY(), event.getRawX(), event.getRawY()));
				Log.i(TAG, String.format("height: %s, containerMaxHeight: %s", height, containerMaxHeight));

				// Below half of the full height the grid collapses, otherwise it expands; with a
				// full height of 792 the split is at 396. height keeps its value from the last
				// MOVE, so a tap without movement reuses it.
				if (height < containerMaxHeight / 2) {
					slideUp(500);
				} else {
					slideDown(500);
				}
				break;
			}
			// Returning false leaves the event unconsumed, so the view's own touch handling still
			// runs.
			return false;
		}

	};

	/**
	 * A click selects the cell and reports its date. It shows the today button only when the
	 * clicked day is not today, comparing formatted date strings.
	 */
	private DateWidgetDayCell2.OnItemClick mOnDayCellClick = new DateWidgetDayCell2.OnItemClick() {
		public void onClick(DateWidgetDayCell2 item) {
			selectCell(item);
			if (onSelectListener != null) {
				onSelectListener.onClick(item.getDate());
				Log.i("date--", "date===" + item.getDate());
			}

			if (DateTime.getDateFormated(item.getDate().getTime())
					.equals(today)) {
				bt_today.setVisibility(View.GONE);
			} else {
				bt_today.setVisibility(View.VISIBLE);
			}

		}
	};

	/**
	 * A drop on a cell selects it and passes the dragged data and the cell's date to the listener.
	 */
	private DateWidgetDayCell2.OnItemDrop mOnDayCellDrop = new DateWidgetDayCell2.OnItemDrop() {
		@Override
		public void onDrop(Object srcData, DateWidgetDayCell2 item) {
			selectCell(item);

			if(onSelectListener != null) {
				onSelectListener.onDrop(srcData, item.getDate());
			}

		}
	};

	/**
	 * Moves to the next month when a drag leaves this view more than one second after entering it.
	 */
	@SuppressLint("NewApi")
	private View.OnDragListener nextMonthOnDragListener = new View.OnDragListener() {
		long enterTime;
		@Override
        public boolean onDrag(View v, DragEvent event) {
            int action = event.getAction();
            switch (action) {
                case DragEvent.ACTION_DRAG_ENTERED:
                    Log.i(TAG, "nextMonth: ACTION_DRAG_ENTERED");
                    enterTime = new Date().getTime();
                	break;
                case DragEvent.ACTION_DRAG_EXITED:
                    Log.i(TAG, "nextMonth: ACTION_DRAG_EXITED");
                    if (new Date().getTime() - enterTime > 1000) {
                        nextMonth();
                    }
                    break;
            }
            return false;
        }
    };

	/**
	 * Stores the new selection, then repaints every cell so the previously selected one is
	 * cleared. The returned cell becomes daySelected.
	 */
	public void selectCell(DateWidgetDayCell2 item) {
		calSelected.setTimeInMillis(item.getDate().getTimeInMillis());
		item.setSelected(true);

		daySelected = updateCalendar();

	}

	public void setOnSelectListener(OnSelectListener onSelectListener) {
		this.onSelectListener = onSelectListener;
	}

	/**
	 * While something is dragged over the calendar, it expands so every day cell can take the
	 * drop. lastExpandedState remembers the state on entry, so exit, drop and drag end collapse it
	 * again only if it was collapsed before.
	 */
	@Override
	@SuppressLint("NewApi")
	public boolean onDragEvent(DragEvent event) {
        int action = event.getAction();
        switch (action) {
            case DragEvent.ACTION_DRAG_STARTED:
                Log.i(TAG, "action: ACTION_DRAG_STARTED");
                break;
            case DragEvent.ACTION_DRAG_ENTERED:
                Log.i(TAG, "action: ACTION_DRAG_ENTERED");
                lastExpandedState = expanedState;
                if (!expanedState) {
	                slideDown(800);
                }
            	break;
            case DragEvent.ACTION_DRAG_ENDED:
                Log.i(TAG, "action: ACTION_DRAG_ENDED");
                if (!lastExpandedState) {
	                slideUp(800);
                }
                break;
            case DragEvent.ACTION_DRAG_EXITED:
                Log.i(TAG, "action: ACTION_DRAG_EXITED");
                if (!lastExpandedState) {
                	slideUp(800);
                }
                break;
            case DragEvent.ACTION_DROP:
                if (!lastExpandedState) {
                	slideUp(800);
                }
                break;
            case DragEvent.ACTION_DRAG_LOCATION:
                break;
            default:
                Log.i(TAG, "action: UNKNOWN");
                Log.e("DragDrop Example", "Unknown action type received by OnDragListener.");
                break;
        }
        return false;
    }

	boolean lastExpandedState;

    /**
     * EventBus calls this on the main thread when task data finishes loading, and the grid is
     * repainted from the refreshed cache.
     */
    public void onEventMainThread(EventGetTaskCalendarFinish event) {
    	updateCalendar();
    }

    @Override
    protected void onAttachedToWindow() {
    	super.onAttachedToWindow();
    	// The constructor already registers this view. The check prevents a second registration,
    	// which EventBus rejects, and restores the registration after a detach.
    	if (!EventBus.getDefault().isRegistered(this)) {
    		EventBus.getDefault().register(this);
    	}
    }

    @Override
    protected void onDetachedFromWindow() {
    	// Unregistered on detach, so a detached view is no longer repainted by events.
    	EventBus.getDefault().unregister(this);
    	super.onDetachedFromWindow();
    }

    /**
     * Intercepts gestures before child views see them. With isTouchuMove false, an upward swipe
     * longer than 1/12 of the screen height collapses a grid taller than two cells, a downward one
     * expands a shorter grid, and a horizontal swipe longer than 1/6 of the width changes month
     * only while taller than two cells. On a 1920 by 1080 screen those thresholds are 160 and 180
     * pixels.
     */
    @Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			xDown = ev.getRawX();
			yDown = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			xMove = ev.getRawX();
			yMove = ev.getRawY();
			if (!isTouchuMove
					&& (layoutMainContainer.getHeight() > cellHeight * 2)
					&& yDown - yMove > mScreenHeight / 12) {// 缩回日历
				slideUp(400);
			} else if (!isTouchuMove
					&& (layoutMainContainer.getHeight() < cellHeight * 2)
					&& yMove - yDown > mScreenHeight / 12) {// 展开日历
				slideDown(400);
			} else if (!isTouchuMove
					&& (xDown - xMove > mScreenWidth / 6)) {// 下一月
				if (layoutMainContainer.getHeight() > cellHeight * 2) {
					nextMonth();
				}
			} else if (!isTouchuMove && (xMove - xDown > mScreenWidth / 6)) {// 前一月
				if (layoutMainContainer.getHeight() > cellHeight * 2) {
					preMonth();
				}
			} else {
				// Moves that trigger nothing are consumed here and not passed to child views.
				return true;
			}
			break;
		case MotionEvent.ACTION_UP: {
			// Lifting the finger unlocks gestures for the next swipe.
			isTouchuMove = false;
			break;
		}
		}
		return super.dispatchTouchEvent(ev);
	}

}
