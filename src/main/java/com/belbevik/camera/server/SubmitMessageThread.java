/*
 * Sends a message of the given type and content for rid to the user id toUid, then posts
 * EventSubmitMessage with the Integer the server call returns. No pre event is posted; only the
 * finish event marks completion.
 */
package com.belbevik.camera.server;

import android.os.AsyncTask;

import com.belbevik.camera.events.EventSubmitMessage;

import de.greenrobot.event.EventBus;

public class SubmitMessageThread extends AsyncTask<Void, Integer, Integer> {
	private int rid;
	private int type;
	private String content;
	String toUid;

	public SubmitMessageThread(int rid, int type, String content, String toUid) {
		this.rid = rid;
		this.type = type;
		this.content = content;
		this.toUid = toUid;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		return Server.submitMessage(rid, type, content, toUid);
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		EventBus.getDefault().post(new EventSubmitMessage(result));
	}

}
