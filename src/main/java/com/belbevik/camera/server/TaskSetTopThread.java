/*
 * Asks the server to set the task given as the first parameter on top, by rid. A pre event is
 * posted first, then a finish event with the String the server call returns. No local state
 * changes here.
 */
package com.belbevik.camera.server;

import android.os.AsyncTask;
import android.util.Log;

import com.belbevik.camera.bean.TaskBean;
import com.belbevik.camera.events.EventTaskSetTopFinish;
import com.belbevik.camera.events.EventTaskSetTopPre;

import de.greenrobot.event.EventBus;

public class TaskSetTopThread extends AsyncTask<TaskBean, Void, String> {

	private static final String TAG = "TaskSetTopThread";

	@Override
	protected void onPreExecute() {
		EventBus.getDefault().post(new EventTaskSetTopPre());
	}

	@Override
	protected String doInBackground(TaskBean... params) {
		TaskBean task = params[0];
		Log.i(TAG, String.format("task: %s", task));
		return Server.setTopTask(task.getRid());
	}

	@Override
	protected void onPostExecute(String result) {
		EventBus.getDefault().post(new EventTaskSetTopFinish(result));
	}

}
