/*
 * A month calendar view that shows six rows of seven day cells, and can collapse to the single
 * week holding the selected day and expand back. It collapses and expands by animating the height
 * and scroll offset of one scroll container. The constructor reads the styled attributes and the
 * screen size to size the cells. init then builds the header and grid and fills the cells starting
 * from calStartDate. Paging and the today button move calStartDate to the week start on or before
 * the 1st of a month, start a LoadTaskCalendarThread for that month and refill the cells.
 * EventGetTaskCalendarFinish refills the cells again so their task counts show. Gestures, the
 * expand button and drag hover all collapse, expand or page the grid, while isTouchuMove keeps one
 * gesture from firing twice during an animation.
 */
package com.belbevik.camera.calendar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.DragEvent;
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

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * 自定义时间轴
 */
@EViewGroup(R.layout.view_timeline)
public class TimeLine extends RelativeLayout {
    private static String TAG = "TimeLine";

    /**
     * main view
     */
    @ViewById(R.id.btn_expand) ImageButton btn_expand;
    /**
     * Its height runs from cellHeight (one week) to containerMaxHeight (six weeks), and its
     * scrollY picks which week shows while collapsed.
     */
    @ViewById(R.id.layout_main_container) FixedScrollView layoutMainContainer;
    @ViewById(R.id.layout_main) LinearLayout layoutMain;

    @ViewById(R.id.layout_header) LinearLayout layoutHeader;
    private LinearLayout layContent = null;


    /**
     * Holds the 42 cells in row-major order, added by generateCalendarRow. In updateCalendar,
     * index i is also the number of days after calStartDate.
     */
    private ArrayList<DateWidgetDayCell2> days = new ArrayList<DateWidgetDayCell2>();
    private Calendar calToday = Calendar.getInstance();
    /**
     * Static, so every instance shares it. After updateStartDateForMonth it holds the first date
     * drawn in the grid, which can fall in the previous month.
     */
    public static Calendar calStartDate = Calendar.getInstance();
    private Calendar calCalendar = Calendar.getInstance();    // calendar to build the month
    /**
     * A time of 0 millis means nothing is selected: preMonth and nextMonth set it, and
     * updateCalendar and getCalendarStartDate test for it.
     */
    private Calendar calSelected = Calendar.getInstance();    // selected date

    /**
     * Zero-based like Calendar.MONTH; preMonth and nextMonth wrap it between 0 and 11 and adjust
     * the year.
     */
    private int iMonthViewCurrentMonth = 0;    // current view month
    private int iMonthViewCurrentYear = 0;    // current view year
    /**
     * updateStartDateForMonth handles only MONDAY and SUNDAY here; any other value leaves the grid
     * starting on the 1st.
     */
    private int iFirstDayOfWeek = Calendar.MONDAY;

    /**
     * screen width
     */
    private int mScreenWidth;
    /**
     * screen height
     */
    private int mScreenHeight;
    /**
     * calendar width
     */
    private int calendarWidth;
    /**
     * each day cell width
     */
    private int cellWidth;
    /**
     * each day cell height
     */
    private int cellHeight;
    /**
     * Height of the fully expanded grid: six rows plus 6, set in the constructor.
     */
    private int containerMaxHeight;

    /**
     * Raw screen coordinates of the gesture's down and latest move, compared against the
     * thresholds in dispatchTouchEvent.
     */
    private float xDown, yDown, xMove, yMove;

    private OnSelectListener onSelectListener;
    private String today;
    private DateWidgetDayCell2 daySelected;

    /**
     * Calendar_Source, calendar_Hashtable and flag feed hasRecord in updateCalendar. flag[i] gates
     * cell i, calendar_Hashtable maps a cell index to an index in Calendar_Source, and that entry
     * must contain UserName.
     */
    ArrayList<String> Calendar_Source = null;
    Hashtable<Integer, Integer> calendar_Hashtable = new Hashtable<Integer, Integer>();
    Boolean[] flag = null;
    Calendar startDate = null;
    Calendar endDate = null;
    /**
     * Set by the background threads to the calendar_Hashtable value for today's day offset from
     * startDate; it stays -1 when that key is absent.
     */
    int dayvalue = -1;
    String UserName = "";
    @ViewById(R.id.top_Date) TextView top_Date;
    @ViewById(R.id.arrange_text) TextView arrange_text;

    // 颜色
    public static int Calendar_WeekBgColor = 0xFF000000;
    public static int Calendar_DayBgColor = 0;
    public static int isHoliday_BgColor = 0;
    public static int unPresentMonth_FontColor = 0xFF888888;
    public static int isPresentMonth_FontColor = 00000000;
    public static int isToday_BgColor = 0;
    public static int special_Reminder = 0;
    public static int common_Reminder = 0;
    public static int Calendar_WeekFontColor = 0xFFffffff;

    /**
     * The context is cast to Activity to read the display size, so the view must be inflated with
     * an Activity context or a ClassCastException follows.
     */
    public TimeLine(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        if (!isInEditMode()) {
            // Registers here; onAttachedToWindow registers only when isRegistered is false, so no
            // second registration happens.
            EventBus.getDefault().register(this);

            // Attributes are read by position 0, 1 and 2, so their order must match the
            // declaration of R.styleable.TimeLine.
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TimeLine);
            attrExpend = ta.getBoolean(0, false);
            pagebtn = ta.getBoolean(1, false);
            pointVisible = ta.getBoolean(2, false);
            ta.recycle();

            Log.i(TAG, String.format("attrExpend: %s", attrExpend));

            WindowManager wm = ((Activity) context).getWindowManager();
            Display display = wm.getDefaultDisplay();
            mScreenWidth = display.getWidth();
            mScreenHeight = display.getHeight();

            calendarWidth = mScreenWidth;
            // Example for a 1080 px wide screen: cellWidth = 1080/7 + 1 = 155, cellHeight =
            // (int)(155 * 0.85) = 131, containerMaxHeight = 131*6 + 6 = 792.
            cellWidth = calendarWidth / 7 + 1;
            cellHeight = (int) (cellWidth * 0.85);
            containerMaxHeight = cellHeight * 6 +6;
        }
    }

    Context context;
    boolean attrExpend;
    private boolean pagebtn;

    @AfterViews
    void init() {
        today = DateTime.getDateFormated(calToday.getTime());


        // getCalendarStartDate also writes the month title into top_Date, which is bound only from
        // this point on.
        calStartDate = getCalendarStartDate();

        layoutHeader.addView(generateCalendarHeader());
        layoutMain.addView(generateCalendarMain());
        daySelected = updateCalendar();

        Log.i(TAG, "point visible = " + pointVisible);
        if (pointVisible) {
            top_Date.setTextColor(getResources().getColor(R.color.white));
        } else {
            top_Date.setTextColor(getResources().getColor(R.color.black_1));
        }

        if (daySelected != null) {
            daySelected.requestFocus();
        }

        // startDate comes from getStartDate, which always takes the current month and a Monday
        // start, apart from calStartDate.
        startDate = getStartDate();
        calToday = getTodayDate();
        endDate = getEndDate(startDate);
        // Looks up dayvalue in calendar_Hashtable by today's whole-day offset from startDate.
        new Thread() {
            public void run() {
                int day = getNumFromDate(calToday, startDate);
                if (calendar_Hashtable != null) {
                    if (calendar_Hashtable.containsKey(day)) {
                        dayvalue = calendar_Hashtable.get(day);
                    }
                }
            }
        }.start();

        Calendar_WeekBgColor = getResources().getColor(R.color.Calendar_WeekBgColor);
        Calendar_DayBgColor = getResources().getColor(R.color.Calendar_DayBgColor);
        isHoliday_BgColor = getResources().getColor(R.color.isHoliday_BgColor);
        unPresentMonth_FontColor = getResources().getColor(R.color.unPresentMonth_FontColor);

        isPresentMonth_FontColor = getResources().getColor(R.color.isPresentMonth_FontColor);
        isToday_BgColor = getResources().getColor(R.color.isToday_BgColor);
        special_Reminder = getResources().getColor(R.color.specialReminder);
        common_Reminder = getResources().getColor(R.color.commonReminder);
        Calendar_WeekFontColor = getResources().getColor(R.color.Calendar_WeekFontColor);

        // When attrExpend is set, the grid stays fully expanded; otherwise it collapses at once
        // (10 ms) to the selected week and the button is enabled for dragging.
        if(attrExpend) {// 不显示下拉按钮
            btn_expand.setVisibility(View.GONE);
        } else {// 显示下拉按钮
            btn_expand.setVisibility(View.VISIBLE);
            btn_expand.setOnTouchListener(btnExpanedTouchListener);
            slideUp(10);
        }

        if (pagebtn) {
            btn_pre_month.setVisibility(View.VISIBLE);
            btn_next_month.setVisibility(View.VISIBLE);
        }

        // Puts all four working calendars back to now, moves the grid to the current month, hides
        // this button and reports today to the listener.
        bt_today.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Calendar newdata = Calendar.getInstance();
                calStartDate = (Calendar) newdata.clone();
                calSelected = (Calendar) newdata.clone();
                calToday = (Calendar) newdata.clone();
                calCalendar = (Calendar) newdata.clone();

                calStartDate.set(Calendar.DATE, 1);
                calStartDate.set(Calendar.MONTH, calStartDate.get(Calendar.MONTH));
                calStartDate.set(Calendar.YEAR, calStartDate.get(Calendar.YEAR));

                // Passes the month as "yyyy-MM" with its first day. updateCalendar reads the
                // per-day counts from LoadTaskCalendarThread.cacheTasks, and the grid is refilled
                // when EventGetTaskCalendarFinish arrives.
                new LoadTaskCalendarThread(context, calStartDate.getTime()).execute(DateTime.getDateFormated("yyyy-MM", calStartDate.getTime()));

                // Moves calStartDate back to the week start, which must happen before it is cloned
                // into startDate.
                updateStartDateForMonth();
                startDate = (Calendar) calStartDate.clone();
                endDate = getEndDate(startDate);
                new Thread() {
                    @Override
                    public void run() {
                        int day = getNumFromDate(calToday, startDate);
                        if (calendar_Hashtable != null) {
                            if (calendar_Hashtable.containsKey(day)) {
                                dayvalue = calendar_Hashtable.get(day);
                            }
                        }
                    }
                }.start();
                daySelected = updateCalendar();
                bt_today.setVisibility(View.GONE);
                if (onSelectListener != null) {
                    onSelectListener.onClick(calToday);
                }
            }
        });

        btn_pre_month.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                preMonth();
            }
        });

        btn_next_month.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                nextMonth();
            }
        });
    }


    @ViewById(R.id.btn_next_month) ImageButton btn_next_month;
    @ViewById(R.id.btn_pre_month) ImageButton btn_pre_month;
    @ViewById(R.id.bt_today) Button bt_today;

    public boolean pointVisible;
    /**
     * true while expanded. slideDown sets it and slideUp clears it; lastExpandedState saves it
     * when a drag enters so the state can be put back afterwards.
     */
    boolean expanedState = true;
    boolean lastExpandedState;

    @SuppressLint("NewApi")
    public void slideDown(int durationInMillis) {
        isMoving = true;
        isTouchuMove = true;

        ValueAnimator animation = ValueAnimator.ofInt(layoutMainContainer.getHeight(), containerMaxHeight);
        animation.setDuration(durationInMillis);
        animation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int height = (Integer) animation.getAnimatedValue();
                RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) layoutMainContainer.getLayoutParams();
                param.height = height;
                layoutMainContainer.setLayoutParams(param);
            }
        });
        animation.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) layoutMainContainer.getLayoutParams();
                // Once the animation ends, the fixed pixel height is swapped for WRAP_CONTENT so
                // the container sizes itself to the grid.
                param.height = LayoutParams.WRAP_CONTENT;
                layoutMainContainer.setLayoutParams(param);
            }
        });
        animation.start();

        ObjectAnimator oa = ObjectAnimator.ofInt(layoutMainContainer, "scrollY", new int[]{layoutMainContainer.getScrollY() - 1, 0});
        oa.setDuration(durationInMillis);
        oa.start();
        expanedState = true;

        // Turns the expand button from 0 to 180 degrees; setFillAfter keeps the end angle after
        // the animation.
        RotateAnimation rotateAnimation = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
        rotateAnimation.setDuration(durationInMillis);
        rotateAnimation.setFillAfter(true);

        btn_expand.setAnimation(rotateAnimation);
        rotateAnimation.startNow();

        // The flags clear on a timer of the same length, not from the animator listener.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                isMoving = false;
                isTouchuMove = false;
            }
        }, durationInMillis);

    }


    /**
     * True while a collapse, expand or page is under way in the current gesture.
     * dispatchTouchEvent triggers nothing new while it is set, ACTION_UP clears it, and each cell
     * receives it through setSlideStatus.
     */
    private boolean isTouchuMove = false;

    @SuppressLint("NewApi")
    public void slideUp(int durationInMillis) {
        isMoving = true;
        isTouchuMove = true;

        ValueAnimator animation = ValueAnimator.ofInt(layoutMainContainer.getHeight(), cellHeight);
        animation.setDuration(durationInMillis);
        animation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int height = (Integer) animation.getAnimatedValue();
                RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) layoutMainContainer.getLayoutParams();
                param.height = height;
                layoutMainContainer.setLayoutParams(param);
            }
        });

        animation.start();

        int row = 1;
        if (daySelected == null) {
            row = 1;
        } else {
            row = daySelected.getRow();
        }
        Log.i(TAG, String.format("cellHeight: %s, daySelected.getRow(): %s", cellHeight, row));
        // Rows are 1-based, because cells are created with iRow + 1. Example: row 3 with
        // cellHeight 131 scrolls to 131*2 + 3 = 265.
        ObjectAnimator oa = ObjectAnimator.ofInt(layoutMainContainer, "scrollY", new int[]{cellHeight * (row -1) + row});
        oa.setDuration(durationInMillis);
        oa.start();
        expanedState = false;

        RotateAnimation rotateAnimation = new RotateAnimation(180, 0, Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
        rotateAnimation.setDuration(durationInMillis);
        rotateAnimation.setFillAfter(true);

        btn_expand.setAnimation(rotateAnimation);
        rotateAnimation.startNow();

        postDelayed(new Runnable() {
            @Override
            public void run() {
                isMoving = false;
                isTouchuMove = false;
            }
        }, durationInMillis);

    }

    /**
     * Set by both animations and by a press on the expand button; only the delayed runnables clear
     * it.
     */
    public boolean isMoving;

    /**
     * Drag handler for the expand button: down records the container height and raw y, move
     * resizes by the drag distance, and up snaps to collapsed or expanded.
     */
    OnTouchListener btnExpanedTouchListener = new OnTouchListener() {
        int height0, height;
        float y0;

        @SuppressLint("NewApi")
		@Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            switch(action) {
                case MotionEvent.ACTION_DOWN:
                    isMoving = true;
                    Log.i(TAG, "ACTION_DOWN");
                    Log.i(TAG, String.format("%s, %s, %s, %s", event.getX(), event.getY(), event.getRawX(), event.getRawY()));
                    height0 = layoutMainContainer.getHeight();
                    y0 = event.getRawY();
                    break;

                case MotionEvent.ACTION_MOVE: {
                    Log.i(TAG, "ACTION_MOVE");
                    Log.i(TAG, String.format("%s, %s, %s, %s", event.getX(), event.getY(), event.getRawX(), event.getRawY()));
                    Log.i(TAG, String.format("height: %s, %s", containerMaxHeight, cellHeight * 6 + 6));
                    float slidingDistance = event.getRawY() - y0;

                    height = (int) (height0 + slidingDistance);

                    // Clamps the live height to between one row and containerMaxHeight.
                    if (height < cellHeight) {
                        height = cellHeight;
                    } else if (height > containerMaxHeight) {
                        height = containerMaxHeight;
                    }

                    RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) layoutMainContainer.getLayoutParams();
                    param.height = height;
                    layoutMainContainer.setLayoutParams(param);

                    int row = 1;
                    if (daySelected != null) {
                        row = daySelected.getRow();
                    }
                    // Keeps the bottom of the selected week at the container's lower edge while it
                    // shrinks. Example: row 3, cellHeight 131 gives 396; at height 200, scrollY
                    // becomes 196, showing 196 to 396.
                    int heightAboveCurrentWeek = cellHeight * (row) + (row);
                    if (height < heightAboveCurrentWeek) {
                        layoutMainContainer.setScrollY(heightAboveCurrentWeek - height);
                    } else {
                        layoutMainContainer.setScrollY(0);
                    }
                    break;
                }

                case MotionEvent.ACTION_UP:
                    Log.i(TAG, "ACTION_UP");
                    Log.i(TAG, String.format("%s, %s, %s, %s", event.getX(), event.getY(), event.getRawX(), event.getRawY()));
                    Log.i(TAG, String.format("height: %s, containerMaxHeight: %s", height, containerMaxHeight));
                    // Example: with containerMaxHeight 792, releasing below 396 collapses and
                    // releasing at or above it expands, each over 500 ms.
                    if (height < containerMaxHeight / 2) {
                        slideUp(500);
                    } else {
                        slideDown(500);
                    }
                    break;

                default:
                    break;
            }

            // Returning false does not consume the event, so the button's own touch handling still
            // runs.
            return false;
        }

    };

    /**
     * Listener for the add item click.
     */
    private DateWidgetDayCell2.OnItemClick mOnDayCellClick = new DateWidgetDayCell2.OnItemClick() {
        // selectCell refills the grid before the listener hears about the day. The today button
        // then shows only when the chosen day differs from today.
        public void onClick(DateWidgetDayCell2 item) {
            selectCell(item);
            if (onSelectListener != null) {
                onSelectListener.onClick(item.getDate());
                Log.i("date--", "date===" + item.getDate());
            }

            // Both sides go through the same DateTime.getDateFormated call that produced today, so
            // only the formatted text is compared.
            if (DateTime.getDateFormated(item.getDate().getTime()).equals(today)) {
                bt_today.setVisibility(View.GONE);
            } else {
                bt_today.setVisibility(View.VISIBLE);
            }

        }
    };

    /**
     * Returns null when no cell is selected in the month shown, for example right after paging,
     * which clears calSelected.
     */
    public Date getSelectedDate() {
        return daySelected != null ? daySelected.getDate().getTime() : null;
    }

    /**
     * Builds year/month/day with no zero padding and with the zero-based month shifted up by one;
     * month index 2 and day 5 give the year followed by "/3/5".
     */
    protected String GetDateShortString(Calendar date) {
        String returnString = date.get(Calendar.YEAR) + "" + "/";
        returnString += (date.get(Calendar.MONTH) + 1) + "/";
        returnString += date.get(Calendar.DATE);
        return returnString;
    }

    /**
     * Works on clones, so neither argument changes. The result is positive when now is later than
     * returnDate, and both are taken to midnight first so the time of day does not matter.
     */
    private int getNumFromDate(Calendar now, Calendar returnDate) {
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

    /**
     * Example: 82,800,000 ms is about 0.958 days and rounds to 1.
     */
    private int millisecondsToDays(long intervalMs) {
        // The division is done in floating point, so Math.round rounds to the nearest whole day
        // and a 23- or 25-hour day still counts as one day.
        return (int) Math.round(intervalMs / (1000d * 60 * 60 * 24));
    }

    /**
     * Clears every field below the day, so two dates on different days differ by whole days apart
     * from daylight-saving shifts.
     */
    private void setTimeToMidnight(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    /**
     * Inside a RelativeLayout subclass, LayoutParams means RelativeLayout.LayoutParams: full
     * width, height to content.
     */
    private LinearLayout createLayout(int iOrientation) {
        LinearLayout lay = new LinearLayout(context);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lay.setLayoutParams(params);
        lay.setOrientation(iOrientation);
        return lay;
    }

    /**
     * Method to generate the header for the calendar
     * 
     * @return layout with header
     */
    private View generateCalendarHeader() {
        // Seven header cells, each cellWidth wide and 35 high. The weekday for column iDay comes
        // from DayStyle.getWeekDay and iFirstDayOfWeek.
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
     * Method to generate all main part of the calendar
     * 
     * @return the layout with the main body of the calendar
     */
    private View generateCalendarMain() {
        // layContent is kept for the invalidate in updateCalendar. Each call appends 42 more cells
        // to days, so it must run only once.
        layContent = createLayout(LinearLayout.VERTICAL);

        for (int iRow = 0; iRow < 6; iRow++) {
            View row = generateCalendarRow(iRow);
            row.setPadding(0, 0, 0, 0);
            layContent.addView(row);
        }
        return layContent;
    }

    /**
     * Method to generate one row in the calendar
     * 
     * @param iRow
     *            index of the row to generate (0 to 5)
     * @return the layout with one row in the calendar
     */
    private View generateCalendarRow(int iRow) {
        LinearLayout layRow = createLayout(LinearLayout.HORIZONTAL);
        for (int iDay = 0; iDay < 7; iDay++) {
            // Row and column are passed 1-based; slideUp and the expand drag read the row back
            // through getRow.
            DateWidgetDayCell2 dayCell = new DateWidgetDayCell2(context, cellWidth, cellHeight, iRow + 1, iDay + 1, pointVisible);
            dayCell.setItemClick(mOnDayCellClick);
            dayCell.setItemDrop(mOnDayCellDrop);
            days.add(dayCell);
            layRow.addView(dayCell);
        }
        return layRow;
    }

    /**
     * Listener for the add drop.
     */
    private DateWidgetDayCell2.OnItemDrop mOnDayCellDrop = new DateWidgetDayCell2.OnItemDrop() {
        // Selects the target cell first, then gives the dragged data and that cell's date to the
        // listener.
        public void onDrop(Object srcData, DateWidgetDayCell2 item) {
            selectCell(item);
            if (onSelectListener != null) {
                onSelectListener.onDrop(srcData, item.getDate());
            }

        }
    };

    /**
     * Pages to the next month when a drag leaves after hovering for more than a second.
     */
    @SuppressLint("NewApi")
    private OnDragListener nextMonthOnDragListener = new OnDragListener() {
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
                    // Pages only if more than 1000 ms passed between entering and leaving.
                    if (new Date().getTime() - enterTime > 1000) {
                        nextMonth();
                    }
                    break;
                default:
                    break;
            }
            return false;
        }
    };

    /**
     * Resets calToday to now and starts from the selected date, or from now when the selection is
     * the 0 sentinel. updateStartDateForMonth then aligns the date to the grid.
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

    /**
     * Update the current month
     */
    private void updateStartDateForMonth() {
        // Month and year are taken before the date moves back, because the week start can fall in
        // the previous month.
        iMonthViewCurrentMonth = calStartDate.get(Calendar.MONTH);
        iMonthViewCurrentYear = calStartDate.get(Calendar.YEAR);
        // define the start date
        calStartDate.set(Calendar.DATE, 1); // the first day of the month
        calStartDate.set(Calendar.HOUR_OF_DAY, 0);
        calStartDate.set(Calendar.MINUTE, 0);
        calStartDate.set(Calendar.SECOND, 0);
        // Runs while calStartDate is still the 1st, so the title names the viewed month, not the
        // one holding the grid's first cell.
        updateCurrentMonth();
        // walk the calendar back to the begining of the week
        int iDay = 0;
        int iStartDay = iFirstDayOfWeek;
        // Example with a Monday start: a 1st on Wednesday gives 4 - 2 = 2, so the start moves back
        // two days. A 1st on Sunday gives 1 - 2 = -1, which becomes 6, the Monday before.
        if (iStartDay == Calendar.MONDAY) {
            iDay = calStartDate.get(Calendar.DAY_OF_WEEK) - Calendar.MONDAY;
            if (iDay < 0) {
                iDay = 6;
            }
        }
        // SUNDAY is the smallest DAY_OF_WEEK value, so here the difference is never negative.
        if (iStartDay == Calendar.SUNDAY) {
            iDay = calStartDate.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
            if (iDay < 0) {
                iDay = 6;
            }
        }
        // Adding a negative number of days moves the date back, crossing into the previous month
        // or year as needed.
        calStartDate.add(Calendar.DAY_OF_WEEK, -iDay);
    }

    /**
     * Update the current calendar
     * 
     * @return the selected day cell
     */
    private DateWidgetDayCell2 updateCalendar() {
        // Walks calCalendar one day per cell from calStartDate. Each cell gets its date, today,
        // holiday, selection, record and task count flags. Returns the cell that matches
        // calSelected, or null.
        DateWidgetDayCell2 daySelected = null;
        boolean bIsSelection = false;
        if (calSelected.getTimeInMillis() != 0) {
            bIsSelection = true;
        }

        int iSelectedYear = calSelected.get(Calendar.YEAR);
        int iSelectedMonth = calSelected.get(Calendar.MONTH);
        int iSelectedDay = calSelected.get(Calendar.DATE);

        calCalendar.setTimeInMillis(calStartDate.getTimeInMillis());
        for (int i = 0; i < days.size(); i++) {
            int iYear = calCalendar.get(Calendar.YEAR);
            int iMonth = calCalendar.get(Calendar.MONTH);
            int iDay = calCalendar.get(Calendar.DATE);
            int iDayOfWeek = calCalendar.get(Calendar.DAY_OF_WEEK);
            DateWidgetDayCell2 dayCell = days.get(i);
            dayCell.setSlideStatus(isTouchuMove);

            boolean bToday = false;
            if (calToday.get(Calendar.YEAR) == iYear) {
                if (calToday.get(Calendar.MONTH) == iMonth) {
                    if (calToday.get(Calendar.DATE) == iDay) {
                        bToday = true;
                    }
                }
            }
            boolean bHoliday = false;
            // Saturdays, Sundays and January 1 are marked as holidays.
            if ((iDayOfWeek == Calendar.SATURDAY)
                    || (iDayOfWeek == Calendar.SUNDAY)) {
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

            // hasRecord stays false unless flag is set for this cell index and calendar_Hashtable
            // maps the index to an entry of Calendar_Source that contains UserName.
            boolean hasRecord = false;
            if (flag != null) {
                if (flag[i]) {
                    if (calendar_Hashtable != null) {
                        if (calendar_Hashtable.containsKey(i)) {
                            hasRecord = Calendar_Source.get(calendar_Hashtable.get(i)).contains(UserName);
                        }
                    }
                }
            }

            int taskCount = 0;
            // cacheTasks is keyed by "yyyy-MM-dd". A missing map, empty map or missing day leaves
            // the count at 0.
            Map<String, Integer> cacheTasks = LoadTaskCalendarThread.cacheTasks;
            if(cacheTasks != null && cacheTasks.size() > 0 && dayCell != null) {
                Integer tmp = cacheTasks.get(DateTime.getDateFormated("yyyy-MM-dd", calCalendar.getTimeInMillis()));
                if(tmp != null) {
                    taskCount = tmp;
                }
            }


            if (bSelected) {
                daySelected = dayCell;
            }

            // Each cell receives its own year, month and day along with the month being viewed.
            dayCell.setData(iYear, iMonth, iDay, bToday, bHoliday, iMonthViewCurrentMonth, hasRecord, taskCount, pointVisible);
            calCalendar.add(Calendar.DATE, 1);
        }
        layContent.invalidate();
        return daySelected;
    }

    /**
     * 更新日历上方的文字，显示月份/年份
     */
    private void updateCurrentMonth() {
        // The title shows the year and the one-based month in a fixed pattern.
        String date = String.format("%s年%s月", calStartDate.get(Calendar.YEAR), calStartDate.get(Calendar.MONTH) + 1);
        Log.i(TAG, "month: " + DateTime.getDateFormated("yyyy-MM", calStartDate.getTime()));
        top_Date.setText(date);
    }

    /**
     * Clears the selection and arrange_text, then steps back one month; month 0 wraps to 11 of the
     * previous year.
     */
    private void preMonth() {
        isTouchuMove = true;
        arrange_text.setText("");
        calSelected.setTimeInMillis(0);
        iMonthViewCurrentMonth--;
        if (iMonthViewCurrentMonth == -1) {
            iMonthViewCurrentMonth = 11;
            iMonthViewCurrentYear--;
        }
        // DATE is set to 1 before MONTH, so a start date such as the 31st cannot roll over into
        // the next month once the shorter month is set.
        calStartDate.set(Calendar.DATE, 1);
        calStartDate.set(Calendar.MONTH, iMonthViewCurrentMonth);
        calStartDate.set(Calendar.YEAR, iMonthViewCurrentYear);
        calStartDate.set(Calendar.HOUR_OF_DAY, 0);
        calStartDate.set(Calendar.MINUTE, 0);
        calStartDate.set(Calendar.SECOND, 0);
        calStartDate.set(Calendar.MILLISECOND, 0);

        new LoadTaskCalendarThread(context, calStartDate.getTime()).execute(DateTime.getDateFormated("yyyy-MM", calStartDate.getTime()));

        updateStartDateForMonth();
        startDate = (Calendar) calStartDate.clone();
        endDate = getEndDate(startDate);
        new Thread() {
            @Override
            public void run() {
                int day = getNumFromDate(calToday, startDate);
                if (calendar_Hashtable != null) {
                    if (calendar_Hashtable.containsKey(day)) {
                        dayvalue = calendar_Hashtable.get(day);
                    }
                }
            }
        }.start();
        daySelected = updateCalendar();
    }

    /**
     * Same steps as preMonth in the other direction: month 11 wraps to 0 of the next year.
     */
    private void nextMonth() {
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

        new LoadTaskCalendarThread(context, calStartDate.getTime()).execute(DateTime.getDateFormated("yyyy-MM", calStartDate.getTime()));

        updateStartDateForMonth();
        startDate = (Calendar) calStartDate.clone();
        endDate = getEndDate(startDate);
        new Thread() {
            @Override
            public void run() {
                int day = getNumFromDate(calToday, startDate);
                if (calendar_Hashtable != null) {
                    if (calendar_Hashtable.containsKey(day)) {
                        dayvalue = calendar_Hashtable.get(day);
                    }
                }
            }
        }.start();
        daySelected = updateCalendar();
    }

    /**
     * Only calSelected decides the selection; the refill clears every other cell and returns the
     * matching one.
     */
    public void selectCell(DateWidgetDayCell2 item) {
        calSelected.setTimeInMillis(item.getDate().getTimeInMillis());
        item.setSelected(true);
        daySelected = updateCalendar();
    }

    /**
     * Today with hour, minute and second cleared; milliseconds are left as they are.
     */
    public Calendar getTodayDate() {
        Calendar cal_Today = Calendar.getInstance();
        cal_Today.set(Calendar.HOUR_OF_DAY, 0);
        cal_Today.set(Calendar.MINUTE, 0);
        cal_Today.set(Calendar.SECOND, 0);
        cal_Today.setFirstDayOfWeek(Calendar.MONDAY);
        return cal_Today;
    }

    /**
     * Monday of the week holding the 1st of the current month, with the same arithmetic as
     * updateStartDateForMonth.
     */
    public Calendar getStartDate() {
        Calendar cal_Now = Calendar.getInstance();
        cal_Now.set(Calendar.DATE, 1);
        cal_Now.set(Calendar.HOUR_OF_DAY, 0);
        cal_Now.set(Calendar.MINUTE, 0);
        cal_Now.set(Calendar.SECOND, 0);
        cal_Now.setFirstDayOfWeek(Calendar.MONDAY);
        int iDay = cal_Now.get(Calendar.DAY_OF_WEEK) - Calendar.MONDAY;

        if (iDay < 0) {
            iDay = 6;
        }
        cal_Now.add(Calendar.DAY_OF_WEEK, -iDay);
        return cal_Now;
    }

    /**
     * Adds 41 days, giving the date of the last of the 42 grid cells.
     */
    public Calendar getEndDate(Calendar StartDate) {
        Calendar cal = Calendar.getInstance();
        cal = (Calendar) StartDate.clone();
        int days = 41;
        cal.add(Calendar.DATE, days);
        return cal;
    }



    @SuppressLint("NewApi")
	@Override
    public boolean onDragEvent(DragEvent event) {
        int action = event.getAction();
        switch (action) {
            case DragEvent.ACTION_DRAG_STARTED:
                Log.i(TAG, "action: ACTION_DRAG_STARTED");
                break;
            case DragEvent.ACTION_DRAG_LOCATION:
                break;
            case DragEvent.ACTION_DRAG_ENTERED:
                Log.i(TAG, "action: ACTION_DRAG_ENTERED");
                lastExpandedState = expanedState;
                if (!expanedState) {
                    slideDown(800);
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

            case DragEvent.ACTION_DRAG_ENDED:
                Log.i(TAG, "action: ACTION_DRAG_ENDED");
                if (!lastExpandedState) {
                    slideUp(800);
                }
                break;
            default:
                // This prints a message to the log if the drag event types were not one of the ones expected.
                Log.i(TAG, "action: UNKNOWN");
                Log.e("DragDrop Example", "Unknown action type received by OnDragListener.");
                break;
        }
        return false;
    }

    /**
     * Set the listener notified when a day is clicked or receives a drop.
     * 
     * @param onSelectListener
     *            The listener to notify.
     */
    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!isInEditMode() && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (!isInEditMode()) {
            EventBus.getDefault().unregister(this);
        }
        super.onDetachedFromWindow();
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(EventGetTaskCalendarFinish event) {

        updateCalendar();
    }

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
                if (!isTouchuMove && layoutMainContainer.getHeight() > cellHeight * 2 && yDown - yMove > mScreenHeight / 12) {
                    slideUp(400);
                } else if (!isTouchuMove && layoutMainContainer.getHeight() < cellHeight * 2 && yMove - yDown > mScreenHeight / 12) {
                    slideDown(400);

                } else if (!isTouchuMove && xDown - xMove > mScreenWidth / 6) {
                    if (layoutMainContainer.getHeight() > cellHeight * 2) {
                        nextMonth();
                    }
                } else if (!isTouchuMove && xMove - xDown > mScreenWidth / 6) {
                    if (layoutMainContainer.getHeight() > cellHeight * 2) {
                        preMonth();
                    }
                } else{
                    // A move that triggers nothing is consumed here and does not reach the
                    // children.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                // Clears the guard so the next gesture can trigger again.
                isTouchuMove = false;
                break;
        }
         return super.dispatchTouchEvent(ev);
    }


}
