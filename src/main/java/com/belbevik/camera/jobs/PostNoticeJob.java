/*
 * Sends one notice to the server with Server.addNotice and sets the running flag around the call.
 * It posts no events and does not check what addNotice returns.
 */
package com.belbevik.camera.jobs;

import android.util.Log;

import com.belbevik.camera.bean.NoticeBean;
import com.belbevik.camera.jobqueue.Job;
import com.belbevik.camera.jobqueue.Priority;
import com.belbevik.camera.server.Server;
import com.belbevik.camera.utils.Utils;
import com.path.android.jobqueue.Params;

public class PostNoticeJob extends Job {
	
	private static String TAG = "PostNoticeJob";
	private boolean running = false;
	
	NoticeBean notice;
	
	public PostNoticeJob(NoticeBean notice) {
		super(new Params(Priority.MID).requireNetwork().groupBy("notice"));
		Log.i(TAG,"PostNoticeJob");
		this.notice = notice;
	}

	@Override
	public void onAdded() {
		Log.i(TAG,"onAdded");
	}

	@Override
	public void onRun() throws Throwable {
		Log.i(TAG,"onRun");
		this.running = true;
		Utils.getUUID();
		Server.addNotice(notice);
		this.running = false;
	}

	/**
	 * Unlike the other jobs here, it returns true, so a throwable from onRun asks the queue to run
	 * the notice again instead of dropping it.
	 */
	@Override
	protected boolean shouldReRunOnThrowable(Throwable throwable) {
		Log.i(TAG,"shouldReRunOnThrowable");
		return true;
	}

	@Override
	protected void onCancel() {
		Log.i(TAG,"onCancel");
		this.running = false;
	}

	@Override
	public boolean isRunning() {
		return this.running;
	}

}
