/*
 * Binds task records to list rows built from an item layout, reusing each row's child views
 * through a holder kept in the row's tag. Each row shows the task brief, its add time, a status
 * badge and the creator's name, but the name is hidden when the current user created the task.
 * Rows with status 2 also show a count area, and tapping it opens a manuscript screen for that
 * task. setData replaces the backing list and redraws; addData only extends it.
 */
package com.belbevik.camera.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belbevik.camera.CameraApplication;
import com.belbevik.camera.R;
import com.belbevik.camera.activity.ManuscriptActivity_;
import com.belbevik.camera.activity.SeeManuscriptActivity_;
import com.belbevik.camera.bean.TaskBean;
import com.belbevik.camera.view.TimeTextView;
import com.belbevik.camera.view.task.TaskFromView;

import java.util.ArrayList;

public class MyTaskAdapter2 extends BaseAdapter {
	/**
	 * Backing list. It may be null until setData or addData supplies one, and getCount then
	 * reports zero rows.
	 */
	private ArrayList<TaskBean> mList;
	private Context context;
	private CameraApplication application;

	public MyTaskAdapter2(Context mContext) {
		this.context = mContext;
		application = CameraApplication.getInstance();
	}

	public void setData(ArrayList<TaskBean> mList) {
		this.mList = mList;
		notifyDataSetChanged();
	}

	/**
	 * Appends in place, so a list passed earlier to setData grows as well. When no list has been
	 * set yet, the given list itself becomes the backing list.
	 */
	public void addData(ArrayList<TaskBean> addList) {
		if (this.mList != null) {
			this.mList.addAll(addList);
		} else {
			this.mList = addList;
		}
	}

	public ArrayList<TaskBean> getData() {

		return mList;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		// Assumes a list is set; the list view only asks for positions below getCount.
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position serves as the id, so ids shift when items are added or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflating with a null parent means the root's layout params from the item XML are
			// not applied here.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_interview2, null);
			holder.txtType = (TextView) convertView.findViewById(R.id.txt_type);
			holder.txtTitle = (TextView) convertView.findViewById(R.id.txt_interview_title);
			holder.txtTime = (TimeTextView) convertView.findViewById(R.id.txt_time);
			holder.imgFinishedWatermark = (ImageView) convertView.findViewById(R.id.img_finished_watermark);
			holder.taskFromView = (TaskFromView) convertView.findViewById(R.id.from_view);
			holder.imgManu = (ImageView) convertView.findViewById(R.id.img_manu);
			holder.txtNum = (TextView) convertView.findViewById(R.id.txt_manu_num);
			holder.layoutNumber = (LinearLayout) convertView.findViewById(R.id.layout_number);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final TaskBean taskBean = mList.get(position);
		holder.txtTitle.setText(taskBean.getBrief());
		// Both branches set visibility because a recycled row keeps whatever state its previous
		// task left.
		if (taskBean.getAdd_user() == application.getCurrentUser().getUserid()) {
			holder.taskFromView.setVisibility(View.GONE);
		} else {
			holder.taskFromView.setVisibility(View.VISIBLE);
			holder.taskFromView.setData(taskBean.getAdd_username());
		}
		holder.txtTime.setTime(taskBean.getAddTime());
		// Status codes map as follows: 0 shows the rejected text and colours, 1 awaiting review,
		// and 2 passed. Code 4 clears the text and uses a remind icon as background. Any other
		// code leaves the badge as the recycled row last had it.
		switch (taskBean.getStatus()) {
		case 0:
			holder.txtType.setText(context.getResources().getString(R.string.task_not_pass));
			holder.txtType.setTextColor(context.getResources().getColor(R.color.task_state_reject));
			holder.txtType.setBackgroundResource(R.drawable.shape_task_reject);
			break;
		case 1:
			holder.txtType.setText(context.getResources().getString(R.string.task_wait_verify));
			holder.txtType.setTextColor(context.getResources().getColor(R.color.task_state_examine));
			holder.txtType.setBackgroundResource(R.drawable.shape_task_examine);
			break;
		case 2:
			holder.txtType.setText(context.getResources().getString(R.string.task_title));
			holder.txtType.setTextColor(context.getResources().getColor(R.color.task_state_pass));
			holder.txtType.setBackgroundResource(R.drawable.shape_task_pass);
			break;
		case 4:
			holder.txtType.setText("");
			holder.txtType.setBackgroundResource(R.drawable.ic_remind);
			break;
		}

		// The count is blank when it is empty or "0"; for example "3" is shown as "3".
		if (taskBean.getStatus() == 2) {
			holder.layoutNumber.setVisibility(View.VISIBLE);
			if (TextUtils.isEmpty(taskBean.getCount()) || taskBean.getCount().equals("0")) {
				holder.txtNum.setText("");
			} else
				holder.txtNum.setText(taskBean.getCount());
		} else
			holder.layoutNumber.setVisibility(View.GONE);

		// A new listener is set on every bind so that it captures this row's task. Status 3 opens
		// the read-only manuscript screen and anything else opens the editable one. Both receive
		// the task id and the "from" marker.
		holder.layoutNumber.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				if (taskBean.getStatus() == 3)
					intent.setClass(context, SeeManuscriptActivity_.class);
				else
					intent.setClass(context, ManuscriptActivity_.class);
				intent.putExtra("taskId", taskBean.getId());
				intent.putExtra("from", "MainActivity");
				context.startActivity(intent);
			}
		});

		return convertView;
	}

	/**
	 * Caches the row's child lookups so that recycled rows skip findViewById.
	 */
	static class ViewHolder {
		private ImageView imgFinishedWatermark;
		private TextView txtType;
		private TextView txtTitle;
		private TextView txtNum;
		private TimeTextView txtTime;
		private TaskFromView taskFromView;
		private ImageView imgManu;
		private LinearLayout layoutNumber;
	}

}
