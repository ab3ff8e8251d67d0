/*
 * Asks the server for the number of clues since the "clues_timestamp" preference, which is 0 when
 * unset, and posts the count in EventGetCluesNum. The preference is read on the UI thread, the
 * network call runs in the background, and the count passes between them through a field.
 */
package com.belbevik.camera.server;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.belbevik.camera.data.Global;
import com.belbevik.camera.events.EventGetCluesNum;

import de.greenrobot.event.EventBus;

public class LoadClueNumThread extends AsyncTask<Void, Integer, Void> {
    private Context context;
    private long timestamp;
    private int cluesNum;

    public LoadClueNumThread(Context context) {
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        timestamp = Global.getPrefLong(context, "clues_timestamp", 0);
        Log.i("time:clue", "=" + timestamp);
    }

    @Override
    protected Void doInBackground(Void... params) {
        cluesNum = Server.getCluesNum(timestamp);

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        EventBus.getDefault().post(new EventGetCluesNum(cluesNum));
    }
}
