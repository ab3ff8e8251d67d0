package com.belbevik.camera.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belbevik.camera.R;
import com.belbevik.camera.bean.ContactBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

/**
 * A contact row of the pickers: letter header (R.id.catalog, set by the adapter), avatar, name,
 * department and a check box. Checkable is delegated to the check box, so a list in choice mode
 * drives it.
 */
public class ContactSelectItemView extends RelativeLayout implements Checkable {

	ImageView imgAvatar;
	TextView txtName;
	TextView txtDepartment;
	CheckBox checkBox;

	ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
			.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
			.showImageOnLoading(R.drawable.head)
			.showImageForEmptyUri(R.drawable.head)
			.showImageOnFail(R.drawable.head).cacheInMemory(true)
			.cacheOnDisk(true)
			.build();

	public ContactSelectItemView(Context context) {
		super(context);
		View view = LayoutInflater.from(context).inflate(R.layout.view_contact_select_item, null);
		imgAvatar = (ImageView) view.findViewById(R.id.img_avatar);
		txtName = (TextView) view.findViewById(R.id.txt_name);
		txtDepartment = (TextView) view.findViewById(R.id.txt_department);
		checkBox = (CheckBox) view.findViewById(R.id.checkBox);
		addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setData(ContactBean data) {
		imageLoader.displayImage(data.getAvatar(), imgAvatar, imageOptions);
		txtName.setText(data.getRealname());
		txtDepartment.setText(data.getDepartmentName());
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

	/** Shows the check box as not selectable. */
	public void setCheckBoxNotSelect() {
		checkBox.setBackgroundResource(R.drawable.ic_not_select);
	}

	public void setDefaultCheckBox() {
		checkBox.setBackgroundResource(R.drawable.bg_checkbox);
	}
}
