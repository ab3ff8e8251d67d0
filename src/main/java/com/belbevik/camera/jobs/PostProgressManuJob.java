/*
 * Uploads a task's progress manuscripts as a background job that needs the network. onAdded posts
 * a start event and empties the job manager when there is no network. onRun walks a copy of the
 * manuscript list, uploads each eligible manuscript's media and waits for it, then registers the
 * manuscript with Server.addProgressManu. A positive returned rid marks the manuscript uploaded
 * and saves it; anything else marks it failed and saves a LocalTaskInfo record. The final event
 * reports true if at least one manuscript succeeded, and the running flag backs isRunning.
 */
package com.belbevik.camera.jobs;

import android.content.Context;
import android.util.Log;

import com.belbevik.camera.CameraApplication;
import com.belbevik.camera.bean.LocalTaskInfo;
import com.belbevik.camera.bean.ManuBean;
import com.belbevik.camera.bean.ManuMediasBean;
import com.belbevik.camera.data.Global;
import com.belbevik.camera.events.EventPostManu;
import com.belbevik.camera.jobqueue.Job;
import com.belbevik.camera.jobqueue.Priority;
import com.belbevik.camera.server.Server;
import com.belbevik.camera.server.UploadMediaThread;
import com.belbevik.camera.utils.Utils;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class PostProgressManuJob extends Job {
    private static final String TAG = "PostProgressManuJob";
    private int type;
    private int taskId;
    private ArrayList<ManuBean> manus;
    private ArrayList<ManuMediasBean> list;
    private boolean running = false;
    private Context context;

    public PostProgressManuJob(Context context, int type, int taskId, ArrayList<ManuBean> manus) {
        // Jobs in the "progress" group run one at a time, so two upload jobs never register
        // manuscripts at the same time.
        super(new Params(Priority.MID).requireNetwork().groupBy("progress"));

        Log.i(TAG, "PostProgressManuJob");
        this.context = context;
        this.taskId = taskId;
        this.type = type;
        this.manus = manus;
    }

    @Override
    public void onAdded() {
        Log.i(TAG, String.format("onAdded, taskId: %s, manus: %s", taskId, manus));
        // Posts state 1 with false; onRun and onCancel later post the matching state 3 event with
        // the outcome.
        EventBus.getDefault().post(new EventPostManu(2, 1, false));

        if (!Global.isNetworkAvailable(context)) {
            // clear() drops every queued job, not only this one.
            CameraApplication.getInstance().getJobManager().clear();
        }
    }

    @Override
    public void onRun() throws Throwable {
        Log.i(TAG, "onRun");

        running = true;
        boolean result = false;
        Log.i(TAG, "manus>>>" + manus);

        if (manus != null) {
            // Iterates over a shallow clone so structural changes to manus during the loop cannot
            // break the iteration; the ManuBean objects are still shared.
            ArrayList<ManuBean> tempManus = (ArrayList<ManuBean>) manus.clone();
            for (ManuBean manu : tempManus) {
                list = new ArrayList<ManuMediasBean>();
                Log.i(TAG, String.format("save, manu.getId(): %s, manu: %s", manu.getId(), manu));

                // only manuscripts that are waiting (0) or failed (4) get uploaded
                if (manu.getUploadStatus() == 0
                        || manu.getUploadStatus() == 4) {
                    UploadMediaThread uploadManuMedia = new UploadMediaThread(context, manu);
                    // get() blocks this job thread until the media upload task finishes; its
                    // result list is passed to addProgressManu.
                    list = uploadManuMedia.execute().get();

                    String uuid = Utils.getUUID();
                    int manuRid = Server.addProgressManu(type, taskId, manu, list, uuid);
                    Log.i(TAG, String.format("manu.getId(): %s, manu.getRid(): %s, manuRid: %s", manu.getId(), manu.getRid(), manuRid));

                    // A zero or negative rid counts as failure.
                    if (manuRid > 0) {
                        manu.setRid(manuRid);
                        result = true;
                        manu.setUploadStatus(2);
                        manu.save();
                    } else {
                        // Status 4 keeps the manuscript eligible on the next run of this job.
                        manu.setUploadStatus(4);
                        LocalTaskInfo localTaskInfo = new LocalTaskInfo();
                        localTaskInfo.setRid(taskId);
                        localTaskInfo.setType(2);
                        localTaskInfo.setAction(3);
                        localTaskInfo.save();
                    }
                } else if (manu.getId() == null) {
                    Log.i(TAG, "save, [ 2 ]");
                } else {
                    Log.i(TAG, "save, [ 3 ]");
                }
            }
        }

        running = false;
        EventBus.getDefault().post(new EventPostManu(2, 3, result));
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        Log.i(TAG, "shouldReRunOnThrowable");
        // Returning false ends the job on any exception without a retry.
        return false;
    }

    @Override
    protected void onCancel() {
        Log.i(TAG, "onCancel");
        // Gives listeners that saw the start event a matching state 3 event, here always with
        // false.
        running = false;
        EventBus.getDefault().post(new EventPostManu(2, 3, false));
    }

    @Override
    public boolean isRunning() {
        return running;
    }
}
