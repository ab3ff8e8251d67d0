package com.belbevik.camera.calendar;

import java.util.Calendar;

/**
 * Week-day helpers for the calendar header.
 */
public class DayStyle {

	/**
	 * The Calendar day (Calendar.SUNDAY..SATURDAY) shown in header column index, for a week that
	 * starts on firstDayOfWeek; e.g. index 0 with Calendar.MONDAY gives Calendar.MONDAY.
	 */
	public static int getWeekDay(int index, int firstDayOfWeek) {
		return (firstDayOfWeek - Calendar.SUNDAY + index) % 7 + Calendar.SUNDAY;
	}
}
