/*
 * Shows a full-screen pattern lock that either records a new pattern for the current user or
 * checks an entered pattern against the stored one. The mode is chosen by the action string
 * "SET_PASS" or "CHECK_PASS". init inflates the layout and wires the pattern listener, the
 * lost-password link and a touch sink; setLockAction then sets the texts and avatar for that mode.
 * On a detected pattern the listener turns the cells into a digit string and saves or compares it
 * through DbHelper. On success it stamps LAST_CHECKED_TIME, hides the view after 200 ms and posts
 * EventLockOff on the default EventBus.
 */
package com.belbevik.camera.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.internal.widget.LockPatternView;
import com.belbevik.camera.CameraApplication;
import com.belbevik.camera.R;
import com.belbevik.camera.activity.LoginActivity_;
import com.belbevik.camera.data.DbHelper;
import com.belbevik.camera.events.EventLockOff;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import de.greenrobot.event.EventBus;

import java.util.Date;
import java.util.List;

public class LockView extends RelativeLayout {
	/**
	 * Epoch milliseconds of the last successful set or check; it is static, so every LockView
	 * shares one value.
	 */
	public static long LAST_CHECKED_TIME;
	public static final String TAG = "LockView";
	LockPatternView lock;
	Context context;
	CameraApplication application;
	TextView txtLostpass, txtTitle, txtMsg;
	ImageView imgAvatar;
	ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
			.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
			.showImageOnLoading(R.drawable.function_head)
			.showImageForEmptyUri(R.drawable.function_head)
			.showImageOnFail(R.drawable.function_head)
			.displayer(new RoundedBitmapDisplayer(200)).cacheInMemory(true)
			.cacheOnDisk(true).build();

	/** 处理图案输入:设置密码(两次输入确认)或校验密码 */
	LockPatternView.OnPatternListener onPatternListener = new LockPatternView.OnPatternListener() {
		// These two fields span two pattern entries in SET_PASS mode; both are reset after the
		// second entry, whether it matched or not.
		boolean isFirstTime = true;// 是否第一次输入密码
		String firstInput;// 第一次输入的密码

		@Override
		public void onPatternStart() {
			Log.i(TAG, "onPatternStart");
		}

		@Override
		public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
			Log.i(TAG, "onPatternCellAdded");
		}

		@Override
		public void onPatternDetected(List<LockPatternView.Cell> pattern) {
			Log.i(TAG, "onPatternDetected");
			String sPattern = patternToString(pattern);
			// With no current user nothing happens, not even the delayed clear below; with an
			// action other than the two known strings only that clear runs.
			if (application.getCurrentUser() != null) {
				if ("SET_PASS".equals(action)) {
					if (isFirstTime) {
						firstInput = sPattern;
						txtMsg.setText(R.string.lock_set_input_again);
						isFirstTime = false;
					} else {
						// An empty string (no cells) never counts as a match. For example, first
						// "0125" then "0125" saves, while first "0125" then "012" falls to the
						// retry branch.
						if (!TextUtils.isEmpty(sPattern)
								&& sPattern.equals(firstInput)) {
							application.getCurrentUser().setPatternPass(
									sPattern);
							DbHelper.savePatternPass(application
									.getCurrentUser());
							txtMsg.setText(R.string.lock_set_success);
							Toast.makeText(context, R.string.lock_set_success,
									Toast.LENGTH_LONG).show();
							LAST_CHECKED_TIME = new Date().getTime();
							// Hiding and posting EventLockOff run 200 ms later on a Handler bound
							// to the calling thread's Looper, after this callback has returned.
							new Handler().postDelayed(new Runnable() {
								public void run() {
									LockView.this.setVisibility(View.GONE);
									EventBus.getDefault().post(
											new EventLockOff());
								}
							}, 200);
						} else {
							txtMsg.setText(R.string.lock_set_input);
							Toast.makeText(context, R.string.lock_set_fail,
									Toast.LENGTH_SHORT).show();
						}
						// Reached on both match and mismatch, so a failed confirmation restarts
						// from the first entry.
						isFirstTime = true;
						firstInput = null;
					}
				} else if ("CHECK_PASS".equals(action)) {
					Log.i(TAG, "CHECK_PASS");
					Log.i(TAG, "lock password=="
							+ sPattern.equals(application.getCurrentUser()
									.getPatternPass()));
					// An empty input is rejected before the comparison, so a user whose stored
					// pattern is empty can never pass this check.
					if (!TextUtils.isEmpty(sPattern)
							&& sPattern
							.equals(application.getCurrentUser()
									.getPatternPass())) {
						new Handler().postDelayed(new Runnable() {
							public void run() {
								LockView.this.setVisibility(View.GONE);
								EventBus.getDefault().post(new EventLockOff());
							}
						}, 200);
						LAST_CHECKED_TIME = new Date().getTime();
					} else {
						Toast.makeText(context, R.string.lock_check_fail,
								Toast.LENGTH_SHORT).show();
					}
				}

				// Runs after every handled pattern, success or not, clearing the drawn cells 200
				// ms later so the grid is ready for the next attempt.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						lock.clearPattern();
					}
				}, 200);

			}
		}

		@Override
		public void onPatternCleared() {
			Log.i(TAG, "onPatternCleared");
		}
	};
	/**
	 * Set by the (Context, String) constructor or by setLockAction; after the other two
	 * constructors it stays null until setLockAction is called.
	 */
	private String action;

	public LockView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		application = CameraApplication.getInstance();
		init();
	}

	public LockView(Context context, String action) {
		super(context);
		this.context = context;
		this.action = action;
		application = CameraApplication.getInstance();
		init();
	}

	public LockView(Context context) {
		super(context);
		this.context = context;
		application = CameraApplication.getInstance();
		init();
	}

	/**
	 * The layout is inflated without a parent and then added with MATCH_PARENT in both directions,
	 * so it fills this RelativeLayout.
	 */
	private void init() {
		View view = LayoutInflater.from(context).inflate(
				R.layout.activity_lockpattern, null);
		imgAvatar = (ImageView) view.findViewById(R.id.img_avatar);
		txtTitle = (TextView) view.findViewById(R.id.txt_title);
		txtMsg = (TextView) view.findViewById(R.id.txt_msg);
		txtLostpass = (TextView) view.findViewById(R.id.txt_lostpass);
		lock = (LockPatternView) view.findViewById(R.id.lock);
		LayoutParams params = new LayoutParams(-1, -1);
		addView(view, params);
		lock.setOnPatternListener(onPatternListener);
		txtLostpass.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				CustomDialog dialog = new CustomDialog.Builder(
						context)
						.setMessage(R.string.lock_reset_confirm)
						.setPositiveButton(R.string.lock_reset,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										resetPass();
									}
								})
						.setNegativeButton(R.string.cancel, null).create();
				dialog.show();
			}
		});
		// Returning true consumes touches that reach the overlay itself, so they do not pass to
		// views behind it.
		setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
	}

	/**
	 * Call after construction; it only updates views for the two known strings. CHECK_PASS hides
	 * the title and message and loads the user's avatar, so it needs a non-null current user.
	 */
	public void setLockAction(String action) {
		this.action = action;
		Log.i(TAG, "action==" + action);
		if ("SET_PASS".equals(action)) {
			txtTitle.setText(R.string.lock_set_title);
			imgAvatar.setVisibility(GONE);
			txtLostpass.setVisibility(GONE);
		} else if ("CHECK_PASS".equals(action)) {
			txtTitle.setText(R.string.lock_check_title);
			imgAvatar.setVisibility(VISIBLE);
			txtTitle.setVisibility(GONE);
			txtMsg.setVisibility(GONE);
			imageLoader.displayImage(application.getCurrentUser().getAvatar(),
					imgAvatar, imageOptions);
		}
	}

	/**
	 * Empties the stored pattern and sets the login-valid flag to 0, saving each through DbHelper,
	 * then opens LoginActivity_.
	 */
	void resetPass() {
		application.getCurrentUser().setPatternPass("");
		DbHelper.savePatternPass(application.getCurrentUser());
		application.getCurrentUser().setLoginValid(0);
		DbHelper.setLoginValid(application.getCurrentUser());
		Intent intent = new Intent(context, LoginActivity_.class);
		context.startActivity(intent);
	}

	/** The cells as digits row*3+column, e.g. the top row left to right gives "012" (also LockActivity's). */
	public static String patternToString(List<LockPatternView.Cell> pattern) {
		StringBuilder sb = new StringBuilder();
		for (LockPatternView.Cell cell : pattern) {
			// Row 1, column 2 gives 1*3+2 = 5. An empty list gives an empty string, which both
			// modes treat as a failure.
			sb.append(cell.getRow() * 3 + cell.getColumn());
		}
		return sb.toString();
	}
}
