package com.belbevik.camera.view;

import android.content.Context;
import android.graphics.Color;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

/**
 * Full-screen loading cover: a spinner in the middle of a white page.
 */
public class ProgressView extends RelativeLayout {

	public ProgressView(Context context) {
		super(context);
		setBackgroundColor(Color.WHITE);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(CENTER_IN_PARENT);
		addView(new ProgressBar(context), params);
	}
}
