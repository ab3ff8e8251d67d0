/*
 * Shows the same partner grid as TaskPartnerView but is built without annotations, so it can also
 * be declared in a layout file. Every constructor inflates task_extra_partner and adds it as a
 * full-width child. setData stores the list and runs bind, which sets the label, installs a fresh
 * adapter and sends taps to the contact screen. Unlike the annotated version, it clears cells
 * whose partner has no name.
 */
package com.belbevik.camera.view.task;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belbevik.camera.CameraApplication;
import com.belbevik.camera.R;
import com.belbevik.camera.activity.UserInfoActivity_;
import com.belbevik.camera.bean.ContactBean;
import com.belbevik.camera.bean.PartnerBean;
import com.belbevik.camera.data.DbHelper;

import java.util.ArrayList;

public class TaskPartnerView2 extends RelativeLayout {
	TaskGridView gridviewName;
	TextView taskPartner;

	Context context;

	ArrayList<PartnerBean> partnerBeans;

	GridAdapter adapter;

	public TaskPartnerView2(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public TaskPartnerView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public TaskPartnerView2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	private void init() {
		// Inflated without a parent and then given explicit full-width, wrap-height params,
		// because a view inflated with a null root has no layout params from its parent.
		View view = LayoutInflater.from(context).inflate(R.layout.task_extra_partner, null);
		taskPartner = (TextView) view.findViewById(R.id.task_partner);
		// The layout's grid must be a TaskGridView, or this cast throws ClassCastException.
		gridviewName = (TaskGridView) view.findViewById(R.id.gridview_name);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		view.setLayoutParams(params);
		addView(view);
	}

	/**
	 * Calling this again replaces the list and builds a new adapter, so the grid shows the latest
	 * list.
	 */
	public void setData(ArrayList<PartnerBean> data) {
		partnerBeans = data;
		bind();
	}

	/**
	 * Relies on init having run, which every constructor does; before setData, partnerBeans is
	 * null and the grid shows no cells.
	 */
	public void bind() {
		if (CameraApplication.getInstance().getCurrentUser().getIsleader() == 1) {
			taskPartner.setText(R.string.task_reporter);
		} else {
			taskPartner.setText(R.string.task_partner);
		}

		adapter = new GridAdapter();
		adapter.setData(partnerBeans);
		gridviewName.setAdapter(adapter);

		gridviewName.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes the list last passed to setData, which is also what the
				// adapter shows.
				ContactBean contact = DbHelper.getContact(partnerBeans.get(position).getUid());
				Intent intent = new Intent(context, UserInfoActivity_.class);
				intent.putExtra("contact", contact);
				context.startActivity(intent);
			}
		});
	}

	class GridAdapter extends BaseAdapter {
		private ArrayList<PartnerBean> partners;
		private LayoutInflater mInflater;

		public GridAdapter() {
			mInflater = LayoutInflater.from(context);
		}

		public void setData(ArrayList<PartnerBean> partners) {
			this.partners = partners;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return partners == null ? 0 : partners.size();
		}

		@Override
		public Object getItem(int position) {
			return partners.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Shared by all getView calls and reassigned before each use.
		 */
		private String partner_name;

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_extra_partner, null);
				holder = new ViewHolder();
				holder.partnerName = (TextView) convertView.findViewById(R.id.txt_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String name = partners.get(position).getRealname();
			// A null or empty name clears the cell, so a recycled cell does not keep the name it
			// showed before.
			if (!TextUtils.isEmpty(name)) {
				// two-character names are padded so they line up with three-character ones
				if (name.length() == 2) {
					// For example "AB" becomes "A    B".
					partner_name = name.substring(0, 1) + "    " + name.substring(1, 2);
				} else {
					partner_name = name;
				}
				holder.partnerName.setText(partner_name);
			} else {
				holder.partnerName.setText("");
			}
			return convertView;
		}
	}

	public final class ViewHolder {
		public TextView partnerName;
	}
}
