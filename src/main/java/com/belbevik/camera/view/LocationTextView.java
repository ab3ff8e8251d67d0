/*
 * Shows a contact's address, or a placeholder when it has none, and its location time. The
 * @ViewById fields are filled by the generated LocationTextView_, so setData works only after that
 * subclass has inflated and bound the views. A bean given to the constructor is only stored;
 * setData replaces it and does the display.
 */
package com.belbevik.camera.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belbevik.camera.R;
import com.belbevik.camera.bean.ContactBean;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_location_textview)
public class LocationTextView extends RelativeLayout {
	Context context;
	@ViewById
	TextView tvLocation;
	@ViewById
	TimeTextView tvTime;
	
	ContactBean contactBean;
	
	public LocationTextView(Context context, ContactBean bean) {
		super(context);
		this.context = context;
		this.contactBean = bean;
	}

	public LocationTextView(Context context, AttributeSet attrs) {
		super(context,attrs);
		this.context = context;
	}
	
	public void setData(ContactBean bean){
		this.contactBean = bean;
		// Both null and empty addresses show the placeholder.
		if (TextUtils.isEmpty(bean.getAddress())) {
			tvLocation.setText("暂无位置");
		} else {
			tvLocation.setText(bean.getAddress());
		}
		// The time formatting is left to TimeTextView.
		tvTime.setTime(bean.getLbstime());
	}

}
