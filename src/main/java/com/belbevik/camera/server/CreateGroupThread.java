/*
 * Calls Server.createGroup with the given title and receiver on a background thread, ignoring its
 * result and posting no event.
 */
package com.belbevik.camera.server;

import android.os.AsyncTask;

public class CreateGroupThread extends AsyncTask<Void, Integer, Void> {

    String title, receiver;
    public CreateGroupThread(String title, String receiver) {
        this.title = title;
        this.receiver = receiver;
    }

    @Override
    protected Void doInBackground(Void... params) {
        Server.createGroup(title, receiver);
        return null;
    }
}
