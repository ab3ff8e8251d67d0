package com.belbevik.camera.events;

/**
 * Contacts loading: state 1 started, 3 finished.
 */
public class EventGetContacts {
	private int state;

	public EventGetContacts(int state) {
		this.state = state;
	}
}
