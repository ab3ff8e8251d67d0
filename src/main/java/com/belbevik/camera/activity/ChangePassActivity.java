/*
 * Lets the user set a new password: the two entries must be non-empty and equal, then an AsyncTask
 * sends them to Server.changePass off the main thread behind a progress dialog. On success it
 * opens LockActivity_ with action SET_PASS and closes itself; on failure it shows a toast and
 * keeps the screen open for another try.
 */
package com.belbevik.camera.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.belbevik.camera.BaseActivity;
import com.belbevik.camera.R;
import com.belbevik.camera.server.Server;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class ChangePassActivity extends BaseActivity {

	private ProgressDialog progressDialog;

	@ViewById TextView txtNewPass, txtNewPassConfirm;

	public ChangePassActivity() {
		super(R.string.main_title);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_pass);

	}

	@Click
	void btnSubmit() {
		String pass = txtNewPass.getText().toString();
		String pass2 = txtNewPassConfirm.getText().toString();
		// Empty or mismatched entries are rejected here and never reach the server; both values
		// are still sent once they match.
		if (TextUtils.isEmpty(pass) == false && pass.equals(pass2)) {
			new ChangePassThread(pass, pass2).execute();
		} else {
			Toast.makeText(context, "输入不正确", Toast.LENGTH_SHORT).show();
		}
	}

	public class ChangePassThread extends AsyncTask<Void, Void, Boolean> {

		String pass, pass2;

		public ChangePassThread(String pass, String pass2) {
			this.pass = pass;
			this.pass2 = pass2;
		}

		@Override
		protected void onPreExecute() {
			// Indeterminate and not cancelable, so the user waits until onPostExecute dismisses
			// it.
			progressDialog = ProgressDialog.show(context, "", getString(R.string.waiting), true, false);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Runs on a background thread; the Boolean reaches onPostExecute on the main thread.
			return Server.changePass("", pass, pass2, 1);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			log("onPostExecute, result: %s", result);
			// 成功或失败
			if (result == true) {
				Toast.makeText(context, R.string.opt_success, Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(context, LockActivity_.class);
				intent.putExtra("action", "SET_PASS");
				startActivity(intent);
				finish();
			} else {
				Toast.makeText(context, R.string.opt_fail, Toast.LENGTH_SHORT).show();
			}
			// The dialog is dismissed in both outcomes.
			progressDialog.dismiss();
		}

	}

}
