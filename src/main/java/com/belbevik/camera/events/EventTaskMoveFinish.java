package com.belbevik.camera.events;

/**
 * Result of a task move, as returned by the server (positive on success).
 */
public class EventTaskMoveFinish {
	private int result;

	public EventTaskMoveFinish(int result) {
		this.result = result;
	}

	public int getResult() {
		return result;
	}
}
