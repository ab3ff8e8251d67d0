/*
 * Counts down a fixed duration, writing the remaining time to a TextView on each tick through
 * DateTime.getTimeSecond. When the countdown ends, it shows the full starting duration again and
 * posts EventStopVoice(true) on the default EventBus.
 */
package com.belbevik.camera.utils;

import android.os.CountDownTimer;
import android.widget.TextView;

import com.belbevik.camera.events.EventStopVoice;

import de.greenrobot.event.EventBus;

public class TimeCountUtil extends CountDownTimer {
    private TextView tv_time;
    long when;
    long currentTime;

    public TimeCountUtil(long millisInFuture, long countDownInterval, TextView tv_time) {
        super(millisInFuture, countDownInterval);
        this.tv_time = tv_time;
        when = millisInFuture;
        // Keeps the starting duration so that onFinish can show the full length instead of zero.
        currentTime=millisInFuture;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        tv_time.setText(DateTime.getTimeSecond(millisUntilFinished));
    }
    @Override
    public void onFinish() {
        tv_time.setText(DateTime.getTimeSecond(currentTime));
        // AudioView stops its playback when it receives this event with the flag set.
        EventBus.getDefault().post(new EventStopVoice(true));
    }




}
