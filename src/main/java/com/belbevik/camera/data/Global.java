package com.belbevik.camera.data;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import com.belbevik.camera.activity.VideoPlayActivity_;
import com.belbevik.camera.bean.AudioBean;
import com.belbevik.camera.bean.MediaBean;
import com.belbevik.camera.bean.PictureBean;
import com.belbevik.camera.bean.VideoBean;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * App-wide state and helpers: prefs, network, screen size, app folders and local media files.
 */
public class Global {

	/** True once a login (by password or hash) has succeeded in this process. */
	public static boolean CONNECTED = false;

	/** Placeholder; Bugsnag is registered with it but no real key is set. */
	public static final String BUGSNAG_KEY = "placeholder-key";

	/** Sub-folders of getAppPath. */
	public static final String PICTURE_DIR = "picture";
	public static final String VIDEO_DIR = "video";
	public static final String Audio_DIR = "audio";
	/** Camera captures, compressed copies and thumbnails; not listed as media. */
	public static final String TMP_DIR = "tmp";

	public static int gScreenWidth;
	public static int gScreenHeight;

	private static final int TYPE_PICTURE = 4;
	private static final int TYPE_AUDIO = 5;
	private static final int TYPE_VIDEO = 6;

	private static SharedPreferences prefs(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static String getPref(Context context, String key, String defValue) {
		return prefs(context).getString(key, defValue);
	}

	public static boolean getPref(Context context, String key, boolean defValue) {
		return prefs(context).getBoolean(key, defValue);
	}

	public static int getPref(Context context, String key, int defValue) {
		return prefs(context).getInt(key, defValue);
	}

	public static float getPref(Context context, String key, float defValue) {
		return prefs(context).getFloat(key, defValue);
	}

	public static long getPrefLong(Context context, String key, long defValue) {
		return prefs(context).getLong(key, defValue);
	}

	public static void setPref(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).commit();
	}

	public static void setPref(Context context, String key, boolean value) {
		prefs(context).edit().putBoolean(key, value).commit();
	}

	public static void setPref(Context context, String key, int value) {
		prefs(context).edit().putInt(key, value).commit();
	}

	public static void setPref(Context context, String key, float value) {
		prefs(context).edit().putFloat(key, value).commit();
	}

	public static void setPrefForLong(Context context, String key, long value) {
		prefs(context).edit().putLong(key, value).commit();
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** Fills gScreenWidth and gScreenHeight in pixels. */
	public static void getScreenWH(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		gScreenWidth = dm.widthPixels;
		gScreenHeight = dm.heightPixels;
	}

	public static int getAndroidSDKVersion() {
		return Build.VERSION.SDK_INT;
	}

	/** The app's own folder on external storage (internal storage when none). */
	public static String getAppPath(Context context) {
		File dir = context.getExternalFilesDir(null);
		if (dir == null) {
			dir = context.getFilesDir();
		}
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}

	/**
	 * Lists the media files of one type (4 picture, 6 video, 5 audio) under path, sub-folders
	 * included, by file extension.
	 */
	public static ArrayList<MediaBean> scanMediaFiles(Context context, String path, int type) {
		ArrayList<MediaBean> list = new ArrayList<MediaBean>();
		scanDir(new File(path), type, list);
		return list;
	}

	/**
	 * Scans the given folders for all three types and records what is found in the database as
	 * scanned; rows of files no longer found stay unscanned.
	 */
	public static ArrayList<MediaBean> scanMediaFiles(Context context, String[] paths) {
		DbHelper.resetMediaScanned(PictureBean.class);
		DbHelper.resetMediaScanned(VideoBean.class);
		DbHelper.resetMediaScanned(AudioBean.class);
		ArrayList<MediaBean> list = new ArrayList<MediaBean>();
		for (String path : paths) {
			if (path == null || path.length() == 0) {
				continue;
			}
			scanDir(new File(path), 0, list);
		}
		for (MediaBean media : list) {
			if (media instanceof PictureBean) {
				DbHelper.savePicture((PictureBean) media);
			} else if (media instanceof VideoBean) {
				DbHelper.saveVideo((VideoBean) media);
			} else if (media instanceof AudioBean) {
				DbHelper.saveAudio((AudioBean) media);
			}
		}
		return list;
	}

	/** type 0 takes every media type. */
	private static void scanDir(File dir, int type, ArrayList<MediaBean> list) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			String name = file.getName();
			if (name.startsWith(".")) {
				continue;
			}
			if (file.isDirectory()) {
				if (!TMP_DIR.equals(name)) {
					scanDir(file, type, list);
				}
			} else {
				int t = typeOf(name);
				if (t != 0 && (type == 0 || t == type)) {
					list.add(newMedia(t, file));
				}
			}
		}
	}

	private static int typeOf(String name) {
		String n = name.toLowerCase();
		if (n.endsWith(".jpg") || n.endsWith(".jpeg") || n.endsWith(".png")) {
			return TYPE_PICTURE;
		}
		if (n.endsWith(".mp4") || n.endsWith(".3gp")) {
			return TYPE_VIDEO;
		}
		if (n.endsWith(".amr") || n.endsWith(".mp3") || n.endsWith(".aac")) {
			return TYPE_AUDIO;
		}
		return 0;
	}

	private static MediaBean newMedia(int type, File file) {
		if (type == TYPE_PICTURE) {
			PictureBean p = new PictureBean();
			p.setType(type);
			p.setPath(file.getAbsolutePath());
			p.setModifiedTime(file.lastModified());
			p.setScanned(1);
			return p;
		} else if (type == TYPE_VIDEO) {
			VideoBean v = new VideoBean();
			v.setType(type);
			v.setPath(file.getAbsolutePath());
			v.setModifiedTime(file.lastModified());
			v.setScanned(1);
			return v;
		}
		AudioBean a = new AudioBean();
		a.setType(type);
		a.setPath(file.getAbsolutePath());
		a.setModifiedTime(file.lastModified());
		a.setScanned(1);
		return a;
	}

	/** A frame of the video scaled to width x height; kind is a Video.Thumbnails kind. */
	public static Bitmap getVideoThumbnail(String videoPath, int width, int height, int kind) {
		Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
		if (bitmap == null) {
			return null;
		}
		return ThumbnailUtils.extractThumbnail(bitmap, width, height,
				ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
	}

	public static void playVideo(Context context, VideoBean video) {
		Intent intent = new Intent(context, VideoPlayActivity_.class);
		intent.putExtra("video", video);
		context.startActivity(intent);
	}

	/** Size in bytes of a file, or of everything under a folder. */
	public static long getFileSize(File file) {
		if (file == null || !file.exists()) {
			return 0;
		}
		if (file.isFile()) {
			return file.length();
		}
		long size = 0;
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				size += getFileSize(f);
			}
		}
		return size;
	}

	/** e.g. 1536 gives "1.50KB". */
	public static String FormatFileSize(long size) {
		DecimalFormat df = new DecimalFormat("0.00");
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			return df.format(size / 1024.0) + "KB";
		} else if (size < 1024 * 1024 * 1024) {
			return df.format(size / (1024.0 * 1024)) + "MB";
		}
		return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
	}

	/** Deletes everything under dir, then dir itself. */
	public static void deleteDir(File dir) {
		if (dir == null || !dir.exists()) {
			return;
		}
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				deleteDir(f);
			}
		}
		dir.delete();
	}
}
