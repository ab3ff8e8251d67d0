/*
 * Fetches one task's detail by rid from the server and saves it with DbHelper.saveRemoteTask. It
 * then posts the task in a finish event, after a pre event posted on the UI thread.
 */
package com.belbevik.camera.server;

import android.os.AsyncTask;

import com.belbevik.camera.bean.TaskBean;
import com.belbevik.camera.data.DbHelper;
import com.belbevik.camera.events.EventGetTaskDetailFinish;
import com.belbevik.camera.events.EventGetTaskDetailPre;

import de.greenrobot.event.EventBus;

public class GetTaskDetailThread extends AsyncTask<Void, Integer, TaskBean> {
    private static final String TAG = "GetTaskDetailThread";

    private int rid;

    public GetTaskDetailThread(int rid) {
        this.rid = rid;
    }

    @Override
    protected void onPreExecute() {
        EventBus.getDefault().post(new EventGetTaskDetailPre());
    }

    @Override
    protected TaskBean doInBackground(Void... params) {
        TaskBean result = Server.getTaskDetail(rid);
        // Saves whatever getTaskDetail returned before the same object reaches onPostExecute.
        DbHelper.saveRemoteTask(result);

        return result;
    }

    @Override
    protected void onPostExecute(TaskBean result) {
        EventBus.getDefault().post(new EventGetTaskDetailFinish(result));
    }
}
