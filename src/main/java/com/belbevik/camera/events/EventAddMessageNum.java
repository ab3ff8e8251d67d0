package com.belbevik.camera.events;

/**
 * A comment was added to the item at position; count is its new comment count.
 */
public class EventAddMessageNum {
	private int position;
	private int count;

	public EventAddMessageNum(int position, int count) {
		this.position = position;
		this.count = count;
	}

	public int getPosition() {
		return position;
	}

	public int getCount() {
		return count;
	}
}
