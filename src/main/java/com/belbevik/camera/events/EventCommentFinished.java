/*
 * Wraps one integer comment state, set at construction and read-only after.
 */
package com.belbevik.camera.events;

public class EventCommentFinished {
	private int commentState;

	public EventCommentFinished(int commentState) {
		this.commentState = commentState;
	}

	public int getCommentState() {
		return commentState;
	}
}
