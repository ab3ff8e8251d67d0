/*
 * Inflates the task_extra_address layout by hand in every constructor, so the view works from code
 * or XML. setData stores the address and binds it, and a tap opens map search with that address
 * only when a network is available.
 */
package com.belbevik.camera.view.task;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belbevik.camera.R;
import com.belbevik.camera.activity.MapSearchActivity_;
import com.belbevik.camera.data.Global;

public class TaskAddressView2 extends RelativeLayout {

	String address;
	TextView txtAddress;
	Context context;

	public TaskAddressView2(Context context) {
		super(context);
		this.context = context;
		init();
	}
	
	public TaskAddressView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}
	
	public TaskAddressView2(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs,defStyle);
		this.context = context;
		init();
	}
	private void init() {
		View view = LayoutInflater.from(context).inflate(R.layout.task_extra_address, null);
		txtAddress=(TextView)view.findViewById(R.id.txt_address);
		// The inflated root gets full width and wrapped height before it is added.
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		view.setLayoutParams(params);
		addView(view);
	}
	
	public void setData(String address){
		this.address = address;
		bind();
	}
	/**
	 * Reads the address field at tap time, so a later setData changes the search target; each call
	 * also replaces the click listener.
	 */
	public void bind() {
		txtAddress.setText(address);
		txtAddress.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(Global.isNetworkAvailable(context)){
		    		Intent intent = new Intent(context, MapSearchActivity_.class);
		    		intent.putExtra("address", address);
		    		context.startActivity(intent);
				}
			}
		});
	}
	

}
