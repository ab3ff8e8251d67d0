/*
 * Tells the server a task is finished by its rid. It then loads the task from the database by the
 * same rid and posts EventPostTask with 3 and true.
 */
package com.belbevik.camera.jobs;

import android.content.Context;

import com.belbevik.camera.bean.TaskBean;
import com.belbevik.camera.bean.TaskFinishedBean;
import com.belbevik.camera.data.DbHelper;
import com.belbevik.camera.events.EventPostTask;
import com.belbevik.camera.jobqueue.Job;
import com.belbevik.camera.server.Server;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

public class FinishedTaskJob extends Job{
	public static final int PRIORITY = 1;
	public boolean running = false;
	private Context context;
	private TaskFinishedBean taskFinished;
	
	public FinishedTaskJob(Context context , TaskFinishedBean taskFinished) {
		super(new Params(  PRIORITY ).requireNetwork().groupBy("taskFinished"));
		this.context = context;
		this.taskFinished = taskFinished;
	}

	/**
	 * Returns false whatever the state, so getActiveJobsCount never counts this job.
	 */
	@Override
	public boolean isRunning() {
		return false;
	}

	@Override
	public void onAdded() {
		
	}

	@Override
	public void onRun() throws Throwable {
		// The value from finishTask is not checked, so the event reports true whenever nothing is
		// thrown. A throwable is not retried, because shouldReRunOnThrowable returns false.
		Server.finishTask(taskFinished.getRid());
		TaskBean mTask = DbHelper.getTaskByRid(taskFinished.getRid());
		EventBus.getDefault().post(
				new EventPostTask(mTask, 3, true));
	}

	@Override
	protected void onCancel() {
		
	}

	@Override
	protected boolean shouldReRunOnThrowable(Throwable throwable) {
		return false;
	}
	

}
