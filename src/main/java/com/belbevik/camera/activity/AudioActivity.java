/*
 * Records audio takes into timestamped files, saves a bean for each one and collects them in a
 * list that the finish button hands to the media editor. The screen runs in one of two layouts
 * picked by an intent extra: button-driven, or anfang mode, where a gesture detector turns a
 * single tap into start/stop and a double tap into exit. The shared flag isCameraRecording decides
 * whether a toggle starts or stops a take. Every exit path checks that flag and stops a running
 * take before leaving. The ringer is silenced on creation and the captured mode is put back in
 * onDestroy.
 */
package com.belbevik.camera.activity;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.os.Vibrator;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belbevik.camera.BaseActivity;
import com.belbevik.camera.R;
import com.belbevik.camera.bean.AudioBean;
import com.belbevik.camera.data.Global;
import com.belbevik.camera.events.EventExitAnFang;
import com.belbevik.camera.utils.Mp3EncodeClient;
import com.belbevik.camera.utils.MyAudioManager;
import com.belbevik.camera.utils.Utils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 安防录制音频
 *
 */
@EActivity
public class AudioActivity extends BaseActivity {

    private static String TAG = AudioActivity.class.getSimpleName();
    @ViewById
    Button btKnow;//知道了
    @ViewById
    ImageButton imgStart;
    @ViewById
    Button btBack;
    @ViewById
    Button btFinish;
    @ViewById
    RelativeLayout layoutAudio;
    @ViewById
    Chronometer mChronometer;//计时器
    @ViewById
    TextView txtTip;
    @ViewById
    FrameLayout layoutNumber;
    @ViewById
    TextView txtNumber;
    @ViewById
    RelativeLayout layoutAnfang;
    @ViewById
    TextView txtAnfangTip;//安防录音
    @ViewById
    ImageView imgDot;//闪烁的点
    public Vibrator mVibrator;//震动
    /**
     * Read from the intent extra "isAnfangMode" in onCreate, defaulting to false; initAnfang,
     * onKeyDown and onDestroy all branch on it.
     */
    private Boolean isAnfangMode = false;//安防模式
    /**
     * True only between startRecord and stopRecord; every toggle and exit path reads it to decide
     * whether a take must be stopped first.
     */
    private Boolean isCameraRecording = false;//是否正在录制中
    public AudioManager audioManager;
    /**
     * Holds the ringer mode found at creation so onDestroy can put back that exact mode, not just
     * normal.
     */
    private int mRingerMode = AudioManager.RINGER_MODE_NORMAL;
    private MyAudioManager mAudioManager;
    /**
     * One AudioBean per finished take, in the order recorded; its size drives the counter and the
     * whole list goes to the editor.
     */
    private ArrayList<AudioBean> mAudioList = new ArrayList<>();
    /**
     * Created only in anfang mode, so it stays null in the button layout.
     */
    private GestureDetector mAnfangGesture;//安防手势
    private Mp3EncodeClient mp3EncodeClient;

    public AudioActivity() {
        super(R.string.main_title);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_audio);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // The phone stays silent while this screen is open. The ringer is set back to normal in
        // onDestroy, and in anfang mode also on double tap and back key.
        mRingerMode = audioManager.getRingerMode();
        audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);

        mVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        // Must be read before initAnfang, which picks the layout from it.
        isAnfangMode = getIntent().getBooleanExtra("isAnfangMode", false);
        initAnfang();
        mAudioManager = new MyAudioManager(context);

        // Called again after every take so the tip can change as recordings are added.
        checkLeftTime();

    }

    /**
     * Shows exactly one of the two layouts; in anfang mode all touches on the anfang layout go
     * through the gesture detector.
     */
    public void initAnfang() {
        if (isAnfangMode) {
            txtAnfangTip.setText(R.string.audio_tip);
            mAnfangGesture = new GestureDetector(this, new AnfangGestureListener());
            layoutAnfang.setVisibility(View.VISIBLE);
            layoutAudio.setVisibility(View.GONE);
            // A long-clickable view consumes the down event even when the detector returns false,
            // so the rest of the gesture still reaches this listener.
            layoutAnfang.setLongClickable(true);
            layoutAnfang.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return mAnfangGesture.onTouchEvent(event);
                }
            });
        } else {
            layoutAnfang.setVisibility(View.GONE);
            layoutAudio.setVisibility(View.VISIBLE);
        }
    }

    @Click
    void imgStart() {
        if (isCameraRecording) {
            stopRecord();
        } else {
            startRecord();
        }
    }

    @Click
    void btFinish() {
        // manutype 5 matches the type stored on each bean; the button is hidden while recording,
        // so a running take is never handed off.
        Intent it = new Intent(context, EditMediasActivity_.class);
        it.putExtra("addAudios", mAudioList);
        it.putExtra("manutype", 5);
        it.putExtra("from", "MainActivity");
        startActivity(it);
        finish();
    }

    @Click
    void btBack() {
        // Stopping first saves the take before the screen closes.
        if (isCameraRecording) {
            stopRecord();
        }
        finish();
    }

    @Click
    void btKnow() {

        // The animation starts before the views are hidden, and the pref records that the tip was
        // read.
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.alpha_scale);
        txtAnfangTip.startAnimation(animation);

        txtAnfangTip.setVisibility(View.GONE);
        btKnow.setVisibility(View.GONE);
        Global.setPref(context, "read_video", true);
    }

    private void startRecord() {
        // An empty path means the file could not be created; nothing starts and the flag stays
        // false.
        String audioPath = getAudioPath();
        if (audioPath.isEmpty()) {
            return;
        }
        // Set before recording starts so every exit path (back button, back key, double tap,
        // onDestroy) sees a take in progress and stops it.
        isCameraRecording = true;
        startFlash();
        txtTip.setVisibility(View.GONE);
        // Resetting the base makes each take count from zero, and the format shows only the
        // elapsed time.
        mChronometer.setFormat("%1$s");
        mChronometer.setBase(SystemClock.elapsedRealtime());
        mChronometer.start();
        mAudioManager.startRecord(audioPath);
        imgStart.setImageResource(R.drawable.bt_camera_audio_stop);
        btFinish.setVisibility(View.GONE);
    }

    private void stopRecord() {
        isCameraRecording = false;
        stopFlash();
        String audio_path = mAudioManager.stopRecord();
        mChronometer.stop();
        imgStart.setImageResource(R.drawable.bt_camera_button);
        btFinish.setVisibility(View.VISIBLE);
        // Measured from the base set in startRecord. For example, stopping after 650 ms stores
        // 1000, while 4200 ms is stored as it is.
        long duration = SystemClock.elapsedRealtime() - mChronometer.getBase();

        Log.i(TAG, "getBase=" + mChronometer.getBase() + ";duration=" + duration);
        AudioBean audio_bean = new AudioBean();
        audio_bean.setType(5);
        audio_bean.setModifiedTime(System.currentTimeMillis());
        audio_bean.setPath(audio_path);
        if (duration < 1000) {
            audio_bean.setDuration(1000);
        } else {
            audio_bean.setDuration(duration);
        }
        // The bean is saved before it joins the list, so the list only holds beans that save was
        // called on.
        audio_bean.save();
        mAudioList.add(audio_bean);
        // Refreshes the tip and the counter to reflect the new take.
        checkLeftTime();
        updateNumber();
    }

    /**
     * A single tap vibrates 100 ms and starts a take, or vibrates 300 ms and stops one. A double
     * tap stops any take, sets the ringer to normal and closes the screen.
     */
    public class AnfangGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            Log.i(TAG, "onDoubleTapEvent...");
            if (isCameraRecording) {
                stopRecord();
            }
            audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
            finish();

            return super.onDoubleTapEvent(e);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            Log.i(TAG, "onSingleTapConfirmed...");
            if (isCameraRecording) {
                stopRecord();
                mVibrator.vibrate(300);
            } else {
                mVibrator.vibrate(100);
                startRecord();
            }
            return super.onSingleTapConfirmed(e);
        }
    }

    /**
     * The dot flashes with an even, linear pace for as long as a take runs; stopFlash undoes both
     * the animation and the visibility.
     */
    public void startFlash() {
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.alpha_anfang_dot);
        LinearInterpolator lin = new LinearInterpolator();
        animation.setInterpolator(lin);
        imgDot.startAnimation(animation);
        imgDot.setVisibility(View.VISIBLE);
    }

    public void stopFlash() {
        // The animation is cleared before hiding so the dot does not keep animating while gone.
        imgDot.clearAnimation();
        imgDot.setVisibility(View.GONE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The event still goes to super afterwards, so the default back handling goes ahead once
        // the take is saved.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isCameraRecording) {
                stopRecord();
            }
            if (isAnfangMode) {
                mVibrator.vibrate(300);
                audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Covers a screen torn down mid-take by any route, so that take is still stopped and
        // saved.
        if (isCameraRecording) {
            stopRecord();
        }
        // Puts back the mode captured in onCreate, which may differ from the normal mode set on
        // double tap or back.
        audioManager.setRingerMode(mRingerMode);
        if (isAnfangMode) {
            // Only anfang mode posts the exit event on the default bus.
            EventBus.getDefault().post(new EventExitAnFang());
        }
        super.onDestroy();
    }

    public void checkLeftTime() {
        // A zero result leaves txtTip as it was; it is not hidden here.
        int resId = Utils.checkLeftTime(context, 1);
        if (resId != 0) {
            txtTip.setText(resId);
            txtTip.setVisibility(View.VISIBLE);
        }

    }

    /***
     * 获得录音临时文件的存储路径
     */
    private String getAudioPath() {
        // Stays empty if creating the file fails, which startRecord treats as a signal to abort.
        String filePath = "";
        File file = new File(Global.getAppPath(this) + File.separator + Global.Audio_DIR);
        if (!file.exists())
            file.mkdirs();
        // Named by the current time in milliseconds; if that file already exists, its path is
        // reused rather than recreated.
        file = new File(file, System.currentTimeMillis() + ".amr");
        if (!file.exists()) {
            try {
                file.createNewFile();
                filePath = file.getAbsolutePath();

            } catch (IOException e) {
                e.printStackTrace();
            }

        } else {
            filePath = file.getAbsolutePath();

        }

        return filePath;
    }

    private void updateNumber() {
        // The counter shows the number of takes made on this screen, so after the third take it
        // reads "3".
        if (mAudioList != null && mAudioList.size() > 0) {
            layoutNumber.setVisibility(View.VISIBLE);
            txtNumber.setText((mAudioList.size()) + "");
        } else {
            layoutNumber.setVisibility(View.GONE);
        }
    }

}
