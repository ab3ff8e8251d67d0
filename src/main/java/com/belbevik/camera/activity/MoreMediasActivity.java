package com.belbevik.camera.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.belbevik.camera.BaseActivity;
import com.belbevik.camera.R;
import com.belbevik.camera.bean.PictureBean;
import com.belbevik.camera.view.TitleBar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * All pictures of one manuscript (the "pictures" extra), where the rows show only nine. A tap
 * opens the gallery at that picture.
 */
@EActivity
public class MoreMediasActivity extends BaseActivity {

	@ViewById
	TitleBar titleBar;
	@ViewById
	GridView gridView;

	private ArrayList<PictureBean> pictures;

	ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
			.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
			.showImageOnLoading(R.drawable.pic_default)
			.showImageForEmptyUri(R.drawable.pic_empty)
			.showImageOnFail(R.drawable.pic_empty)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.build();

	public MoreMediasActivity() {
		super(R.string.main_title);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_medias);
		pictures = (ArrayList<PictureBean>) getIntent().getSerializableExtra("pictures");
		titleBar.setLeftIcon(R.drawable.bt_shape_back);
		titleBar.setMiddleText("全部图片");
		titleBar.setOnLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		gridView.setAdapter(new PicturesAdapter());
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(context, GalleryActivity_.class);
				intent.putExtra("data", pictures);
				intent.putExtra("startPosition", position);
				intent.putExtra("from", "MoreMediasActivity");
				startActivity(intent);
			}
		});
	}

	class PicturesAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return pictures == null ? 0 : pictures.size();
		}

		@Override
		public Object getItem(int position) {
			return pictures.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_task_picture, null);
				convertView.findViewById(R.id.img_play).setVisibility(View.GONE);
			}
			ImageView imgThumb = (ImageView) convertView.findViewById(R.id.img_thumb);
			// The local file wins over the thumbnail URL, as in the rows.
			PictureBean picture = pictures.get(position);
			String uri = "";
			if (!TextUtils.isEmpty(picture.getPath())) {
				uri = "file://" + picture.getPath();
			} else if (!TextUtils.isEmpty(picture.getThumbUrl())) {
				uri = picture.getThumbUrl();
			}
			imageLoader.displayImage(uri, imgThumb, imageOptions);
			return convertView;
		}
	}
}
