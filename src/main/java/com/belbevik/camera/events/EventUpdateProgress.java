package com.belbevik.camera.events;

/**
 * The progress of the item at position was read up to time.
 */
public class EventUpdateProgress {
	private int position;
	private long time;

	public EventUpdateProgress(int position, long time) {
		this.position = position;
		this.time = time;
	}

	public int getPosition() {
		return position;
	}

	public long getTime() {
		return time;
	}
}
