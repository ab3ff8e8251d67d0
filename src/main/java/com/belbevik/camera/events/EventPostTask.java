package com.belbevik.camera.events;

import com.belbevik.camera.bean.TaskBean;

/**
 * Progress of a task upload: state 1 started, 3 finished (with its result).
 */
public class EventPostTask {
	private TaskBean task;
	private int state;
	private boolean result;

	public EventPostTask(TaskBean task, int state) {
		this.task = task;
		this.state = state;
	}

	public EventPostTask(TaskBean task, int state, boolean result) {
		this.task = task;
		this.state = state;
		this.result = result;
	}

	public int getState() {
		return state;
	}
}
