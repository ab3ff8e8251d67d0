/*
 * Static helpers that turn millisecond timestamps and date strings into display text and back,
 * using the device's default time zone and locale through Calendar and SimpleDateFormat. A new
 * SimpleDateFormat is built on every call, so no formatter is shared between calls or threads. The
 * relative-time helpers subtract the given time from the current clock, split the difference into
 * days, hours, minutes and seconds by integer division, and choose a format from those parts. The
 * strToDate and timeToDate helpers parse with a ParsePosition and so return null rather than
 * throwing when the text does not match.
 */
package com.belbevik.camera.utils;

import android.text.TextUtils;
import android.util.Log;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateTime {

	/**
	 * @return 获取当天0点0分0秒的时间戳
	 */
	public static Long getStartTime() {
		// Clearing every clock field of the current local time gives the first millisecond of
		// today; with getEndTime this forms an inclusive range for today.
		Calendar todayStart = Calendar.getInstance();
		todayStart.set(Calendar.HOUR_OF_DAY, 0);
		todayStart.set(Calendar.MINUTE, 0);
		todayStart.set(Calendar.SECOND, 0);
		todayStart.set(Calendar.MILLISECOND, 0);
		return todayStart.getTime().getTime();
	}

	/**
	 * @return 获取当天23点59分59秒的时间戳
	 */
	public static Long getEndTime() {
		Calendar todayEnd = Calendar.getInstance();
		todayEnd.set(Calendar.HOUR_OF_DAY, 23);
		todayEnd.set(Calendar.MINUTE, 59);
		todayEnd.set(Calendar.SECOND, 59);
		// Millisecond 999 makes this the last instant of the day, one millisecond before the next
		// day's start.
		todayEnd.set(Calendar.MILLISECOND, 999);
		return todayEnd.getTime().getTime();
	}

	public static String getDateFormated(String formatStr) {
		Date dt = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat(formatStr);
		return formatter.format(dt);
	}

	/**
	 * The overloads without a pattern use yyyy-MM-dd; only the pattern-and-Date overload accepts a
	 * null date, returning null for it.
	 */
	public static String getDateFormated(Date date) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		return formatter.format(date);
	}

	public static String getDateFormated(long time) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		return formatter.format(new Date(time));
	}

	public static String getDateFormated(String formatStr, Date date) {
		SimpleDateFormat formatter = new SimpleDateFormat(formatStr);
		return date != null ? formatter.format(date) : null;
	}

	public static String getDateFormated(String formatStr, long time) {
		SimpleDateFormat formatter = new SimpleDateFormat(formatStr);
		return formatter.format(new Date(time));
	}

	public static String getWeekday() {
		Date dt = new Date();
		String[] day = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

		Calendar ca = Calendar.getInstance();
		ca.setTime(dt);
		int dayNow = ca.get(Calendar.DAY_OF_WEEK);

		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 indexes the
		// array, which begins with Sunday's name.
		return day[dayNow - 1];
	}

	public static String getWeekday(Date dt) {
		String[] day = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

		Calendar ca = Calendar.getInstance();
		ca.setTime(dt);
		int dayNow = ca.get(Calendar.DAY_OF_WEEK);

		return day[dayNow - 1];
	}

	public static String getWeekday(long time) {
		String[] day = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

		Calendar ca = Calendar.getInstance();
		ca.setTime(new Date(time));
		int dayNow = ca.get(Calendar.DAY_OF_WEEK);

		return day[dayNow - 1];
	}

	public static Date strToDate(String strDate) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		ParsePosition pos = new ParsePosition(0);
		// Parsing starts at index 0 and text after a match is ignored; text that does not match
		// gives null.
		return formatter.parse(strDate, pos);
	}

	public static Date strToDate2(String strDate) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日");
		ParsePosition pos = new ParsePosition(0);
		return formatter.parse(strDate, pos);
	}

	public static Date timeToDate(String strDate) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		ParsePosition pos = new ParsePosition(0);
		return formatter.parse(strDate, pos);
	}

	public static Date timeToDate2(String strDate) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
		ParsePosition pos = new ParsePosition(0);
		return formatter.parse(strDate, pos);
	}

	public static Date strToDate(String formatStr, String strDate) {
		SimpleDateFormat formatter = new SimpleDateFormat(formatStr);
		ParsePosition pos = new ParsePosition(0);
		return formatter.parse(strDate, pos);
	}

	/**
	 * get user age
	 *
	 * @param birthday 毫秒数
	 * @return
	 */
	public static int[] getAge(long birthday) {
		// The result is {years, months, days}, and it stays all zeros for a zero timestamp.
		int[] ret = {0, 0, 0};

		if (birthday == 0)
			return ret;

		Date dBirthday = new Date(birthday);
		Calendar cal = Calendar.getInstance();

		if (cal.before(dBirthday)) {
			return ret;
		}

		int yearNow = cal.get(Calendar.YEAR);
		int monthNow = cal.get(Calendar.MONTH) + 1;
		int dayOfMonthNow = cal.get(Calendar.DAY_OF_MONTH);

		cal.setTime(dBirthday);
		int yearBirth = cal.get(Calendar.YEAR);
		int monthBirth = cal.get(Calendar.MONTH) + 1;
		int dayOfMonthBirth = cal.get(Calendar.DAY_OF_MONTH);

		int age = yearNow - yearBirth;
		int month = monthNow - monthBirth;
		int day = dayOfMonthNow - dayOfMonthBirth;

		// With the calendar now holding the birthday, day 1 plus one month minus one day lands on
		// the last day of the birth month, giving that month's length.
		cal.set(Calendar.DAY_OF_MONTH, 1);
		cal.add(Calendar.MONTH, 1);
		cal.add(Calendar.DAY_OF_MONTH, -1);
		int dayOfMonthBirthNow2 = cal.get(Calendar.DAY_OF_MONTH);

		// A negative day difference borrows one month of that length: born on the 15th of a 29-day
		// month and now the 10th of the next month, day -5 becomes 24 and month 1 becomes 0.
		if (day < 0) {
			day += dayOfMonthBirthNow2;
			month--;

		}

		// A negative month difference borrows 12 months from the years.
		if (month < 0) {
			month += 12;
			age--;
		}

		// A negative year count leaves the result at zeros.
		if (age >= 0) {
			ret[0] = age;
			ret[1] = month;
			ret[2] = day;
		}

		return ret;
	}

	public static int getAgeSimple(long birthday) {
		if (birthday == 0)
			return 0;

		Date dBirthday = new Date(birthday);
		Calendar cal = Calendar.getInstance();

		if (cal.before(dBirthday)) {
			return 0;
		}

		int yearNow = cal.get(Calendar.YEAR);
		int monthNow = cal.get(Calendar.MONTH) + 1;
		int dayOfMonthNow = cal.get(Calendar.DAY_OF_MONTH);

		cal.setTime(dBirthday);
		int yearBirth = cal.get(Calendar.YEAR);
		int monthBirth = cal.get(Calendar.MONTH) + 1;
		int dayOfMonthBirth = cal.get(Calendar.DAY_OF_MONTH);

		int age = yearNow - yearBirth;

		// One year is taken off when this year's birthday has not come yet, meaning an earlier
		// month, or the same month with an earlier day: a birthday on the 15th seen on the 10th of
		// that month turns 24 into 23.
		if (monthNow <= monthBirth) {
			if (monthNow == monthBirth) {
				if (dayOfMonthNow < dayOfMonthBirth)
					age--;
			} else {
				age--;
			}
		}

		// Negative ages are clamped to 0.
		if (age < 0)
			age = 0;

		return age;
	}

	public static String getHumanizedTime(long time) {
		if (time == 0)
			return null;
		Date date = new Date(time);
		Calendar cal = Calendar.getInstance();

		int yearNow = cal.get(Calendar.YEAR);
		int monthNow = cal.get(Calendar.MONTH) + 1;
		int dayNow = cal.get(Calendar.DAY_OF_MONTH);

		cal.setTime(date);
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH) + 1;
		int day = cal.get(Calendar.DAY_OF_MONTH);

		// Another year shows the full date and time, another day of this year shows month, day and
		// minutes, and today shows the time only.
		if (year != yearNow) {
			return getDateFormated("yyyy-MM-dd HH:mm:ss", date);
		} else if (month != monthNow || day != dayNow) {
			return getDateFormated("MM-dd HH:mm", date);
		} else {
			return getDateFormated("HH:mm:ss", date);
		}
	}

	public static String getHumanizedTime2(String time) {
		if (TextUtils.isEmpty(time))
			return null;
		Date date = null;
		long longtime;
		long day;
		long hour;
		long min;
		long sec;
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date now = new Date(System.currentTimeMillis());
		try {
			date = formatter.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
		// day counts whole 24-hour periods elapsed rather than calendar days, so a time 9 hours
		// ago that fell before midnight still has day 0 and shows as HH:mm.
		longtime = now.getTime() - date.getTime();
		long res = longtime / 1000;
		day = res
				/ (60 * 60 * 24);
		hour = (res / (60 * 60))- (day * 24);
		min = (res / (60)) - (day * 24 * 60)
				- (hour * 60);
		sec = res - (day * 24 * 60 * 60) - (hour * 60 * 60) - (min * 60);
		Log.i("time==", longtime + "=" + res + "=" + day + "=" + hour + "=" + min);
		// Under one elapsed day gives HH:mm, under two the fixed text for yesterday, otherwise the
		// date.
		if (day < 1) {
			return getDateFormated("HH:mm", date);
		} else if (day < 2) {
			return "昨天";
		} else {
			return getDateFormated("yyyy-MM-dd", date);
		}
	}

	public static String getHumanizedTaskTime(long time) {
		if (time == 0)
			return null;
		long longtime;
		long day;
		long hour;
		long min;
		long sec;
		// Same elapsed-time rule as getHumanizedTime2, but it takes milliseconds directly and
		// older times show as MM-dd.
		longtime = System.currentTimeMillis() - time;
		long res = longtime / 1000;
		day = res
				/ (60 * 60 * 24);
		hour = (res / (60 * 60)) - (day * 24);
		min = (res / (60)) - (day * 24 * 60)
				- (hour * 60);
		sec = res - (day * 24 * 60 * 60) - (hour * 60 * 60) - (min * 60);
		Log.i("time==", longtime + "=" + res + "=" + day + "=" + hour + "=" + min);
		if (day < 1) {
			return getDateFormated("HH:mm", time);
		} else if (day < 2) {
			return "昨天";
		} else {
			return getDateFormated("MM-dd", time);
		}
	}

	public static String getMediaTime(long time) {
		if (time == 0)
			return null;
		long longtime;
		long day;
		long hour;
		long min;
		long sec;
		longtime = System.currentTimeMillis() - time;
		long res = longtime / 1000;
		day = res
				/ (60 * 60 * 24);
		hour = (res / (60 * 60)) - (day * 24);
		min = (res / (60)) - (day * 24 * 60)
				- (hour * 60);
		sec = res - (day * 24 * 60 * 60) - (hour * 60 * 60) - (min * 60);
		// Within the first elapsed day, up to 12 hours ago (12 included) counts as today and more
		// as yesterday; within the second day, up to 12 extra hours is yesterday, else the
		// month-day text: 30 hours ago gives day 1, hour 6, so yesterday.
		if (day < 1) {
			if (hour <= 12) {
				return "今天";
			} else {
				return "昨天";
			}
		} else if (day >= 1 && day < 2) {
			if (hour <= 12) {
				return "昨天";
			} else {
				return getDateFormated("MM月dd日", time);
			}
		} else {
			return getDateFormated("MM月dd日", time);
		}
	}

	public static String getMediaTimeByDay(long time) {
		if (time == 0)
			return null;
		long longtime;
		long day;
		long hour;
		long min;
		long sec;
		longtime = System.currentTimeMillis() - time;
		long res = longtime / 1000;
		day = res
				/ (60 * 60 * 24);
		hour = (res / (60 * 60)) - (day * 24);
		min = (res / (60)) - (day * 24 * 60)
				- (hour * 60);
		sec = res - (day * 24 * 60 * 60) - (hour * 60 * 60) - (min * 60);
		// Same thresholds as getMediaTime; only the fallback pattern differs, MM-dd here.
		if (day < 1) {
			if (hour <= 12) {
				return "今天";
			} else {
				return "昨天";
			}
		} else if (day >= 1 && day < 2) {
			if (hour <= 12) {
				return "昨天";
			} else {
				return getDateFormated("MM-dd", time);
			}
		} else {
			return getDateFormated("MM-dd", time);
		}
	}

	public static String clueslistTime(long mTime) {
		// mTime is in seconds, so it is multiplied by 1000 before every comparison and format.
		long difTime = System.currentTimeMillis() - mTime * 1000;
		String s = "";
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		//一天开始时间戳
		long todayStart = calendar.getTime().getTime();
		// Up to one minute ago gives the just-now text; up to one hour gives whole minutes, so 150
		// seconds shows 2.
		if (difTime <= 60 * 1000) {
			s = "刚刚";
		} else if (difTime <= 60 * 60 * 1000) {
			s = difTime / (60 * 1000) + "分钟前";
		} else if (mTime * 1000 > todayStart && mTime * 1000 < todayStart + 24 * 60 * 60 * 1000) {
			SimpleDateFormat sFormat = new SimpleDateFormat("HH:mm");
			s = sFormat.format(mTime * 1000);
		} else if (mTime * 1000 < todayStart && mTime * 1000 > todayStart - 24 * 60 * 60 * 1000) {
			SimpleDateFormat sFormat = new SimpleDateFormat("HH:mm");
			s = "昨天 " + sFormat.format(mTime * 1000);
		} else {
			SimpleDateFormat sFormat = new SimpleDateFormat("MM-dd HH:mm");
			s = sFormat.format(mTime * 1000);
		}

		return s;
	}

	/**
	 * 格式化时长
	 *
	 * @param duration
	 * @return
	 */
	public static String getTimeSecond(long duration) {
		String timeStr = null;

		// Milliseconds are truncated to whole seconds; zero or negative gives 00:00:00.
		int trueTime = (int) (duration / 1000);
		if (trueTime <= 0) {
			timeStr = "00:00:00";
		} else {
			int minute = trueTime / 60;
			// Under an hour the hour field is fixed at 00: 125000 ms gives 00:02:05.
			if (minute < 60) {
				int second = trueTime % 60;
				timeStr = "00:" + unitFormat(minute) + ":" + unitFormat(second);
			} else {
				int hour = minute / 60;
				// More than 99 hours is capped at 99:59:59 so the hour field stays two digits.
				if (hour > 99)
					return "99:59:59";
				minute = minute % 60;
				// 3725 seconds gives minute 62, then hour 1, minute 2 and second 5, shown as
				// 01:02:05.
				int second = trueTime - hour * 3600 - minute * 60;
				timeStr = unitFormat(hour) + ":" + unitFormat(minute) + ":" + unitFormat(second);
			}
		}
		return timeStr;
	}

	/**
	 * 不足两位时补零
	 *
	 * @param i
	 * @return
	 */
	public static String unitFormat(int i) {
		String retStr = null;
		// Only 0 to 9 get a leading zero; negatives and values of 10 or more are returned
		// unchanged.
		if (i >= 0 && i < 10)
			retStr = "0" + Integer.toString(i);
		else
			retStr = "" + i;
		return retStr;
	}

	/**
	 * 带单引号的时长
	 *
	 * @param duration
	 * @return
	 */
	public static String getTimeWithQuote(long duration) {
		String timeStr = null;

		// Minutes are marked with ' and seconds with '' with no zero padding; anything under one
		// second shows as 1'', and 75000 ms gives 1'15''.
		int trueTime = (int) (duration / 1000);
		if (trueTime <= 0) {
			timeStr = "1''";
		} else {
			int minute = trueTime / 60;
			if (minute == 0) {
				int second = trueTime % 60;
				timeStr = second + "''";
			} else if (minute < 60) {
				int second = trueTime % 60;
				timeStr = minute + "'" + second + "''";
			} else {
				int hour = minute / 60;
				if (hour > 99)
					return "99:59'59''";
				minute = minute % 60;
				int second = trueTime - hour * 3600 - minute * 60;
				timeStr = hour + ":" + minute + "'" + second + "''";
			}
		}
		return timeStr;
	}

	/**
	 * 计算时间
	 *
	 * @param oldTime 之前的时间
	 * @param now     当前时间
	 * @return
	 */
	public static String getTime(long oldTime, long now) {

		long longtime;
		long day;
		long hour;
		long min;
		long sec;
		String time = null;
		// The gap is split into whole days, hours, minutes and seconds; a day or more shows
		// oldTime as yyyy-MM-dd, otherwise the largest units, so 3900 seconds gives 1 hour 5
		// minutes and exactly 3600 gives 1 hour alone.
		longtime = (now - oldTime) / 1000;
		day = longtime / (60 * 60 * 24);
		hour = (longtime / (60 * 60)) - (day * 24);
		min = (longtime / (60)) - (day * 24 * 60)
				- (hour * 60);
		sec = longtime - (day * 24 * 60 * 60) - (hour * 60 * 60) - (min * 60);

		// 一天及以上显示为 yyyy-MM-dd 的日期
		if (day >= 1) {
			time = getDateFormated(oldTime);
		} else {// 如果时间间隔一天以内，就以小时,分钟,秒来显示
			if (hour > 0) {// 至少1小时
				if (min > 0) {// 小时和分钟
					time = hour + "小时" + min + "分钟之前";
				} else {// 整小时
					time = hour + "小时之前";
				}

			} else { // 小于一小时
				if (min > 0) {// 大于一分钟
					time = min + "分钟之前";
				} else {// 小于1分
					time = sec + "秒之前";
				}

			}
		}
		return time;
	}

	public static String getMiddleDate(String startDate, String endDate) {
		String middleDate = "";
		Date Dstart;
		Date Dend;
		// Only when end is after start are the days listed; otherwise startDate is returned as
		// given.
		if (strToDate(endDate).getTime() > strToDate(startDate).getTime()) {
			Dstart = strToDate(startDate);
			Dend = strToDate(endDate);
			while (Dstart.before(Dend)) {
				middleDate += getDateFormated(Dstart);
				middleDate += ",";
				// Each step adds exactly 86400000 ms, and endDate is appended as given after the
				// loop, so a start and end two days apart give three comma-separated entries.
				Dstart.setTime(Dstart.getTime() + 86400000);
			}
			middleDate += endDate;
			return middleDate;
		} else {
			return startDate;
		}
	}

	/**
	 * @param formatDate 日期格式，例如:yyyy-MM-dd HH:mm:ss
	 * @param date       日期
	 * @return 毫秒时间戳
	 */
	public static long getLongTime(String formatDate, String date) {
		long time;
		SimpleDateFormat dateFormat = new SimpleDateFormat(formatDate); //小写的mm表示的是分钟
		Date sourceDate = null;
		try {
			// Unlike strToDate, this uses the throwing parse, so the text must match the pattern
			// from its start; a ParseException is printed and not rethrown.
			sourceDate = dateFormat.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		time = sourceDate.getTime();

		return time;
	}
}
