/*
 * Loads the current user's contact in two stages. It reads the local copy and publishes progress
 * so the UI thread posts it as the local event. It then fetches the contact from the server, saves
 * it, reads it back from the database and posts that in the finish event. When the user id is 0,
 * nothing is read and the finish event carries null.
 */
package com.belbevik.camera.server;

import android.os.AsyncTask;
import android.util.Log;

import com.belbevik.camera.CameraApplication;
import com.belbevik.camera.bean.ContactBean;
import com.belbevik.camera.data.DbHelper;
import com.belbevik.camera.events.EventGetUserInfoFinish;
import com.belbevik.camera.events.EventGetUserInfoLocal;
import com.belbevik.camera.events.EventGetUserInfoPre;

import de.greenrobot.event.EventBus;

public class GetUserInfoThread extends AsyncTask<Void, Integer, ContactBean> {
    /**
     * The progress marker that onProgressUpdate reacts to; other values are ignored.
     */
    private static final int PROGRESS_READ = 30;
    private static final String TAG = "GetUserInfoThread";

    private ContactBean mContact;
    private ContactBean mLocalContact;

    public GetUserInfoThread() {
    }

    @Override
    protected void onPreExecute() {
        EventBus.getDefault().post(new EventGetUserInfoPre());
    }

    @Override
    protected ContactBean doInBackground(Void... params) {
        if (CameraApplication.getInstance().getCurrentUser().getUserid() != 0) {
            mContact = DbHelper.getContact(CameraApplication.getInstance().getCurrentUser().getUserid());
            Log.i(TAG, String.format("contact(1): %s", mContact));
            // A separate snapshot is kept because onProgressUpdate runs later on the UI thread,
            // after mContact may already be replaced.
            mLocalContact = mContact;
            publishProgress(PROGRESS_READ);

            ContactBean remoteContact = Server.getContact(CameraApplication.getInstance().getCurrentUser().getUserid());
            Log.i(TAG, String.format("remoteContact: %s", remoteContact));
            DbHelper.saveContact(remoteContact);

            // Reads the database again rather than using remoteContact, so the event reflects what
            // was stored.
            mContact = DbHelper.getContact(CameraApplication.getInstance().getCurrentUser().getUserid());
            Log.i(TAG, String.format("contact(2): %s", mContact));
        }

        // Returns null; onPostExecute uses the mContact field instead of its argument.
        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        int progress = values[0];

        if (progress == PROGRESS_READ) {
            EventBus.getDefault().post(new EventGetUserInfoLocal(mLocalContact));
        }
    }

    @Override
    protected void onPostExecute(ContactBean result) {
        Log.i(TAG, "onPostExecute");
        EventBus.getDefault().post(new EventGetUserInfoFinish(mContact));
    }
}
