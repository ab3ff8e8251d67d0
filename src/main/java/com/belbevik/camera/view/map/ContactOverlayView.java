/*
 * Builds a map overlay view for a contact by inflating an avatar image and a name label into this
 * RelativeLayout. bind fills the name from the ContactBean. displayImage loads the avatar
 * asynchronously through the shared Universal Image Loader instance and passes the load callbacks
 * to the caller's listener.
 */
package com.belbevik.camera.view.map;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.belbevik.camera.R;
import com.belbevik.camera.bean.ContactBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class ContactOverlayView extends RelativeLayout {

	private static String TAG = ContactOverlayView.class.getSimpleName();

	Context context;
	ContactBean data;
	ImageView imgAvatar;
	TextView txtName;
	ImageLoader imageLoader = ImageLoader.getInstance(); 
	
	Marker marker;
	/**
	 * Shows the map_head drawable while loading, for a missing URL and on failure. Images are
	 * decoded with power-of-two downsampling and cached both in memory and on disk.
	 */
	DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()  
		.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)  
		.showImageOnLoading(R.drawable.map_head)
		.showImageForEmptyUri(R.drawable.map_head)  
		.showImageOnFail(R.drawable.map_head)  
		.cacheInMemory(true)  
		.cacheOnDisk(true)  
		.build();

	BaiduMap baiduMap;
	public ContactOverlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
		
	}
	
	public ContactOverlayView(Context context, ContactBean data) {
		super(context);
		this.context = context;
		this.data = data;
		init();
		bind();
	}
	private void init() {
		View view = LayoutInflater.from(context).inflate(R.layout.map_contact_overlay, null);
		imgAvatar = (ImageView)view.findViewById(R.id.img_avatar);
		txtName = (TextView)view.findViewById(R.id.txt_name);

		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		addView(view,params);
	}
	
	public void setData(ContactBean data){
		this.data = data;
		bind();
	}
	private void bind(){
		if (data != null) {
			// An empty real name leaves whatever text the label already had.
			if(!TextUtils.isEmpty(data.getRealname())){
				txtName.setText(data.getRealname());
			}
		}
	}
	/**
	 * Needs a contact set first, by the constructor or setData, since the avatar URL comes from
	 * it.
	 */
	public void displayImage(ImageLoadingListener imageLoadingListener){
		imageLoader.displayImage(data.getAvatar(), imgAvatar, imageOptions, imageLoadingListener);
	}
}
