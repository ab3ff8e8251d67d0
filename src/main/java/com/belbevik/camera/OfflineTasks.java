package com.belbevik.camera;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.belbevik.camera.bean.LocalTaskInfo;
import com.belbevik.camera.bean.NewsBean;
import com.belbevik.camera.data.DbHelper;
import com.belbevik.camera.jobqueue.JobManager;
import com.belbevik.camera.jobs.LocalTaskJob;
import com.belbevik.camera.jobs.PostNewsJob;

import java.util.ArrayList;

/**
 * Run after login: queues again what could not be sent before, i.e. the saved LocalTaskInfo
 * operations (LocalTaskJob) and the news left with uploadStatus 4 (PostNewsJob).
 */
public class OfflineTasks extends AsyncTask<Void, Void, Void> {

	private static final String TAG = "OfflineTasks";
	private Context context;

	public OfflineTasks(Context context) {
		this.context = context;
	}

	@Override
	protected Void doInBackground(Void... params) {
		JobManager jobManager = CameraApplication.getInstance().getJobManager();

		ArrayList<LocalTaskInfo> localTasks = DbHelper.getUploadServerFailedTask();
		Log.i(TAG, String.format("localTasks: %s", localTasks));
		for (LocalTaskInfo localTask : localTasks) {
			jobManager.addJob(new LocalTaskJob(context, localTask));
		}

		ArrayList<NewsBean> news = DbHelper.getNotUploadNews();
		Log.i(TAG, String.format("news: %s", news));
		for (NewsBean newsBean : news) {
			jobManager.addJob(new PostNewsJob(context, newsBean));
		}
		return null;
	}
}
