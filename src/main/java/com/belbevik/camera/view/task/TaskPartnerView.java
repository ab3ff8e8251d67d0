/*
 * Shows a task's partners as names in a grid under a label; the label reads reporter for leaders
 * and partner for everyone else. The list is given at construction and read by bind, which runs
 * once the views are bound. bind builds the adapter and opens a contact screen when a name is
 * tapped. GridAdapter inflates one cell per name and reuses cells through ViewHolder tags.
 */
package com.belbevik.camera.view.task;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belbevik.camera.CameraApplication;
import com.belbevik.camera.R;
import com.belbevik.camera.activity.UserInfoActivity_;
import com.belbevik.camera.bean.ContactBean;
import com.belbevik.camera.bean.PartnerBean;
import com.belbevik.camera.data.DbHelper;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.task_extra_partner)
public class TaskPartnerView extends RelativeLayout {
	@ViewById
	GridView gridviewName;
	@ViewById
	RelativeLayout layoutPartner;
	@ViewById
	TextView taskPartner;
	@ViewById
	TextView txtName;

	Context context;

	ArrayList<PartnerBean> partnerBeans;

	GridAdapter adapter;

	public TaskPartnerView(Context context, ArrayList<PartnerBean> data) {
		super(context);
		this.context = context;
		partnerBeans = data;
	}

	/**
	 * Runs after the annotated fields are filled; in the constructor gridviewName and taskPartner
	 * are still null.
	 */
	@AfterViews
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
				// The tapped position indexes partnerBeans, the same list the adapter displays,
				// and the contact is looked up by the partner's uid.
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
			// A null list shows an empty grid instead of failing.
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
		 * Scratch value shared by all getView calls; it is reassigned before every use.
		 */
		private String partnerName;

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A new cell stores its TextView in a ViewHolder tag, so a recycled cell skips
			// findViewById.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_extra_partner, null);
				holder = new ViewHolder();
				holder.partnerName = (TextView) convertView.findViewById(R.id.txt_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String name = partners.get(position).getRealname().toString();
			// two-character names are padded so they line up with three-character ones
			if (name.length() == 2) {
				// For example "AB" becomes "A    B", with four spaces between the characters.
				partnerName = name.substring(0, 1) + "    " + name.substring(1, 2);
			}else{
				partnerName = name;
			}
			holder.partnerName.setText(partnerName);
			return convertView;
		}
	}

	public final class ViewHolder {
		public TextView partnerName;
	}
}
