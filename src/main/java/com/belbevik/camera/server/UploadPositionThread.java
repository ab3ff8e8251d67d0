/*
 * Sends a latitude and longitude pair, kept as strings, to the server in the background and
 * ignores the outcome. Any exception from the call is printed and swallowed, so nothing is
 * reported back.
 */
package com.belbevik.camera.server;

import android.os.AsyncTask;

public class UploadPositionThread extends AsyncTask<Void, Void, Void> {

	@SuppressWarnings("unused")
	private static final String TAG = "UploadPositionThread";

	String lat;
	String lng;

	public UploadPositionThread(String lat, String lng) {
		this.lat = lat;
		this.lng = lng;
	}

	@Override
	protected void onPreExecute() {

	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			Server.uploadPosition(lat, lng);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {

	}

}
