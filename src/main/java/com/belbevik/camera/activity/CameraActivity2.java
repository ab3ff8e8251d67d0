/*
 * Full-screen portrait camera screen that shoots a series of JPEG photos with the back camera and
 * hands their list to the media editor. Each shot runs as a chain: startCamera posts an autofocus
 * request to the main-thread handler, the focus callback takes the picture, SavePicThread saves
 * and persists it off the main thread, and the handler records it, restarts the preview and clears
 * isCameraRecording so the next shot can start. In security mode, chosen by the isAnfangMode
 * extra, a Timer drives the shots and a double tap ends the screen; otherwise the user presses the
 * start button. The camera is opened in onCreate or surfaceCreated and released in
 * surfaceDestroyed and onDestroy.
 */
package com.belbevik.camera.activity;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.Size;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belbevik.camera.BaseActivity;
import com.belbevik.camera.R;
import com.belbevik.camera.bean.PictureBean;
import com.belbevik.camera.data.Global;
import com.belbevik.camera.events.EventExitAnFang;
import com.belbevik.camera.utils.ImageUtils;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class CameraActivity2 extends BaseActivity {

	private String TAG = CameraActivity2.class.getSimpleName();
	// 屏幕相关
	private int screenWidth, screenHeight;
	// 控制变量
	private boolean isCameraRecording = false;
	/**
	 * Read once from the isAnfangMode intent extra in onCreate; it selects timed shooting with the
	 * gesture overlay, and it makes onDestroy post EventExitAnFang.
	 */
	private boolean isAnfangMode = false;
	// 图片列表
	private CameraSizeComparator sizeComparator = new CameraSizeComparator();
	/**
	 * Grows by one PictureBean per saved shot, only on the main thread through handler; its size
	 * drives the counter badge, and btFinish sends the whole list to the editor.
	 */
	private ArrayList<PictureBean> mPictureList = new ArrayList<PictureBean>();
	// 摄像头相关
	private int mCurrCameraID = CameraInfo.CAMERA_FACING_FRONT;
	/**
	 * Null whenever the camera has been released; startCamera, surfaceCreated and the handler test
	 * it so a released camera is never used.
	 */
	private Camera camera;
	private Parameters parameters;
	private SurfaceHolder surfaceHolder;
	// 安方模式ui相关
	private Vibrator mVibrator;
	private Animation animation;
	private GestureDetector mAnfangGesture;

	// views
	@ViewById(R.id.mSurfaceView) SurfaceView mSurfaceView;
	@ViewById Button btBack, btSwitch, btFinish, btKnow;
	@ViewById RelativeLayout layoutTakePhoto, layoutAnfang;
	@ViewById TextView txtNumber, txtAnfangTip;
	@ViewById FrameLayout layoutNumber;

	public CameraActivity2() {
		super(R.string.main_title);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_camera2);
		// 初始化部分view
		mVibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
		animation = AnimationUtils.loadAnimation(context, R.anim.alpha_scale);
		// 初始化安方部分
		isAnfangMode = getIntent().getBooleanExtra("isAnfangMode", false);
		// initAnfang can run before mAnfangGesture is built because its touch listener reads that
		// field only when a touch arrives, which is after onCreate has finished.
		initAnfang();
		// 得到界面参数
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// The screen size must be known before initCamera below, which sizes the preview surface
		// from it.
		this.screenWidth = wm.getDefaultDisplay().getWidth();
		this.screenHeight = wm.getDefaultDisplay().getHeight();
		// 初始化相关
		initCamera();
		mSurfaceView.setFocusable(true);
		surfaceHolder = mSurfaceView.getHolder();
		// From here the surface lifecycle drives the camera, through mCallback.
		surfaceHolder.addCallback(mCallback);
		mAnfangGesture = new GestureDetector(context, new AnfangGestureListener());
	}

	public void initAnfang() {
		if (isAnfangMode) {
			txtAnfangTip.setText(R.string.picture_tip);
			layoutAnfang.setVisibility(View.VISIBLE);
			btBack.setVisibility(View.GONE);
			btSwitch.setVisibility(View.GONE);
			layoutTakePhoto.setVisibility(View.GONE);
			// 安防界面特殊监听
			layoutAnfang.setLongClickable(true);
			// Every touch on the overlay goes to mAnfangGesture, where a double tap stops the
			// timer and closes the screen.
			layoutAnfang.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					return mAnfangGesture.onTouchEvent(event);
				}
			});
			// 丢给定时器自动拍照
			cameraTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					// Runs on the Timer's own thread, first 1000 ms after scheduling and then
					// every 1500 ms; startCamera moves the work to the main thread, where a tick
					// that arrives while a shot is still in progress is dropped, though the 300 ms
					// vibration still happens.
					startCamera();
					mVibrator.vibrate(300);
				}
			}, 1000, 1500);
		} else {
			layoutAnfang.setVisibility(View.GONE);
			btBack.setVisibility(View.VISIBLE);
			btSwitch.setVisibility(View.VISIBLE);
			layoutTakePhoto.setVisibility(View.VISIBLE);
		}
	}

	@Click
	void btBack() {
		finish();
	}

	@Click
	void btSwitch() {

	}

	@Click
	void btKnow() {
		// The alpha_scale animation plays on the tip and the button as both are hidden, and
		// read_picture is stored as true in the preferences.
		txtAnfangTip.startAnimation(animation);
		txtAnfangTip.setVisibility(View.GONE);
		btKnow.startAnimation(animation);
		btKnow.setVisibility(View.GONE);
		Global.setPref(context, "read_picture", true);
	}

	@Click
	void btStart() {
		startCamera();
	}

	@Click
	void btFinish() {
		// Passes every shot recorded so far to EditMediasActivity_ and closes this screen.
		Intent it = new Intent(context, EditMediasActivity_.class);
		it.putExtra("addPictures", mPictureList);
		it.putExtra("manutype", 4);
		it.putExtra("from", "MainActivity");
		startActivity(it);
		finish();
	}

	/**
	 * Ties the camera's life to the preview surface: when the surface is created again, the camera
	 * is reopened if it was released, and when the surface is destroyed, the camera is released.
	 */
	SurfaceHolder.Callback mCallback = new SurfaceHolder.Callback() {
		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			if (camera == null) {
				initCamera();
			}
			try {
				// setPreviewDisplay needs an existing surface, so the preview can only start here
				// and not in onCreate.
				camera.setPreviewDisplay(surfaceHolder);
				camera.startPreview();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			closeCamera();
		}
	};

	/**
	 * Autofocus is requested on the main thread, and the picture is taken in the focus callback.
	 * This does nothing after closeCamera or while a shot is still being taken.
	 */
	private void startCamera() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (camera != null && !isCameraRecording) {
					isCameraRecording = true;
					camera.autoFocus(mAutoFocusCallBack);
				}
			}
		});
	}

	/**
	 * A second call finds camera null and only clears the flag. Clearing isCameraRecording lets
	 * the first shot after a reopen go through even if a shot was pending when the camera closed.
	 */
	private void closeCamera() {
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		isCameraRecording = false;
	}

	private void initCamera() {
		// The back camera is always opened, whatever mCurrCameraID holds.
		camera = Camera.open(CameraInfo.CAMERA_FACING_BACK);
		// 计算界面参数
		// 预览图像参数, 尽量放大以填满屏幕
		int newHeight = screenHeight;
		List<Size> mListSize = camera.getParameters().getSupportedPreviewSizes();
		// Sorted widest first by CameraSizeComparator, so entry 0 is the widest preview size the
		// camera offers.
		Collections.sort(mListSize, sizeComparator);
		Size size_preview = mListSize.get(0);
		// The display is rotated 90 degrees, so the preview's width runs along the screen height;
		// the surface takes the full height and a width in the preview's aspect ratio. Example: a
		// 1600x1200 preview on a 1080x1920 screen gives 1920*1200/1600 = 1440.
		int newWidth = newHeight * size_preview.height / size_preview.width;
		// The surface is never narrower than the screen, so no side bars show.
		if (newWidth < screenWidth) {
			newWidth = screenWidth;
		}
		FrameLayout.LayoutParams params = (LayoutParams) mSurfaceView.getLayoutParams();
		params.width = newWidth;
		params.height = newHeight;
		// The extra width is split evenly and the surface is shifted left by half of it: 1440 wide
		// on a 1080 screen gives leftMargin -180, cropping 180 px on each side.
		int leftMargin = (newWidth - screenWidth) / 2;
		params.leftMargin = -leftMargin;
		mSurfaceView.setLayoutParams(params);
		// The picture size is the back-camera size held in MainActivity.gCameraConfig, independent
		// of the preview size chosen above.
		Size size_picture = MainActivity.gCameraConfig.getmBestPictureSizeBack();
		// 相机参数
		parameters = camera.getParameters();
		parameters.setPreviewSize(size_preview.width, size_preview.height);
		parameters.setPictureSize(size_picture.width, size_picture.height);
		parameters.setPictureFormat(ImageFormat.JPEG);
		parameters.setJpegQuality(100);
		parameters.setSceneMode(Camera.Parameters.SCENE_MODE_AUTO);
		parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
		parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
		camera.setParameters(parameters);
		// Rotates only the on-screen preview for portrait display; the JPEG bytes delivered to
		// jpegCallback are not rotated by this.
		camera.setDisplayOrientation(90);
	}

	/**
	 * Orders sizes by width alone, largest first; sizes of equal width compare as 0 and, since
	 * Collections.sort is stable, keep their original order.
	 */
	public class CameraSizeComparator implements Comparator<Size> {
		public int compare(Size lhs, Size rhs) {
			if (lhs.width == rhs.width) {
				return 0;
			} else if (lhs.width < rhs.width) {
				return 1;
			} else {
				return -1;
			}
		}
	}

	// 对焦回调
	private AutoFocusCallback mAutoFocusCallBack = new AutoFocusCallback() {
		@Override
		public void onAutoFocus(boolean success, Camera camera) {
			Log.i(TAG, "onAutoFocus...");
			// The picture is taken whether or not focusing succeeded; the camera parameter here
			// shadows the field.
			camera.takePicture(null, null, jpegCallback);
		}
	};

	private PictureCallback jpegCallback = new PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			// Saving is moved off the main thread; the handler is what eventually lets the next
			// shot start.
			new SavePicThread(data).start();
		}
	};

	Timer cameraTimer = new Timer();

	class SavePicThread extends Thread {
		byte[] data = null;

		public SavePicThread(byte[] data) {
			this.data = data;
		}

		@Override
		public void run() {
			// Each shot is saved to storage and persisted as a PictureBean of type 4 on this
			// background thread. The handler appends it to mPictureList and updates the count.
			String path = ImageUtils.saveToSDCard(context, data);
			PictureBean p = new PictureBean();
			p.setType(4);
			p.setPath(path);
			p.setModifiedTime(System.currentTimeMillis());
			p.save();
			// handleMessage ignores the what value and treats every message as a saved
			// PictureBean.
			handler.sendMessage(handler.obtainMessage(0, p));
		}
	}

	/**
	 * Created at construction on the main thread, so handleMessage and the runnables posted by
	 * startCamera both run there, which keeps camera, mPictureList and isCameraRecording on one
	 * thread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			mPictureList.add((PictureBean) msg.obj);
			updateNumber();
			// 关键, 继续下一次拍照
			if (camera != null) {
				// Android stops the preview when takePicture runs, so it is restarted here before
				// the flag is cleared; the null check covers a camera released while the shot was
				// still being saved.
				camera.startPreview();
			}
			isCameraRecording = false;
		};
	};

	private void updateNumber() {
		// Shows the count when at least one shot exists and hides the badge otherwise.
		if (mPictureList != null && mPictureList.size() > 0) {
			layoutNumber.setVisibility(View.VISIBLE);
			txtNumber.setText("" + mPictureList.size());
		} else {
			layoutNumber.setVisibility(View.GONE);
		}
	}

	public class AnfangGestureListener extends SimpleOnGestureListener {
		@Override
		public boolean onDoubleTapEvent(MotionEvent e) {
			// A cancelled Timer can't be rescheduled, so no more shots are taken after this, even
			// before finish takes effect.
			if (cameraTimer != null) {
				cameraTimer.cancel();
			}
			if (mVibrator != null) {
				mVibrator.cancel();
			}
			finish();
			return super.onDoubleTapEvent(e);
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			return super.onSingleTapConfirmed(e);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the camera and stops the Timer and any vibration; EventExitAnFang is posted on
		// the default EventBus only when the screen ran in security mode.
		closeCamera();
		if (cameraTimer != null) {
			cameraTimer.cancel();
		}
		if (mVibrator != null) {
			mVibrator.cancel();
		}
		if (isAnfangMode) {
			EventBus.getDefault().post(new EventExitAnFang());
		}
	}
}
