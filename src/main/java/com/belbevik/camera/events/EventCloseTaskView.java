/*
 * Holds one TaskItemView, fixed at construction and exposed through a getter.
 */
package com.belbevik.camera.events;

import com.belbevik.camera.view.task.TaskItemView;

public class EventCloseTaskView {
	private TaskItemView itemView;

	public EventCloseTaskView(TaskItemView itemView) {
		this.itemView = itemView;
	}

	public TaskItemView getItemView() {
		return itemView;
	}

}
