/*
 * Shows a contact name and phone number in the task_extra_contact layout, which every constructor
 * inflates by hand so the view works from code or XML. setData stores both values and binds them.
 * Tapping the phone starts a call only for a non-empty, all-digit number.
 */
package com.belbevik.camera.view.task;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belbevik.camera.R;

import java.util.regex.Pattern;

/**
 * 联系人
 */
public class TaskContactView2 extends RelativeLayout {

	private String name;
	private String phone;
	private TextView txtName;
	private TextView txtPhone;
	private Context context;
	public TaskContactView2(Context context) {
		super(context);
		this.context = context;
		init();
	}
	
	public TaskContactView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}
	
	public TaskContactView2(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs,defStyle);
		this.context = context;
		init();
	}
	private void init() {
		View view =LayoutInflater.from(context).inflate(R.layout.task_extra_contact, null);
		txtName=(TextView)view.findViewById(R.id.txt_name);
		txtPhone=(TextView)view.findViewById(R.id.txt_phone);
		// The inflated root gets full width and wrapped height before it is added.
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		view.setLayoutParams(params);
		addView(view);
	}
	public void setData(String name, String phone){
		this.name = name;
		this.phone = phone;
		bind();
	}
	private void bind(){
		txtName.setText(name);
		txtPhone.setText(phone);
		// The listener reads the phone field when tapped, so the number dialled is whatever
		// setData last stored.
		txtPhone.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View view) {
				if(!TextUtils.isEmpty(phone)){
	              if(isNumer(phone)){
    		    	 Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
    		    	 getContext().startActivity(intent);
	              }
			   }
			}
		});
		
	}
	/**
	 * The whole string must be digits, so "010-1234" is rejected; the pattern is compiled again on
	 * each call.
	 */
	private static boolean isNumer(String number){
		Pattern pattern = Pattern.compile("[0-9]*");
		return pattern.matcher(number).matches();
	}
}
