/*
 * A single calendar day cell that inflates item_calendar_cell, shows the day number and recolours
 * it from its state: selected, pressed or focused, today, inside or outside the shown month, and
 * whether a task dot may appear. Callers place it with the row/col constructor, fill it through
 * setData and register OnItemClick and OnItemDrop callbacks. Touch, key and drag events change the
 * state flags and then call updateView to repaint. A tap or Enter on a day in the shown month
 * reports the cell to OnItemClick, and a drop on a cell that accepted a plain-text drag hands the
 * first clip item's Intent to OnItemDrop.
 */
package com.belbevik.camera.calendar;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Log;
import android.view.DragEvent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belbevik.camera.R;

import java.util.Calendar;

public class DateWidgetDayCell2 extends RelativeLayout {

	private static final String TAG = "DateWidgetDayCell2";

	private String sDate = "";
	private int iDateYear = 0;
	private int iDateMonth = 0;
	private int iDateDay = 0;
	private boolean bSelected = false;
	private boolean bIsActiveMonth = false;
	private boolean bToday = false;
	/**
	 * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL; IsViewFocused counts it as focus, so
	 * the pressed cell is drawn highlighted.
	 */
	private boolean bTouchedDown = false;
	private boolean bHoliday = false;
	private boolean hasRecord = false;
	private int taskCount = 0;
	/**
	 * While true, focus or a press no longer gives the highlighted look and only bSelected does;
	 * it is set from outside through setSlideStatus.
	 */
	private boolean isSlide = false;
	private int row;
	private int col;
	/**
	 * Chooses between the light colour set with a possible task dot and the dark colour set with
	 * no dot; see updateView.
	 */
	private boolean pointIsVisible;
	/**
	 * Children of the inflated item layout, bound in init before the first updateView.
	 */
	RelativeLayout layoutMain;
	TextView txtDate;
	ImageView imgTaskTag;
	private Context context;

	private OnItemClick itemClick;
	private OnItemDrop itemDrop;

	
	/**
	 * Display size read once in init and used to scale the tap tolerance in onTouchEvent; it is
	 * not read again afterwards.
	 */
	private int screenWidth = 0;
	private int screenHeight = 0;

	// Touch-down position, kept until the matching ACTION_UP
	private float xDown = 0;
	private float yDown = 0;
	
	

    public DateWidgetDayCell2(Context context) {
        super(context);
        this.context=context;
        this.setFocusable(true);
		init();
    }
    @SuppressWarnings("deprecation")
	public DateWidgetDayCell2(Context context, int iWidth, int iHeight, int row, int col, boolean isVisible) {
        super(context);
        this.context=context;
        this.row = row;
        this.col = col;
        this.pointIsVisible = isVisible;
        this.setFocusable(true);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(iWidth, iHeight);
        this.setLayoutParams(params);
		init();
    }
    
    public DateWidgetDayCell2(Context context, AttributeSet attrs) {
    	super(context, attrs);
        this.context=context;
        this.setFocusable(true);
		init();
    }

	private void init() {
		// Inflated with no parent and then attached by addView as this cell's child.
		View view = LayoutInflater.from(context).inflate(R.layout.item_calendar_cell, null);
		layoutMain = (RelativeLayout) view.findViewById(R.id.layout_main);
		txtDate = (TextView) view.findViewById(R.id.txt_date);
		imgTaskTag = (ImageView) view.findViewById(R.id.img_task_tag);
		addView(view);

		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		screenWidth = wm.getDefaultDisplay().getWidth();
		screenHeight = wm.getDefaultDisplay().getHeight();
		// Paints the initial state; sDate is still empty here, so no number shows until setData
		// runs.
		updateView();
	}
    
	public boolean IsViewFocused() {
		// A cell counts as focused while it holds view focus or while a finger is down on it.
		return (isFocused() || bTouchedDown);
	}
    
	private void updateView() {
		boolean bFocused = IsViewFocused();

		// Selection wins over everything, and focus or a press highlights only when not sliding;
		// otherwise the colour follows today first, then out-of-month, then normal.
		if (bSelected || (bFocused && !isSlide)) {
			txtDate.setTextColor(getResources().getColor(R.color.lightblue));
			txtDate.setBackgroundResource(R.drawable.function_head);
		} else {
			if (bToday) {
				txtDate.setTextColor(getResources().getColor(R.color.today));
			} else if (!bIsActiveMonth) {
				txtDate.setTextColor(getResources().getColor(R.color.gray));
			} else {
				txtDate.setTextColor(getResources().getColor(R.color.white));
			}
			txtDate.setBackgroundDrawable(null);
		}

		if (pointIsVisible) {
			// The dot shows only for days of the shown month with a positive taskCount.
			if (taskCount > 0 && bIsActiveMonth) {
				imgTaskTag.setVisibility(View.VISIBLE);
			} else {
				imgTaskTag.setVisibility(View.GONE);
			}
		} else {
			imgTaskTag.setVisibility(View.GONE);
			if (bToday) {
				txtDate.setTextColor(getResources().getColor(R.color.today));
			} else if (!bIsActiveMonth) {
				txtDate.setTextColor(getResources().getColor(R.color.black_3));
			} else {
				txtDate.setTextColor(getResources().getColor(R.color.black_1));
			}
		}
		txtDate.setText(sDate);
	}
    
	public void setSlideStatus(boolean isSlide) {
		this.isSlide = isSlide;
	}

	public int getRow() {
		return row;
	}
	
	public int getCol() {
		return col;
	}

	/**
	 * Clears every field first, so the time of day is midnight. iDateMonth goes in as a Calendar
	 * month, so 0 means January.
	 */
	public Calendar getDate() {
		Calendar calDate = Calendar.getInstance();
		calDate.clear();
		calDate.set(Calendar.YEAR, iDateYear);
		calDate.set(Calendar.MONTH, iDateMonth);
		calDate.set(Calendar.DATE, iDateDay);
		return calDate;
	}

	/**
	 * A day belongs to the shown month only when its month equals iActiveMonth. For example, with
	 * iActiveMonth 4 a trailing day whose month is 5 is drawn grey and ignores clicks. bToday and
	 * bHoliday are unboxed, so they must not be null.
	 */
	public void setData(int iYear, int iMonth, int iDay, Boolean bToday, Boolean bHoliday, int iActiveMonth,
			boolean hasRecord, int taskCount, boolean isVisible) {
		iDateYear = iYear;
		iDateMonth = iMonth;
		iDateDay = iDay;
		sDate = Integer.toString(iDateDay);
		bIsActiveMonth = (iDateMonth == iActiveMonth);
		this.bToday = bToday;
		this.bHoliday = bHoliday;
		this.hasRecord = hasRecord;
		this.taskCount = taskCount;
		this.pointIsVisible = isVisible;
		updateView();
	}

	@Override
	public void setSelected(boolean bEnable) {
		// Repaints only when the state changes. It does not call super, so the View's own selected
		// state is left as it was.
		if (bSelected != bEnable) {
			bSelected = bEnable;
			invalidate();
			updateView();
		}
	}
	
	public void setItemClick(OnItemClick itemClick) {
		this.itemClick = itemClick;
	}
	
	public void setItemDrop(OnItemDrop itemDrop) {
		this.itemDrop = itemDrop;
	}
	
	public interface OnItemClick{
		public void onClick(DateWidgetDayCell2 cell);
	}
	
	public interface OnItemDrop{
		public void onDrop(Object srcData, DateWidgetDayCell2 cell);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean bHandled = false;
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// The press position is kept for the distance check on ACTION_UP.
			xDown = event.getX();
			yDown = event.getY();
			// Returning true on DOWN is what makes the view receive the later UP or CANCEL.
			bHandled = true;
			bTouchedDown = true;
			invalidate();
			updateView();
		}
		if (event.getAction() == MotionEvent.ACTION_CANCEL) {
			bHandled = true;
			bTouchedDown = false;
			invalidate();
			updateView();
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			bHandled = true;
			bTouchedDown = false;
			invalidate();
			updateView();

			float xMove = event.getX();
			float yMove = event.getY();

			// Moved too far to count as a tap
			if ((Math.abs(xDown - xMove) > (screenWidth / 9)) || Math.abs(yDown - yMove) > (screenHeight / 15)) {
				return false;
			}

			// Days outside the shown month never report clicks.
			if(itemClick != null && bIsActiveMonth) {
				itemClick.onClick(this);
			}
		}
		return bHandled;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Default key handling runs first, and the click is reported whatever it returned.
		boolean bResult = super.onKeyDown(keyCode, event);

		if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER) || (keyCode == KeyEvent.KEYCODE_ENTER)) {
			 if(itemClick != null && bIsActiveMonth) {
				itemClick.onClick(this);
			}
		}

		return bResult;
	}
	
	@SuppressLint({ "InlinedApi", "NewApi" })
	private void highlight(boolean hover){
		if(hover){
			ObjectAnimator animation = ObjectAnimator.ofInt(layoutMain, "backgroundColor",
					new int[] { getResources().getColor(R.color.white), getResources().getColor(R.color.blue) });
			animation.setDuration(200);
			animation.setEvaluator(new ArgbEvaluator());
			animation.start();
			txtDate.setTextColor(getResources().getColor(R.color.white));
		}else{
			ObjectAnimator animation = ObjectAnimator.ofInt(layoutMain, "backgroundColor",
					new int[] { getResources().getColor(R.color.blue), getResources().getColor(R.color.white) });
			animation.setDuration(200);
			animation.setEvaluator(new ArgbEvaluator());
			animation.start();
		}
	}
	
	
	@SuppressLint("NewApi")
	@Override
	public boolean onDragEvent(DragEvent event) {
		// Defines a variable to store the action type for the incoming event
		int action = event.getAction();

		// Handles each of the expected events
		switch (action) {

		case DragEvent.ACTION_DRAG_STARTED:
			Log.i(TAG, "action: ACTION_DRAG_STARTED");
			// Determines if this View can accept the dragged data
			if (event.getClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
				return true;
			}

			return false;
		case DragEvent.ACTION_DRAG_ENTERED:

			Log.i(TAG, "action: ACTION_DRAG_ENTERED");
			highlight(true);

			return true;

		case DragEvent.ACTION_DRAG_EXITED:

			Log.i(TAG, "action: ACTION_DRAG_EXITED");
			highlight(false);
			// Restores the normal text colour that highlight(true) replaced.
			updateView();
			return true;

		case DragEvent.ACTION_DRAG_LOCATION:

			// Ignore the event
			return true;

		case DragEvent.ACTION_DRAG_ENDED:

			Log.i(TAG, "action: ACTION_DRAG_ENDED");
			// 拖放操作结束时重新设置被选择日期背景,固定设置为白色
			setBackgroundColor(getResources().getColor(R.color.white));

			return false;

		case DragEvent.ACTION_DROP:

			Log.i(TAG, "action: ACTION_DROP");
			// The drop target is marked selected before the callback, so it draws with the
			// selected style.
			setSelected(true);
			highlight(false);
			setBackgroundColor(getResources().getColor(R.color.white));
			// Gets the item containing the dragged data

			ClipData.Item item = event.getClipData().getItemAt(0);
			Intent intent = item.getIntent();
			
			if (itemDrop != null) {
				itemDrop.onDrop(intent, this);
			}

			return true;
		default:
			Log.i(TAG, "action: UNKNOWN");
			// An unknown action type was received.
			Log.e("DragDrop Example", "Unknown action type received by OnDragListener.");

			break;
		}

		return false;
	}
    
}
