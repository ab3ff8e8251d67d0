package com.belbevik.camera.events;

import com.belbevik.camera.bean.TaskBean;

/**
 * A task's details were loaded; taskBean is null when loading failed.
 */
public class EventGetTaskDetailFinish {
	private TaskBean taskBean;

	public EventGetTaskDetailFinish(TaskBean taskBean) {
		this.taskBean = taskBean;
	}

	public TaskBean getTaskBean() {
		return taskBean;
	}
}
