package com.belbevik.camera.events;

/**
 * Progress of a manuscript upload: type 1 news media, 2 progress media (EventType); state 1
 * started, 3 finished, with its result.
 */
public class EventPostManu {
	private int type;
	private int state;
	private boolean result;

	public EventPostManu(int state) {
		this.state = state;
	}

	public EventPostManu(int type, int state, boolean result) {
		this.type = type;
		this.state = state;
		this.result = result;
	}

	public int getType() {
		return type;
	}

	public int getState() {
		return state;
	}
}
