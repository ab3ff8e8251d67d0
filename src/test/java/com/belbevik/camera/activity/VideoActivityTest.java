package com.belbevik.camera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.belbevik.camera.AppTestBase;
import com.belbevik.camera.R;
import com.belbevik.camera.bean.VideoBean;
import com.belbevik.camera.data.CameraConfig;
import com.belbevik.camera.server.Server;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

public class VideoActivityTest extends AppTestBase {

    /** The device: a back camera with a 480P recording profile. */
    @Before
    public void backCameraWith480p() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_480P, ShadowCamcorderProfile.createProfile(0,
                CamcorderProfile.QUALITY_480P, MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264,
                2000000, 30, 720, 480, MediaRecorder.AudioEncoder.AAC, 96000, 44100, 1));
    }

    @Test
    public void shortcutRecordsOneTakeInAnfangModeAndRestoresTheRinger() {
        Server.login(app, "13800000002", "report2");
        MainActivity.gCameraConfig = null; // a fresh process: MainActivity never ran
        Intent next = startWith(new Intent().putExtra("fromShortcut", true).putExtra("shortcust_btn_tag", "shortcut_video"));
        ActivityController<VideoActivity_> controller = Robolectric.buildActivity(VideoActivity_.class, next).setup();
        VideoActivity_ video = controller.get();

        View layer = video.findViewById(R.id.layoutAnfang);
        tap(layer, SystemClock.uptimeMillis());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        tap(layer, SystemClock.uptimeMillis());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals("1", ((TextView) video.findViewById(R.id.txtNumber)).getText().toString());
        controller.pause().stop().destroy();
        AudioManager ringer = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        assertEquals(AudioManager.RINGER_MODE_NORMAL, ringer.getRingerMode());
    }

    @Test
    public void normalModeHandsTheTakeToTheEditorAndRestoresTheRinger() {
        Intent it = new Intent(app, VideoActivity_.class).putExtra("isAnfangMode", false);
        MainActivity.gCameraConfig = new CameraConfig(app);
        MainActivity.gCameraConfig.initConfig(0);
        ActivityController<VideoActivity_> controller = Robolectric.buildActivity(VideoActivity_.class, it).setup();
        VideoActivity_ video = controller.get();
        video.findViewById(R.id.btStart).performClick();
        video.findViewById(R.id.btStart).performClick();
        video.findViewById(R.id.btFinish).performClick();

        Intent next = shadowOf(video).getNextStartedActivity();
        assertEquals("MainActivity", next.getStringExtra("from"));
        ArrayList<VideoBean> takes = (ArrayList<VideoBean>) next.getSerializableExtra("addVideos");
        assertTrue(takes.get(0).getPath().endsWith(".mp4") && new File(takes.get(0).getPath()).exists());
        controller.pause().stop().destroy();
        AudioManager ringer = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        assertEquals(AudioManager.RINGER_MODE_NORMAL, ringer.getRingerMode());
    }
}
