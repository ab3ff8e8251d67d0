/*
 * Counts down a duration on a TextView in the same way as TimeCountUtil, but formats with
 * DateTime.getTimeWithQuote and posts no event. AudioView runs it with one-second ticks while a
 * clip plays.
 */
package com.belbevik.camera.utils;

import android.os.CountDownTimer;
import android.widget.TextView;

public class TimeCountUtil2 extends CountDownTimer {
    private TextView tv_time;
    long when;
    long period;
    long currentTime;

    public TimeCountUtil2(long millisInFuture, long countDownInterval, TextView tv_time) {
        super(millisInFuture, countDownInterval);
        this.tv_time = tv_time;
        when = millisInFuture;
        currentTime=millisInFuture;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        tv_time.setText(DateTime.getTimeWithQuote(millisUntilFinished));
    }
    @Override
    public void onFinish() {
        // Shows the full starting duration again when the countdown runs out.
        tv_time.setText(DateTime.getTimeWithQuote(currentTime));
    }




}
