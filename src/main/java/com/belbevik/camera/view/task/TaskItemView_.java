/*
 * Builds a TaskItemView by inflating the item_task layout into itself and then filling the
 * parent's view fields by id. The constructor first attaches the instance as a listener to its own
 * notifier. onFinishInflate inflates once and notifies, which runs onViewChanged to look up the
 * children and hook up the two click handlers. The static build methods call onFinishInflate at
 * once, so rows made through them have their fields set before bind is called.
 */
package com.belbevik.camera.view.task;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belbevik.camera.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TaskItemView_ extends TaskItemView implements HasViews, OnViewChangedListener {

	/**
	 * Prevents a second inflation when the framework also calls onFinishInflate after build has
	 * done so.
	 */
	private boolean alreadyInflated_ = false;

	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

	public TaskItemView_(Context context) {
		super(context);
		init_();
	}

	/**
	 * isFromTask is passed through as the parent's department-view flag.
	 */
	public TaskItemView_(Context context, boolean isFromTask) {
		super(context, isFromTask);
		init_();
	}

	public static TaskItemView build(Context context) {
		TaskItemView_ instance = new TaskItemView_(context);
		instance.onFinishInflate();
		return instance;
	}

	@Override public void onFinishInflate() {
		if (!alreadyInflated_) {
			alreadyInflated_ = true;
			inflate(getContext(), R.layout.item_task, this);
			onViewChangedNotifier_.notifyViewChanged(this);
		}
		super.onFinishInflate();
	}

	private void init_() {
		// The current notifier is static shared state; swapping in this instance's notifier makes
		// the registration land on it, and restoring the previous one leaves other views
		// unaffected.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
	}

	public static TaskItemView build(Context context, boolean isFromTask) {
		TaskItemView_ instance = new TaskItemView_(context, isFromTask);
		instance.onFinishInflate();
		return instance;
	}

	@Override public void onViewChanged(HasViews hasViews) {
		txtTime = (TextView) hasViews.findViewById(R.id.txt_time);
		layoutDetailsAddress = (LinearLayout) hasViews.findViewById(R.id.layout_details_address);
		txtDate = (TextView) hasViews.findViewById(R.id.txt_date);
		layoutTime = (RelativeLayout) hasViews.findViewById(R.id.layout_time);
		layoutDetailsPartner = (LinearLayout) hasViews.findViewById(R.id.layout_details_partner);
		btnEdit = (Button) hasViews.findViewById(R.id.btn_edit);
		txtTitle = (TextView) hasViews.findViewById(R.id.txt_title);
		layoutDetailsPhoto = (LinearLayout) hasViews.findViewById(R.id.layout_details_photo);
		layoutTop = (RelativeLayout) hasViews.findViewById(R.id.layout_top);
		imgType = (ImageView) hasViews.findViewById(R.id.img_type);
		btnManu = (Button) hasViews.findViewById(R.id.btn_manu);
		layoutBottom = (RelativeLayout) hasViews.findViewById(R.id.layout_bottom);
		layoutDetailsTxt = (LinearLayout) hasViews.findViewById(R.id.layout_details_txt);
		layoutDetailsContact = (LinearLayout) hasViews.findViewById(R.id.layout_details_contact);
		layoutExtras = (RelativeLayout) hasViews.findViewById(R.id.layout_extras);

		// Each listener is set only if the layout supplied that view, so a missing id leaves the
		// click unhandled instead of failing.
		if (btnManu != null) {
			btnManu.setOnClickListener(new OnClickListener() {

				@Override public void onClick(View view) {
					btnManu();
				}
			});
		}

		if (layoutExtras != null) {
			layoutExtras.setOnClickListener(new OnClickListener() {

				@Override public void onClick(View view) {
					layoutExtras();
				}
			});
		}
	}
}
