/*
 * Shows one linked manuscript as a title and a picture, and opens its progress detail screen when
 * tapped. Each constructor inflates task_extra_text and registers the view as its own click
 * listener. bindData fills the title and starts an asynchronous image load with the options below.
 */
package com.belbevik.camera.view.task;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belbevik.camera.R;
import com.belbevik.camera.activity.ProgressDetailActivity_;
import com.belbevik.camera.bean.ManuBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class TaskTextView extends RelativeLayout implements View.OnClickListener {

	private Context context;

	ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Images are sampled down by powers of two and decoded as RGB_565, two bytes per pixel instead
	 * of four, and kept in memory and disk caches. One placeholder shows while loading and another
	 * for an empty URI or a failed load.
	 */
	DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
			.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
			.showImageOnLoading(R.drawable.pic_default)
			.showImageForEmptyUri(R.drawable.pic_empty)
			.showImageOnFail(R.drawable.pic_empty)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
	private TextView txtTitle;
	private ImageView imgSource;
	private ManuBean manuBean;

	public TaskTextView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public TaskTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public TaskTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	private void init() {
		View view = LayoutInflater.from(context).inflate(R.layout.task_extra_text, null);
		imgSource = (ImageView) view.findViewById(R.id.img_source);
		txtTitle = (TextView) view.findViewById(R.id.txt_title);
		RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		addView(view, params);
		setOnClickListener(this);
	}

	/**
	 * Must run before a tap, because onClick sends manuBean, which stays null until this is
	 * called.
	 */
	public void bindData(ManuBean manu) {
		this.manuBean = manu;
		txtTitle.setText(manu.getLinktitle());
		imageLoader.displayImage(manu.getLinkpic(), imgSource, imageOptions);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(context, ProgressDetailActivity_.class);
		intent.putExtra("manu", manuBean);
		context.startActivity(intent);
	}

}
