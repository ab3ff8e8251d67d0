package com.belbevik.camera.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.widget.GridView;

import com.belbevik.camera.AppTestBase;
import com.belbevik.camera.R;
import com.belbevik.camera.bean.AudioBean;
import com.belbevik.camera.view.task.edit.TaskEditAudiosView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

public class PlayAudioActivityTest extends AppTestBase {

    @Test
    public void aTakeTappedInTheEditGridPlaysAtOnce() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/take.amr"), new ShadowMediaPlayer.MediaInfo(3000, 0));
        AudioBean take = new AudioBean();
        take.setPath("/sdcard/take.amr");
        take.setDuration(3000);
        ArrayList<AudioBean> takes = new ArrayList<>();
        takes.add(take);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        GridView grid = new TaskEditAudiosView(host, takes, true).findViewById(R.id.gridView);
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.layout_audio).performClick();
        PlayAudioActivity_ play = Robolectric.buildActivity(PlayAudioActivity_.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        Object row = ReflectionHelpers.getField(play, "audioView");
        assertTrue(((MediaPlayer) ReflectionHelpers.getField(row, "player")).isPlaying());
    }
}
