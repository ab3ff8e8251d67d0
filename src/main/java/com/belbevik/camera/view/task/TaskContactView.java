/*
 * Shows an extra-info contact's name and phone and dials the phone when it is tapped.
 * AndroidAnnotations inflates the layout and injects both TextViews before bind runs.
 */
package com.belbevik.camera.view.task;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belbevik.camera.R;
import com.belbevik.camera.bean.ExtraInfo;

import java.util.regex.Pattern;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.task_extra_contact)
public class TaskContactView extends RelativeLayout {

	@ViewById TextView txtName;
	@ViewById TextView txtPhone;
	ExtraInfo extraInfo;
	Context context;
	public TaskContactView(Context context,ExtraInfo extraInfo) {
		super(context);
		this.context = context;
		this.extraInfo = extraInfo;
	}
	
	@AfterViews
	public void bind(){
		txtName.setText(extraInfo.getName());
		txtPhone.setText(extraInfo.getPhone());
		txtPhone.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View view) {
			   // Calls only when the phone is non-empty and made of digits alone; anything else
			   // makes the tap do nothing.
			   if(!TextUtils.isEmpty(extraInfo.getPhone())){
	              if(isNumer(extraInfo.getPhone())){
    		    	 Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + extraInfo.getPhone()));
    		    	 getContext().startActivity(intent);
	              }
			   }
			}
		});
		
	}
	
	/**
	 * matches needs the whole string to be digits: "13800138000" passes, "+86 138" fails, and an
	 * empty string passes, which the caller already excludes.
	 */
	public static boolean isNumer(String number){
		Pattern pattern = Pattern.compile("[0-9]*");
		return pattern.matcher(number).matches();
	}
	
}
