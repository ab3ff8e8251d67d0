/*
 * Shows one contact row with avatar, name, department, busy status and address, plus a check box
 * that holds the row's checked state. init inflates item_receiver and sets the check box
 * visibility once from isVisible. setData stores the ContactBean and fills the fields through
 * bind. setChecked, isChecked and toggle delegate to the check box, so a list in a choice mode can
 * check the row through it.
 */
package com.belbevik.camera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belbevik.camera.CameraApplication;
import com.belbevik.camera.R;
import com.belbevik.camera.bean.ContactBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class ReceiverItemView extends RelativeLayout implements Checkable {

	ImageView imgHead;
	TextView txtName;
	TextView txtDepartment;
	TextView txtStatus;
	TextView txtAddress;
	CheckBox checkBox;
	ContactBean data;
	Context context;
	boolean isVisible;

	ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
			.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
			.showImageOnLoading(R.drawable.head)
			.showImageForEmptyUri(R.drawable.head)
			.showImageOnFail(R.drawable.head).cacheInMemory(true)
			.cacheOnDisk(true)
			.build();
	
	/**
	 * Inflation constructor: isVisible keeps its default false, so the check box is hidden.
	 */
	public ReceiverItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}
	
	public ReceiverItemView(Context context,boolean isVisible) {
		super(context);
		this.context = context;
		this.isVisible = isVisible;
		init();
	}

	private void init() {
		
		View view = LayoutInflater.from(context).inflate(R.layout.item_receiver, null);
		imgHead = (ImageView) view.findViewById(R.id.img_head);
		txtName = (TextView) view.findViewById(R.id.txt_name);
		txtDepartment = (TextView) view.findViewById(R.id.txt_department);
		txtStatus = (TextView) view.findViewById(R.id.txt_status);
		txtAddress = (TextView) view.findViewById(R.id.txt_address);
		checkBox = (CheckBox) view.findViewById(R.id.checkBox);
		// isVisible is read only here, so the check box visibility is fixed when the view is
		// built.
		if(isVisible){
			checkBox.setVisibility(View.VISIBLE);
		}else{
			checkBox.setVisibility(View.GONE);
		}
		
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		addView(view, params);
	}

	public void setData(ContactBean data) {
		this.data = data;
		bind();
	}

	private void bind() {
		
		if (data != null) {
			txtName.setText(data.getRealname());
			txtDepartment.setText(data.getDepartmentName());
			// The head drawable is shown while the avatar loads, when its address is empty and
			// when loading fails.
			imageLoader.displayImage(data.getAvatar(), imgHead, imageOptions);
			txtName.setText(data.getRealname());
			txtDepartment.setText(data.getDepartmentName());
			txtAddress.setText(data.getAddress());
			// Any isbusy value other than 0, not just 1, shows the interview text.
			if (data.getIsbusy() == 0)
				txtStatus.setText(R.string.free);
			else
				txtStatus.setText(R.string.at_interview);
			
			// Status and address are shown only when the current user's isleader is exactly 1.
			// This requires the application's current user to be set before bind runs.
			if(CameraApplication.getInstance().getCurrentUser().getIsleader() != 1){
				txtStatus.setVisibility(View.GONE);
				txtAddress.setVisibility(View.GONE);
			}else{
				txtStatus.setVisibility(View.VISIBLE);
				txtAddress.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void setChecked(boolean checked) {
		checkBox.setChecked(checked);
	}

	@Override
	public boolean isChecked() {
		return checkBox.isChecked();
	}

	@Override
	public void toggle() {
		checkBox.toggle();
	}

	/**
	 * Swaps only the check box background and leaves the checked state as it is.
	 */
	public void setCheckBoxNotSelect() {
		checkBox.setBackgroundResource(R.drawable.ic_not_select);
	}
	
	public void setDefaultCheckBox() {
		checkBox.setBackgroundResource(R.drawable.bg_checkbox);
	}
}
