/*
 * Renders one task row in a list and keeps it in step with the other rows through an event bus.
 * bind fills the header, the partner strip and the detail sections from a TaskBean. What it shows
 * depends on the department-view flag, on who created the task and on whether the current user is
 * a leader. The bottom panel opens and closes through expand, packup and toggle. An
 * EventCloseTaskView posted on the bus makes the named row toggle and every other registered row
 * collapse. The extras area and the manuscript button open other screens for the bound task, so
 * bind must run before either is clicked.
 */
package com.belbevik.camera.view.task;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belbevik.camera.CameraApplication;
import com.belbevik.camera.R;
import com.belbevik.camera.activity.CreateTaskActivity_;
import com.belbevik.camera.activity.ManuscriptActivity_;
import com.belbevik.camera.bean.ExtraInfo;
import com.belbevik.camera.bean.PartnerBean;
import com.belbevik.camera.bean.TaskBean;
import com.belbevik.camera.events.EventCloseTaskView;
import com.belbevik.camera.utils.DateTime;
import com.belbevik.camera.view.PicturesView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.item_task)
public class TaskItemView extends RelativeLayout {
	private static String TAG = TaskItemView.class.getSimpleName();
	@ViewById
	ImageView imgType;
	@ViewById
	TextView txtTime;
	@ViewById
	TextView txtTitle;
	@ViewById
	TextView txtDate;
	@ViewById
	LinearLayout layoutDetailsTxt;
	@ViewById
	LinearLayout layoutDetailsContact;
	@ViewById
	LinearLayout layoutDetailsPhoto;
	@ViewById
	LinearLayout layoutDetailsAddress;
	@ViewById
	RelativeLayout layoutTime;
	@ViewById
	public RelativeLayout layoutTop;
	@ViewById
	RelativeLayout layoutExtras;
	@ViewById
	public RelativeLayout layoutBottom;
	@ViewById
	Button btnEdit;
	@ViewById
	Button btnManu;
	@ViewById
	LinearLayout layoutDetailsPartner;

	private int index = 0;
	/**
	 * Tracks whether layoutBottom is showing; expand and packup are the only writers, and toggle
	 * relies on the two staying in step.
	 */
	private boolean expanedState = false;

	Context context;
	CameraApplication application;
	TaskBean data;
	/**
	 * Set only through the two-argument constructor; the one-argument constructor leaves it false.
	 */
	boolean isDepartmentView;

	public TaskItemView(Context context) {
		super(context);
		this.context = context;
		application = (CameraApplication) context.getApplicationContext();
		// Registering here lets the row receive collapse events before it is attached;
		// onDetachedFromWindow unregisters, and onAttachedToWindow registers again only if needed,
		// so the same subscriber is never registered twice.
		EventBus.getDefault().register(this);
	}

	public TaskItemView(Context context, boolean isDepartmentView) {
		super(context);
		this.context = context;
		application = (CameraApplication) context.getApplicationContext();
		this.isDepartmentView = isDepartmentView;
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		EventBus.getDefault().unregister(this);
		super.onDetachedFromWindow();
	}

	/**
	 * Child views must already be bound, which the build methods of TaskItemView_ ensure; a row
	 * reused for another task has every section cleared and rebuilt here.
	 */
	public void bind(int position, TaskBean taskBean) {
		index = position;
		data = taskBean;
		// Department view shows the manuscript button and the time, and hides the type icon with
		// INVISIBLE so its space stays reserved.
		if (isDepartmentView) {
			btnManu.setVisibility(View.VISIBLE);
			imgType.setVisibility(View.INVISIBLE);
			layoutTime.setVisibility(View.VISIBLE);

		} else {
			btnManu.setVisibility(View.GONE);
			imgType.setVisibility(View.VISIBLE);
			layoutTime.setVisibility(View.GONE);
		}

		// Uses the download icon for tasks created by someone else and the local icon for the
		// current user's own tasks.
		if (taskBean.getAdd_user() != application.getCurrentUser().getUserid()) {
			imgType.setImageResource(R.drawable.main_download_a);
		} else {
			imgType.setImageResource(R.drawable.main_local_a);
		}
		// addTime holds seconds; the long literal makes the product a long, since 1,500,000,000 *
		// 1000 would overflow an int.
		txtDate.setText(DateTime.getHumanizedTaskTime(data.getAddTime() * 1000L));
		txtTime.setText(DateTime.getDateFormated("HH:mm", data.getAddTime() * 1000L));
		txtTitle.setText(taskBean.getBrief());
		// Any isfinish above zero counts as finished and greys the title.
		if (taskBean.getIsfinish() > 0) {
			txtTitle.setTextColor(getResources().getColor(R.color.gray));
		} else {
			txtTitle.setTextColor(getResources().getColor(R.color.black));
		}
		layoutDetailsPartner.removeAllViews();
		layoutDetailsPartner.addView(getPartnerView(taskBean.getPartners()));

		ArrayList<ExtraInfo> extraInfos = taskBean.getExtras();

		// Each container is emptied and hidden first, so nothing from a task bound earlier remains
		// and only sections that receive a view below become visible.
		layoutDetailsTxt.removeAllViews();
		layoutDetailsContact.removeAllViews();
		layoutDetailsAddress.removeAllViews();
		layoutDetailsPhoto.removeAllViews();

		layoutDetailsTxt.setVisibility(View.GONE);
		layoutDetailsContact.setVisibility(View.GONE);
		layoutDetailsAddress.setVisibility(View.GONE);
		layoutDetailsPhoto.setVisibility(View.GONE);

		if (extraInfos != null && extraInfos.size() > 0) {
			for (ExtraInfo extraInfo : extraInfos) {
				// Type 1 is text, 2 contact, 3 address and 4 photo; any other type adds nothing,
				// and several extras of one type stack in the same container.
				switch (extraInfo.getType()) {
				case 1:
					layoutDetailsTxt.addView(getTextView(extraInfo));
					layoutDetailsTxt.setVisibility(View.VISIBLE);
					break;
				case 2:
					layoutDetailsContact.addView(getContactView(extraInfo));
					layoutDetailsContact.setVisibility(View.VISIBLE);
					break;
				case 3:
					layoutDetailsAddress.addView(getAddressView(extraInfo));
					layoutDetailsAddress.setVisibility(View.VISIBLE);
					break;
				case 4:
					layoutDetailsPhoto.addView(getPhotoView(extraInfo));
					layoutDetailsPhoto.setVisibility(View.VISIBLE);
					break;
				}
			}
		} else {
			// With no extras, a blank ExtraInfo still yields a contact section and an address
			// section.
			ExtraInfo extraInfo = new ExtraInfo();

			layoutDetailsContact.addView(getContactView(extraInfo));
			layoutDetailsContact.setVisibility(View.VISIBLE);
			layoutDetailsAddress.addView(getAddressView(extraInfo));
			layoutDetailsAddress.setVisibility(View.VISIBLE);
		}
		// Runs last, so it decides the final visibility of the icon and three of the sections: a
		// leader sees them hidden, and anyone else sees them visible whatever the extras loop
		// added.
		if (application.getCurrentUser().getIsleader() == 1) {
			imgType.setVisibility(View.GONE);
			layoutDetailsAddress.setVisibility(View.GONE);
			layoutDetailsContact.setVisibility(View.GONE);
			layoutDetailsPhoto.setVisibility(View.GONE);
		} else {
			imgType.setVisibility(View.VISIBLE);
			layoutDetailsAddress.setVisibility(View.VISIBLE);
			layoutDetailsContact.setVisibility(View.VISIBLE);
			layoutDetailsPhoto.setVisibility(View.VISIBLE);
		}
	}

	public boolean getExpandState() {
		return expanedState;
	}

	public void toggle() {
		if (expanedState) {
			packup();
		} else {
			expand();
		}
	}

	@Click
	void layoutExtras() {
		// Only the task's creator can act here; for anyone else the click does nothing. A finished
		// task shows a toast, and an unfinished one opens the editor with the task id.
		if (data.getAdd_user() == application.getCurrentUser().getUserid()) {
			if (data.getIsfinish() > 0) {
				Toast.makeText(context, R.string.task_cannot_edit, Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent(context, CreateTaskActivity_.class);
				intent.putExtra("taskId", data.getId());
				context.startActivity(intent);
			}
		}
	}

	@Click(R.id.btn_manu)
	void btnManu() {
		Intent intent = new Intent(context, ManuscriptActivity_.class);
		intent.putExtra("taskBean", data);
		context.startActivity(intent);
	}

	public void expand() {
		layoutBottom.setVisibility(View.VISIBLE);
		expanedState = true;
	}

	public void packup() {
		layoutBottom.setVisibility(View.GONE);
		expanedState = false;
	}

	private TaskTextView getTextView(ExtraInfo extra) {
		return null;
	}

	private TaskContactView getContactView(ExtraInfo extra) {
		Log.i(TAG, String.format("getContactView, extra: %s", extra));
		return TaskContactView_.build(context, extra);
	}

	private TaskPartnerView getPartnerView(ArrayList<PartnerBean> beans) {
		return TaskPartnerView_.build(context, beans);
	}

	private TaskAddressView getAddressView(ExtraInfo extra) {
		return TaskAddressView_.build(context, extra);
	}

	private PicturesView getPhotoView(ExtraInfo extra) {
		Log.i(TAG, String.format("getPhotoView, extra: %s", extra));
		return new PicturesView(context, extra.getPictures());
	}

	/**
	 * Delivered on the main thread to every registered row; the named row toggles and all the
	 * others collapse, so at most one row stays expanded after each event.
	 */
	public void onEventMainThread(EventCloseTaskView event) {
		if (event.getItemView() == this) {
			toggle();
		} else {
			packup();
		}
	}
}
