/*
 * Wraps one integer count, set at construction and read back.
 */
package com.belbevik.camera.events;

public class EventGetCluesNum {
	private int count;

	public EventGetCluesNum(int count) {
		this.count = count;
	}

	public int getCount() {
		return count;
	}
}
