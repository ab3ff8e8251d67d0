/*
 * Shows one task as a tappable row with its brief as the title and opens the task's detail screen
 * when tapped. The constructor inflates view_item_topic, finds the title, time and divider views,
 * registers the view as its own click listener, and then fills the title from the TaskBean.
 */
package com.belbevik.camera.view;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belbevik.camera.R;
import com.belbevik.camera.activity.SeeMyTaskActivity_;
import com.belbevik.camera.bean.TaskBean;
import com.belbevik.camera.events.EventDelNotice;

import de.greenrobot.event.EventBus;

public class TopicView extends RelativeLayout implements View.OnClickListener {
	private Context context;
	
	private TextView txtTitle;
	private TextView txtTime;
	private View lineView;
	
	private TaskBean task;
	
	public TopicView(Context context, TaskBean task) {
		super(context);
		this.context = context;
		this.task = task;
		init();
		setData(task);
	}
	
	private void init() {
		View view = LayoutInflater.from(context).inflate(R.layout.view_item_topic, null);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		addView(view, params);
		
		txtTitle = (TextView)view.findViewById(R.id.txt_title);
		txtTime = (TextView)view.findViewById(R.id.txt_time);
		lineView = view.findViewById(R.id.view);
		
		setOnClickListener(this);
	}
	
	private void setData(TaskBean task) {
		// A null task shows the no_data text and hides the time, and the row then ignores taps.
		if(task == null) {
			txtTitle.setText(R.string.no_data);
			txtTime.setVisibility(View.GONE);
		}
		else {
			txtTime.setVisibility(View.VISIBLE);
			txtTitle.setText(task.getBrief());
		}
	}

	@Override
	public void onClick(View v) {
		if(task != null) {
			Intent intent = new Intent(context, SeeMyTaskActivity_.class);
			intent.putExtra("taskId", task.getId());
			context.startActivity(intent);
			// After the detail screen is started, an EventDelNotice carrying this task is posted
			// on the default EventBus for any subscribers that handle it.
			EventBus.getDefault().post(new EventDelNotice(task));
		}
	}

	/**
	 * Only hides the divider view; nothing here shows it again.
	 */
	public void setVisible() {
		lineView.setVisibility(View.GONE);
	}
}
