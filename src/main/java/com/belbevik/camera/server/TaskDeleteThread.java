/*
 * Deletes a task locally and, when possible, on the server, and queues the delete for later when
 * the server call cannot be made or fails. A task with a positive rid is removed from the local
 * database first. Online, the server delete decides the result and a failure queues a
 * LocalTaskInfo; offline, the delete is queued and reported as done. A task with only a positive
 * local id is removed from the local task table alone.
 */
package com.belbevik.camera.server;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.belbevik.camera.bean.LocalTaskInfo;
import com.belbevik.camera.bean.TaskBean;
import com.belbevik.camera.data.DbHelper;
import com.belbevik.camera.data.Global;
import com.belbevik.camera.events.EventTaskDeleteFinish;
import com.belbevik.camera.events.EventTaskDeletePre;

import de.greenrobot.event.EventBus;

public class TaskDeleteThread extends AsyncTask<TaskBean, Void, Boolean> {

	private static final String TAG = "TaskDeleteThread";

	private Context context;

	public TaskDeleteThread(Context context) {
		this.context = context;
	}

	@Override
	protected void onPreExecute() {
		EventBus.getDefault().post(new EventTaskDeletePre());
	}

	@Override
	protected Boolean doInBackground(TaskBean... params) {
		TaskBean task = params[0];
		Log.i(TAG, String.format("task: %s", task));

		boolean result = false;
		if (task.getRid() > 0) {
			DbHelper.deleteTaskByRid(task.getRid());
			if (Global.isNetworkAvailable(context)) {
				result = Server.deleteTask(task.getRid());
				if (!result) {
					saveToDB(task);
				}
			} else {
				saveToDB(task);
				result = true;
			}
		} else if (task.getId() > 0) {
			DbHelper.deleteLocalTaskById(task.getId());
			result = true;
		}

		// False only when the online server delete fails or when neither rid nor id is positive.
		return result;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		EventBus.getDefault().post(new EventTaskDeleteFinish(result));
	}

	/**
	 * Queues type 1 (task), action 2 (delete) for this rid.
	 */
	private void saveToDB(TaskBean task) {
		LocalTaskInfo localTaskInfo = new LocalTaskInfo();
		localTaskInfo.setType(1);
		localTaskInfo.setAction(2);
		localTaskInfo.setRid(task.getRid());
		localTaskInfo.save();
	}
}
