/*
 * Requests the latest dynamic data from the server since a stored timestamp and posts the returned
 * path in EventGetDynamicData. The timestamp is read on the UI thread before the background call.
 */
package com.belbevik.camera.server;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.belbevik.camera.CameraApplication;
import com.belbevik.camera.data.Global;
import com.belbevik.camera.events.EventGetDynamicData;

import de.greenrobot.event.EventBus;

public class LoadDynamicDataThread extends AsyncTask<Void, Integer, Void> {
    private Context context;
    private long time;
    private String path;

    public LoadDynamicDataThread(Context context) {
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // Leaders and other users keep separate timestamps: isleader 1 reads the leader key, and
        // any other value reads the department key. Both default to 0.
        if(CameraApplication.getInstance().getCurrentUser().getIsleader() == 1){
            time = Global.getPrefLong(context, "dynamic_leader_update_timestamp", 0);
        }else{
            time = Global.getPrefLong(context, "dynamic_department_update_timestamp", 0);
        }

        Log.i("time:dynamic", "=" + time);
    }

    @Override
    protected Void doInBackground(Void... params) {
        // The path passes to onPostExecute through this field, exactly as getLatestDynamic
        // returned it.
        path = Server.getLatestDynamic(time);

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        EventBus.getDefault().post(new EventGetDynamicData(path));
    }
}
