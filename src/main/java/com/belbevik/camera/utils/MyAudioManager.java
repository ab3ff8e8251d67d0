/*
 * Records microphone audio to an AMR-NB file with MediaRecorder. startRecord configures and starts
 * a recorder along with a polling timer. stopRecord cancels the timer, stops and releases the
 * recorder, and returns the path that startRecord was given.
 */
package com.belbevik.camera.utils;

import android.content.Context;
import android.media.MediaRecorder;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class MyAudioManager {

	Context mContext = null;
	MediaRecorder mRecorder = null;
	String audioPath = "";
	Timer timer = null;
	TimerTask timerTask = null;

	public MyAudioManager(Context c) {
		mContext = c;
	}

	public void startRecord(String path) {

		this.mRecorder = new MediaRecorder();
		// MediaRecorder needs the audio source before the output format, and the format before the
		// encoder, and all of them before prepare.
		this.mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		this.mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		audioPath = path;
		this.mRecorder.setOutputFile(path);
		this.mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

		this.timer = new Timer();
		// Polls the recorder's peak amplitude every 500 ms, starting after 1000 ms.
		this.timer.schedule(new TimerTask() {

			@Override
			public void run() {
				if (mRecorder != null) {
					mRecorder.getMaxAmplitude();
				}
			}
		}, 1000, 500);
		try {
			this.mRecorder.prepare();
		} catch (IOException e) {
			// On a failed prepare the timer and recorder are torn down and mRecorder is nulled, so
			// a later stopRecord returns "".
			e.printStackTrace();
			this.timer.cancel();
			this.mRecorder.release();
			this.mRecorder = null;
			return;
		}
		this.mRecorder.start();
	}

	public String stopRecord() {
		String path = "";
		if (this.timer != null) {
			this.timer.cancel();
		}

		if (this.mRecorder != null) {

			try {
				// stop throws a RuntimeException when no data was captured, for example right
				// after start; catching it lets release still run.
				this.mRecorder.stop();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			this.mRecorder.release();

			mRecorder = null;
			// The path is returned only when a recorder was active; otherwise the result stays "".
			path = audioPath;
		}
		return path;
	}
}
