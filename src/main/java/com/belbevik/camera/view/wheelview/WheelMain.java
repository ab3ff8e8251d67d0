package com.belbevik.camera.view.wheelview;

import android.view.View;

import com.belbevik.camera.R;

import java.util.Calendar;

/**
 * Date (and optionally time) picker made of the wheels R.id.year, month, day, hour and min of a
 * time picker view. The picked value reads "yyyy年MM月dd日", plus " HH:mm" when minutes are shown.
 */
public class WheelMain {
	private static final int START_YEAR = 1970;
	private static final int END_YEAR = 2100;

	public interface OnTimeChangedListener {
		void setChangedTime(String time);
	}

	private View view;
	private boolean hasMinutes;
	private WheelView wvYear;
	private WheelView wvMonth;
	private WheelView wvDay;
	private WheelView wvHour;
	private WheelView wvMin;
	private OnTimeChangedListener onTimeChangedListener;
	/** Screen height in pixels; the wheel text size follows it. */
	public int screenheight;

	public WheelMain(View view) {
		this(view, false);
	}

	public WheelMain(View view, boolean hasMinutes) {
		this.view = view;
		this.hasMinutes = hasMinutes;
	}

	public void setOnTimeChangedListener(OnTimeChangedListener onTimeChangedListener) {
		this.onTimeChangedListener = onTimeChangedListener;
	}

	/** month is zero-based, as in Calendar. */
	public void initDateTimePicker(int year, int month, int day, int hour, int minute) {
		wvYear = initWheel(R.id.year, START_YEAR, END_YEAR, "年", year - START_YEAR);
		wvMonth = initWheel(R.id.month, 1, 12, "月", month);
		wvDay = initWheel(R.id.day, 1, getDays(year, month), "日", day - 1);
		wvHour = initWheel(R.id.hour, 0, 23, "时", hour);
		wvMin = initWheel(R.id.min, 0, 59, "分", minute);
		if (!hasMinutes) {
			wvHour.setVisibility(View.GONE);
			wvMin.setVisibility(View.GONE);
		}

		OnWheelChangedListener dateListener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wv, int oldValue, int newValue) {
				int days = getDays(START_YEAR + wvYear.getCurrentItem(), wvMonth.getCurrentItem());
				int dayItem = Math.min(wvDay.getCurrentItem(), days - 1);
				wvDay.setAdapter(new NumericWheelAdapter(1, days));
				wvDay.setCurrentItem(dayItem);
				timeChanged();
			}
		};
		OnWheelChangedListener timeListener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wv, int oldValue, int newValue) {
				timeChanged();
			}
		};
		wvYear.addChangingListener(dateListener);
		wvMonth.addChangingListener(dateListener);
		wvDay.addChangingListener(timeListener);
		wvHour.addChangingListener(timeListener);
		wvMin.addChangingListener(timeListener);
	}

	private WheelView initWheel(int id, int min, int max, String label, int current) {
		WheelView wheel = (WheelView) view.findViewById(id);
		wheel.setAdapter(new NumericWheelAdapter(min, max));
		wheel.setCyclic(true);
		wheel.setLabel(label);
		wheel.setTextSize(screenheight / 100 * 3);
		wheel.setCurrentItem(current);
		return wheel;
	}

	private int getDays(int year, int month) {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(year, month, 1);
		return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	private void timeChanged() {
		if (onTimeChangedListener != null) {
			onTimeChangedListener.setChangedTime(getTime());
		}
	}

	public String getTime() {
		String time = String.format("%04d年%02d月%02d日", START_YEAR + wvYear.getCurrentItem(),
				wvMonth.getCurrentItem() + 1, wvDay.getCurrentItem() + 1);
		if (hasMinutes) {
			time += String.format(" %02d:%02d", wvHour.getCurrentItem(), wvMin.getCurrentItem());
		}
		return time;
	}

	/** Whole numbers from min to max, two digits at least. */
	private static class NumericWheelAdapter implements WheelAdapter {
		private int min;
		private int max;

		NumericWheelAdapter(int min, int max) {
			this.min = min;
			this.max = max;
		}

		@Override
		public int getItemsCount() {
			return max - min + 1;
		}

		@Override
		public String getItem(int index) {
			return String.format("%02d", min + index);
		}

		@Override
		public int getMaximumLength() {
			return Math.max(String.valueOf(max).length(), 2);
		}
	}
}
