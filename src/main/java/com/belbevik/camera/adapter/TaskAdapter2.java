/*
 * Backs an expandable list in which every task is a group row with exactly one child row holding
 * its details. Group rows show the brief, a humanised add time and a marker whose visibility
 * follows the expanded state. Child rows list the creator and partners, the contact, address and
 * picture extras, and a button that opens a manuscript screen. Both row kinds reuse inflated views
 * through holder tags, and child rows clear every detail container before refilling it. Whether
 * the current user is a leader, read from the application singleton, hides the type icon and the
 * contact and address sections.
 */
package com.belbevik.camera.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belbevik.camera.CameraApplication;
import com.belbevik.camera.R;
import com.belbevik.camera.activity.ManuscriptActivity_;
import com.belbevik.camera.activity.SeeManuscriptActivity_;
import com.belbevik.camera.bean.ExtraInfo;
import com.belbevik.camera.bean.PartnerBean;
import com.belbevik.camera.bean.TaskBean;
import com.belbevik.camera.utils.DateTime;
import com.belbevik.camera.view.PicturesView;
import com.belbevik.camera.view.task.TaskAddressView_;
import com.belbevik.camera.view.task.TaskContactView_;
import com.belbevik.camera.view.task.TaskPartnerView_;

import java.util.ArrayList;

public class TaskAdapter2 extends BaseExpandableListAdapter {
	private Context context;
	/**
	 * Null until setData or addData supplies a list; the count methods report 0 groups and 0
	 * children while it is null.
	 */
	private ArrayList<TaskBean> mList;
	private CameraApplication application;

	public TaskAdapter2(Context context) {
		this.context = context;
		application = CameraApplication.getInstance();
	}

	public void setData(ArrayList<TaskBean> list) {
		this.mList = list;
		notifyDataSetChanged();
	}

	/**
	 * Unlike setData this does not call notifyDataSetChanged, so the caller must trigger the
	 * redraw.
	 */
	public void addData(ArrayList<TaskBean> list) {
		if (mList != null) {
			mList.addAll(list);
		} else {
			mList = list;
		}
	}

	@Override
	public int getGroupCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Each group has one child, the task's detail panel, so getChild returns the same task as
		// getGroup.
		return mList == null ? 0 : 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mList.get(groupPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	/**
	 * A constant is enough because a group never has more than one child.
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are plain positions, so they do not stay tied to a task when the list changes.
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		GroupHolder groupHolder;
		if (convertView == null) {
			groupHolder = new GroupHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.task_group, null);
			groupHolder.txtTitle = (TextView) convertView
					.findViewById(R.id.txt_title);

			groupHolder.mView = (View) convertView.findViewById(R.id.view);
			groupHolder.imgType = (ImageView) convertView
					.findViewById(R.id.img_type);
			groupHolder.txtDate = (TextView) convertView
					.findViewById(R.id.txt_date);
			convertView.setTag(groupHolder);
		} else {
			groupHolder = (GroupHolder) convertView.getTag();
		}
		TaskBean taskBean = mList.get(groupPosition);
		groupHolder.txtTitle.setText(taskBean.getBrief());
		if (isExpanded) {
			groupHolder.mView.setVisibility(View.GONE);
		} else {
			groupHolder.mView.setVisibility(View.VISIBLE);
		}
		// Leaders (isleader == 1) do not see the type icon; any other value shows it.
		if (application.getCurrentUser().getIsleader() == 1) {
			groupHolder.imgType.setVisibility(View.GONE);
		} else {
			groupHolder.imgType.setVisibility(View.VISIBLE);
		}
		// The L suffix keeps the multiplication in long arithmetic, as in the manuscript adapter.
		groupHolder.txtDate.setText(DateTime.getHumanizedTaskTime(taskBean
				.getAddTime() * 1000L));

		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		ChildHolder childHolder;
		if (convertView == null) {
			childHolder = new ChildHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.task_child, null);
			childHolder.layoutDetailsTxt = (LinearLayout) convertView
					.findViewById(R.id.layout_details_txt);
			childHolder.layoutDetailsPartner = (LinearLayout) convertView
					.findViewById(R.id.layout_details_partner);
			childHolder.layoutDetailsContact = (LinearLayout) convertView
					.findViewById(R.id.layout_details_contact);
			childHolder.layoutDetailsAddress = (LinearLayout) convertView
					.findViewById(R.id.layout_details_address);
			childHolder.layoutDetailsPhoto = (LinearLayout) convertView
					.findViewById(R.id.layout_details_photo);
			childHolder.layoutExtras = (RelativeLayout) convertView
					.findViewById(R.id.layout_extras);
			childHolder.btnManu = (Button) convertView
					.findViewById(R.id.btn_manu);
			convertView.setTag(childHolder);
		} else {
			childHolder = (ChildHolder) convertView.getTag();
		}

		final TaskBean task = mList.get(groupPosition);
		// Rebuilt on every bind; getPartners must not return null, since ArrayList.addAll throws
		// on a null collection.
		ArrayList<PartnerBean> partnerList = new ArrayList<PartnerBean>();
		childHolder.layoutDetailsPartner.removeAllViews();
		// the task's creator is listed first, followed by the partners
		PartnerBean bean = new PartnerBean();
		bean.setUid(task.getAdd_user());
		bean.setRealname(task.getAdd_username());
		partnerList.add(bean);
		partnerList.addAll(task.getPartners());
		// Because layoutDetailsPartner was cleared just above, it holds exactly one partner view
		// after each bind.
		childHolder.layoutDetailsPartner.addView(TaskPartnerView_.build(
				context, partnerList));
		ArrayList<ExtraInfo> extras = task.getExtras();
		childHolder.layoutDetailsTxt.removeAllViews();
		childHolder.layoutDetailsContact.removeAllViews();
		childHolder.layoutDetailsAddress.removeAllViews();
		childHolder.layoutDetailsPhoto.removeAllViews();
		// All four sections start hidden and empty, so a recycled child shows nothing from its
		// previous task; layoutDetailsTxt is never filled here and stays hidden.
		childHolder.layoutDetailsTxt.setVisibility(View.GONE);
		childHolder.layoutDetailsContact.setVisibility(View.GONE);
		childHolder.layoutDetailsAddress.setVisibility(View.GONE);
		childHolder.layoutDetailsPhoto.setVisibility(View.GONE);
		if (extras != null && extras.size() > 0) {
			for (ExtraInfo info : extras) {
				// Types other than 2, 3 and 4 are skipped; several extras of one type each add
				// their own view to that section, e.g. two type-2 extras give the contact section
				// two children.
				switch (info.getType()) {
				case 2:// 联系人
					childHolder.layoutDetailsContact.addView(TaskContactView_
							.build(context, info));
					childHolder.layoutDetailsContact.setVisibility(View.VISIBLE);
					break;
				case 3:// 位置
					childHolder.layoutDetailsAddress.addView(TaskAddressView_
							.build(context, info));
					childHolder.layoutDetailsAddress.setVisibility(View.VISIBLE);
					break;
				case 4:// 图片
					PicturesView picView = new PicturesView(context,
							info.getPictures());
					childHolder.layoutDetailsPhoto.addView(picView);
					childHolder.layoutDetailsPhoto.setVisibility(View.VISIBLE);
					break;

				}
			}
		}
		// This runs after the extras loop and overrides it. Leaders never see address or contact.
		// For everyone else each section is visible only when this task added something to
		// it.
		if (application.getCurrentUser().getIsleader() == 1) {
			childHolder.layoutDetailsAddress.setVisibility(View.GONE);
			childHolder.layoutDetailsContact.setVisibility(View.GONE);
		} else {
			childHolder.layoutDetailsAddress.setVisibility(childHolder.layoutDetailsAddress
					.getChildCount() > 0 ? View.VISIBLE : View.GONE);
			childHolder.layoutDetailsContact.setVisibility(childHolder.layoutDetailsContact
					.getChildCount() > 0 ? View.VISIBLE : View.GONE);
		}
		// Replacing the listener on each bind ties the button to the task captured in this call,
		// not the one the recycled view showed before. A positive isfinish opens
		// SeeManuscriptActivity_, otherwise ManuscriptActivity_; both receive the task under the
		// extra key taskBean, which requires TaskBean to be Serializable or Parcelable.
		childHolder.btnManu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (task.getIsfinish() > 0) {
					Intent intent = new Intent(context,
							SeeManuscriptActivity_.class);
					intent.putExtra("taskBean", task);
					context.startActivity(intent);
				} else {
					Intent intent = new Intent(context,
							ManuscriptActivity_.class);
					intent.putExtra("taskBean", task);
					context.startActivity(intent);
				}

			}
		});
		return convertView;
	}

	/**
	 * Child rows are not selectable; interaction goes through btnManu.
	 */
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	class GroupHolder {
		private TextView txtTitle;
		private View mView;
		private ImageView imgType;
		private TextView txtDate;
	}

	class ChildHolder {
		LinearLayout layoutDetailsTxt;
		LinearLayout layoutDetailsPartner;
		LinearLayout layoutDetailsContact;
		LinearLayout layoutDetailsAddress;
		LinearLayout layoutDetailsPhoto;
		RelativeLayout layoutExtras;
		Button btnManu;

	}

}
