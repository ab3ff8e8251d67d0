package com.belbevik.camera.events;

/**
 * Result of setting a task on top: "top", "notop" or a failure.
 */
public class EventTaskSetTopFinish {
	private String result;

	public EventTaskSetTopFinish(String result) {
		this.result = result;
	}

	public String getResult() {
		return result;
	}
}
