/*
 * Re-logs in the current user on a worker thread with the hash stored on the user held by
 * CameraApplication. It reports over the default EventBus: a pre event before the call, and
 * afterwards a finish event carrying the LoginResult. With no current user, no request is made and
 * UNKNOWN is reported.
 */
package com.belbevik.camera.server;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.belbevik.camera.CameraApplication;
import com.belbevik.camera.constant.LoginResult;
import com.belbevik.camera.events.EventLoginByHashFinish;
import com.belbevik.camera.events.EventLoginByHashPre;

import de.greenrobot.event.EventBus;

public class LoginByHashThread extends AsyncTask<Void, Void, LoginResult> {

	private static final String TAG = "LoginByHashThread";

	private Context context;

	public LoginByHashThread(Context context) {
		this.context = context;
	}

	@Override
	protected void onPreExecute() {
		// Runs on the UI thread before doInBackground, so subscribers get this event before the
		// request starts.
		EventBus.getDefault().post(new EventLoginByHashPre());
	}

	@Override
	protected LoginResult doInBackground(Void... params) {
		LoginResult result = LoginResult.UNKNOWN;
		if (CameraApplication.getInstance().getCurrentUser() != null) {
			result = Server.loginByHash(context, CameraApplication.getInstance().getCurrentUser().getHash());
		}
		return result;
	}

	@Override
	protected void onPostExecute(LoginResult result) {
		Log.i(TAG, String.format("onPostExecute, result: %s", result));
		EventBus.getDefault().post(new EventLoginByHashFinish(result));
	}

}
