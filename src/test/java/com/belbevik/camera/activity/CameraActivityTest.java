package com.belbevik.camera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewConfiguration;

import com.belbevik.camera.AppTestBase;
import com.belbevik.camera.R;
import com.belbevik.camera.bean.PictureBean;
import com.belbevik.camera.data.DbHelper;
import com.belbevik.camera.server.Server;
import com.belbevik.camera.view.MySurfaceView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.List;

@Config(shadows = CameraActivityTest.DeviceCamera.class)
public class CameraActivityTest extends AppTestBase {

    /** A camera as on a device: the picture, or the one preview frame asked for, comes later on the main looper. */
    @Implements(Camera.class)
    public static class DeviceCamera extends ShadowCamera {
        @RealObject
        private Camera camera;

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            new Handler(Looper.getMainLooper()).post(() -> super.takePicture(shutter, raw, jpeg));
        }

        @Implementation
        protected void setOneShotPreviewCallback(Camera.PreviewCallback callback) {
            new Handler(Looper.getMainLooper()).post(() -> callback.onPreviewFrame(new byte[640 * 480 * 3 / 2], camera));
        }
    }

    /** Logs in and opens the camera the way the "shortcut_camera" notification button does, with its preview up. */
    private ActivityController<CameraActivity_> openFromShortcut() {
        Server.login(app, "13800000002", "report2");
        // what a fresh process starts with: the screen keeps its recording flags in statics
        CameraActivity.isCAMERARECORDING = false;
        CameraActivity.audioFlag = false;
        CameraActivity.isANFANGMODE = false;
        // The device: CameraActivity records with camera mCurrCameraID (1 until switched) at QUALITY_HIGH.
        ShadowCamcorderProfile.addProfile(1, CamcorderProfile.QUALITY_HIGH, ShadowCamcorderProfile.createProfile(0,
                CamcorderProfile.QUALITY_HIGH, MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264,
                2000000, 30, 1280, 720, MediaRecorder.AudioEncoder.AAC, 96000, 44100, 1));
        Intent shortcut = new Intent().putExtra("fromShortcut", true).putExtra("shortcust_btn_tag", "shortcut_camera");
        ActivityController<CameraActivity_> controller = Robolectric.buildActivity(CameraActivity_.class,
                startWith(shortcut)).setup();
        MySurfaceView preview = controller.get().findViewById(R.id.camera_preview);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        return controller;
    }

    /**
     * A finger's tap given to v itself, not to what lies over it (the audio layer lies over the covert pages):
     * down, up 50 ms later, then as long as a double tap could take.
     */
    protected static void tap(View v) {
        tap(v, SystemClock.uptimeMillis());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout()));
    }

    private static int count(CameraActivity_ camera, String list) {
        return ((List<?>) ReflectionHelpers.getField(camera, list)).size();
    }

    @Test
    public void audioAndVideoButtonsStartAndStopATakeEach() {
        CameraActivity_ camera = openFromShortcut().get();
        for (int i = 0; i < 2; i++) {
            camera.findViewById(R.id.img_camera_audio).performClick();
            camera.findViewById(R.id.img_camera_video).performClick();
        }
        assertEquals(1, count(camera, "mAudioList"));
        assertEquals(1, count(camera, "mVideoList"));
    }

    @Test
    public void shutterTapTakesOnePictureAndNextOpensTheChooser() {
        ActivityController<CameraActivity_> controller = openFromShortcut();
        CameraActivity_ camera = controller.get();
        View next = camera.findViewById(R.id.img_camera_next);
        assertEquals(View.GONE, next.getVisibility());

        tap(camera.findViewById(R.id.img_camera_picture));
        assertEquals(1, count(camera, "mPictureList"));
        PictureBean shot = DbHelper.getLastNewPhoto();
        assertEquals(4, shot.getType());
        assertTrue(new File(shot.getPath()).exists());

        // "next" answers once the screen resumes with a photo stored, and shows again after an audio take
        controller.pause().resume();
        camera.findViewById(R.id.img_cameramode_torecording).performClick();
        camera.findViewById(R.id.img_camera_audio).performClick();
        camera.findViewById(R.id.img_camera_audio).performClick();
        assertEquals(View.VISIBLE, next.getVisibility());
        next.performClick();
        Intent chooser = shadowOf(camera).getNextStartedActivity();
        assertEquals(ChooseMediasActivity_.class.getName(), chooser.getComponent().getClassName());
        assertEquals("select", chooser.getStringExtra("action"));
        assertEquals(4, chooser.getIntExtra("type", 0));
        assertEquals("ManuscriptActivity", chooser.getStringExtra("from"));
        assertEquals("AddMediasActivity", chooser.getStringExtra("target"));
    }

    @Test
    public void anfangTapShootsAFiveSecondBurstOrTogglesTheRecording() {
        CameraActivity_ camera = openFromShortcut().get();
        camera.findViewById(R.id.img_camera_anfang).performClick();
        tap(camera.anfangPhoto);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(5, count(camera, "mPictureList"));
        assertFalse(CameraActivity.isCAMERARECORDING);

        ViewPager pager = camera.findViewById(R.id.view_viewPager);
        pager.setCurrentItem(2);
        tap(camera.anfangVideo);
        tap(camera.anfangVideo);
        assertEquals(1, count(camera, "mVideoList"));
        pager.setCurrentItem(1);
        tap(camera.anfangAudio);
        tap(camera.anfangAudio);
        assertEquals(1, count(camera, "mAudioList"));
    }
}
