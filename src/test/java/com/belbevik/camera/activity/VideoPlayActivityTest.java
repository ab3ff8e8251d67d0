package com.belbevik.camera.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.GridView;
import android.widget.VideoView;

import com.belbevik.camera.AppTestBase;
import com.belbevik.camera.R;
import com.belbevik.camera.bean.VideoBean;
import com.belbevik.camera.view.task.edit.TaskEditVideosView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;

public class VideoPlayActivityTest extends AppTestBase {

    /** Taps play on the edit grid's cell for the video and returns what the player is given. */
    private String played(VideoBean video) {
        return played(video, true);
    }

    /** As played(video), on the grid in edit mode or read-only as SeeOneManuActivity shows it. */
    private String played(VideoBean video, boolean isEditMode) {
        ArrayList<VideoBean> videos = new ArrayList<>();
        videos.add(video);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        GridView grid = new TaskEditVideosView(host, videos, isEditMode).findViewById(R.id.gridView);
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.img_play).performClick();
        VideoPlayActivity_ play = Robolectric.buildActivity(VideoPlayActivity_.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf((VideoView) play.findViewById(R.id.videoView)).getVideoPath();
    }

    @Test
    public void playsTheLocalFileElseTheUrl() {
        VideoBean video = new VideoBean();
        video.setUrl("http://127.0.0.1/v.mp4");
        assertEquals("http://127.0.0.1/v.mp4", played(video));
        video.setPath("/sdcard/v.mp4");
        assertEquals("file:///sdcard/v.mp4", played(video));
    }

    @Test
    public void theReadOnlyGridPlaysTheVideoToo() {
        VideoBean video = new VideoBean();
        video.setUrl("http://127.0.0.1/v.mp4");
        assertEquals("http://127.0.0.1/v.mp4", played(video, false));
    }
}
