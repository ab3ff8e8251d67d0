package com.belbevik.camera.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.view.SurfaceHolder;

import com.belbevik.camera.AppTestBase;
import com.belbevik.camera.R;
import com.belbevik.camera.server.Server;
import com.belbevik.camera.view.MySurfaceView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

public class CameraActivityTest extends AppTestBase {

    @Test
    public void audioAndVideoButtonsStartAndStopATakeEach() {
        Server.login(app, "13800000002", "report2");
        // The device: CameraActivity records with camera mCurrCameraID (1 until switched) at QUALITY_HIGH.
        ShadowCamcorderProfile.addProfile(1, CamcorderProfile.QUALITY_HIGH, ShadowCamcorderProfile.createProfile(0,
                CamcorderProfile.QUALITY_HIGH, MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264,
                2000000, 30, 1280, 720, MediaRecorder.AudioEncoder.AAC, 96000, 44100, 1));
        Intent shortcut = new Intent(app, StartActivity_.class).putExtra("fromShortcut", true)
                .putExtra("shortcust_btn_tag", "shortcut_camera");
        StartActivity_ start = Robolectric.buildActivity(StartActivity_.class, shortcut).setup().get();
        CameraActivity_ camera = Robolectric.buildActivity(CameraActivity_.class,
                shadowOf(start).getNextStartedActivity()).setup().get();
        MySurfaceView preview = camera.findViewById(R.id.camera_preview);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }

        for (int i = 0; i < 2; i++) {
            camera.findViewById(R.id.img_camera_audio).performClick();
            camera.findViewById(R.id.img_camera_video).performClick();
        }
        assertEquals(1, ((List<?>) ReflectionHelpers.getField(camera, "mAudioList")).size());
        assertEquals(1, ((List<?>) ReflectionHelpers.getField(camera, "mVideoList")).size());
    }
}
