package com.belbevik.camera.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.belbevik.camera.R;
import com.belbevik.camera.bean.ContactBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

/**
 * Contacts sorted by their sort letter; the first row of each letter shows the letter. A section
 * is the letter's char code, as the SideBar callers pass it.
 */
public class ContactsAdapter extends BaseAdapter implements SectionIndexer {

	private Context context;
	private ArrayList<ContactBean> data;

	ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
			.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
			.showImageOnLoading(R.drawable.head)
			.showImageForEmptyUri(R.drawable.head)
			.showImageOnFail(R.drawable.head).cacheInMemory(true)
			.cacheOnDisk(true)
			.build();

	public ContactsAdapter(Context context, ArrayList<ContactBean> data) {
		this.context = context;
		this.data = data;
	}

	public ArrayList<ContactBean> getData() {
		return data;
	}

	public void setData(ArrayList<ContactBean> data) {
		this.data = data;
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_contact, null);
			holder = new ViewHolder();
			holder.catalog = (TextView) convertView.findViewById(R.id.catalog);
			holder.imgAvatar = (ImageView) convertView.findViewById(R.id.img_avatar);
			holder.txtName = (TextView) convertView.findViewById(R.id.txt_name);
			holder.txtDepartment = (TextView) convertView.findViewById(R.id.txt_department);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ContactBean contact = data.get(position);
		if (position == getPositionForSection(getSectionForPosition(position))) {
			holder.catalog.setVisibility(View.VISIBLE);
			holder.catalog.setText(contact.getSortLetters());
		} else {
			holder.catalog.setVisibility(View.GONE);
		}
		imageLoader.displayImage(contact.getAvatar(), holder.imgAvatar, imageOptions);
		holder.txtName.setText(contact.getRealname());
		holder.txtDepartment.setText(contact.getDepartmentName());
		return convertView;
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	/** The first row whose sort letter is the given char, or -1. */
	@Override
	public int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {
			if (data.get(i).getSortLetters().toUpperCase().charAt(0) == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		return data.get(position).getSortLetters().charAt(0);
	}

	class ViewHolder {
		TextView catalog;
		ImageView imgAvatar;
		TextView txtName;
		TextView txtDepartment;
	}
}
