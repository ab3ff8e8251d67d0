/*
 * Shows an about screen whose three buttons each show or hide a text panel filled from a bundled
 * asset file. The title bar's back icon closes the activity. init runs after setContentView, so
 * the injected views already exist when it labels the update button with the installed version
 * name plus a fixed suffix. Each click handler reloads its panel's text through setTxt first, then
 * flips that panel between VISIBLE and GONE.
 */
package com.belbevik.camera.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belbevik.camera.BaseActivity;
import com.belbevik.camera.R;
import com.belbevik.camera.view.TitleBar;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class AboutmeActivity extends BaseActivity {

	@ViewById
	TitleBar titleBar;
	@ViewById
	Button btnUpdateinfo;
	@ViewById
	TextView txtUpdateinfo, txtResetpwd, txtSetpass;

	private String versionName;

	public AboutmeActivity() {
		super(R.string.setting_aboutme);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aboutme);
		init();
	}

	public void init() {
		titleBar.setLeftIcon(R.drawable.bt_shape_back);
		titleBar.setMiddleText(R.string.setting_aboutme);
		titleBar.setOnLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		versionName = getVersionName();
		versionName = versionName + "更新信息";
		btnUpdateinfo.setText(versionName);
	}

	@Click
	void btnUpdateinfo() {
		// The asset is read again on every click, before the visibility flips, so the text is
		// refreshed whether the panel is opening or closing.
		setTxt("updateinfo");
		if (txtUpdateinfo.getVisibility() == View.VISIBLE) {
			txtUpdateinfo.setVisibility(View.GONE);
		} else {
			txtUpdateinfo.setVisibility(View.VISIBLE);
		}
	}

	@Click
	void btnResetpwd() {
		setTxt("resetpwd");
		if (txtResetpwd.getVisibility() == View.VISIBLE) {
			txtResetpwd.setVisibility(View.GONE);
		} else {
			txtResetpwd.setVisibility(View.VISIBLE);
		}
	}

	@Click
	void btnSetpass() {
		setTxt("setpass");
		if (txtSetpass.getVisibility() == View.VISIBLE) {
			txtSetpass.setVisibility(View.GONE);
		} else {
			txtSetpass.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Looks up this package's own PackageInfo with no extra flags (0) and returns its versionName.
	 */
	private String getVersionName() {
		PackageManager packageManager = context.getPackageManager();
		PackageInfo packInfo = null;
		try {
			packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
		}
		return packInfo.versionName;
	}
	/**
	 * Maps the key to an asset file and its TextView. An unrecognised key falls back to the
	 * defaults set before the if chain, updateinfo.txt and txtUpdateinfo. Lines are joined with no
	 * separator, so an asset with lines "a" and "b" shows "ab".
	 */
	private void setTxt(String btnClass) {
		String result = "";
		
		String txt = "updateinfo.txt";
		TextView textView = txtUpdateinfo;
		if ("updateinfo".equals(btnClass)) {
			txt = "updateinfo.txt";
			textView = txtUpdateinfo;
		} else if ("resetpwd".equals(btnClass)) {
			txt = "resetpwd.txt";
			textView = txtResetpwd;
		} else if ("setpass".equals(btnClass)) {
			txt = "setpass.txt";
			textView = txtSetpass;
		}
		BufferedReader bufferedReader = null;
		try {
			InputStreamReader inputStreamReader = new InputStreamReader(getResources().getAssets().open(txt));
			bufferedReader = new BufferedReader(inputStreamReader);
			String line;
			while ((line = bufferedReader.readLine()) != null)
				result += line;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The reader is null when the asset could not be opened, so close is only attempted
			// after a successful open.
			if (bufferedReader != null) {
				try {
					bufferedReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// This runs even after an IOException, so whatever was read before the failure is still
		// shown.
		textView.setText(result);
	}
}
