package com.belbevik.camera.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.belbevik.camera.utils.ImageUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Camera preview of CameraActivity. It opens the camera when its surface is created and releases
 * it when the surface goes. Pictures are saved with ImageUtils.saveToSDCard and their path is
 * handed to the GetPicturePath callback; videos are recorded with a MediaRecorder on the same
 * camera. The preview stays stopped after takePicture until openPreviewWindow.
 */
public class MySurfaceView extends SurfaceView implements SurfaceHolder.Callback {

	public interface GetPicturePath {
		void picturePath(String path);
	}

	private Context context;
	private SurfaceHolder holder;
	private Camera mCamera;
	private int mCameraId;
	/** A Camera.Parameters flash mode: "off", "on" or "auto". */
	private String mFlashState = Camera.Parameters.FLASH_MODE_OFF;
	private MediaRecorder mRecorder;
	private String mRecordPath;
	private GetPicturePath picturePathCallback;

	public MySurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		holder = getHolder();
		holder.addCallback(this);
	}

	public void setmCameraId(int cameraId) {
		mCameraId = cameraId;
	}

	public void setmFlashState(String flashState) {
		mFlashState = flashState;
		setParameters();
	}

	public String getmFlashState() {
		return mFlashState;
	}

	public void getPicturePath(GetPicturePath callback) {
		picturePathCallback = callback;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		openCamera();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		releaseCamera();
	}

	private void openCamera() {
		mCamera = Camera.open(mCameraId);
		mCamera.setDisplayOrientation(90);
		setParameters();
		try {
			mCamera.setPreviewDisplay(holder);
		} catch (IOException e) {
			e.printStackTrace();
		}
		mCamera.startPreview();
	}

	private void releaseCamera() {
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	/** Applies the flash state (where the camera has it) and the portrait rotation of pictures. */
	private void setParameters() {
		if (mCamera == null) {
			return;
		}
		Camera.Parameters parameters = mCamera.getParameters();
		List<String> flashModes = parameters.getSupportedFlashModes();
		if (flashModes != null && flashModes.contains(mFlashState)) {
			parameters.setFlashMode(mFlashState);
		}
		parameters.setRotation(mCameraId == 0 ? 90 : 270);
		mCamera.setParameters(parameters);
	}

	public void takePicture() {
		mCamera.takePicture(null, null, jpegCallback);
	}

	/** Saves the next preview frame instead of taking a full picture; the preview keeps running. */
	public void fastTakePicture() {
		mCamera.setOneShotPreviewCallback(previewCallback);
	}

	public void openPreviewWindow() {
		mCamera.startPreview();
	}

	/** Moves to the other camera (0 back, 1 front) and returns its id. */
	public int switchCamera() {
		releaseCamera();
		mCameraId = mCameraId == 0 ? 1 : 0;
		openCamera();
		return mCameraId;
	}

	public void startRecord(int cameraId, String path) {
		mRecordPath = path;
		mCamera.unlock();
		mRecorder = new MediaRecorder();
		mRecorder.setCamera(mCamera);
		mRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
		mRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
		mRecorder.setProfile(CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_HIGH));
		mRecorder.setOrientationHint(cameraId == 0 ? 90 : 270);
		mRecorder.setOutputFile(path);
		mRecorder.setPreviewDisplay(holder.getSurface());
		try {
			mRecorder.prepare();
			mRecorder.start();
		} catch (IOException e) {
			e.printStackTrace();
			mRecorder.release();
			mRecorder = null;
			mCamera.lock();
		}
	}

	/** Returns the path of the recorded video. */
	public String stopRecord() {
		if (mRecorder == null) {
			return null;
		}
		try {
			mRecorder.stop();
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		mRecorder.release();
		mRecorder = null;
		mCamera.lock();
		return mRecordPath;
	}

	private void picturePath(byte[] jpeg) {
		String path = ImageUtils.saveToSDCard(context, jpeg);
		if (picturePathCallback != null) {
			picturePathCallback.picturePath(path);
		}
	}

	private Camera.PictureCallback jpegCallback = new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			picturePath(data);
		}
	};

	private Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
		@Override
		public void onPreviewFrame(byte[] data, Camera camera) {
			Camera.Parameters parameters = camera.getParameters();
			Camera.Size size = parameters.getPreviewSize();
			YuvImage image = new YuvImage(data, parameters.getPreviewFormat(), size.width, size.height, null);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			image.compressToJpeg(new Rect(0, 0, size.width, size.height), 90, out);
			picturePath(out.toByteArray());
		}
	};
}
