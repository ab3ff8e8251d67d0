package com.belbevik.camera;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ListFragment;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mobstat.StatService;
import com.bugsnag.android.Bugsnag;
import com.belbevik.camera.activity.ChooseMediasActivity_;
import com.belbevik.camera.activity.StartActivity_;
import com.belbevik.camera.bean.AudioBean;
import com.belbevik.camera.bean.PictureBean;
import com.belbevik.camera.bean.VideoBean;
import com.belbevik.camera.data.DbHelper;
import com.belbevik.camera.data.Global;
import com.belbevik.camera.data.Shortcut;
import com.belbevik.camera.events.EventLockOff;
import com.belbevik.camera.events.EventNetworkState;
import com.belbevik.camera.events.EventScreenOff;
import com.belbevik.camera.events.EventScreenOn;
import com.belbevik.camera.server.LoginByHashThread;
import com.belbevik.camera.utils.Utils;
import com.belbevik.camera.view.LockView;
import com.belbevik.camera.view.ProgressView;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

public class BaseActivity extends Activity {
    private static long EXPIRE_TIME = 10 * 60 * 1000;
    private static long LAST_PAUSE_TIME;

    private static int REQUEST_SELECT_MEDIA = 101;
    private static int REQUEST_SELECT_SYS_IMAGE = 201;
    private static int REQUEST_SELECT_SYS_VIDEO = 202;
    private static int REQUEST_SELECT_SYS_AUDIO = 203;
    private static int REQUEST_CAMERA = 204;
    protected static int REQUEST_SELECT_CONTACTS = 301;
    protected static int REQUEST_SELECT_LOCATION = 401;
    public NotificationManager mNotificationManager;

    protected Context context;
    protected SlidingMenu slidingMenu;
    protected ListFragment mFrag;
    protected CameraApplication application;
    protected ProgressView progressView;
    protected boolean isShown;
    public BaseActivity(int titleRes){
        mTitleRes = titleRes;
    } 
    private int mTitleRes;
    private String cameraOutputPath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            cameraOutputPath = savedInstanceState.getString("cameraOutputPath");
        }
        this.context = this;
        this.application = CameraApplication.getInstance();
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        slidingMenu = new SlidingMenu(context); // the lock saves and restores its touch mode
        EventBus.getDefault().register(this);
        Bugsnag.register(this, Global.BUGSNAG_KEY);
        Bugsnag.onActivityCreate(this);
        setTitle(mTitleRes);
        getWidthHeight();
    }

    /**
     * 获取屏幕宽高存入全局
     */
    private void getWidthHeight() {
        WindowManager w = ((Activity) context).getWindowManager();
        Display d = w.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        d.getMetrics(metrics);
        Global.setPref(context, "width", metrics.widthPixels);
        Global.setPref(context, "height", metrics.heightPixels);
    }

    protected boolean lockFlag = false;

    private boolean isFirstShow = true;

    @Override
    protected void onResume() {
        super.onResume();
        isShown = true;
        log("onResume");
        StatService.onResume(this);
        Bugsnag.onActivityResume(this);
        JPushInterface.onResume(this);
        checkPass(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        isShown = false;
        LAST_PAUSE_TIME = new Date().getTime(); // 存下暂停时间
        log("onPause");
        StatService.onPause(this);
        JPushInterface.onPause(this);
        Bugsnag.onActivityPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("cameraOutputPath", cameraOutputPath);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                goBack();
                result = true;
                break;
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }

    protected void goBack() {
        finish();
    }
    /**
     * 验证超时或强制验证时，显示图形密码锁
     */
    protected void checkPass(boolean forceCheck) {
        log("checkPass, className: %s", getLocalClassName());
        boolean isNeedCheck;

        long currentTime = new Date().getTime();
        if (LockView.LAST_CHECKED_TIME != 0 && (currentTime - LockView.LAST_CHECKED_TIME <= EXPIRE_TIME || currentTime - LAST_PAUSE_TIME <= EXPIRE_TIME)) {
            isNeedCheck = false;
        } else {
            isNeedCheck = true;
        }

        log("checkPass, application.getCurrentUser(): %s, DbHelper.getLoggedUser(): %s", application.getCurrentUser(), DbHelper.getLoggedUser());
        if (application.getCurrentUser() != null && (isNeedCheck || forceCheck) && !lockFlag && !getIntent().getBooleanExtra("fromShortcut", false)) {
            lockView = new LockView(context);
            if (TextUtils.isEmpty(application.getCurrentUser().getPatternPass())) {
                log("无图形密码");
                lockView.setLockAction("SET_PASS");
            } else {
                log("有图形密码");
                lockView.setLockAction("CHECK_PASS");
            }
            if (!lockFlag) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                addContentView(lockView, params);
                onShowLockView();
                lockFlag = true;
                if (slidingMenu.isMenuShowing()) {
                    slidingMenu.showContent();
                }
                flagTouchMode = slidingMenu.getTouchModeAbove();
                slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
            }
        }
    }

    private int flagTouchMode = -1;
    protected void onShowLockView() {};

    private LockView lockView;
    protected void showLoadingView(boolean show) {};
    protected void showLoadingView() {
        if (isFirstShow) {
            progressView = new ProgressView(context);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            addContentView(progressView, params);
        }
    }

    protected void hideLoadingView() {
        if (progressView.getVisibility() == View.VISIBLE) {
            progressView.setVisibility(View.GONE);
        }
        isFirstShow = false;
    }

    public void onEventMainThread(EventLockOff event) {
        if (flagTouchMode != -1) {
            slidingMenu.setTouchModeAbove(flagTouchMode);
            lockFlag = false;
        }
        if (lockView != null) {
            lockView.setVisibility(View.GONE);
        }
    }

    public void onEventMainThread(EventScreenOn event) {
        log("屏幕开启");
    }

    public void onEventMainThread(EventScreenOff event) {
        log("屏幕关闭");
    }

    public void toast(String text) {
        Utils.showToast(context, text);
    }

    public void toast(int textResourceId) {
        Utils.showToast(context, textResourceId);
    }
    
    public void toast(String text, int time) {
        Toast.makeText(context, text, time).show();
    }

    public void toast(int textResourceId, int time) {
        Utils.showToastTime(context, textResourceId, time);
    }

    public void log(String format, Object... args) {
        String log = String.format(format, args);
        Log.i(getClass().getSimpleName(), log);
    }

    public void log(String log) {
        Log.i(getClass().getSimpleName(), log);
    }

    protected void selectMedia(int type, boolean multiSelectMode) {
        Intent intent = new Intent(this, ChooseMediasActivity_.class);
        intent.putExtra("action", "select");
        intent.putExtra("type", type);
        intent.putExtra("multiSelectMode", multiSelectMode);
        intent.putExtra("from", "BaseActivity");
        startActivityForResult(intent, REQUEST_SELECT_MEDIA);
    }
    
    protected void selectSysImage() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI); 
        startActivityForResult(intent, REQUEST_SELECT_SYS_IMAGE);
    }
    
    protected void selectSysVideo() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI); 
        startActivityForResult(intent, REQUEST_SELECT_SYS_VIDEO);
    }

    protected void selectSysAudio() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, REQUEST_SELECT_SYS_AUDIO);
    }
    
    /**
     * @param outputPath 拍照后的图片的路径
     */
    protected void captureFromCamera(String outputPath) {
        if (TextUtils.isEmpty(outputPath)) {
            File f = new File(Global.getAppPath(this) + File.separator + Global.TMP_DIR);
            if (!f.exists()) {
                f.mkdirs();
            }
            cameraOutputPath = f.getAbsolutePath() + File.separator + "capture_tmp_" + System.currentTimeMillis() + ".jpg";
        } else {
            cameraOutputPath = outputPath;
        }
        File output = new File(cameraOutputPath);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); 
        Uri uri = Uri.fromFile(output);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);  
        startActivityForResult(intent, REQUEST_CAMERA); 
    }
    
    protected void onSelectedImage(PictureBean image) {};
    protected void onSelectedImages(ArrayList<PictureBean> images) {};
    protected void onSelectedVideos(ArrayList<VideoBean> videos) {};
    protected void onSelectedAudios(ArrayList<AudioBean> audios) {};
    protected void onSelectedSysImage(PictureBean image) {};
    protected void onSelectedSysVideo(VideoBean video) {};
    protected void onSelectedSysAudio(AudioBean audio) {};
    protected void onCapturedImage(String filePath) {};

    @Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {   
        super.onActivityResult(requestCode, resultCode, data);  
        if (resultCode == RESULT_OK) {   
            int type;
            boolean multiSelectMode;
            if (requestCode == REQUEST_SELECT_MEDIA && data != null) {
                type = data.getIntExtra("type", 4);
                multiSelectMode = data.getBooleanExtra("multiSelectMode", true);
                switch (type) {
                    case 4: // 图片
                        if (multiSelectMode) {
                            onSelectedImages((ArrayList<PictureBean>) data.getSerializableExtra("medias"));
                        } else {
                            onSelectedImage((PictureBean) data.getSerializableExtra("medias"));
                        }
                        break;
                    case 5: // 音频
                        onSelectedAudios((ArrayList<AudioBean>) data.getSerializableExtra("medias"));
                        break;
                    case 6: // 视频
                        onSelectedVideos((ArrayList<VideoBean>) data.getSerializableExtra("medias"));
                        break;
                    default:
                        break;
                }
            } else if (requestCode == REQUEST_SELECT_SYS_IMAGE && data != null) {
                PictureBean image = new PictureBean();
                int picId = 0;
                Uri selected = data.getData();
                String[] filePathColumn = { MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID };  
                Cursor cursor = getContentResolver().query(selected, null, null, null, null);
                Utils.printCursor("cursor: ", cursor);
                String picturePath = null;
                if (cursor != null) {
                    if (cursor.moveToFirst() && cursor.getColumnIndex(filePathColumn[0]) >= 0 && cursor.getColumnIndex(filePathColumn[1]) >= 0) {
                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        picturePath = cursor.getString(columnIndex);
                        picId = cursor.getInt(cursor.getColumnIndex(filePathColumn[1]));
                    }
                    cursor.close();
                }
                log("image path: %s, id: %s", picturePath, picId);
                image.setPath(picturePath);
                String[] projection = new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA };
                cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, MediaStore.Images.Media._ID + "=" + picId, null, null);
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    String thumbPath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    log("thumb path: %s", thumbPath);
                    image.setThumbPath(thumbPath);
                }
                if (cursor != null) {
                    cursor.close();
                }
                onSelectedSysImage(image);
            } else if (requestCode == REQUEST_SELECT_SYS_VIDEO && data != null) {
                VideoBean video = new VideoBean();
                int mediaId = 0;
                Uri selected = data.getData();
                String[] filePathColumn = { MediaStore.Video.Media.DATA, MediaStore.Video.Media._ID };  
                Cursor cursor = getContentResolver().query(selected, null, null, null, null);
                Utils.printCursor("cursor: ", cursor);
                String path = null;
                if (cursor != null) {
                    if (cursor.moveToFirst() && cursor.getColumnIndex(filePathColumn[0]) >= 0 && cursor.getColumnIndex(filePathColumn[1]) >= 0) {
                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        path = cursor.getString(columnIndex);
                        mediaId = cursor.getInt(cursor.getColumnIndex(filePathColumn[1]));
                    }
                    cursor.close();
                }
                log("video path: %s, id: %s", path, mediaId);
                video.setPath(path);
                String projection[] = new String[] { MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA };
                cursor = getContentResolver().query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, null, MediaStore.Video.Thumbnails.VIDEO_ID + "=?", new String[] { String.valueOf(mediaId) }, null);
                Utils.printCursor("cursor2: ", cursor);
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    String thumbPath = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Thumbnails.DATA));
                    log("thumb path: %s", thumbPath);
                    video.setThumbPath(thumbPath);
                }
                if (cursor != null) {
                    cursor.close();
                }
                onSelectedSysVideo(video);
            } else if (requestCode == REQUEST_SELECT_SYS_AUDIO && data != null) {
                AudioBean audio = new AudioBean();
                int mediaId = 0;
                Uri selected = data.getData();
                String[] filePathColumn = { MediaStore.Audio.Media.DATA, MediaStore.Audio.Media._ID };
                Cursor cursor = getContentResolver().query(selected, null, null, null, null);
                Utils.printCursor("cursor: ", cursor);
                String path = null;
                if (cursor != null) {
                    if (cursor.moveToFirst() && cursor.getColumnIndex(filePathColumn[0]) >= 0 && cursor.getColumnIndex(filePathColumn[1]) >= 0) {
                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        path = cursor.getString(columnIndex);
                        mediaId = cursor.getInt(cursor.getColumnIndex(filePathColumn[1]));
                    }
                    cursor.close();
                }
                log("audio path: %s, id: %s", path, mediaId);
                audio.setPath(path);
                cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Audio.Media._ID + "=" + mediaId, null, null);
                Utils.printCursor("cursor2: ", cursor);
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    long duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
                    log("duration: %s", duration);
                    audio.setDuration(duration);
                }
                if (cursor != null) {
                    cursor.close();
                }
                onSelectedSysAudio(audio);
            } else if (requestCode == REQUEST_CAMERA) {
                onCapturedImage(cameraOutputPath);
            }
        }
    }

    /**
     * 在通知栏显示快捷方式
     * @param isOngoing 是否正在录制，录制中点击视频、音频按钮只发出提示广播
     */
    public void Shortcut(boolean isOngoing){
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
    	NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
		RemoteViews mRemoteViews = new RemoteViews(getPackageName(),R.layout.layout_notification);
		
		// 申明参数，当用户打开的时候需要处理的事件
		Intent mIntent = new Intent(this, StartActivity_.class);
		mIntent.putExtra("fromShortcut", true);
		mIntent.putExtra("shortcust_btn_tag", "shortcut_camera");
		PendingIntent intent_camera = PendingIntent.getActivity(this,  // 上下文
				Shortcut.SHORTCUT_CAMERA_CODE, // 请求码
				mIntent, // 意图
				PendingIntent.FLAG_UPDATE_CURRENT); // 标记
		mRemoteViews.setOnClickPendingIntent(R.id.btn_shortcut_camera,intent_camera);

		mIntent.putExtra("shortcust_btn_tag", "shortcut_video");
		
		PendingIntent intent_video;
		
		if (isOngoing) {
			Intent textIntent = new Intent("com.short.action.recording");
			intent_video = PendingIntent.getBroadcast(this, Shortcut.SHORTCUT_VIDEO_CODE, textIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		} else {
			intent_video = PendingIntent.getActivity(this,  // 上下文
					Shortcut.SHORTCUT_VIDEO_CODE, // 请求码
					mIntent, // 意图
					PendingIntent.FLAG_UPDATE_CURRENT); // 标记
		}
		mRemoteViews.setOnClickPendingIntent(R.id.btn_shortcut_video, intent_video);
		
		mIntent.putExtra("shortcust_btn_tag", "shortcut_audio");
		
		PendingIntent intent_audio;
		
		if (isOngoing) {
			Intent textIntent = new Intent("com.short.action.recording");
			intent_audio = PendingIntent.getBroadcast(this, Shortcut.SHORTCUT_AUDIO_CODE, textIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		} else {
			intent_audio = PendingIntent.getActivity(this,  // 上下文
					Shortcut.SHORTCUT_AUDIO_CODE, // 请求码
					mIntent, // 意图
					PendingIntent.FLAG_UPDATE_CURRENT); // 标记
		}
		mRemoteViews.setOnClickPendingIntent(R.id.btn_shortcut_audio, intent_audio);

		mBuilder.setContent(mRemoteViews)// 设置自定意布局
				.setWhen(System.currentTimeMillis())
				.setTicker(getResources().getString(R.string.app_name))
				.setPriority(Notification.PRIORITY_DEFAULT).setOngoing(true)
				.setSmallIcon(R.drawable.shortcut_icon) ;

		Notification notify = mBuilder.build();
		notify.flags |= Notification.FLAG_NO_CLEAR;
		mNotificationManager.notify(Shortcut.SHORTCUT_ID, notify);
		}
    }

    /**
     * 用广播来做(onEvent)，网络一变化就执行
     */
    public void onEventMainThread(EventNetworkState event) {
    	if (Global.isNetworkAvailable(context)) {
    		new LoginByHashThread(context).execute();
		}
    }
}
