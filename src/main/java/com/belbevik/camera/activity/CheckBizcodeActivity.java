/*
 * Checks a unit code entered by the user with the server before registration. btnSubmit rejects
 * empty input locally; otherwise CheckBizcodeThread calls Server.checkBizcode on a background
 * thread behind a non-cancelable progress dialog. Any non-empty reply counts as a valid code and
 * leads to RegisterActivity_, while an empty or null reply shows bizcode_error and keeps the
 * screen open.
 */
package com.belbevik.camera.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.belbevik.camera.BaseSimpleActivity;
import com.belbevik.camera.R;
import com.belbevik.camera.server.Server;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 检测单位编码(biz_code)
 */
@EActivity
public class CheckBizcodeActivity extends BaseSimpleActivity {

	private ProgressDialog progressDialog;
	@ViewById TextView txtBizcode;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_bizcode);
	}

	@Click
	void btnSubmit() {
		String bizcode = txtBizcode.getText().toString();
		if (TextUtils.isEmpty(bizcode) == false) {
			new CheckBizcodeThread(bizcode).execute();
		} else {
			Toast.makeText(context, "输入不正确", Toast.LENGTH_SHORT).show();
		}
	}

	@Click
	void txtProblem() {
		// Only shows a toast; it opens no other screen.
		Toast.makeText(context, "登录遇到问题？", Toast.LENGTH_SHORT).show();
	}

	public class CheckBizcodeThread extends AsyncTask<Void, Void, String> {

		String bizcode;

		public CheckBizcodeThread(String bizcode) {
			this.bizcode = bizcode;
		}

		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(context, "", getString(R.string.waiting), true, false);
		}

		@Override
		protected String doInBackground(Void... params) {
			// Blocking server call, kept off the main thread; its String reply decides the outcome
			// in onPostExecute.
			return Server.checkBizcode(context, bizcode);
		}

		@Override
		protected void onPostExecute(String result) {
			log("onPostExecute, result: %s", result);
			// TextUtils.isEmpty treats null and "" alike, so either reply takes the error branch.
			if (TextUtils.isEmpty(result) == false) {
				// 进入注册页面
				Intent intent = new Intent(context, RegisterActivity_.class);
				startActivity(intent);
				finish();
			} else {
				Toast.makeText(context, R.string.bizcode_error, Toast.LENGTH_LONG).show();
			}
			// The dialog is dismissed in both outcomes.
			progressDialog.dismiss();
		}

	}

}
