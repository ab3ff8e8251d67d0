package com.belbevik.camera.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belbevik.camera.R;
import com.belbevik.camera.bean.ContactBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

/**
 * One page of the task's partner dialog: avatar, name, position and phone of a partner.
 */
public class ParnterInfoView extends RelativeLayout {

	ImageView imgHead;
	TextView txtName;
	TextView txtJobPosition;
	TextView txtPhone;

	ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
			.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
			.showImageOnLoading(R.drawable.head)
			.showImageForEmptyUri(R.drawable.head)
			.showImageOnFail(R.drawable.head).cacheInMemory(true)
			.cacheOnDisk(true)
			.build();

	public ParnterInfoView(Context context) {
		super(context);
		View view = LayoutInflater.from(context).inflate(R.layout.view_parnter_info, null);
		imgHead = (ImageView) view.findViewById(R.id.img_head);
		txtName = (TextView) view.findViewById(R.id.txt_name);
		txtJobPosition = (TextView) view.findViewById(R.id.txt_job_position);
		txtPhone = (TextView) view.findViewById(R.id.txt_phone);
		addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void bindData(ContactBean data) {
		imageLoader.displayImage(data.getAvatar(), imgHead, imageOptions);
		txtName.setText(data.getRealname());
		txtJobPosition.setText(data.getPosition());
		txtPhone.setText(data.getPhone());
	}
}
