package com.belbevik.camera.calendar;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;

/**
 * One week-day name ("一" .. "日") in the calendar header row.
 */
public class DateWidgetDayHeader extends TextView {

	private static final String[] NAMES = {"日", "一", "二", "三", "四", "五", "六"};

	public DateWidgetDayHeader(Context context, int width, int height) {
		super(context);
		setLayoutParams(new LinearLayout.LayoutParams(width, height));
		setGravity(Gravity.CENTER);
	}

	/**
	 * weekDay is a Calendar day (Calendar.SUNDAY..SATURDAY); the weekend is shown in red. With
	 * pointVisible the grid below shows task dots, so the header keeps room for them.
	 */
	public void setData(int weekDay, boolean pointVisible) {
		setText(NAMES[weekDay - Calendar.SUNDAY]);
		boolean weekend = weekDay == Calendar.SATURDAY || weekDay == Calendar.SUNDAY;
		setTextColor(weekend ? Color.rgb(0xD0, 0x30, 0x30) : Color.DKGRAY);
		setPadding(0, 0, 0, pointVisible ? 4 : 0);
	}
}
