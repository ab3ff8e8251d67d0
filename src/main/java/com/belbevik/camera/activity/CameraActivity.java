package com.belbevik.camera.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.MediaStore.Video;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptIntrinsicYuvToRGB;
import android.support.v8.renderscript.Type;
import android.text.TextUtils;
import android.util.FloatMath;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.belbevik.camera.BaseActivity;
import com.belbevik.camera.CameraApplication;
import com.belbevik.camera.R;
import com.belbevik.camera.bean.AudioBean;
import com.belbevik.camera.bean.PictureBean;
import com.belbevik.camera.bean.VideoBean;
import com.belbevik.camera.data.DbHelper;
import com.belbevik.camera.data.Global;
import com.belbevik.camera.utils.DateTime;
import com.belbevik.camera.utils.ImageUtils;
import com.belbevik.camera.utils.MyAudioManager;
import com.belbevik.camera.view.AnFangView;
import com.belbevik.camera.view.CameraModeSwitchView;
import com.belbevik.camera.view.MySurfaceView;
import com.belbevik.camera.view.TitleBar;
import com.belbevik.camera.view.anfang.AnfangAudio;
import com.belbevik.camera.view.anfang.AnfangAudio_;
import com.belbevik.camera.view.anfang.AnfangPhoto;
import com.belbevik.camera.view.anfang.AnfangPhoto_;
import com.belbevik.camera.view.anfang.AnfangVideo;
import com.belbevik.camera.view.anfang.AnfangVideo_;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class CameraActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "CameraActivity";
    private final static String IMAGE_FILE_LOCATION = "file:///sdcard/temp.jpg";
    public static int gSurfaceViewWidth;
    public static int gSurfaceViewHeight;
    public static String gCurrentPath = "";
    public static Uri imageUri = Uri.parse(IMAGE_FILE_LOCATION);
    /**
     * These flags are static, so they are shared by every instance. isCAMERARECORDING covers
     * video, bursts and held-button shooting alike.
     */
    public static boolean isCAMERARECORDING = false;
    public static boolean audioFlag = false;
    public static boolean isANFANGMODE = false;
    public AnfangAudio anfangAudio;
    public AnfangPhoto anfangPhoto;
    public AnfangVideo anfangVideo;
    public List<View> viewList;
    ImageView audio_take_picture;
    DateReceiver mreceiver;
    MyViewPagerAdapter myViewPagerAdapter;
    RelativeLayout audioLayoutMain;
    RelativeLayout photoLayoutMain;
    RelativeLayout relative_surface;
    View view;
    @ViewById
    TitleBar titleBar;
    Camera mCamera;
    RelativeLayout videoLayoutMain;
    private Chronometer chronometer_audio_time;
    ImageButton audioSetting;
    ImageButton photoSetting;
    ImageButton videoSetting;
    AlphaAnimation animation;
    Animation textAnimation;
    ImageLoader imageLoader = ImageLoader.getInstance();
    DisplayImageOptions imageOptions = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.IN_SAMPLE_INT)
            .cacheInMemory(true).cacheOnDisk(true).build();
    /**
     * Read during construction, so a current user must already exist before this activity is
     * created.
     */
    private int userid = CameraApplication.getInstance().getCurrentUser().getUserid();
    private SensorManager sensorManager;
    MySurfaceView mSurfaceView = null;
    CameraCountUtil countUtil = null;
    RelativeLayout mRelativeAudio = null;
    MyAudioManager mAudioManager = null;
    AudioManager audioManager = null;
    private int mRingerMode = AudioManager.RINGER_MODE_NORMAL;
    Vibrator mVibrator = null;
    ImageView mImagemAudioBg = null;
    ImageView mImageAudioController = null;
    AnFangView mAnFangView = null;
    ViewPager mViewPager = null;
    ImageView mImageFlash = null;
    ImageView mImageCameraSwitch = null;
    CameraModeSwitchView mModeSwitch = null;
    RelativeLayout mRelativeBottom = null;
    ImageView mImageAnFang = null;
    ImageView mImageTakePic = null;
    ImageView mImageVideo = null;
    ImageView mImageAudio = null;
    ImageView mImageCameraNext = null;
    String mReturnPic = null;
    /**
     * 0 is photo, 1 is audio, 2 is video, as set by toCamera, toAudio and toVideo.
     */
    public int mCurrCameraState = 0;
    /**
     * Overwritten by the value switchCamera returns. It is passed to startRecord as the camera to
     * record with.
     */
    public int mCurrCameraID = 1;
    private Chronometer mChronometerAudio = null;
    private Chronometer mChronometerVideo;
    private GestureDetector mGestureDetector = null;
    private ScaleGestureDetector mScaleDetector = null;
    private GestureDetector audioGestureDetector = null;
    private GestureDetector audioCameraGesture = null;
    private GestureDetector anfangGesture = null;
    private GestureDetector mAnfangGesture = null;
    RelativeLayout relative_top;
    RelativeLayout mRelativeMediaNumber = null;
    ArrayList<PictureBean> mPictureList = new ArrayList<PictureBean>();
    ArrayList<VideoBean> mVideoList = new ArrayList<VideoBean>();
    ArrayList<AudioBean> mAudioList = new ArrayList<AudioBean>();
    RelativeLayout camera_main;
    RelativeLayout mAudioBg;
    private float startDegree = 0f;
    int mAngulation = 0;
    private int picCount = 5;
    private boolean isLongClicked = false;
    private boolean fromShortcut;
    private int mFrameCount = 0;
    private int mode = 0;
    OrientationEventListener mOrientationEventListener;
    Handler handler = new Handler();
    final int TIME_AMOUNT = 5;
    int timeRemain = TIME_AMOUNT;
    /**
     * Takes one picture per run and reschedules itself 2000 ms later until timeRemain reaches 0.
     * With TIME_AMOUNT 5, one post gives shots at 0, 2, 4, 6 and 8 s.
     */
    Runnable countDown = new Runnable() {
        @Override
        public void run() {
            mSurfaceView.takePicture();
            log("time==" + timeRemain);
            timeRemain--;
            if (timeRemain > 0) {
                handler.postDelayed(this, 2000);
            } else {
                // The counter is reset only after the last shot, so a later post starts again with
                // a full count of 5.
                timeRemain = TIME_AMOUNT;
            }
        }
    };
    float oldDist;
    private float distance;

    public CameraActivity() {
        super(R.string.main_title);
    }

    private void setBrightness(float brightness) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.screenBrightness = brightness; // 0.0~1.0 设置亮度
        getWindow().setAttributes(lp);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        Global.getScreenWH(context);
        // Keeps the screen on at full brightness while this activity is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setBrightness(1.0f);
        mGestureDetector = new GestureDetector(this, new MyGestureListener());
        mScaleDetector = new ScaleGestureDetector(this, new ScaleListener());
        audioGestureDetector = new GestureDetector(this, new AudioGestureListener());
        audioCameraGesture = new GestureDetector(this, new AudioCameraGestureListener());
        mAnfangGesture = new GestureDetector(this, new AnfangGestureListener());
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        if (mPictureList != null) {
            mPictureList.clear();
        }
        if (mVideoList != null) {
            mVideoList.clear();
        }
        if (mAudioList != null) {
            mAudioList.clear();
        }
        // Fades from 0.1 to 1.0 over one second and reverses, repeating until cancelled.
        animation = new AlphaAnimation(0.1f, 1.0f);
        animation.setDuration(1000);
        animation.setRepeatCount(Integer.MAX_VALUE);
        animation.setRepeatMode(Animation.REVERSE);
        textAnimation = AnimationUtils.loadAnimation(context, R.anim.text);
        init();
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("android.intent.action.TIME_TICK");
        mreceiver = new DateReceiver();
        // TIME_TICK is delivered only to receivers registered at runtime. It is unregistered in
        // onDestroy.
        registerReceiver(mreceiver, mFilter);
        getOrientationInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();

        PictureBean pic = DbHelper.getLastNewPhoto();
        log("path===" + pic);
        if (pic != null) {
            imageLoader.displayImage("file://" + pic.getPath(), mImageCameraNext, imageOptions);
            mImageCameraNext.setOnClickListener(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        unregisterReceiver(mreceiver);

        // A pending burst is cancelled only in photo mode, and a video in progress is stopped, so
        // neither outlives the activity.
        if ((mCurrCameraState == 0) && (countUtil != null)) {
            countUtil.cancel();
        }

        if (mCurrCameraState == 2 && isCAMERARECORDING) {
            stopVideoRecord();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Re-applied on every focus change so that the mode indicator matches mCurrCameraState.
        mModeSwitch.setViewPosition(mCurrCameraState);
    }

    void init() {
        mRs = RenderScript.create(this);
        mSurfaceView = (MySurfaceView) findViewById(R.id.camera_preview);
        mSurfaceView.setmCameraId(0);
        mSurfaceView.setmFlashState("off");
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        mVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        camera_main = (RelativeLayout) findViewById(R.id.camera_main);
        relative_top = (RelativeLayout) findViewById(R.id.relative_camera_top);
        mAudioBg = (RelativeLayout) findViewById(R.id.camera_audio_bg);
        mRelativeAudio = (RelativeLayout) findViewById(R.id.relative_camera_audio);
        mImagemAudioBg = (ImageView) findViewById(R.id.img_camera_audio_bg);
        mImageAudioController = (ImageView) findViewById(R.id.img_camera_audio_bg_2);
        mRelativeAudio.setLongClickable(true);
        mRelativeAudio.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return audioGestureDetector.onTouchEvent(event);
            }
        });
        relative_surface = (RelativeLayout) findViewById(R.id.relative_surfaceview);
        mSurfaceView.setLongClickable(true);
        mSurfaceView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return audioCameraGesture.onTouchEvent(event);
            }
        });
        // This replaces the listener set a few lines above. A view keeps a single touch listener,
        // so touches on mRelativeAudio go to audioCameraGesture.
        mRelativeAudio.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return audioCameraGesture.onTouchEvent(motionEvent);
            }
        });
        chronometer_audio_time = (Chronometer) findViewById(R.id.chronometer_audio_time);
        chronometer_audio_time.setFormat("%s");
        chronometer_audio_time.setBase(SystemClock.elapsedRealtime());
        audio_take_picture = (ImageView) findViewById(R.id.audio_take_picture);

        // 屏幕眼睛滑动效果处理
        anfangPhoto = AnfangPhoto_.build(context);

        anfangAudio = AnfangAudio_.build(context);
        anfangVideo = AnfangVideo_.build(context);
        anfangPhoto.setLongClickable(true);
        anfangPhoto.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return mAnfangGesture.onTouchEvent(motionEvent);
            }
        });
        anfangAudio.setLongClickable(true);
        anfangAudio.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return mAnfangGesture.onTouchEvent(motionEvent);
            }
        });
        anfangVideo.setLongClickable(true);
        anfangVideo.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return mAnfangGesture.onTouchEvent(motionEvent);
            }
        });
        // The order must stay photo, audio, video, because mCurrCameraState is passed directly as
        // the pager index.
        viewList = new ArrayList<>();
        viewList.add(anfangPhoto);
        viewList.add(anfangAudio);
        viewList.add(anfangVideo);
        myViewPagerAdapter = new MyViewPagerAdapter(viewList);
        mImageFlash = (ImageView) findViewById(R.id.btn_flash);
        mViewPager = (ViewPager) findViewById(R.id.view_viewPager);
        mViewPager.setAdapter(myViewPagerAdapter);
        mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
        mImageCameraSwitch = (ImageView) findViewById(R.id.btn_camera_switch);
        switchState();
        mModeSwitch = (CameraModeSwitchView) findViewById(R.id.camera_modeswitch);
        mRelativeBottom = (RelativeLayout) findViewById(R.id.relative_camera_bottombar);
        mImageAnFang = (ImageView) findViewById(R.id.img_camera_anfang);
        mImageTakePic = (ImageView) findViewById(R.id.img_camera_picture);
        mImageVideo = (ImageView) findViewById(R.id.img_camera_video);
        mImageAudio = (ImageView) findViewById(R.id.img_camera_audio);
        mRelativeMediaNumber = (RelativeLayout) findViewById(R.id.relative_camera_mediamode_number);
        mImageCameraNext = (ImageView) findViewById(R.id.img_camera_next);
        mRelativeMediaNumber.setVisibility(View.VISIBLE);
        mChronometerVideo = (Chronometer) findViewById(R.id.chronometer_video);
        mChronometerVideo.setFormat("%s");
        mChronometerVideo.setBase(SystemClock.elapsedRealtime());
        mChronometerAudio = (Chronometer) findViewById(R.id.chronometer_audio);
        mChronometerAudio.setFormat("%s");
        mChronometerAudio.setBase(SystemClock.elapsedRealtime());

        // 判断从快捷键启动还是信息界面启动
        fromShortcut = getIntent().getBooleanExtra("fromShortcut", false);
        if (fromShortcut) {
            mImageCameraNext.setVisibility(View.GONE);
        } else {
            mImageCameraNext.setVisibility(View.VISIBLE);
        }

        mImageFlash.setOnClickListener(this);
        mImageCameraSwitch.setOnClickListener(this);
        mImageAnFang.setOnClickListener(this);
        mImageTakePic.setOnClickListener(this);
        // Returning true consumes every touch, so the click listener on this view is never
        // reached. A press takes the first picture, and the picturePath callback keeps shooting
        // while isLongClicked stays true.
        mImageTakePic.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        isLongClicked = true;
                        if (!isCAMERARECORDING) {
                            isCAMERARECORDING = true;
                            mSurfaceView.takePicture();
                        }

                        break;
                    case MotionEvent.ACTION_UP:
                        isLongClicked = false;
                        isCAMERARECORDING = false;
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
        mImageVideo.setOnClickListener(this);
        mImageAudio.setOnClickListener(this);
        // 录音界面点击
        audio_take_picture.setOnClickListener(this);
        mModeSwitch.setOnClickModeSwitchListener(new CameraModeSwitchView.OnClickModeSwitch() {

            @Override
            public void onClickMode(int index) {
                switch (index) {
                    case 0:
                        toCamera();
                        break;
                    case 1:
                        toAudio();
                        break;
                    case 2:
                        toVideo();
                        break;
                    default:
                        break;
                }
            }
        });
        // Runs once per saved picture. A non-empty path is stored as type 4, counted and shown as
        // the thumbnail. The preview is reopened even on an empty path, and another shot is
        // chained while the button is held.
        mSurfaceView.getPicturePath(new MySurfaceView.GetPicturePath() {

            @Override
            public void picturePath(String path) {
                textAnimation.cancel();
                if (!TextUtils.isEmpty(path)) {
                    mReturnPic = path;
                    PictureBean p = new PictureBean();
                    p.setType(4);
                    p.setPath(path);
                    p.setModifiedTime(System.currentTimeMillis());
                    p.save();
                    mPictureList.add(p);
                    updateNumber();
                    imageLoader.displayImage("file://" + path, mImageCameraNext, imageOptions);
                }
                mSurfaceView.openPreviewWindow();
                if (isLongClicked) {
                    mSurfaceView.takePicture();
                }
            }
        });

        mAudioManager = new MyAudioManager(this);
    }

    public void switchToPreview() {
        mImageCameraSwitch.setVisibility(View.GONE);
        mImageTakePic.setVisibility(View.GONE);
        mImageCameraSwitch.setVisibility(View.GONE);
    }

    /**
     * Hidden when MainActivity reports a single camera. That count must be set before init runs.
     */
    private void switchState() {
        if (MainActivity.gCameraCount == 1) {
            mImageCameraSwitch.setVisibility(View.GONE);
        } else {
            mImageCameraSwitch.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.audio_take_picture:
                if (mCurrCameraState == 1) {
                    mSurfaceView.takePicture();
                }
                break;
            case R.id.btn_camera_switch:
                mCurrCameraID = mSurfaceView.switchCamera();
                break;
            case R.id.btn_flash:
                // Flash cycles off -> on -> auto -> off. Any other state value leaves both the
                // flash and the icon unchanged.
                if (mSurfaceView.getmFlashState().equals("off")) {
                    mSurfaceView.setmFlashState("on");
                    mImageFlash.setImageResource(R.drawable.bt_flash_open);
                } else if (mSurfaceView.getmFlashState().equals("auto")) {
                    mSurfaceView.setmFlashState("off");
                    mImageFlash.setImageResource(R.drawable.bt_flash_close);
                } else if (mSurfaceView.getmFlashState().equals("on")) {
                    mSurfaceView.setmFlashState("auto");
                    mImageFlash.setImageResource(R.drawable.bt_flash_auto);
                }
                break;
            case R.id.img_camera_anfang:
                isANFANGMODE = true;
                mViewPager.setCurrentItem(mCurrCameraState);
                mViewPager.setVisibility(View.VISIBLE);
                relative_surface.setVisibility(View.VISIBLE);
                boolean isFirst = Global.getPref(context, "isFirst", false);
                if (!isFirst) {
                }
                break;
            case R.id.img_camera_picture:
                if (!isCAMERARECORDING) {
                    mSurfaceView.takePicture();
                }
                break;
            case R.id.img_camera_video:
                if (isCAMERARECORDING) {
                    stopVideoRecord();
                    updateNumber();
                    Shortcut(false);
                } else {
                    startVideoRecord();
                    Shortcut(true);
                    mChronometerVideo.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {

                        @Override
                        public void onChronometerTick(Chronometer chronometer) {
                            String recordTime = chronometer.getText().toString();
                            String[] recordTimeArray = recordTime.split(":");
                            // With format "%s" the chronometer shows MM:SS, and the first two
                            // fields give whole seconds. The 1800000 ms (30 minute) cap stops
                            // recording before the text could gain an hours field.
                            long minuteToSecond = Long.parseLong(recordTimeArray[0]) * 60 + Long.parseLong(recordTimeArray[1]);
                            long recordTimeToMillis = minuteToSecond * 1000;
                            if (recordTimeToMillis >= 1800000L) {
                                stopVideoRecord();
                                updateNumber();
                            }
                        }
                    });
                }
                break;
            case R.id.img_camera_audio:
                // The net effect is audioFlag = isCAMERARECORDING || audioFlag. Either flag being
                // set sends the tap to the stop branch.
                if (isCAMERARECORDING || audioFlag) {
                    audioFlag = true;
                } else {
                    audioFlag = false;
                }
                if (audioFlag) {
                    stopAudioRecord();
                    updateNumber();
                    Shortcut(false);
                } else {
                    startAudioRecord();
                    Shortcut(true);
                    mChronometerAudio.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {

                        @Override
                        public void onChronometerTick(Chronometer chronometer) {
                            String recordTime = chronometer.getText().toString();
                            String[] recordTimeArray = recordTime.split(":");
                            // Same MM:SS parse as for video. Audio stops at 30 minutes.
                            long minuteToSecond = Long.parseLong(recordTimeArray[0]) * 60 + Long.parseLong(recordTimeArray[1]);
                            long recordTimeToMillis = minuteToSecond * 1000;
                            if (recordTimeToMillis >= 1800000L) {
                                stopAudioRecord();
                                updateNumber();
                            }
                        }
                    });
                }
                break;
            case R.id.img_camera_next:
                if (isCAMERARECORDING) {
                    Toast.makeText(this, "当前正在录制，请先停止", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(this, ChooseMediasActivity_.class);
                    intent.putExtra("action", "select");
                    intent.putExtra("type", 4);
                    intent.putExtra("from", "ManuscriptActivity");
                    intent.putExtra("target", "AddMediasActivity");
                    startActivity(intent);
                }
                break;
        }
    }

    // 停止录音
    private void stopAudioRecord() {
        String recordTime = mChronometerAudio.getText().toString();
        String[] recordTimeArray = recordTime.split(":");
        long minuteToSecond = Long.parseLong(recordTimeArray[0]) * 60 + Long.parseLong(recordTimeArray[1]);
        long recordTimeToMillis = minuteToSecond * 1000;
        mImageAudio.setImageResource(R.drawable.bt_camera_button);
        String audio_path = mAudioManager.stopRecord();
        audioFlag = false;

        AudioBean audio_bean = new AudioBean();
        audio_bean.setType(5);
        audio_bean.setPath(audio_path);

        // Only whole seconds are known, so anything under one second reads 0. A minimum of 1000 ms
        // is stored.
        if (recordTimeToMillis < 1000) {
            audio_bean.setDuration(1000);
        } else {
            audio_bean.setDuration(recordTimeToMillis);
        }
        if (!TextUtils.isEmpty(audio_path)) {
            audio_bean.save();
            mAudioList.add(audio_bean);
        }
        mChronometerAudio.setTextColor(getResources().getColor(R.color.white));
        mChronometerAudio.stop();
        mModeSwitch.setVisibility(View.VISIBLE);
        mImageAnFang.setImageResource(R.drawable.bt_camera_anfang);
        relative_top.setVisibility(View.VISIBLE);
        camera_main.setBackgroundColor(Color.parseColor("#35383f"));
        mAudioBg.setVisibility(View.VISIBLE);
        mRelativeAudio.setVisibility(View.VISIBLE);
        mChronometerAudio.setVisibility(View.VISIBLE);
        mImageAudioController.setImageResource(R.drawable.recording_stop);
        relative_surface.setVisibility(View.GONE);

        mAudioBg.setBackgroundResource(R.drawable.login_background);
        mImageCameraNext.setVisibility(View.VISIBLE);
        chronometer_audio_time.setVisibility(View.GONE);
        // Resetting the base keeps the next overlay from showing stale time.
        chronometer_audio_time.setBase(SystemClock.elapsedRealtime());
        chronometer_audio_time.stop();
        animation.cancel();

    }

    // 开始录音
    private void startAudioRecord() {
        // Only shows a warning. Recording starts whatever the estimate.
        checkLeftTime();

        mImageAudioController.setImageResource(R.drawable.recording_start);
        mChronometerAudio.setVisibility(View.VISIBLE);
        mModeSwitch.setVisibility(View.INVISIBLE);
        mImageAnFang.setImageDrawable(null);
        relative_top.setVisibility(View.GONE);
        mRelativeMediaNumber.setVisibility(View.GONE);
        mImageCameraNext.setVisibility(View.GONE);
        camera_main.setBackgroundResource(R.drawable.login_background);
        mAudioBg.setBackgroundDrawable(null);
        mImageAudio.setImageResource(R.drawable.bt_camera_audio_stop);
        mAudioManager.startRecord(getAudioPath());
        audioFlag = true;
        mChronometerAudio.setTextColor(getResources().getColor(R.color.red));
        // The base is set before start, so the timer counts from zero.
        mChronometerAudio.setBase(SystemClock.elapsedRealtime());
        mChronometerAudio.start();
        chronometer_audio_time.setBase(SystemClock.elapsedRealtime());
        chronometer_audio_time.start();

    }

    // 开始录制视频
    private void startVideoRecord() {
        checkLeftTime();

        mImageVideo.setImageResource(R.drawable.bt_camera_video_stop);
        String path = getVideoFilePath();
        Log.i(TAG, "path=" + path);
        mSurfaceView.startRecord(mCurrCameraID, path);
        isCAMERARECORDING = true;
        mChronometerVideo.setTextColor(getResources().getColor(R.color.red));
        mChronometerVideo.setBase(SystemClock.elapsedRealtime());
        mChronometerVideo.start();
    }

    // 停止录制视频
    private void stopVideoRecord() {
        mImageVideo.setImageResource(R.drawable.bt_camera_video_begin);
        isCAMERARECORDING = false;
        VideoBean v = new VideoBean();
        v.setType(6);
        v.setPath(mSurfaceView.stopRecord());
        if (!TextUtils.isEmpty(v.getPath())) {
            v.save();
            mVideoList.add(v);
        }
        mChronometerVideo.setTextColor(getResources().getColor(R.color.white));
        mChronometerVideo.stop();
    }

    private void toCamera() {
        mCurrCameraState = 0;
        relative_surface.setVisibility(View.VISIBLE);
        audio_take_picture.setVisibility(View.GONE);
        mImageTakePic.setVisibility(View.VISIBLE);
        mImageVideo.setVisibility(View.GONE);
        mImageAudio.setVisibility(View.GONE);
        mAudioBg.setVisibility(View.GONE);
        mChronometerVideo.setVisibility(View.GONE);
        mChronometerVideo.setBase(SystemClock.elapsedRealtime());
        mChronometerAudio.setVisibility(View.GONE);
        mChronometerAudio.setBase(SystemClock.elapsedRealtime());
    }

    private void toVideo() {
        mCurrCameraState = 2;
        relative_surface.setVisibility(View.VISIBLE);
        audio_take_picture.setVisibility(View.GONE);
        mImageTakePic.setVisibility(View.GONE);
        mImageVideo.setVisibility(View.VISIBLE);
        mImageAudio.setVisibility(View.GONE);
        mAudioBg.setVisibility(View.GONE);
        mChronometerVideo.setVisibility(View.VISIBLE);
        mChronometerVideo.setBase(SystemClock.elapsedRealtime());
        mChronometerAudio.setVisibility(View.GONE);
        mChronometerAudio.setBase(SystemClock.elapsedRealtime());
    }

    private void toAudio() {
        mCurrCameraState = 1;
        relative_surface.setVisibility(View.GONE);
        mImageTakePic.setVisibility(View.GONE);
        mImageVideo.setVisibility(View.GONE);
        mImageAudio.setVisibility(View.VISIBLE);
        mAudioBg.setVisibility(View.VISIBLE);
        mRelativeAudio.setVisibility(View.VISIBLE);
        mAudioBg.setBackgroundResource(R.drawable.login_background);
        mChronometerAudio.setVisibility(View.INVISIBLE);
        mChronometerAudio.setBase(SystemClock.elapsedRealtime());
        mChronometerVideo.setVisibility(View.GONE);
        mChronometerVideo.setBase(SystemClock.elapsedRealtime());
    }

    private void updateViewByRecording(boolean state) {
        if (state) {
            mModeSwitch.setVisibility(View.INVISIBLE);
            mImageFlash.setVisibility(View.INVISIBLE);
            mImageCameraSwitch.setVisibility(View.GONE);
            mImageAnFang.setVisibility(View.INVISIBLE);
            mRelativeMediaNumber.setVisibility(View.INVISIBLE);
        } else {
            mModeSwitch.setVisibility(View.VISIBLE);
            mImageFlash.setVisibility(View.VISIBLE);
            mImageCameraSwitch.setVisibility(View.VISIBLE);
            mImageAnFang.setVisibility(View.VISIBLE);
            mRelativeMediaNumber.setVisibility(View.VISIBLE);
        }
    }

    // 多点触摸
    private float spacing(MotionEvent e) {
        float x = e.getX(0) - e.getX(1);
        float y = e.getY(0) - e.getY(1);
        return FloatMath.sqrt(x * x + y * y);
    }

    /**
     * Blocked while recording. In anfang mode it only leaves that mode, and finishing is refused
     * while lockFlag is set.
     */
    @Click
    void btnBack() {
        if (!isCAMERARECORDING) {
            if (isANFANGMODE) {
                isANFANGMODE = false;
            } else {
                if (lockFlag) {
                    Toast.makeText(CameraActivity.this, "请输入手势密码",
                            Toast.LENGTH_SHORT).show();
                } else {
                    finish();
                }
            }
        } else {
            String message = "";
            if (mCurrCameraState == 2) {
                message = "当前正在录像，请先停止录制";
            } else if (mCurrCameraState == 1) {
                message = "当前正在录音，请先停止录制";
            }
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Leaving anfang mode restores the normal ringer that the double tap silenced. A
                // running burst in photo mode is cancelled first.
                if (isANFANGMODE) {
                    if ((mCurrCameraState == 0) && (countUtil != null)) {
                        countUtil.cancel();
                        isCAMERARECORDING = false;
                        Log.i(TAG, "cancel-back...");
                    }
                    mViewPager.setVisibility(View.GONE);
                    mImageFlash.setImageResource(R.drawable.bt_flash_close);
                    audioManager.setRingerMode(mRingerMode);
                    isANFANGMODE = false;
                } else {
                    if (lockFlag){
                        Toast.makeText(CameraActivity.this, "请输入手势密码",
                                Toast.LENGTH_SHORT).show();
                    } else {
                        finish();
                    }
                }
                break;
            default:
                return super.onKeyDown(keyCode, event);
        }
        // Back is consumed here; other keys get the default handling.
        return true;
    }

    private void updateNumber() {
        mRelativeMediaNumber.setVisibility(View.VISIBLE);
        String mNumber = String.valueOf(mPictureList.size() + mVideoList.size() + mAudioList.size());

    }

    /**
     * The name comes from the current millisecond, and an empty file is created in advance.
     * Returns "" if creation fails, and an existing file with the same name is reused.
     */
    private String getVideoFilePath() {
        File file = new File(Global.getAppPath(this) + File.separator + Global.VIDEO_DIR);
        if (!file.exists()) {
            file.mkdirs();
        }

        String path = "";
        File outputFile = new File(file.getAbsolutePath(), System.currentTimeMillis() + ".mp4");
        if (!outputFile.exists()) {
            try {
                outputFile.createNewFile();
                path = outputFile.getAbsolutePath();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            path = outputFile.getAbsolutePath();
        }

        return path;
    }

    /**
     * Same rules as the video path, with an .amr extension.
     */
    private String getAudioPath() {
        File file = new File(Global.getAppPath(this) + File.separator + Global.Audio_DIR);
        if (!file.exists()) {
            file.mkdirs();
        }

        String path = "";
        File outPutFile = new File(file, System.currentTimeMillis() + ".amr");
        if (!outPutFile.exists()) {
            try {
                outPutFile.createNewFile();
                path = outPutFile.getAbsolutePath();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            path = outPutFile.getAbsolutePath();
        }

        return path;
    }

    /**
     * Maps the sensor angle to an icon rotation. 45-134 gives -90, 225-314 gives 90, and
     * everything else gives 0, including the unknown value reported when the device lies flat.
     */
    public void getOrientationInfo() {
        mOrientationEventListener = new OrientationEventListener(context,
                SensorManager.SENSOR_DELAY_NORMAL) {

            @Override
            public void onOrientationChanged(int orientation) {
                if (orientation >= 45 && orientation < 135) {
                    mAngulation = -90;
                } else if (orientation >= 135 && orientation < 225) {
                    mAngulation = 0;
                } else if (orientation >= 225 && orientation < 315) {
                    mAngulation = 90;
                } else {
                    mAngulation = 0;
                }
                // Starting from startDegree and keeping the end state makes each turn continue
                // from the last angle. For example, it goes 0 to -90, then -90 to 90.
                RotateAnimation firstAnim = new RotateAnimation(startDegree,
                        mAngulation, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                        RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                LinearInterpolator linearInterpolator = new LinearInterpolator();
                firstAnim.setInterpolator(linearInterpolator);
                firstAnim.setDuration(1000);
                firstAnim.setFillAfter(true);
                firstAnim.setRepeatCount(0);
                mImageFlash.startAnimation(firstAnim);
                mImageCameraSwitch.startAnimation(firstAnim);
                mImageAnFang.startAnimation(firstAnim);
                mRelativeMediaNumber.startAnimation(firstAnim);
                RotateAnimation secondAnim = new RotateAnimation(startDegree,
                        mAngulation, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                        RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                LinearInterpolator linearInterpolator2 = new LinearInterpolator();
                secondAnim.setInterpolator(linearInterpolator2);
                secondAnim.setDuration(1000);
                secondAnim.setFillAfter(true);
                secondAnim.setRepeatCount(0);
                mImageAudioController.startAnimation(secondAnim);
                // Stored so that the next orientation change animates from the current angle.
                startDegree = mAngulation;
            }
        };
        // The listener is enabled only when the sensor can report orientation.
        if (mOrientationEventListener.canDetectOrientation()) {
            mOrientationEventListener.enable();
        } else {
            mOrientationEventListener.disable();
        }
    }

    /**
     * Converts one preview frame to packed pixels without RenderScript. The input must hold a
     * full-size luma plane of imageWidth*imageHeight bytes, followed by an interleaved chroma
     * plane at quarter resolution, so about 1.5*width*height bytes. The result has one int per
     * pixel in row order.
     */
    public static int[] convertYUVtoRGB(byte[] data, int imageWidth, int imageHeight) throws NullPointerException,
            IllegalArgumentException {
        int[] yuv = new int[imageWidth * imageHeight];

        int Y = 0;
        int Cr = 0;
        int Cb = 0;
        int R, G, B;

        int imageSize = imageWidth * imageHeight;
        for (int j = 0; j < imageHeight; j++) {
            int pixPtr = j * imageWidth;
            int jDiv2 = j >> 1;
            for (int i = 0; i < imageWidth; i++) {
                // Java bytes are signed, so negative luma values are shifted up before use.
                Y = data[pixPtr];
                if (Y < 0) Y += 255;
                // Chroma is read only on even columns. Odd columns reuse the Cb and Cr from the
                // pixel to their left.
                if ((i & 0x1) != 1) {
                    // Each chroma row is imageWidth bytes and serves two luma rows, and each byte
                    // pair serves two columns. For a 4x2 frame, imageSize is 8, and pixel (i=2,
                    // j=1) reads bytes 10 and 11.
                    int cOff = imageSize + jDiv2 * imageWidth + (i >> 1) * 2;
                    Cb = data[cOff];
                    if (Cb < 0) Cb += 127;
                    else Cb -= 128;
                    Cr = data[cOff + 1];
                    if (Cr < 0) Cr += 127;
                    else Cr -= 128;

                }

                // The shift sums are integer approximations of multiplications. R adds about
                // 1.406*Cr, and B adds about 1.766*Cb. Every channel is clamped to 0..255 before
                // packing.
                R = Y + Cr + (Cr >> 2) + (Cr >> 3) + (Cr >> 5);
                if (R < 0) R = 0;
                else if (R > 255) R = 255;

                G = Y - (Cb >> 2) + (Cb >> 4) + (Cb >> 5) - (Cr >> 1) + (Cr >> 3) + (Cr >> 4) + (Cr >> 5);
                if (G < 0) G = 0;
                else if (G > 255) G = 255;

                B = Y + Cb + (Cb >> 1) + (Cb >> 2) + (Cb >> 6);
                if (B < 0) B = 0;
                else if (B > 255) B = 255;

                // Alpha goes in the top byte, B in bits 16-23, G in bits 8-15 and R in bits 0-7.
                // pixPtr advances by one per pixel, so it always indexes both the luma byte and
                // the output slot.
                yuv[pixPtr++] = 0xff000000 + (B << 16) + (G << 8) + R;

            }
        }

        return yuv;
    }

    private RenderScript mRs;

    /**
     * Converts an NV21 frame with the RenderScript YUV intrinsic. The caller supplies the context,
     * and this activity creates mRs in init(). data must match the allocation size for a width x
     * height NV21 frame, or copyFrom rejects it.
     */
    public static Bitmap convertYuvToRgbIntrinsic(RenderScript rs, byte[] data, Camera.Size imageSize) {
        final int imageWidth = imageSize.width;
        final int imageHeight = imageSize.height;
        ScriptIntrinsicYuvToRGB yuvToRgbIntrinsic = ScriptIntrinsicYuvToRGB.create(rs, Element.RGBA_8888(rs));
        Type.Builder yuvType = new Type.Builder(rs, Element.U8(rs)).setX(imageWidth).setY(imageHeight).setYuvFormat(ImageFormat.NV21);
        Allocation aIn = Allocation.createTyped(rs, yuvType.create(), Allocation.USAGE_SCRIPT);
        aIn.copyFrom(data);
        Type.Builder rgbType = new Type.Builder(rs, Element.RGBA_8888(rs)).setX(imageWidth).setY(imageHeight);
        Allocation aOut = Allocation.createTyped(rs, rgbType.create(), Allocation.USAGE_SCRIPT);
        yuvToRgbIntrinsic.setInput(aIn);
        yuvToRgbIntrinsic.forEach(aOut);
        // The output is RGBA_8888, so an ARGB_8888 bitmap of the same size receives it byte for
        // byte.
        Bitmap outBitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
        aOut.copyTo(outBitmap);
        return outBitmap;
    }

    private class AudioGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // During audio recording, a downward fling over a third of the screen width at 200
            // px/s or more shows the camera over the audio screen.
            if (audioFlag) {
                float y = e2.getY() - e1.getY();
                log("y===" + y);
                int height = Global.gScreenWidth / 3;
                if ((y > 0 && y > height) && velocityY >= 200) {
                    mAudioBg.setVisibility(View.GONE);
                    relative_surface.setVisibility(View.VISIBLE);
                    audio_take_picture.setVisibility(View.VISIBLE);
                    chronometer_audio_time.setVisibility(View.VISIBLE);
                    // Sharing the audio chronometer's base makes both timers show the same elapsed
                    // time.
                    chronometer_audio_time.setBase(mChronometerAudio.getBase());
                    chronometer_audio_time.start();
                }

            }
            return super.onFling(e1, e2, velocityX, velocityY);
        }
    }

    private class AudioCameraGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            if (!isANFANGMODE) {
                mRingerMode = audioManager.getRingerMode();
            }
            isANFANGMODE = true;
            // Entering anfang mode silences the ringer and turns the flash off. The pager opens on
            // the page for the current mode.
            audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
            mSurfaceView.setmFlashState("off");
            mViewPager.setCurrentItem(mCurrCameraState);
            mViewPager.setVisibility(View.VISIBLE);
            relative_surface.setVisibility(View.VISIBLE);
            return super.onDoubleTapEvent(e);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            if (mCurrCameraState == 1) {
                float y = e2.getY() - e1.getY();
                log("y===" + y);
                int height = Global.gScreenWidth / 3;
                // 向上滑动时回到录音界面
                if ((y <= 0 && y <= -height) && velocityY <= -200) {
                    mAudioBg.setVisibility(View.VISIBLE);
                    relative_surface.setVisibility(View.GONE);
                    chronometer_audio_time.setVisibility(View.GONE);
                    chronometer_audio_time.setBase(SystemClock.elapsedRealtime());
                    chronometer_audio_time.stop();
                }

            }
            return super.onFling(e1, e2, velocityX, velocityY);
        }

    }

    private class AnfangGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            return super.onDown(e);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // In photo mode a tap starts a 5 s burst at 1 s intervals, or cancels one that is
            // running. In video mode it toggles recording, and in audio mode it toggles audio
            // recording.
            if (mCurrCameraState == 0) {
                if (!isCAMERARECORDING) {
                    isCAMERARECORDING = true;
                    mSurfaceView.setmFlashState("off");
                    //最大拍照张数有默认值提供
                    Global.getPref(context, "seekbarShotNum", 1);
                    // 最小间隔时间
                    int interval = Global.getPref(context, "seekbarIntervalTime", 1) * 1000;
                    mVibrator.vibrate(100);
                    countUtil = new CameraCountUtil(5000, 1000);
                    countUtil.start();
                } else {
                    if (countUtil != null) {
                        countUtil.cancel();
                        isCAMERARECORDING = false;
                        Log.i(TAG, "cancel-click");
                    }
                }
            } else if (mCurrCameraState == 2) {
                if (isCAMERARECORDING) {
                    mVibrator.vibrate(100);
                    stopVideoRecord();
                    isCAMERARECORDING = false;
                } else {
                    isCAMERARECORDING = true;
                    mVibrator.vibrate(100);
                    startVideoRecord();
                    mChronometerVideo.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {

                        @Override
                        public void onChronometerTick(Chronometer chronometer) {
                            String recordTime = chronometer.getText().toString();
                            String[] recordTimeArray = recordTime.split(":");
                            long minuteToSecond = Long.parseLong(recordTimeArray[0]) * 60 + Long.parseLong(recordTimeArray[1]);
                            long recordTimeToMillis = minuteToSecond * 1000;
                            if (recordTimeToMillis >= 1800000L) {
                                stopVideoRecord();
                                updateNumber();
                            }
                        }
                    });
                }
            } else if (mCurrCameraState == 1) {
                if (audioFlag) {
                    mCurrCameraState = 0;
                    mVibrator.vibrate(100);
                    stopAudioRecord();
                    audioFlag = false;
                } else {
                    mCurrCameraState = 1;
                    mVibrator.vibrate(100);
                    startAudioRecord();
                    audioFlag = true;
                }
            }
            return super.onSingleTapConfirmed(e);
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            Runtime runtime = Runtime.getRuntime();
            try {
                // KEYCODE_BACK = 4
                runtime.exec("input keyevent 4");
            } catch (IOException e1) {
            }
            return super.onDoubleTap(e);
        }
    }


    private class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (isANFANGMODE) {
                switch (mCurrCameraState) {
                    case 2:
                        if (isCAMERARECORDING) {
                            Toast.makeText(CameraActivity.this, "当前正在录像，请先停止录制", Toast.LENGTH_SHORT).show();
                            return true;
                        } else {
                            startVideoRecord();
                            Shortcut(true);
                            updateViewByRecording(true);
                        }
                        break;
                    case 1:
                        if (isCAMERARECORDING) {
                            Toast.makeText(CameraActivity.this, "当前正在录音，请先停止录制", Toast.LENGTH_SHORT).show();
                            return true;
                        } else {
                            mAudioManager.startRecord(getAudioPath());
                            Shortcut(true);
                            mChronometerAudio.setBase(SystemClock.elapsedRealtime());
                            mChronometerAudio.start();
                            updateViewByRecording(true);
                        }
                        break;
                }
            }
            return super.onSingleTapConfirmed(e);
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {

            // A double tap ends a recording only when both recording and anfang mode are active.
            // The mode switch and text animation are reset in every case.
            if (isCAMERARECORDING) {
                if (isANFANGMODE) {
                    if (mCurrCameraState == 2) {
                        stopVideoRecord();
                        Shortcut(false);
                        updateNumber();
                        mAudioBg.setVisibility(View.GONE);
                    } else if (mCurrCameraState == 1) {
                        stopAudioRecord();
                        Shortcut(false);
                        updateNumber();
                        mAudioBg.setVisibility(View.VISIBLE);
                        mRelativeAudio.setVisibility(View.VISIBLE);
                        mChronometerAudio.setVisibility(View.VISIBLE);
                    }
                }
            }

            mModeSwitch.setViewPosition(mCurrCameraState);
            textAnimation.cancel();
            textAnimation.reset();
            return super.onDoubleTapEvent(e);
        }

        @Override
        public void onLongPress(MotionEvent e) {
            super.onLongPress(e);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            int width = Global.gScreenWidth / 3;
            // A downward fling longer than a third of the screen width, at 200 px/s or more,
            // starts a 12 s burst with a 2 s interval. This works only in photo or audio mode.
            if (mCurrCameraState == 0 || mCurrCameraState == 1) {
                float y = e2.getY() - e1.getY();
                log("y===" + y);
                if ((y > 0 && y > width) && velocityY >= 200) {
                    countUtil = new CameraCountUtil(12000, 2000);
                    countUtil.start();
                }
            }

            if (isCAMERARECORDING) {
                String message = "";
                if (mCurrCameraState == 2) {
                    message = "当前正在录像，请先停止录制";
                } else if (mCurrCameraState == 1) {
                    message = "当前正在录音，请先停止录制";
                }
                Toast.makeText(CameraActivity.this, message, Toast.LENGTH_SHORT).show();
                return true;
            } else {
                float x = e2.getX() - e1.getX();
                // Photo mode is treated as audio here, so from photo a horizontal fling in either
                // direction goes to video. From audio or video, either direction toggles between
                // the two.
                int currMode = mCurrCameraState != 0 ? mCurrCameraState : 1;
                if ((x > 0 && x > width) && velocityX >= 200) {
                    if (currMode == 2) {
                        mModeSwitch.setViewPosition(1);
                        toAudio();
                    } else if (currMode == 1) {
                        mModeSwitch.setViewPosition(2);
                        toVideo();
                    }
                } else if ((x <= 0 && x <= -width && velocityX <= -200)) {
                    if (currMode == 2) {
                        mModeSwitch.setViewPosition(1);
                        toAudio();
                    } else if (currMode == 1) {
                        mModeSwitch.setViewPosition(2);
                        toVideo();
                    }
                }
            }

            return super.onFling(e1, e2, velocityX, velocityY);
        }
    }

    /**
     * A pinch in anfang mode ends the current recording and saves it: video as type 6, audio as
     * type 5. Photo mode moves to audio, and anfang mode is always left.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            if (isCAMERARECORDING && isANFANGMODE) {
                if (mCurrCameraState == 2) {
                    String video_path = mSurfaceView.stopRecord();
                    VideoBean v = new VideoBean();
                    v.setType(6);
                    v.setPath(video_path);
                    if (!TextUtils.isEmpty(video_path)) {
                        v.save();
                        mVideoList.add(v);
                    }
                    updateNumber();
                    mChronometerVideo.setTextColor(getResources().getColor(R.color.white));
                    mChronometerVideo.stop();
                    updateViewByRecording(false);
                    toVideo();
                    mAudioBg.setVisibility(View.GONE);
                } else if (mCurrCameraState == 1) {
                    String recordTime = mChronometerAudio.getText().toString();
                    String[] recordTimeArray = recordTime.split(":");
                    long minuteToSecond = Long.parseLong(recordTimeArray[0]) * 60 + Long.parseLong(recordTimeArray[1]);
                    long recordTimeToMillis = minuteToSecond * 1000;
                    String audio_path = mAudioManager.stopRecord();
                    AudioBean audio_bean = new AudioBean();
                    audio_bean.setType(5);
                    audio_bean.setPath(audio_path);
                    // Only an exact 0 is raised to 1000 ms here. The result matches the check in
                    // stopAudioRecord because the parsed time is always a whole number of seconds.
                    if (recordTimeToMillis == 0) {
                        audio_bean.setDuration(1000L);
                    } else {
                        audio_bean.setDuration(recordTimeToMillis);
                    }
                    if (!TextUtils.isEmpty(audio_path)) {
                        audio_bean.save();
                        mAudioList.add(audio_bean);
                    }
                    updateNumber();
                    mChronometerAudio.setTextColor(getResources().getColor(R.color.white));
                    mChronometerAudio.stop();
                    toAudio();
                    mAudioBg.setVisibility(View.VISIBLE);
                    mRelativeAudio.setVisibility(View.VISIBLE);
                    mChronometerAudio.setVisibility(View.VISIBLE);
                    updateViewByRecording(false);
                }
            }
            textAnimation.cancel();
            textAnimation.reset();
            if (mCurrCameraState == 0) {
                mModeSwitch.setViewPosition(1);
                toAudio();
            } else {
                mModeSwitch.setViewPosition(mCurrCameraState);
            }
            isANFANGMODE = false;
            return true;
        }
    }

    /**
     * Builds a 100x100 micro thumbnail off the main thread. An empty path gives a null bitmap. The
     * video record is saved and counted in onPostExecute on the main thread.
     */
    class GetVideoThumbPathThread extends AsyncTask<Void, Void, String> {

        private Context context;
        private String videoPath;

        public GetVideoThumbPathThread(Context context, String videoPath) {
            this.context = context;
            this.videoPath = videoPath;
        }

        @Override
        protected String doInBackground(Void... params) {

            Bitmap bitmap = null;
            if (!TextUtils.isEmpty(videoPath)) {
                bitmap = Global.getVideoThumbnail(videoPath, 100, 100,
                        Video.Thumbnails.MICRO_KIND);
            }

            return ImageUtils.saveBitmapPath(context, bitmap);
        }

        @Override
        protected void onPostExecute(String thumbPath) {
            VideoBean video_bean = new VideoBean();
            video_bean.setType(6);
            video_bean.setPath(videoPath);
            video_bean.setLocThumbPath(thumbPath);
            video_bean.save();
            mVideoList.add(video_bean);
            updateNumber();
        }
    }

    /**
     * Timed burst capture. The countdown interval decides the capture mode: below 2000 ms it uses
     * fastTakePicture, otherwise the regular takePicture. (5000, 1000) is fast, and (12000, 2000)
     * is regular.
     */
    class CameraCountUtil extends CountDownTimer {
        private int picCount = 0;
        private boolean fastTakePicture = false;

        public CameraCountUtil(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            if (countDownInterval < 2000) {
                fastTakePicture = true;
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            Log.i(TAG, "onTick...");

            if (fastTakePicture) {
                mSurfaceView.fastTakePicture();
            } else {
                mSurfaceView.takePicture();
            }

            picCount++;
            Log.i(TAG, "picCount=" + picCount);
        }

        @Override
        public void onFinish() {
            Log.i(TAG, "onFinish...");
            // Clearing the shared recording flag here is what lets the next single tap start a new
            // burst.
            isCAMERARECORDING = false;
        }
    }

    /**
     * Always returns the same three prebuilt views. instantiateItem returns the view itself, so
     * identity comparison is enough in isViewFromObject.
     */
    class MyViewPagerAdapter extends PagerAdapter {
        private List<View> mList;

        public MyViewPagerAdapter(List<View> mList) {
            this.mList = mList;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(mList.get(position));
            return mList.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(mList.get(position));
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    class LoadNews extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
        }


    }

    class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        /**
         * Page indices match mCurrCameraState: 0 photo, 1 audio, 2 video. Audio recording is
         * stopped before moving to photo or video.
         */
        @Override
        public void onPageSelected(int position) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            int height = wm.getDefaultDisplay().getHeight();
            if (position == 0) {
                if (audioFlag) {
                    stopAudioRecord();
                    updateNumber();
                }
                toCamera();
                mModeSwitch.setViewPosition(0);
            } else if (position == 1) {
                // If a burst countdown exists, only the countdown is cancelled. Otherwise the
                // active recording is treated as video and stopped.
                if (isCAMERARECORDING) {
                    if (countUtil != null) {
                        countUtil.cancel();
                    } else {
                        stopVideoRecord();
                        updateNumber();
                    }
                    isCAMERARECORDING = false;
                }
                toAudio();
                mModeSwitch.setViewPosition(1);
            } else if (position == 2) {
                if (audioFlag) {
                    stopAudioRecord();
                    updateNumber();
                }
                toVideo();
                mModeSwitch.setViewPosition(2);
            }
        }

    }

    class DateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String receiverAction = intent.getAction();
            if (receiverAction.equals("android.intent.action.DATE_CHANGED")) {
            } else if (receiverAction.equals("android.intent.action.TIME_TICK")) {
                Log.i("time", "time===" + DateTime.getDateFormated("HH:mm:ss"));
            }
        }

    }

    /**
     * Estimates recording time left, in seconds, from free external storage and battery level, and
     * only shows a toast. Recording starts whatever the result.
     */
    private void checkLeftTime() {
        String sdStatus = Environment.getExternalStorageState();
        if (sdStatus.equals(Environment.MEDIA_MOUNTED)) {
            File f = Environment.getExternalStorageDirectory();
            StatFs statFs = new StatFs(f.getPath());
            long blockSize = statFs.getBlockSize();
            long blocks = statFs.getAvailableBlocks();
            // Free space is in KB. blockSize and blocks are both long, so the product does not
            // overflow int.
            long availableSpare = (blocks * blockSize) / 1024;
            Intent batteryInfo = getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            int level = batteryInfo.getIntExtra(BatteryManager.EXTRA_LEVEL, 100);
            int scale = batteryInfo.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            // This gives the battery as a percentage of its scale. For example, level 45 with
            // scale 50 gives 90.
            int percentage = (level * 100) / scale;
            int batteryTime = 0;
            int storageTime = 0;
            // Below 7 percent only the battery warning shows, and no time estimate is made.
            if (percentage < 7) {
                Toast.makeText(context, R.string.camera_battery_low, Toast.LENGTH_SHORT).show();
            } else {
                if (mCurrCameraState == 1) {
                    // In audio mode, 1 percent counts as 180 s and storage is used at about 1.6
                    // KB/s. At 50 percent and 16000 KB free, battery gives 9000 s and storage
                    // 10000 s, so 9000 s is used.
                    batteryTime = percentage * 18 * 10;
                    storageTime = (int) (availableSpare / 1.6);
                } else if (mCurrCameraState == 2) {
                    // In video mode, 1 percent counts as 90 s and storage is used at about 110
                    // KB/s. In any other state both stay 0, so the lowest message shows.
                    batteryTime = percentage * 9 * 10;
                    storageTime = (int) (availableSpare / 110);
                }
                int leftTime = (batteryTime < storageTime) ? batteryTime : storageTime;
                // The thresholds are 10800 s (3 h), 3600 s (1 h) and 1800 s (30 min). Anything
                // under 30 minutes gets the low message.
                if (leftTime >= 3 * 60 * 60) {
                    Toast.makeText(context, R.string.camera_lefttime_three, Toast.LENGTH_SHORT).show();
                } else if (leftTime >= 60 * 60 && leftTime < 3 * 60 * 60) {
                    Toast.makeText(context, R.string.camera_lefttime_one, Toast.LENGTH_SHORT).show();
                } else if (leftTime >= 30 * 60 && leftTime < 60 * 60) {
                    Toast.makeText(context, R.string.camera_lefttime_half, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, R.string.camera_lefttime_low, Toast.LENGTH_SHORT).show();
                }
            }

        }
    }

}
