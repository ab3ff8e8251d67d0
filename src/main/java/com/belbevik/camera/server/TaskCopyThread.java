/*
 * Asks the server to copy a task, identified by its rid, to the date string toDate. A pre event is
 * posted first, and afterwards a finish event with the Integer returned by Server.copyTask.
 * Nothing is written to the local database here.
 */
package com.belbevik.camera.server;

import android.os.AsyncTask;
import android.util.Log;

import com.belbevik.camera.bean.TaskBean;
import com.belbevik.camera.events.EventTaskCopyFinish;
import com.belbevik.camera.events.EventTaskCopyPre;

import de.greenrobot.event.EventBus;

public class TaskCopyThread extends AsyncTask<Void, Void, Integer> {

	private static final String TAG = "TaskCopyThread";

	TaskBean task;

	String toDate;

	public TaskCopyThread(TaskBean task, String toDate) {
		this.task = task;
		this.toDate = toDate;
	}

	@Override
	protected void onPreExecute() {
		EventBus.getDefault().post(new EventTaskCopyPre());
	}

	@Override
	protected Integer doInBackground(Void... params) {
		Log.i(TAG, String.format("task: %s", task));
		return Server.copyTask(task.getRid(), toDate);
	}

	@Override
	protected void onPostExecute(Integer result) {
		EventBus.getDefault().post(new EventTaskCopyFinish(result));
	}

}
