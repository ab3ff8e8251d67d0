package com.belbevik.camera.view.task;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * The partner grid of a task: measures all its rows, so it can sit inside a scroll view.
 */
public class TaskGridView extends GridView {

	public TaskGridView(Context context) {
		super(context);
	}

	public TaskGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
