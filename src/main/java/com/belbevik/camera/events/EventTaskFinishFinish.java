package com.belbevik.camera.events;

/**
 * Result of finishing a task, as returned by the server (positive on success).
 */
public class EventTaskFinishFinish {
	private int result;

	public EventTaskFinishFinish(int result) {
		this.result = result;
	}
}
