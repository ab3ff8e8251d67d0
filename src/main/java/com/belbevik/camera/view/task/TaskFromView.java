/*
 * Displays a single name in the task_extra_from layout, which each constructor inflates by hand so
 * the view can come from code or XML.
 */
package com.belbevik.camera.view.task;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belbevik.camera.R;

public class TaskFromView extends RelativeLayout {
	private String name;
	private TextView txtName;
	private Context context;
	public TaskFromView(Context context) {
		super(context);
		this.context = context;
		init();
	}
	
	public TaskFromView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}
	
	public TaskFromView(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs,defStyle);
		this.context = context;
		init();
	}
	private void init() {
		View view =LayoutInflater.from(context).inflate(R.layout.task_extra_from, null);
		txtName=(TextView)view.findViewById(R.id.txt_name);
		// The inflated root takes full width and wrapped height.
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		view.setLayoutParams(params);
		addView(view);
	}
	
	/**
	 * Updates the label at once, with no separate bind step.
	 */
	public void setData(String name){
		this.name = name;
		txtName.setText(name);
	}
   
}
