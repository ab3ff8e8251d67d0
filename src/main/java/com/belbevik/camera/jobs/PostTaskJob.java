/*
 * Creates a task on the server as a background job that needs the network and runs in the "task"
 * group. onRun posts a state 1 event and sets the upload status to 1. It then calls
 * Server.createTask with a fresh UUID, stores the returned id as the rid and sets status 2 on
 * success or 0 otherwise before posting the outcome. An exception causes the job to be rerun, and
 * cancellation posts a failure event.
 */
package com.belbevik.camera.jobs;

import android.content.Context;
import android.util.Log;

import com.belbevik.camera.bean.TaskBean;
import com.belbevik.camera.events.EventPostTask;
import com.belbevik.camera.jobqueue.Job;
import com.belbevik.camera.jobqueue.Priority;
import com.belbevik.camera.server.Server;
import com.belbevik.camera.utils.Utils;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

public class PostTaskJob extends Job {
    private static String TAG = "PostTaskJob";
    TaskBean mTask;
    private boolean running = false;
    Context context;

    public PostTaskJob(Context context, TaskBean task) {
        super(new Params(Priority.MID).requireNetwork().groupBy("task"));
        Log.i(TAG, "PostTaskJob");

        this.context = context;
        mTask = task;
    }

    @Override
    public void onAdded() {
        Log.i(TAG, "onAdded");
    }

    @Override
    public void onRun() throws Throwable {
        Log.i(TAG, "onRun");
        running = true;

        EventBus.getDefault().post(new EventPostTask(mTask, 1));
        Log.i(TAG, String.format("onRun, taskId: %s, task: %s", mTask.getId(), mTask));
        mTask.setUploadStatus(1);

        boolean result = false;

        String uuid = Utils.getUUID();
        int taskId = Server.createTask(mTask, uuid);
        // The rid is set even when the call fails, so a non-positive id stays on the task.
        mTask.setRid(taskId);

        // Only a positive id counts as success.
        if (taskId > 0) {
            result = true;
        }

        if (result) {
            mTask.setUploadStatus(2);
        } else {
            mTask.setUploadStatus(0);
        }

        running = false;
        EventBus.getDefault().post(new EventPostTask(mTask, 3, result));
        Log.i(TAG, "onRun success");
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        Log.i(TAG, "shouldReRunOnThrowable");
        // The queue reruns the job after any exception, so the task can stay at status 1 until the
        // rerun finishes.
        return true;
    }

    @Override
    protected void onCancel() {
        Log.i(TAG, "onCancel");
        running = false;
        EventBus.getDefault().post(new EventPostTask(mTask, 3, false));
    }

    @Override
    public boolean isRunning() {
        return running;
    }
}
