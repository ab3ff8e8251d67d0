/*
 * Base class for the app's queued jobs; it adds an isRunning flag that JobManager counts.
 */
package com.belbevik.camera.jobqueue;

import com.path.android.jobqueue.Params;

public abstract class Job extends com.path.android.jobqueue.Job {

	protected Job(Params params) {
		super(params);
	}
	
	public abstract boolean isRunning();

}
