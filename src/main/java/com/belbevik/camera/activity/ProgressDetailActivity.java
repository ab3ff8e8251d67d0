package com.belbevik.camera.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belbevik.camera.BaseActivity;
import com.belbevik.camera.R;
import com.belbevik.camera.bean.ManuBean;
import com.belbevik.camera.utils.DateTime;
import com.belbevik.camera.view.TitleBar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * Detail of one progress post from an outside source (the "manu" extra): its linked title and
 * picture, the source, author and time, and the message.
 */
@EActivity
public class ProgressDetailActivity extends BaseActivity {

	@ViewById
	TitleBar titleBar;
	@ViewById
	TextView txtTitle;
	@ViewById
	TextView txtSource;
	@ViewById
	TextView txtTime;
	@ViewById
	ImageView imgPic;
	@ViewById
	TextView txtMessage;

	DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
			.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
			.showImageOnLoading(R.drawable.pic_default)
			.showImageForEmptyUri(R.drawable.pic_empty)
			.showImageOnFail(R.drawable.pic_empty)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.build();

	public ProgressDetailActivity() {
		super(R.string.main_title);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_progress_detail);
		titleBar.setLeftIcon(R.drawable.bt_shape_back);
		titleBar.setMiddleText("详情");
		titleBar.setOnLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ManuBean manu = (ManuBean) getIntent().getSerializableExtra("manu");
		txtTitle.setText(manu.getLinktitle());
		txtSource.setText(manu.getSource());
		// add_time is in seconds.
		txtTime.setText(manu.getRealname() + "  "
				+ DateTime.getDateFormated("yyyy-MM-dd HH:mm", manu.getAdd_time() * 1000L));
		ImageLoader.getInstance().displayImage(manu.getLinkpic(), imgPic, imageOptions);
		txtMessage.setText(manu.getMessage());
	}
}
