/*
 * Holds one boolean result, fixed at construction and read back.
 */
package com.belbevik.camera.events;

public class EventReadNoticeFinish {
	boolean result;

	public EventReadNoticeFinish(boolean result) {
		this.result = result;
	}

	public boolean isResult() {
		return result;
	}
}
