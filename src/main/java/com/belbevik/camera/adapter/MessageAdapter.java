package com.belbevik.camera.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belbevik.camera.R;
import com.belbevik.camera.bean.CommentBean;
import com.belbevik.camera.utils.DateTime;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

/**
 * Comment rows (lv_item_message): avatar, name, time and text.
 */
public class MessageAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<CommentBean> list;

	ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
			.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
			.showImageOnLoading(R.drawable.head)
			.showImageForEmptyUri(R.drawable.head)
			.showImageOnFail(R.drawable.head).cacheInMemory(true)
			.cacheOnDisk(true)
			.build();

	public MessageAdapter(Context context) {
		this.context = context;
	}

	public void setList(ArrayList<CommentBean> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.lv_item_message, null);
			holder.imgHead = (ImageView) convertView.findViewById(R.id.img_head);
			holder.txtName = (TextView) convertView.findViewById(R.id.txt_name);
			holder.txtTime = (TextView) convertView.findViewById(R.id.txt_time);
			holder.txtContent = (TextView) convertView.findViewById(R.id.txt_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CommentBean comment = list.get(position);
		if (!TextUtils.isEmpty(comment.getAvatar())) {
			imageLoader.displayImage(comment.getAvatar(), holder.imgHead, imageOptions);
		} else {
			imageLoader.cancelDisplayTask(holder.imgHead);
			holder.imgHead.setImageResource(R.drawable.head);
		}
		holder.txtName.setText(comment.getAddUser().getRealname());
		holder.txtContent.setText(comment.getMessage());
		holder.txtTime.setText(DateTime.clueslistTime(comment.getAdd_time()));
		return convertView;
	}

	class ViewHolder {
		ImageView imgHead;
		TextView txtName;
		TextView txtTime;
		TextView txtContent;
	}
}
