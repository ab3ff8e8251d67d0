package com.belbevik.camera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belbevik.camera.AppTestBase;
import com.belbevik.camera.R;
import com.belbevik.camera.bean.AudioBean;
import com.belbevik.camera.view.AudioManuView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

public class PlayActivityTest extends AppTestBase {

    /** Taps an AudioManuView row for the bean, as the progress lists show it, and opens the player. */
    private PlayActivity_ play(AudioBean bean, String source) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source), new ShadowMediaPlayer.MediaInfo(5000, 0));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AudioManuView row = new AudioManuView(host);
        row.setData(bean);
        row.performClick();
        Intent next = shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(PlayActivity_.class, next).setup().get();
    }

    /** A finger that takes the seek bar's thumb and drags it to the bar's left end. */
    private static void dragToStart(SeekBar bar) {
        int[] at = new int[2];
        bar.getLocationInWindow(at);
        float x = at[0] + bar.getWidth() / 2f, y = at[1] + bar.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        bar.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, at[0], y, 0));
        bar.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, at[0], y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void playsTheLocalFileElseTheUrlWithTheBeansDurationAsEnd() {
        AudioBean bean = new AudioBean();
        bean.setUrl("http://127.0.0.1/a.amr");
        bean.setDuration(5000);
        PlayActivity_ play = play(bean, "http://127.0.0.1/a.amr");
        assertEquals("00:00:05", ((TextView) play.findViewById(R.id.txtTimeEnd)).getText().toString());
        assertTrue(((MediaPlayer) ReflectionHelpers.getField(play, "player")).isPlaying());
        // a take not yet uploaded plays from its file
        AudioBean take = new AudioBean();
        take.setPath("/sdcard/take.amr");
        take.setDuration(2000);
        play = play(take, "/sdcard/take.amr");
        assertTrue(((MediaPlayer) ReflectionHelpers.getField(play, "player")).isPlaying());
    }

    @Test
    public void draggedToTheStartWhilePlayingThenPlayPlaysAgain() {
        AudioBean bean = new AudioBean();
        bean.setUrl("http://127.0.0.1/a.amr");
        bean.setDuration(5000);
        PlayActivity_ play = play(bean, "http://127.0.0.1/a.amr");
        MediaPlayer player = ReflectionHelpers.getField(play, "player");
        // as a device's player does: a call in the wrong state throws
        shadowOf(player).setInvalidStateBehavior(InvalidStateBehavior.EMULATE);
        SeekBar bar = play.findViewById(R.id.seekBar);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(bar.getProgress() > 0);
        dragToStart(bar);
        assertEquals(0, bar.getProgress());
        tap(play.findViewById(R.id.btStart));
        assertTrue(player.isPlaying());
    }
}
