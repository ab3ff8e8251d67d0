/*
 * Wraps the library job manager and records each job passed to addJob(Job) in a static map, keyed
 * by the id the queue returned.
 */
package com.belbevik.camera.jobqueue;

import android.content.Context;

import com.path.android.jobqueue.config.Configuration;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class JobManager extends com.path.android.jobqueue.JobManager {

	private static String TAG = "JobManager";
	
	private static Map<Long, Job> jobs = new HashMap<Long, Job>();
	
	public JobManager(Context context, Configuration configuration) {
		super(context, configuration);
	}

	public long addJob(Job job) {
		long id = super.addJob(job);
		jobs.put(id, job);
		return id;
	}
	
	@Override
	public void addJobInBackground(com.path.android.jobqueue.Job job) {
		// Hands the job straight to the library without putting it in the map, so
		// getActiveJobsCount never counts it.
		super.addJobInBackground(job);
	
	}
	
	public int getActiveJobsCount() {
		int count = 0;
		Collection<Job> real = jobs.values();
		for (Job job : real) {
			if (job.isRunning()) {
				count ++;
			}
		}
		return count;
	}
}
