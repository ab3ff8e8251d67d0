/*
 * A ScrollView subclass that passes every scroll change to an optional listener and reports when
 * scrolling has come to rest. Each onScrollChanged call stamps lastChangedTime, clears stoped and
 * posts a check 200 ms later. That check calls the stop listener only if no newer change has moved
 * the timestamp and no earlier check has already reported. A touch down also clears stoped, so a
 * new drag can lead to a new stop report. Both listeners are set through setters and may stay
 * null.
 */
package com.belbevik.camera.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import java.util.Date;

public class MyScrollView extends ScrollView {
	private static String TAG = "MyScrollView";

	private int lastY = 0;
	private int touchEventId = -994855761;
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);

			// The obj is cast to View before what is checked, so a message carrying any other kind
			// of object throws ClassCastException.
			View scroller = (View) msg.obj;
			if (msg.what == touchEventId) {
				Log.i(TAG, String.format("lastY: %s, scroller.getScrollY(): %s", lastY, scroller.getScrollY()));

				Log.i(TAG, String.format("past: %s", new Date().getTime() - lastChangedTime));
				if (SystemClock.currentThreadTimeMillis() - lastChangedTime < 1000) {


				}
				else {
					Log.i(TAG, "停止了");

					stoped = true;
				}
			}
		}

	};

	public MyScrollView(Context context) {
		super(context);
	}

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}


	public MyScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Reads getScrollY every 500 ms on whatever thread runs it and ends once two reads match. preY
	 * starts at 0, so a view resting at offset 0 ends the loop on the first read.
	 */
	public class RunnableGetImageY implements Runnable {

		boolean isDone;
		int preY;
		int nowY;

		@Override
		public void run() {
			try {
				while (!isDone) {
					nowY = getScrollY();
					if (nowY == preY) {
						isDone = true;
					}

					preY = nowY;
					Thread.sleep(500);
				}

			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

	};

	/**
	 * True from ACTION_DOWN until ACTION_UP.
	 */
	boolean touching;

	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			Log.i(TAG, "ACTION_DOWN");
			touching = true;
			stoped = false;
		} else if (MotionEvent.ACTION_UP == ev.getAction()) {
			Log.i(TAG, "ACTION_UP");
			touching = false;
		}

		// Always hands the event on to ScrollView, so scrolling and flinging behave as usual; this
		// override only records state.
		return super.onTouchEvent(ev);
	}

	long lastChangedTime;
	private OnScrollChangedListener onScrollChangedListener;
	private OnScrollStopedListener onScrollStopedListener;
	private boolean stoped;

	@Override
	protected void onScrollChanged(final int l, final int t, int oldl, final int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		Log.i(TAG, String.format("onScrollChanged, l: %s, t: %s, oldl: %s, oldt: %s", l, t, oldl, oldt));

		if (onScrollChangedListener != null) {
			onScrollChangedListener.onScrollChanged(l, t, oldl, oldt);
		}

        stoped = false;
        lastChangedTime = new Date().getTime();
        // Report a stop once no further scroll change has arrived for 200 ms
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // For example, changes at 0, 100 and 150 ms post checks due at 200, 300 and 350
                // ms. The first two find less than 200 ms since 150 and do nothing; the third
                // finds 200 and reports.
                if (new Date().getTime() - lastChangedTime >= 200 && stoped == false) {
                    // Set before the callback, so a later check that also passes the time test
                    // does not report a second time.
                    stoped = true;
                    if (onScrollStopedListener != null) {
						// t is the vertical offset captured from the change that scheduled this
						// check, which is the last change when the check passes.
						onScrollStopedListener.onScrollStoped(t);
					}
				}
			}
		}, 200);
	}

	@Override
	protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
		super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
	}

	/**
	 * Replaces any earlier listener; passing null turns the callbacks off.
	 */
	public void setOnScrollChangedListener(OnScrollChangedListener onScrollChangedListener) {
		this.onScrollChangedListener = onScrollChangedListener;
	}

	/**
	 * Receives the new and old horizontal and vertical offsets for every scroll change.
	 */
	public interface OnScrollChangedListener {
		void onScrollChanged(int l, int t, int oldl, int oldt);
	}

	public void setOnScrollStopedListener(OnScrollStopedListener onScrollStopedListener) {
		this.onScrollStopedListener = onScrollStopedListener;
	}

	/**
	 * Receives the vertical offset at which scrolling was judged to have stopped.
	 */
	public interface OnScrollStopedListener {
		void onScrollStoped(int t);
	}

}
