package com.belbevik.camera.events;

/**
 * Result of a task deletion.
 */
public class EventTaskDeleteFinish {
	private boolean result;

	public EventTaskDeleteFinish(boolean result) {
		this.result = result;
	}

	public boolean isResult() {
		return result;
	}
}
