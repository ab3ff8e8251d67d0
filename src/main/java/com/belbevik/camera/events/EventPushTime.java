package com.belbevik.camera.events;

/**
 * A list was read at time (seconds): type 7 head news, 100 clues.
 */
public class EventPushTime {
	private int type;
	private long time;

	public EventPushTime(int type, long time) {
		this.type = type;
		this.time = time;
	}

	public int getType() {
		return type;
	}

	public long getTime() {
		return time;
	}
}
