/*
 * Shows a label computed by DateTime.getTime from a stored time and the current clock. While the
 * view is attached, the label is refreshed about once a minute by a countDown runnable that
 * reschedules itself every second on the view's Handler.
 */
package com.belbevik.camera.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.TextView;

import com.belbevik.camera.utils.DateTime;

public class TimeTextView extends TextView {

	Handler handler = new Handler();
	final int TIME_AMOUNT = 60;
	int timeRemain = TIME_AMOUNT;
	long time;

	public TimeTextView(Context context) {
		super(context);
		handler.post(countDown);
	}

	public TimeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		handler.post(countDown);
	}
	
	public void setTime(long time) {
		// Input is in seconds; for example, 90 becomes 90000 ms.
		this.time = time * 1000;
		setText(DateTime.getTime(this.time, System.currentTimeMillis()));
		// keep a single countdown chain running
		handler.removeCallbacks(countDown);
		handler.post(countDown);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		handler.removeCallbacks(countDown);
		handler.post(countDown);
	}

	@Override
	protected void onDetachedFromWindow() {
		handler.removeCallbacks(countDown);
		super.onDetachedFromWindow();
	}

	Runnable countDown = new Runnable() {

		@Override
		public void run() {
			// Starting from 60, the first run after a post takes timeRemain to 59 at once. The run
			// about 59 s later reaches 0, refreshes the text and resets the count to 60.
			// timeRemain is not reset by setTime or by reattaching.
			timeRemain--;
			if (timeRemain > 0) {
				handler.postDelayed(this, 1000);
			} else {
				setText(DateTime.getTime(time, System.currentTimeMillis()));
				timeRemain = TIME_AMOUNT;
				handler.postDelayed(this, 1000);
			}
		}
	};
}
