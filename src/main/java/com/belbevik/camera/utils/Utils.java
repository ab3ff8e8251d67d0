package com.belbevik.camera.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.belbevik.camera.R;

import java.util.ArrayList;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Small helpers shared by the screens: toasts, input checks, soft keyboard, units and text spans.
 */
public class Utils {

	private static final String TAG = "Utils";

	public static void showToast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/** Shows the toast for about time milliseconds. */
	public static void showToastTime(Context context, int resId, int time) {
		final Toast toast = Toast.makeText(context, resId, Toast.LENGTH_SHORT);
		toast.show();
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				toast.cancel();
			}
		}, time);
	}

	/** An 11-digit mobile number starting with 1; otherwise toasts mobile_number_error. */
	public static boolean checkMobile(Context context, String mobile) {
		if (mobile != null && mobile.matches("^1[0-9]{10}$")) {
			return true;
		}
		showToast(context, R.string.mobile_number_error);
		return false;
	}

	/**
	 * 6 to 8 letters and digits, neither all digits nor all letters; otherwise toasts
	 * complete_pass_empty or complete_pass_reg.
	 */
	public static boolean checkPass(Context context, String pass) {
		if (TextUtils.isEmpty(pass)) {
			showToast(context, R.string.complete_pass_empty);
			return false;
		}
		if (!pass.matches("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,8}$")) {
			showToast(context, R.string.complete_pass_reg);
			return false;
		}
		return true;
	}

	public static void hideSoftInput(Activity activity) {
		View view = activity.getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	public static void showSoftInput(Context context, EditText editText) {
		editText.requestFocus();
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
	}

	/** The device maker in lower case, e.g. "meizu". */
	public static String getOSName() {
		return Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase();
	}

	/** Logs the cursor's rows; its position is kept. */
	public static void printCursor(String prefix, Cursor cursor) {
		Log.i(TAG, prefix + DatabaseUtils.dumpCursorToString(cursor));
	}

	public static Dialog createTransparentDialog(Context context, View view) {
		Dialog dialog = new Dialog(context, R.style.transparent_dialog);
		dialog.setContentView(view);
		return dialog;
	}

	/**
	 * Estimates the recording time left from free external storage and battery, for mode 1 (the
	 * only mode callers pass), and returns the string to show: camera_battery_low, or one of the
	 * camera_lefttime_* strings; 0 when there is no storage.
	 */
	public static int checkLeftTime(Context context, int mode) {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return 0;
		}
		StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
		long availableSpare = statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong() / 1024;
		Intent batteryInfo = context.getApplicationContext().registerReceiver(null,
				new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		int level = 100;
		int scale = 100;
		if (batteryInfo != null) {
			level = batteryInfo.getIntExtra(BatteryManager.EXTRA_LEVEL, 100);
			scale = batteryInfo.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
		}
		int percentage = level * 100 / scale;
		if (percentage < 7) {
			return R.string.camera_battery_low;
		}
		int batteryTime = 0;
		int storageTime = 0;
		if (mode == 1) {
			batteryTime = percentage * 18 * 10;
			storageTime = (int) (availableSpare / 1.6);
		}
		int leftTime = Math.min(batteryTime, storageTime);
		if (leftTime >= 3 * 60 * 60) {
			return R.string.camera_lefttime_three;
		} else if (leftTime >= 60 * 60) {
			return R.string.camera_lefttime_one;
		} else if (leftTime >= 30 * 60) {
			return R.string.camera_lefttime_half;
		}
		return R.string.camera_lefttime_low;
	}

	public static int px2dp(Context context, float px) {
		float density = context.getResources().getDisplayMetrics().density;
		return (int) (px / density + 0.5f);
	}

	public static int dp2px(Context context, float dp) {
		float density = context.getResources().getDisplayMetrics().density;
		return (int) (dp * density + 0.5f);
	}

	public static String getUUID() {
		return UUID.randomUUID().toString();
	}

	/**
	 * Draws each "@name" of nameStr (names separated by spaces) found in the text as one image,
	 * so it reads and deletes as a unit.
	 */
	public static void setAtImageSpan(Context context, String nameStr, EditText editText) {
		if (TextUtils.isEmpty(nameStr)) {
			return;
		}
		Editable text = editText.getText();
		String content = text.toString();
		for (String name : nameStr.split(" ")) {
			if (name.length() == 0) {
				continue;
			}
			int start = content.indexOf(name);
			while (start >= 0) {
				int end = start + name.length();
				for (ImageSpan old : text.getSpans(start, end, ImageSpan.class)) {
					text.removeSpan(old);
				}
				text.setSpan(new ImageSpan(context, nameBitmap(context, name, editText)),
						start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				start = content.indexOf(name, end);
			}
		}
	}

	private static Bitmap nameBitmap(Context context, String name, EditText editText) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(editText.getTextSize());
		paint.setColor(context.getResources().getColor(R.color.txt_orange));
		Paint.FontMetricsInt fm = paint.getFontMetricsInt();
		int width = Math.max(1, (int) Math.ceil(paint.measureText(name)));
		int height = Math.max(1, fm.descent - fm.ascent);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		new Canvas(bitmap).drawText(name, 0, -fm.ascent, paint);
		return bitmap;
	}

	/** The "@name" mentions in a message, e.g. "回复@Li：ok" gives ["@Li"]. */
	public static ArrayList<String> isRealname(String message) {
		ArrayList<String> names = new ArrayList<String>();
		if (message == null) {
			return names;
		}
		Matcher m = Pattern.compile("@[^\\s@＠:：,，]+").matcher(message);
		while (m.find()) {
			names.add(m.group());
		}
		return names;
	}
}
