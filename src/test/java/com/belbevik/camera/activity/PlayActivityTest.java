package com.belbevik.camera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.TextView;

import com.belbevik.camera.AppTestBase;
import com.belbevik.camera.R;
import com.belbevik.camera.bean.AudioBean;
import com.belbevik.camera.view.AudioManuView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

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
}
