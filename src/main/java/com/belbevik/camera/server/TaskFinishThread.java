/*
 * Marks a task finished. It sends the finish to the server when the network is up, and queues a
 * LocalTaskInfo otherwise or when the server call fails. The public field result carries the value
 * to the finish event. It holds the return of Server.finishTask when online and is set to 0 by
 * saveToDb, so every queued case reports 0.
 */
package com.belbevik.camera.server;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.belbevik.camera.bean.LocalTaskInfo;
import com.belbevik.camera.bean.TaskBean;
import com.belbevik.camera.data.DbHelper;
import com.belbevik.camera.data.Global;
import com.belbevik.camera.events.EventTaskFinishFinish;
import com.belbevik.camera.events.EventTaskFinishPre;

import de.greenrobot.event.EventBus;

public class TaskFinishThread extends AsyncTask<TaskBean, Void, Integer> {

	private static final String TAG = "TaskFinishThread";

	public Context context;

	public TaskFinishThread(Context context) {
		this.context = context;
	}

	public int result;

	@Override
	protected void onPreExecute() {
		EventBus.getDefault().post(new EventTaskFinishPre());
	}

	@Override
	protected Integer doInBackground(TaskBean... params) {
		TaskBean task = params[0];
		Log.i(TAG, String.format("task: %s", task));

		// Offline, the local row is marked finished at once and the server call is queued; the
		// reported result is 0.
		if (!Global.isNetworkAvailable(context)) {
			DbHelper.setTaskFinished(task);
			saveToDb(task);
		} else {
			// A positive return counts as success; the status is set before saving so the local
			// row records the finished state.
			result = Server.finishTask(task.getRid());
			if (result > 0) {
				task.setStatus(3);// 任务已经完成
				DbHelper.setTaskFinished(task);
			} else {
				// 未完成成功，存到本地数据库中
				saveToDb(task);
			}
		}
		return result;
	}

	@Override
	protected void onPostExecute(Integer result) {
		EventBus.getDefault().post(new EventTaskFinishFinish(result));
	}

	/**
	 * Queues type 1 (task), action 1 (finish) for this rid and sets the reported result to 0.
	 */
	private void saveToDb(TaskBean task) {
		LocalTaskInfo info = new LocalTaskInfo();
		info.setType(1);
		info.setAction(1);
		info.setRid(task.getRid());
		info.save();
		result = 0;
	}

}
