/*
 * Wraps a single TaskBean, set by the constructor and exposed read-only.
 */
package com.belbevik.camera.events;

import com.belbevik.camera.bean.TaskBean;

public class EventDelNotice {
	private TaskBean taskBean;

	public EventDelNotice(TaskBean taskBean) {
		this.taskBean = taskBean;
	}

	public TaskBean getTaskBean() {
		return taskBean;
	}
}
