/*
 * Shows the three media categories (pictures, videos, audios) with their counts and a thumbnail of
 * the first picture and first video, all read through DbHelper. Each resume shows the stored
 * values at once, rescans the app directory in the background, then refreshes them. Tapping a
 * category opens ChooseMediasActivity_ in select mode with target "AddMediasActivity" and type
 * code 4, 6 or 5, passing on the incoming extras and "from".
 */
package com.belbevik.camera.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belbevik.camera.BaseActivity;
import com.belbevik.camera.R;
import com.belbevik.camera.bean.AudioBean;
import com.belbevik.camera.bean.PictureBean;
import com.belbevik.camera.bean.VideoBean;
import com.belbevik.camera.data.DbHelper;
import com.belbevik.camera.data.Global;
import com.belbevik.camera.utils.DisplayVideoThumbThread;
import com.belbevik.camera.view.TitleBar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 资料
 */
@EActivity
public class MaterialsActivity extends BaseActivity {

	@ViewById
	TitleBar titleBar;
	@ViewById
	ImageView img_thumb_1, img_thumb_2, img_thumb_3;
	@ViewById
	TextView txt_count_1, txt_count_2, txt_count_3;
	/**
	 * Images are sampled down by whole factors and cached in memory and on disk.
	 */
	ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT).cacheInMemory(true)
			.cacheOnDisk(true).build();
	String from;
	private ProgressDialog progressDialog;

	public MaterialsActivity() {
		super(R.string.main_title);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Whether this screen stays on the back stack after a category is picked depends on this
		// value.
		from = this.getIntent().getStringExtra("from");

		setContentView(R.layout.activity_materials);

		init();
	}

	void init() {
		titleBar.setLeftIcon(R.drawable.bt_shape_back);
		titleBar.setMiddleText(R.string.materials_title);
		titleBar.setOnLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume so counts reflect files added while another screen was in front.
		new LoadDataTask().execute();
	}

	@Click
	void layoutType1() {
		Intent intent = new Intent(context, ChooseMediasActivity_.class);
		intent.putExtras(this.getIntent());
		intent.putExtra("type", 4);
		intent.putExtra("from", from);
		intent.putExtra("action", "select");
		intent.putExtra("target", "AddMediasActivity");
		startActivity(intent);
		// Only when opened from MainActivity does this screen stay behind the picker; otherwise it
		// closes, so going back from the picker skips it.
		if (!"MainActivity".equals(from)) {
			this.finish();
		}
	}

	@Click
	void layoutType2() {
		Intent intent = new Intent(context, ChooseMediasActivity_.class);
		intent.putExtras(this.getIntent());
		intent.putExtra("type", 6);
		intent.putExtra("from", from);
		intent.putExtra("action", "select");
		intent.putExtra("target", "AddMediasActivity");
		startActivity(intent);
		if (!"MainActivity".equals(from)) {
			this.finish();
		}

	}

	@Click
	void layoutType3() {
		Intent intent = new Intent(context, ChooseMediasActivity_.class);
		intent.putExtras(this.getIntent());
		intent.putExtra("type", 5);
		intent.putExtra("from", from);
		intent.putExtra("action", "select");
		intent.putExtra("target", "AddMediasActivity");
		startActivity(intent);
		if (!"MainActivity".equals(from)) {
			this.finish();
		}
	}

	private void showThumbs() {
		txt_count_1.setText("" + DbHelper.countLocalMedias(PictureBean.class));
		txt_count_2.setText("" + DbHelper.countLocalMedias(VideoBean.class));
		txt_count_3.setText("" + DbHelper.countLocalMedias(AudioBean.class));

		PictureBean picture = DbHelper.getFirstMedia(PictureBean.class);
		if (picture != null) {
			imageLoader.displayImage("file://" + picture.getPath(),
					img_thumb_1, imageOptions);
		}
		VideoBean video = DbHelper.getFirstMedia(VideoBean.class);
		if (video != null) {
			new DisplayVideoThumbThread(img_thumb_2, video.getPath())
					.execute();
		}
	}

	private class LoadDataTask extends AsyncTask<Void, Integer, Void> {
		@Override
		protected void onPreExecute() {
			// Shows the stored counts and thumbnails right away, before the scan finishes.
			showThumbs();
			titleBar.showSync();
		}

		@Override
		protected Void doInBackground(Void... params) {
			String path = Global.getAppPath(context);
			// The return value is ignored; showThumbs afterwards rereads counts and thumbnails
			// from DbHelper.
			Global.scanMediaFiles(context, new String[] { path, "", "" });
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			titleBar.hideSync();
			showThumbs();
		}

	}

}
