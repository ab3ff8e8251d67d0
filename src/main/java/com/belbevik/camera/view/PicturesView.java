package com.belbevik.camera.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belbevik.camera.R;
import com.belbevik.camera.activity.GalleryActivity_;
import com.belbevik.camera.bean.PictureBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class PicturesView extends RelativeLayout {
	private static String TAG = "TaskPicturesView";
	Context context;

	ArrayList<PictureBean> pictures;
	
	ExpandedGridView gridView;
	
	ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Decodes thumbnails subsampled by a power of two. Shows pic_default while loading and
	 * pic_empty when the address is empty or loading fails. Results are cached in memory and on
	 * disk.
	 */
	DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
			.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
			.showImageOnLoading(R.drawable.pic_default)
			.showImageForEmptyUri(R.drawable.pic_empty)
			.showImageOnFail(R.drawable.pic_empty).cacheInMemory(true)
			.cacheOnDisk(true)
			.build();

	/**
	 * Layout-inflation constructor: pictures stays null until bind(ArrayList) is called, and the
	 * adapter reports zero items until then.
	 */
	public PicturesView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public PicturesView(Context context, ArrayList<PictureBean> pictures) {
		super(context);
		this.context = context;
		this.pictures = pictures;
		init();
		bind();
	}
	
	private void init() {
		View view = LayoutInflater.from(context).inflate(R.layout.task_edit_medias, null);
		gridView = (ExpandedGridView)view.findViewById(R.id.gridView);
        
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		addView(view, params);
		gridView.setOnItemClickListener(onItemClickListener);
	}
	
	/**
	 * Builds a new adapter on each call rather than updating the old one, so the grid redraws from
	 * the current pictures field.
	 */
	public void bind() {
		PicturesGridAdapter adapter = new PicturesGridAdapter(context, pictures);
        gridView.setAdapter(adapter);
	}
	
	public void bind(ArrayList<PictureBean> pictures) {
		this.pictures = pictures;
		PicturesGridAdapter adapter = new PicturesGridAdapter(context, pictures);
        gridView.setAdapter(adapter);
	}
	
	
	class PicturesGridAdapter extends BaseAdapter {
		private static final String TAG = "PicturesGridAdapter";
		private Context context;
		
		private ArrayList<PictureBean> data;
		
		private int resource = R.layout.task_editextra_pictures_item2;
		
		
		public PicturesGridAdapter(Context context, ArrayList<PictureBean> data) {
			super();
			this.context = context;
			this.data = data;
		}
		
		public void setData(ArrayList<PictureBean> data) {
			this.data = data;
		}
		
		@Override
		public int getCount() {
			return data == null ? 0 : data.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled row already carries its ViewHolder as its tag, so findViewById runs only
			// when a row is first inflated.
			if(convertView != null) {
				holder = (ViewHolder)convertView.getTag();
			}
			else {
				convertView = LayoutInflater.from(context).inflate(resource, null);
				
				holder = new ViewHolder();
				holder.imageView = (ImageView) convertView.findViewById(R.id.img_thumb);

				convertView.setTag(holder);
			}
			
			String url = "";
			
			PictureBean picture = data.get(position);
			if(picture != null) {
				if(!TextUtils.isEmpty(picture.getUrl())) {
					url = picture.getUrl();
				}
				else if(!TextUtils.isEmpty(picture.getPath())) {
					url = "file://" + picture.getPath();
				}
			}
			
			Log.i(TAG, String.format("getView, position: %s, image url: %s", position, url));
			
			imageLoader.displayImage(url, holder.imageView, imageOptions);
			
			return convertView;
		}
		
		class ViewHolder {
			ImageView imageView;
		}
	}
	
	
	/**
	 * 图片点击事件
	 */
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Passes the whole list and the tapped position so the gallery can start at that
			// picture. The list goes as a Serializable extra, so its PictureBean items must be
			// serializable too.
			Intent intent = new Intent(PicturesView.this.context, GalleryActivity_.class);
			intent.putExtra("data", pictures);
			intent.putExtra("startPosition", position);
			intent.putExtra("from", "ManuscriptActivity");
			PicturesView.this.context.startActivity(intent);
		}
	};
	
}
