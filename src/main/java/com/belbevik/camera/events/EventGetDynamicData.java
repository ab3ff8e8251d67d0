/*
 * Wraps one path string, set at construction and read back.
 */
package com.belbevik.camera.events;

public class EventGetDynamicData {
	private String path;

	public EventGetDynamicData(String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}
}
