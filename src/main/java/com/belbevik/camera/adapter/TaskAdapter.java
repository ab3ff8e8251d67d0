/*
 * Supplies TaskItemView rows for a task list and caches each built view by its position. While the
 * attached TimeLine reports that it is moving, a position already in the cache is returned as-is
 * without rebinding. Otherwise each call binds the task at that position into a new or recycled
 * view and records the view in the cache.
 */
package com.belbevik.camera.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.belbevik.camera.bean.TaskBean;
import com.belbevik.camera.calendar.TimeLine;
import com.belbevik.camera.view.task.TaskItemView;
import com.belbevik.camera.view.task.TaskItemView_;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TaskAdapter extends BaseAdapter {
	private static final String TAG = "TaskAdapter";
	Context context = null;
	ArrayList<TaskBean> mList = new ArrayList<TaskBean>();
	boolean isDepartmentView;

	private TimeLine timeLine;
	Map<Integer, TaskItemView> cache = new HashMap<Integer, TaskItemView>();

	public TaskAdapter(Context context, TimeLine timeLine) {
		super();
		this.context = context;
		this.timeLine = timeLine;
	}

	public TaskAdapter(Context context, TimeLine timeLine,
			boolean isDepartmentView) {
		super();
		this.context = context;
		this.timeLine = timeLine;
		this.isDepartmentView = isDepartmentView;
	}

	/**
	 * Only swaps the list reference; the list is not redrawn until notifyDataSetChanged is called.
	 */
	public void setData(ArrayList<TaskBean> list) {

		mList = list;
	}

	public void addData(ArrayList<TaskBean> list) {
		if (mList != null) {
			mList.addAll(list);
		} else {
			mList = list;
		}
	}

	public ArrayList<TaskBean> getData() {
		return mList;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View v;
		// Cache hits are used only while moving; otherwise the view is rebound from mList even
		// when a cached one exists.
		if (timeLine != null && timeLine.isMoving
				&& cache.containsKey(position)) {
			v = cache.get(position);
		} else {
			TaskItemView itemView;
			if (convertView == null) {
				itemView = TaskItemView_.build(context, isDepartmentView);
			} else {
				itemView = (TaskItemView) convertView;
			}
			TaskBean task = mList.get(position);
			itemView.bind(position, task);// 绑定数据
			// The cache is keyed by position; a view rebound here is dropped from its old position.
			cache.values().remove(itemView);
			cache.put(position, itemView);
			v = itemView;
		}
		
		return v;
	}

}
