/*
 * Loads notices for the current user. By default it first fetches them from the server and saves
 * them to the database; with onlyLocal true it reads the database only. The list read back is
 * stored in the static cacheResult and delivered in a finish event, after a pre event posted on
 * the UI thread.
 */
package com.belbevik.camera.server;

import android.os.AsyncTask;
import android.util.Log;

import com.belbevik.camera.CameraApplication;
import com.belbevik.camera.bean.NoticeBean;
import com.belbevik.camera.data.DbHelper;
import com.belbevik.camera.events.EventGetNoticeFinish;
import com.belbevik.camera.events.EventGetNoticePre;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class GetNoticesThread extends AsyncTask<Void, Void, ArrayList<NoticeBean>> {
    private static final String TAG = "GetNoticesThread";
    /**
     * Shared by all instances and overwritten by each run.
     */
    public static ArrayList<NoticeBean> cacheResult;
    private boolean onlyLocal = false;

    public GetNoticesThread() {
    }

    public GetNoticesThread(boolean onlyLocal) {
        this.onlyLocal = onlyLocal;
    }

    @Override
    protected void onPreExecute() {

        EventBus.getDefault().post(new EventGetNoticePre());
    }

    @Override
    protected ArrayList<NoticeBean> doInBackground(Void... params) {
        if (!onlyLocal) {
            ArrayList<NoticeBean> result = Server.getNotices();
            // Logs the previous run's cache, since it has not been refreshed yet.
            Log.i(TAG, String.format("notice list-1: %s", cacheResult));
            DbHelper.saveNotices(result);
        }
        // Always re-reads the database, so the event carries the stored list, including notices
        // saved by earlier runs.
        cacheResult = DbHelper.getNoticesList(CameraApplication.getInstance().getCurrentUser());
        Log.i(TAG, String.format("notice list-2: %s", cacheResult));
        return cacheResult;
    }

    @Override
    protected void onPostExecute(ArrayList<NoticeBean> result) {
        Log.i(TAG, "onPostExecute");
        EventBus.getDefault().post(new EventGetNoticeFinish(result));
    }
}
