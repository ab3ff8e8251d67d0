/*
 * Holds one boolean flag, fixed at construction and read back.
 */
package com.belbevik.camera.events;

public class EventEndProgress {
	private boolean flag;

	public EventEndProgress(boolean flag) {
		this.flag = flag;
	}

	public boolean isFlag() {
		return flag;
	}
}
