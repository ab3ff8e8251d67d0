package com.belbevik.camera.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * An expandable list whose current group row stays pinned at the top while its children scroll
 * under it, and is pushed up by the next group. The adapter drives the pinned header through
 * QQHeaderAdapter. A tap on the pinned header collapses its group.
 */
public class QQListView extends ExpandableListView implements AbsListView.OnScrollListener,
		ExpandableListView.OnGroupClickListener {

	public interface QQHeaderAdapter {
		/** 0: no header, 1: header at the top, 2: header being pushed up by the next group. */
		int getQQHeaderState(int groupPosition, int childPosition);

		void configureQQHeader(View header, int groupPosition, int childPosition, int alpha);

		void setGroupClickStatus(int groupPosition, int status);

		int getGroupClickStatus(int groupPosition);
	}

	private View headerView;
	private boolean headerVisible;
	private QQHeaderAdapter headerAdapter;

	public QQListView(Context context) {
		super(context);
		setOnScrollListener(this);
		setOnGroupClickListener(this);
	}

	public void setHeaderView(View view) {
		headerView = view;
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		requestLayout();
	}

	@Override
	public void setAdapter(ExpandableListAdapter adapter) {
		super.setAdapter(adapter);
		headerAdapter = (QQHeaderAdapter) adapter;
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
		// Collapsed now, so this click expands it: status 1; otherwise 0.
		headerAdapter.setGroupClickStatus(groupPosition, isGroupExpanded(groupPosition) ? 0 : 1);
		return false;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (headerView != null) {
			measureChild(headerView, widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		configureHeader();
	}

	private void configureHeader() {
		if (headerView == null || headerAdapter == null) {
			return;
		}
		long position = getExpandableListPosition(getFirstVisiblePosition());
		int group = getPackedPositionGroup(position);
		int child = getPackedPositionChild(position);
		if (group < 0) {
			headerVisible = false;
			return;
		}
		int height = headerView.getMeasuredHeight();
		switch (headerAdapter.getQQHeaderState(group, child)) {
		case 1:
			headerAdapter.configureQQHeader(headerView, group, child, 255);
			headerView.layout(0, 0, headerView.getMeasuredWidth(), height);
			headerVisible = true;
			break;
		case 2:
			View first = getChildAt(0);
			int y = 0;
			int alpha = 255;
			if (first != null && first.getBottom() < height) {
				y = first.getBottom() - height;
				alpha = 255 * (height + y) / height;
			}
			headerAdapter.configureQQHeader(headerView, group, child, alpha);
			headerView.layout(0, y, headerView.getMeasuredWidth(), height + y);
			headerVisible = true;
			break;
		default:
			headerVisible = false;
			break;
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (headerVisible) {
			drawChild(canvas, headerView, getDrawingTime());
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (headerVisible && ev.getAction() == MotionEvent.ACTION_UP
				&& ev.getY() <= headerView.getBottom()) {
			int group = getPackedPositionGroup(getExpandableListPosition(getFirstVisiblePosition()));
			headerAdapter.setGroupClickStatus(group, 0);
			collapseGroup(group);
			setSelectedGroup(group);
			return true;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		configureHeader();
	}
}
