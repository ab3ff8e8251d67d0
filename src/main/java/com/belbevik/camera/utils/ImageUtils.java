package com.belbevik.camera.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.belbevik.camera.data.Global;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves and compresses pictures in the app folder. Each method returns the written file's path,
 * or "" when nothing was written.
 */
public class ImageUtils {

	/** Longest side of a compressed picture, in pixels. */
	private static final int MAX_SIDE = 1280;

	/** Saves JPEG bytes from the camera as a new picture in the picture folder. */
	public static String saveToSDCard(Context context, byte[] data) {
		File file = newFile(context, Global.PICTURE_DIR, ".jpg");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			out.write(data);
			return file.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		} finally {
			close(out);
		}
	}

	/**
	 * Writes a copy of srcPath scaled to at most MAX_SIDE pixels to destPath (a new file in the
	 * temporary folder when destPath is empty).
	 */
	public static String compressImage(Context context, String srcPath, String destPath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(srcPath, options);
		int sample = 1;
		while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
			sample *= 2;
		}
		return compress(context, srcPath, destPath, sample);
	}

	/** Like compressImage, but always halves the width and height. */
	public static String compressImageByTwo(Context context, String srcPath, String destPath) {
		return compress(context, srcPath, destPath, 2);
	}

	/** Saves a bitmap (e.g. a video thumbnail) as a JPEG in the temporary folder. */
	public static String saveBitmapPath(Context context, Bitmap bitmap) {
		if (bitmap == null) {
			return "";
		}
		return writeJpeg(bitmap, newFile(context, Global.TMP_DIR, ".jpg"));
	}

	/** Same as saveBitmapPath. */
	public static String saveBitmapPath2(Context context, Bitmap bitmap) {
		return saveBitmapPath(context, bitmap);
	}

	private static String compress(Context context, String srcPath, String destPath, int sample) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
		if (bitmap == null) {
			return "";
		}
		File dest = TextUtils.isEmpty(destPath) ? newFile(context, Global.TMP_DIR, ".jpg")
				: new File(destPath);
		String path = writeJpeg(bitmap, dest);
		bitmap.recycle();
		return path;
	}

	private static String writeJpeg(Bitmap bitmap, File file) {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			return file.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		} finally {
			close(out);
		}
	}

	private static File newFile(Context context, String dirName, String ext) {
		File dir = new File(Global.getAppPath(context), dirName);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return new File(dir, System.currentTimeMillis() + "_" + System.nanoTime() % 1000 + ext);
	}

	private static void close(FileOutputStream out) {
		if (out != null) {
			try {
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
