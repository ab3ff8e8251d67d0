package com.belbevik.camera.events;

/**
 * Location search: state 1 started, 3 finished.
 */
public class EventWhereSearch {
	private int state;

	public EventWhereSearch(int state) {
		this.state = state;
	}
}
