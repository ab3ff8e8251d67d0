/*
 * Carries an optional selectId; the no-argument constructor leaves it at 0.
 */
package com.belbevik.camera.events;

public class EventFinishActivity {

	int selectId;

	public EventFinishActivity() {
	}

	public EventFinishActivity(int selectId) {
		this.selectId = selectId;
	}

	public int getSelectId() {
		return selectId;
	}
}
