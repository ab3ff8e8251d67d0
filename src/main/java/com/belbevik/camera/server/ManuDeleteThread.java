/*
 * Deletes one ManuBean, taken from the first parameter, in the background and posts
 * EventDeleteManu with code 1 before and code 3 with the outcome after. A record with a positive
 * rid is deleted on the server by rid and then from the local database by rid. Otherwise a
 * positive local id removes only the local row.
 */
package com.belbevik.camera.server;

import android.os.AsyncTask;
import android.util.Log;

import com.belbevik.camera.bean.ManuBean;
import com.belbevik.camera.data.DbHelper;
import com.belbevik.camera.events.EventDeleteManu;

import de.greenrobot.event.EventBus;

public class ManuDeleteThread extends AsyncTask<ManuBean, Void, Boolean> {

	private static final String TAG = "ManuDeleteThread";

	@Override
	protected void onPreExecute() {
		EventBus.getDefault().post(new EventDeleteManu(1));
	}

	@Override
	protected Boolean doInBackground(ManuBean... params) {
		ManuBean manu = params[0];
		Log.i(TAG, String.format("manu: %s", manu));
		boolean result = false;
		// If both rid and id are zero or less, nothing is deleted and false is reported.
		if (manu.getRid() > 0) {
			Server.deleteManu(manu.getRid());
			DbHelper.deleteManuByRid(manu.getRid());
			result = true;
		} else if (manu.getId() > 0) {
			DbHelper.deleteManuById(manu.getId());
			result = true;
		}
		return result;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		EventBus.getDefault().post(new EventDeleteManu(3, result));
	}

}
