package com.belbevik.camera.events;

/**
 * Location list loading: state 1 started, 3 finished.
 */
public class EventGetWhereList {
	private int state;

	public EventGetWhereList(int state) {
		this.state = state;
	}
}
