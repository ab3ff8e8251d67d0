/*
 * Shows three task counts fetched from Server.getTaskNum, and opens TasksActivity2_ filtered by
 * the tapped count. init inflates the layout and wires the three tiles to send the "type" extras
 * "amount", "finished" and "recent". It then starts one LoadDataTask, which stores the result in
 * data off the UI thread; bind copies it into the text views once the task finishes.
 */
package com.belbevik.camera.view;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belbevik.camera.R;
import com.belbevik.camera.activity.TasksActivity2_;
import com.belbevik.camera.bean.TaskNumBean;
import com.belbevik.camera.server.Server;

public class ManageHeaderView extends RelativeLayout {
	private static String TAG = "ManageHeaderView";
	Context context;
	TextView txtTaskAmount, txtTaskFinished, txtTaskRecent;
	TaskNumBean data;
	RelativeLayout layoutRefresh , layoutAmount , layoutFinished , layoutRecent;

	public ManageHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public ManageHeaderView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	private void init() {
		View view = LayoutInflater.from(context).inflate(
				R.layout.view_manage_header, null);
		txtTaskAmount = (TextView) view.findViewById(R.id.txt_task_amount);
		txtTaskFinished = (TextView) view.findViewById(R.id.txt_task_finish);
		txtTaskRecent = (TextView) view.findViewById(R.id.txt_task_recent);
		layoutRefresh = (RelativeLayout) view.findViewById(R.id.layout_refresh);
		layoutAmount = (RelativeLayout) view.findViewById(R.id.layout_amount);
		layoutFinished = (RelativeLayout) view.findViewById(R.id.layout_finished);
		layoutRecent = (RelativeLayout) view.findViewById(R.id.layout_recent);
		
		layoutAmount.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, TasksActivity2_.class);
				intent.putExtra("type", "amount");
				context.startActivity(intent);
				
			}
		});
		
		layoutFinished.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, TasksActivity2_.class);
				intent.putExtra("type", "finished");
				context.startActivity(intent);
			}
		});
		
		layoutRecent.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, TasksActivity2_.class);
				intent.putExtra("type", "recent");
				context.startActivity(intent);
			}
		});
		
		LayoutParams params = new LayoutParams(-1, -1);
		addView(view, params);
		// The fetch runs once per view, from construction; nothing in this class repeats it.
		new LoadDataTask().execute();
	}

	/**
	 * Runs on the UI thread from onPostExecute; a null result leaves the labels as the layout set
	 * them. Concatenating with "" turns each count into a String before it reaches setText.
	 */
	private void bind() {
		if (data != null) {
			txtTaskAmount.setText("" + data.getTotal());
			txtTaskFinished.setText("" + data.getFinish());
			txtTaskRecent.setText("" + data.getNewtask());
		}
	}

	/**
	 * Only toggles the refresh overlay; it neither starts nor waits for LoadDataTask.
	 */
	public void showLoading() {
		layoutRefresh.setVisibility(VISIBLE);
	}

	public void hideLoading() {
		layoutRefresh.setVisibility(GONE);
	}

	private class LoadDataTask extends AsyncTask<Void, Integer, Void> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Void... params) {
			// The network call runs off the UI thread; data is written here and read by bind after
			// AsyncTask hands control back to the UI thread.
			data = Server.getTaskNum();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			bind();
		}
	}
}
