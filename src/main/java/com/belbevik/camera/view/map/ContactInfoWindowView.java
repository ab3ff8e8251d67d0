/*
 * A focusable popup with a transparent background shows a contact's name, address and a time, and
 * offers call and message actions that close it once tapped. Construction inflates the layout and
 * wires both handlers. bind copies the current ContactBean into the views, and setData swaps the
 * contact later; the handlers read the data field at tap time, so they act on the latest contact.
 * show places the popup and then moves it once the content has been measured.
 */
package com.belbevik.camera.view.map;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belbevik.camera.R;
import com.belbevik.camera.bean.ContactBean;
import com.belbevik.camera.view.TimeTextView;

public class ContactInfoWindowView extends PopupWindow {

	private static String TAG = ContactInfoWindowView.class.getSimpleName();
	Context context;
	public	 View	contentView;
	TextView txtAddress;
	TimeTextView txtTime;
	RelativeLayout layoutCall;
	RelativeLayout layoutChat;
	ContactBean  data;
	
	public ContactInfoWindowView(Context context,ContactBean data) {
		super(context);
		this.context = context;
		this.data = data;
		init();
		bind();
	}
	
	/**
	 * This constructor leaves data null, so nothing is bound until setData is called.
	 */
	public ContactInfoWindowView(Context context,AttributeSet attrs) {
		super(context,attrs);
		this.context = context;
		init();
	}
	private void init() {
		contentView = LayoutInflater.from(context).inflate(R.layout.map_contact_info_window,null);
		setContentView(contentView);
		// 设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 实例化一个ColorDrawable颜色为全透明
		ColorDrawable dw = new ColorDrawable(0x00000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		
		txtAddress=(TextView) contentView.findViewById(R.id.txt_address);
		txtTime = (TimeTextView) contentView.findViewById(R.id.txt_time);
		layoutCall = (RelativeLayout)contentView.findViewById(R.id.layout_call);
		layoutChat = (RelativeLayout) contentView.findViewById(R.id.layout_chat);
 
		layoutCall.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				String number = null;
				if (data != null) {
					// The phone value wins; telephone is used only when phone is empty, so a
					// contact with neither ends at the toast.
					if (!TextUtils.isEmpty(data.getPhone())) {
						number = data.getPhone();
					} else if (!TextUtils.isEmpty(data.getTelephone())) {
						number = data.getTelephone();
					}
				}
				
				if (TextUtils.isEmpty(number)) {
					Toast.makeText(context, R.string.userinfo_phone_empty, Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent(Intent.ACTION_CALL,
							Uri.parse("tel:" + number));
		           context.startActivity(intent);
				}
				// Dismissal runs on both branches, so the popup closes even when no number was
				// found.
				dismiss();
				
			}
        	
        });
		layoutChat.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if (data == null) {
					Toast.makeText(context, R.string.userinfo_phone_empty, Toast.LENGTH_SHORT).show();
				} else {
					Intent smsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("smsto:" + data.getPhone()));
		            context.startActivity(smsIntent);
				}
	            
	            dismiss();
			}
        	
        });

	}

	public void setData(ContactBean data){
		this.data = data;
		bind();
	}
	private void bind(){
		if (data != null) {
			
			txtAddress.setText(data.getRealname() + " " +data.getAddress());
			txtTime.setTime(data.getLbstime());
		}
	}
	 public void show(View anchor, int gravity, final int x, final int y){
		showAtLocation(anchor, gravity, x , y);
		contentView.post(new Runnable(){

			@Override
			public void run() {
				// Runs after layout, when the measured size is known: it centres the popup on x
				// and lifts its bottom 90 px above y, and -1 keeps the current size. For example,
				// width 200, height 100, x 500 and y 800 give position (400, 610).
				update(x - contentView.getWidth() / 2, y - contentView.getHeight() - 90, -1, -1);
				
			}
			
		});
	}

}
