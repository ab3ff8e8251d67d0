/*
 * Asks the server to move a task, by its rid, from the date fromDate to toDate. A pre event is
 * posted before and a finish event carrying the Integer from Server.moveTask after. Only the
 * server is called; the local database is not touched here.
 */
package com.belbevik.camera.server;

import android.os.AsyncTask;
import android.util.Log;

import com.belbevik.camera.bean.TaskBean;
import com.belbevik.camera.events.EventTaskMoveFinish;
import com.belbevik.camera.events.EventTaskMovePre;

import de.greenrobot.event.EventBus;

public class TaskMoveThread extends AsyncTask<Void, Void, Integer> {

	private static final String TAG = "TaskMoveThread";

	TaskBean task;

	String fromDate;

	String toDate;

	public TaskMoveThread(TaskBean task, String fromDate, String toDate) {
		this.task = task;
		this.fromDate = fromDate;
		this.toDate = toDate;
	}

	@Override
	protected void onPreExecute() {
		EventBus.getDefault().post(new EventTaskMovePre());
	}

	@Override
	protected Integer doInBackground(Void... params) {
		Log.i(TAG, String.format("task: %s", task));
		return Server.moveTask(task.getRid(), fromDate, toDate);
	}

	@Override
	protected void onPostExecute(Integer result) {
		EventBus.getDefault().post(new EventTaskMoveFinish(result));
	}

}
