package com.belbevik.camera.events;

/**
 * Result of a task copy, as returned by the server (positive on success).
 */
public class EventTaskCopyFinish {
	private int result;

	public EventTaskCopyFinish(int result) {
		this.result = result;
	}

	public int getResult() {
		return result;
	}
}
