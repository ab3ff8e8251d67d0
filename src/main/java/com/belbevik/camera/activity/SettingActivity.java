/*
 * Settings screen that shows the size of the app's file cache and keeps the
 * "setting_enable_interview" preference in step with its checkbox. Its buttons open other screens,
 * and three of them lead, after a confirmation dialog, to a background task: password check, cache
 * cleaning or logout. All three tasks share the single loadingDialog field: each creates and shows
 * it in onPreExecute and dismisses it in onPostExecute. A task started while another is running
 * would overwrite that field.
 */
package com.belbevik.camera.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belbevik.camera.BaseActivity;
import com.belbevik.camera.R;
import com.belbevik.camera.data.DbHelper;
import com.belbevik.camera.data.Shortcut;
import com.belbevik.camera.data.Global;
import com.belbevik.camera.events.EventLogoutFinish;
import com.belbevik.camera.server.Server;
import com.belbevik.camera.utils.Utils;
import com.belbevik.camera.view.CustomDialog;
import com.belbevik.camera.view.LoadingDialog;
import com.belbevik.camera.view.TitleBar;

import de.greenrobot.event.EventBus;

import java.io.File;

import org.androidannotations.annotations.CheckedChange;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class SettingActivity extends BaseActivity {

	@ViewById
	TitleBar titleBar;
	@ViewById
	CheckBox chkInterview;
	@ViewById
	LinearLayout layoutInterview;
	@ViewById
	TextView txtCacheSize;

	private LoadingDialog loadingDialog;

	public SettingActivity() {
		super(R.string.main_title);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		// init runs after setContentView, because the @ViewById views titleBar and txtCacheSize
		// are bound only once the layout is set.
		init();
	}

	void init() {
		titleBar.setLeftIcon(R.drawable.bt_shape_back);
		titleBar.setMiddleText(R.string.setting_title);
		titleBar.setOnLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The size is read on the main thread here, and read again after CleanCacheTask finishes.
		showCacheSize();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The box is reloaded from the stored preference on every resume, with false when nothing
		// is stored. If the value differs from the box's current state, setChecked fires
		// chkInterview, which stores the same value again and runs its shortcut branch.
		chkInterview.setChecked(Global.getPref(context,
				"setting_enable_interview", false));
	}

	@Click
	void btnChangePass() {
		final EditText txtInput = new EditText(context);
		txtInput.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		AlertDialog dialog = new AlertDialog.Builder(context)
				.setTitle(R.string.setting_input_pass).setView(txtInput)
				.setPositiveButton(R.string.ensure, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String pass = txtInput.getText().toString();
						// An empty entry only shows a toast, and the dialog closes. Only a
						// non-empty password goes on to the server check.
						if (TextUtils.isEmpty(pass)) {
							Utils.showToast(context, R.string.setting_pass_empty);
							return;
						} else {
							new CheckPassTask().execute(pass);
						}
					}
				}).setNegativeButton(R.string.cancel, null).create();
		dialog.show();
		new CustomDialog.Builder(context).setTitle("Custom title")
				.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Utils.showToast(context,R.string.setting_pass_empty);
					}
				}).setNegativeButton("Cancel", null).create();
	}

	@Click
	void btChangePhone() {
		startActivity(new Intent(context, MyInfoActivity_.class));
	}

	@Click
	void btnAboutme() {
		startActivity(new Intent(context, AboutmeActivity_.class));
	}

	@Click
	void btnClean() {
		CustomDialog dialog = new CustomDialog.Builder(context)
				.setMessage(R.string.setting_clean_confirm)
				.setPositiveButton(R.string.ensure, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						new CleanCacheTask().execute();
					}
				}).setNegativeButton(R.string.cancel, null).create();
		dialog.show();
	}

	@Click
	void btnFeedback() {
		startActivity(new Intent(context, FeedbackActivity_.class));
	}

	@CheckedChange
	void chkInterview(CompoundButton button, boolean isChecked) {
		// The preference is stored before the shortcut branch runs, whichever way the box is set.
		Global.setPref(context, "setting_enable_interview", isChecked);
		if(isChecked){
			Shortcut(false);
		}else{
			// Unchecking cancels the notification that has id Shortcut.SHORTCUT_ID.
			mNotificationManager.cancel(Shortcut.SHORTCUT_ID);
		}
	}

	@Click
	void btLogout() {
		CustomDialog dialog = new CustomDialog.Builder(context)
				.setMessage(R.string.myinfo_logout_confirm)
				.setPositiveButton(R.string.ensure, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						new LogoutTask().execute();
					}
				}).setNegativeButton(R.string.cancel, null).create();
		dialog.show();
	}

	private class LogoutTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			loadingDialog = LoadingDialog.createDialog(context);
			loadingDialog.setMessage(getString(R.string.waiting));
			loadingDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// The local sign-out in onPostExecute runs whatever Server.logout returns.
			Server.logout();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			loadingDialog.dismiss();
			// The current user is marked invalid and saved through DbHelper before
			// setCurrentUser(null). Clearing it first would make getCurrentUser return null on
			// these two lines.
			application.getCurrentUser().setLoginValid(0);
			DbHelper.setLoginValid(application.getCurrentUser());
			application.setCurrentUser(null);
			// EventLogoutFinish is posted before LoginActivity_ starts, so subscribers learn of
			// the logout first.
			EventBus.getDefault().post(new EventLogoutFinish());
			startActivity(new Intent(context, LoginActivity_.class));
			mNotificationManager.cancel(Shortcut.SHORTCUT_ID);
			DbHelper.deleteContacts();
			finish();
		}

	}

	private class CleanCacheTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			loadingDialog = LoadingDialog.createDialog(context);
			loadingDialog.setMessage(getString(R.string.waiting));
			loadingDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			String path = Global.getAppPath(context);
			// Global.deleteDir removes the tree under Global.getAppPath off the main thread. It is
			// the same directory that showCacheSize measures.
			Global.deleteDir(new File(path));
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			loadingDialog.dismiss();
			Utils.showToast(context, R.string.setting_clean_finish);
			// The size is measured again, so the label shows what is left after deletion.
			showCacheSize();
		}

	}

	private class CheckPassTask extends AsyncTask<String, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			loadingDialog = LoadingDialog.createDialog(context);
			loadingDialog.setMessage(getString(R.string.waiting));
			loadingDialog.show();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			String pass = params[0];
			// Server.checkPass receives the current user's username and the typed password. This
			// needs a user to be set.
			return Server.checkPass(application.getCurrentUser()
					.getUsername(), pass);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			loadingDialog.dismiss();
			// On true, LockActivity_ opens with action "SET_PASS" and from "setting". On false, an
			// error toast is shown and nothing else happens.
			if (result) {
				Intent intent = new Intent(context, LockActivity_.class);
				intent.putExtra("action", "SET_PASS");
				intent.putExtra("from", "setting");
				startActivity(intent);
			} else {
				Utils.showToast(context, R.string.setting_pass_error);
			}
		}

	}

	private void showCacheSize(){
		// Global.getFileSize measures the whole app directory, and Global.FormatFileSize turns the
		// byte count into the label text.
		long size = Global.getFileSize(new File(Global.getAppPath(context)));
		txtCacheSize.setText(Global.FormatFileSize(size));
	}
}
