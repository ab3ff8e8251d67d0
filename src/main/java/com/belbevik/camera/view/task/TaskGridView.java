package com.belbevik.camera.view.task;

import android.content.Context;
import android.util.AttributeSet;

import com.belbevik.camera.view.ExpandedGridView;

/**
 * The partner grid of a task: measures all its rows, so it can sit inside a scroll view.
 */
public class TaskGridView extends ExpandedGridView {

	public TaskGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
