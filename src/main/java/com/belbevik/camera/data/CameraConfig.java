package com.belbevik.camera.data;

import android.content.Context;
import android.hardware.Camera;

import java.util.List;

/**
 * What the camera screens need to know of each camera, read once at start: the picture size to
 * shoot with.
 */
public class CameraConfig {

	private Camera.Size mBestPictureSizeBack;

	public CameraConfig(Context context) {
	}

	/**
	 * Opens the back camera (cameraId 0), keeps its largest picture size and releases it. Only
	 * the back size is read, so the front camera (1) is not opened.
	 */
	public void initConfig(int cameraId) {
		if (cameraId != 0) {
			return;
		}
		Camera camera = null;
		try {
			camera = Camera.open(cameraId);
			List<Camera.Size> sizes = camera.getParameters().getSupportedPictureSizes();
			Camera.Size best = null;
			for (Camera.Size size : sizes) {
				if (best == null || size.width * size.height > best.width * best.height) {
					best = size;
				}
			}
			mBestPictureSizeBack = best;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (camera != null) {
				camera.release();
			}
		}
	}

	public Camera.Size getmBestPictureSizeBack() {
		return mBestPictureSizeBack;
	}
}
