package com.belbevik.camera.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belbevik.camera.BaseActivity;
import com.belbevik.camera.R;
import com.belbevik.camera.bean.VideoBean;
import com.belbevik.camera.data.Global;
import com.belbevik.camera.events.EventExitAnFang;
import com.belbevik.camera.utils.Utils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;


/**
 * Recording screen with two layouts: the normal one with buttons and an Anfang one where taps on a
 * full-screen layer drive recording. Each finished clip is saved as a VideoBean and collected for
 * EditMediasActivity_.
 */
@EActivity
public class VideoActivity extends BaseActivity {
    private String TAG = "VideoActivity";
    @ViewById
    RelativeLayout layoutTakeVideo, layoutAnfang;
    @ViewById
    SurfaceView mSurfaceview;
    @ViewById
    Button btBack, btStart, btSwitch, btFinish,btKnow;
    @ViewById
    TextView txtAnfangTip,txtTip,txtNumber;
    @ViewById
    FrameLayout layoutNumber;
    @ViewById
    Chronometer mChronometer;
    @ViewById
    ImageView imgDot;

    private Camera camera;
    private MediaRecorder mediaRecorder;
    public int screenWidth;
    public int screenHeight;
    private Camera.Parameters parameters;
    private SurfaceHolder surfaceHolder;
    private Boolean isCameraRecording = false;
    private Boolean isAnfangMode = false;
    private String mVideoPath = "";
    private GestureDetector mAnfangGesture;
    private CameraSizeComparator sizeComparator = new CameraSizeComparator();
    private int cameraId = 0;

    private int audioSource = MediaRecorder.AudioSource.MIC;
    private int videoSource = MediaRecorder.VideoSource.CAMERA;
    /**
     * setMaxFileSize takes bytes, so the cap is about 600 MB per clip.
     */
    private long maxFileSize = 600000000;
    private int mVideoFrameRate = 50;
    private int mVideoEncodingBitRate = 40000;
    private int mAudioBitRate = 70000;

    private int mAudioSampleRate = 8000;
    private int mVideoQuality = CamcorderProfile.QUALITY_480P;
    private ArrayList<VideoBean> mVideoList = new ArrayList<VideoBean>();

    /**
     * Sorts preview sizes by width, widest first. Sizes of equal width compare as 0, and
     * Collections.sort is stable, so they keep their reported order.
     */
    public class CameraSizeComparator implements Comparator<Camera.Size> {

        @Override
        public int compare(Camera.Size lhs, Camera.Size rhs) {
            return lhs.width == rhs.width ? 0 : (lhs.width < rhs.width ? 1 : -1);
        }
    }

    private AudioManager audioManager;
    private int mRingerMode = AudioManager.RINGER_MODE_NORMAL;

    private Vibrator mVibrator;

    public VideoActivity() {
        super(R.string.main_title);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_video);

        audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        // The ringer stays silent while this screen is open. The previous mode is restored in onDestroy.
        mRingerMode = audioManager.getRingerMode();
        audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        mVibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);

        isAnfangMode = getIntent().getBooleanExtra("isAnfangMode", false);
        initAnfang();

        // The screen size must be read before initCamera, which uses it to size the surface.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        screenWidth = wm.getDefaultDisplay().getWidth();
        screenHeight = wm.getDefaultDisplay().getHeight();

        // The camera is opened here, but its preview starts only in surfaceCreated, once the
        // holder's surface exists.
        initCamera();

        mSurfaceview.setFocusable(true);
        surfaceHolder = mSurfaceview.getHolder();
        surfaceHolder.addCallback(mCallback);

        checkLeftTime();
    }

    private void initAnfang() {
        if (isAnfangMode) {
            txtAnfangTip.setText(R.string.video_tip);
            // The detector is built before the touch listener below forwards events to it.
            mAnfangGesture = new GestureDetector(this, new AnfangGestureListener());
            layoutAnfang.setVisibility(View.VISIBLE);
            btBack.setVisibility(View.GONE);
            btSwitch.setVisibility(View.GONE);
            layoutTakeVideo.setVisibility(View.GONE);
            layoutAnfang.setLongClickable(true);
            layoutAnfang.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return mAnfangGesture.onTouchEvent(event);
                }
            });

        } else {
            layoutAnfang.setVisibility(View.GONE);
            btBack.setVisibility(View.VISIBLE);
            btSwitch.setVisibility(View.VISIBLE);
            layoutTakeVideo.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Single tap toggles recording, with a 100 ms buzz on start and 300 ms on stop. Double tap
     * stops any recording, releases the camera, restores the ringer and closes the screen.
     */
    public class AnfangGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            if (isCameraRecording) {
                stopRecord();
            }
            closeCamera();
            audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
            finish();
            return super.onDoubleTapEvent(e);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (isCameraRecording) {
                stopRecord();
                mVibrator.vibrate(300);
            } else {
                mVibrator.vibrate(100);
                startRecord(getVideoFilePath());
            }
            return super.onSingleTapConfirmed(e);
        }
    }

    @Click
    void btBack() {
        if(isCameraRecording){
            stopRecord();
        }
        finish();
    }

    @Click
    void btSwitch() {

    }
    @Click
    void btKnow(){
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.alpha_scale);
        txtAnfangTip.startAnimation(animation);
        txtAnfangTip.setVisibility(View.GONE);
        btKnow.setVisibility(View.GONE);
        // Stores the "read_video" pref so the tip counts as dismissed.
        Global.setPref(context,"read_video",true);
    }

    @Click
    void btStart() {
        if (isCameraRecording) {
            stopRecord();
        } else {
            startRecord(getVideoFilePath());
        }
    }

    @Click
    void btFinish() {
        Intent it = new Intent(context, EditMediasActivity_.class);
        it.putExtra("addVideos",mVideoList);
        it.putExtra("manutype",6);
        it.putExtra("from", "MainActivity");
        startActivity(it);
        finish();
    }

    private void initCamera() {
        try {
            camera = Camera.open(cameraId);
        } catch (Exception e) {
            e.printStackTrace();
            finish();
            return;
        }

        int newHeight = screenHeight;
        List<Camera.Size> mListSize;
        mListSize = camera.getParameters().getSupportedPreviewSizes();
        // After sorting, index 0 is the widest supported preview size.
        Collections.sort(mListSize, sizeComparator);

        Camera.Size size_preview = mListSize.get(0);
        // With the preview rotated 90 degrees, the sensor width runs along the screen height. For
        // example, screenHeight 1920 and preview 1920x1080 give 1920*1080/1920 = 1080. Integer
        // division truncates the result.
        int newWidth = screenHeight * size_preview.height / size_preview.width;
        // Never narrower than the screen, so the preview leaves no side gaps.
        if (newWidth < screenWidth) {
            newWidth = screenWidth;
        }
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mSurfaceview.getLayoutParams();
        params.width = newWidth;
        params.height = newHeight;
        // Any overflow is split evenly: newWidth 1200 on a 1080 screen gives 60, and the negative
        // margin shifts the surface left by that much.
        int leftMargin = (newWidth - screenWidth) / 2;
        params.leftMargin = -leftMargin;
        mSurfaceview.setLayoutParams(params);

        // The picture size comes from the shared config's back-camera value.
        Camera.Size size_picture = MainActivity.gCameraConfig.getmBestPictureSizeBack();
        parameters = camera.getParameters();
        parameters.setPreviewSize(size_preview.width, size_preview.height);
        parameters.setPictureSize(size_picture.width, size_picture.height);
        parameters.setPictureFormat(ImageFormat.JPEG);
        parameters.setJpegQuality(100);

        parameters.setSceneMode(Camera.Parameters.SCENE_MODE_AUTO);
        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        camera.setParameters(parameters);

        // Rotates the preview to portrait. setOrientationHint(90) in initVideo applies the same
        // rotation to the recorded file.
        camera.setDisplayOrientation(90);

    }

    /**
     * Builds a fresh MediaRecorder for one clip. MediaRecorder needs this order: camera and
     * sources before setProfile, and the output file before prepare.
     */
    private void initVideo(String path) {
        mediaRecorder = new MediaRecorder();

        mediaRecorder.reset();
        mediaRecorder.setPreviewDisplay(surfaceHolder.getSurface());

        // Hands the camera to MediaRecorder; this must come before setCamera. stopRecord calls
        // lock to take it back.
        camera.unlock();
        mediaRecorder.setCamera(camera);
        mediaRecorder.setAudioSource(audioSource);
        mediaRecorder.setVideoSource(videoSource);

        mediaRecorder.setMaxFileSize(maxFileSize);
        // The profile fields are overwritten here and only take effect when setProfile applies
        // them.
        CamcorderProfile mProfile = CamcorderProfile.get(mVideoQuality);

        // AAC when Global reports SDK version 10 or above, AMR_NB otherwise.
        if (Global.getAndroidSDKVersion() >= 10) {
            mProfile.audioCodec = MediaRecorder.AudioEncoder.AAC;
        } else {
            mProfile.audioCodec = MediaRecorder.AudioEncoder.AMR_NB;
        }
        mProfile.audioBitRate = mAudioBitRate;
        mProfile.audioSampleRate = mAudioSampleRate;
        mProfile.videoFrameRate = mVideoFrameRate;
        mediaRecorder.setProfile(mProfile);
        mediaRecorder.setVideoEncodingBitRate(mVideoEncodingBitRate);

        mediaRecorder.setOrientationHint(90);
        // Remembered so stopRecord can store the clip's path.
        mVideoPath = path;

        mediaRecorder.setOutputFile(path);

    }

    /**
     * The recording flag and UI switch to recording before prepare. Only an IOException resets the
     * flag.
     */
    private void startRecord(String path) {
        isCameraRecording = true;
        btStart.setBackgroundResource(R.drawable.bt_camera_stop);
        startFlash();
        txtTip.setVisibility(View.GONE);
        mChronometer.setFormat("%1$s");
        mChronometer.setBase(SystemClock.elapsedRealtime());
        mChronometer.start();

        initVideo(path);


        try {
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (IOException e) {
            e.printStackTrace();
            mediaRecorder.release();
            mediaRecorder = null;
            camera.lock();
            stopFlash();
            mChronometer.stop();
            btStart.setBackgroundResource(R.drawable.bt_camera_start);
            isCameraRecording = false;
        }
    }

    /**
     * Releases the recorder and relocks the camera, then saves a type-6 VideoBean with the last
     * path. The bean is added to the list passed on by btFinish, and the count badge is refreshed.
     */
    private void stopRecord() {
        stopFlash();
        mChronometer.stop();
        if (mediaRecorder != null) {
            try {
                mediaRecorder.stop();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            mediaRecorder.release();
            mediaRecorder = null;
        }

        if (camera != null) {

            camera.lock();
        }

        isCameraRecording = false;
        btStart.setBackgroundResource(R.drawable.bt_camera_start);
        VideoBean video_bean = new VideoBean();
        video_bean.setType(6);
        video_bean.setPath(mVideoPath);
        video_bean.save();

        mVideoList.add(video_bean);
        checkLeftTime();
        updateNumber();
    }

    /**
     * After the first call camera is null, so repeated calls from back, double tap, surface loss
     * and onDestroy do nothing.
     */
    private void closeCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private SurfaceHolder.Callback mCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            if (camera == null) {
                initCamera();
            }
            if (camera == null) {
                return;
            }
            try {
                camera.setPreviewDisplay(surfaceHolder);
                camera.startPreview();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width,
                                   int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            closeCamera();
        }
    };

    public void startFlash() {

        Animation animation = AnimationUtils.loadAnimation(context, R.anim.alpha_anfang_dot);
        LinearInterpolator lin = new LinearInterpolator();
        animation.setInterpolator(lin);
        imgDot.startAnimation(animation);
        imgDot.setVisibility(View.VISIBLE);
    }

    public void stopFlash() {

        imgDot.clearAnimation();
        imgDot.setVisibility(View.GONE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (isCameraRecording) {
                    stopRecord();
                    if(isAnfangMode){
                        mVibrator.vibrate(300);
                        audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                    }
                }
                closeCamera();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Names each clip after the current time in milliseconds, as <millis>.mp4, inside the app's
     * video directory.
     */
    private String getVideoFilePath() {

        File f = new File(Global.getAppPath(this) + File.separator + Global.VIDEO_DIR);
        if (!f.exists()) {
            f.mkdirs();
        }

        File file = new File(f.getAbsolutePath(), System.currentTimeMillis() + ".mp4");
        if (!file.exists()) {
            try {
                file.createNewFile();
                return file.getAbsolutePath();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            return file.getAbsolutePath();
        }
        // Reached only when createNewFile threw.
        return "";
    }
    public void checkLeftTime(){
        // The result is used as a string resource id; 0 means no tip is shown.
        int desid=Utils.checkLeftTime(context,1);
        if(desid!=0){
            txtTip.setText(desid);
            txtTip.setVisibility(View.VISIBLE);
        }
    }

    private void updateNumber() {

        // The badge is shown only while at least one clip is in the list.
        if (mVideoList != null && mVideoList.size() > 0) {
            layoutNumber.setVisibility(View.VISIBLE);
            txtNumber.setText("" + mVideoList.size());
        } else {
            layoutNumber.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isCameraRecording) {
            stopRecord();
        }
        closeCamera();
        audioManager.setRingerMode(mRingerMode);
        if (isAnfangMode) {
            EventBus.getDefault().post(new EventExitAnFang());
        }
    }



}
