/*
 * Binds a list of clue records to rows inflated from one layout, loading avatar and picture images
 * through the shared Universal Image Loader instance. setData swaps in the whole list and asks the
 * attached list to redraw. getView reuses recycled rows through a ViewHolder kept as the view tag.
 * It sets each child's visibility on every bind, so nothing from the previously bound row stays
 * visible.
 */
package com.belbevik.camera.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belbevik.camera.R;
import com.belbevik.camera.bean.CluesBean;
import com.belbevik.camera.bean.UserBean;
import com.belbevik.camera.utils.DateTime;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class CluesListAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Null until setData is first called; getCount reports zero in that state.
	 */
	private ArrayList<CluesBean> mList;
	
	ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Shared by both image slots: the default drawable shows while loading, for an empty URI and
	 * on failure. Images are downsampled by whole-number factors, cached in memory and on disk,
	 * and decoded as RGB_565, which uses two bytes per pixel instead of four.
	 */
	DisplayImageOptions imageOptions = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.IN_SAMPLE_INT).showImageOnLoading(R.drawable.pic_default).showImageForEmptyUri(R.drawable.pic_default).showImageOnFail(R.drawable.pic_default).cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();

	public CluesListAdapter(Context context){
		this.context = context;
		}
	public void setData(ArrayList<CluesBean> data){
		mList=data;
		// Makes the list query getCount again and rebind its visible rows with the new data.
		this.notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return mList != null ? mList.size() : 0;
	}

	@Override 
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null){
			vh = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.lv_item_clue, null);
			vh.imgHead = (ImageView)convertView.findViewById(R.id.img_head);
			vh.imgNews = (ImageView)convertView.findViewById(R.id.img_news);
			vh.txtTitle = (TextView)convertView.findViewById(R.id.txt_title);
			vh.txtContent = (TextView)convertView.findViewById(R.id.txt_content);
			vh.txtTime = (TextView)convertView.findViewById(R.id.txt_time);
			vh.txtSource = (TextView)convertView.findViewById(R.id.txt_source);
			vh.txtUse = (TextView)convertView.findViewById(R.id.txt_use);
			// Storing the holder as the tag lets a recycled row skip the findViewById lookups.
			convertView.setTag(vh);
		}else{
			vh = (ViewHolder) convertView.getTag();
		}
		
		CluesBean bean = mList.get(position);
		
		UserBean userBean = bean.getUserInfo();
		// The avatar and the use label appear only for status 1 with user info attached. Any other
		// case hides both, which also clears them on a recycled row.
		if(bean.getStatus()== 1 && userBean!=null){
			if(userBean!=null){
				vh.txtUse.setVisibility(View.VISIBLE);
				vh.imgHead.setVisibility(View.VISIBLE);
				imageLoader.displayImage(userBean.getAvatar(), vh.imgHead,imageOptions);
			}
		}else{
			vh.imgHead.setVisibility(View.GONE);
			vh.txtUse.setVisibility(View.GONE);
		}
		if(!TextUtils.isEmpty(bean.getPic())){
			vh.imgNews.setVisibility(View.VISIBLE);
			imageLoader.displayImage(bean.getPic(), vh.imgNews,imageOptions);
			// A row with a picture allows three content lines next to it; a row without one allows
			// two.
			vh.txtContent.setMaxLines(3);
		}else{
			vh.imgNews.setVisibility(View.GONE);
			vh.txtContent.setMaxLines(2);
		}
		if(TextUtils.isEmpty(bean.getTitle())){
			vh.txtTitle.setVisibility(View.GONE);
		}else{
			vh.txtTitle.setVisibility(View.VISIBLE);
			vh.txtTitle.setText(bean.getTitle().trim());
		}

		// Content is trimmed before the emptiness test, so content made only of whitespace hides
		// the view, just like null or empty content.
		String tempString = bean.getContent();
		if(tempString != null){
			tempString = tempString.trim();
		}
		if(TextUtils.isEmpty(tempString)){
			vh.txtContent.setVisibility(View.GONE);
		}else{
			vh.txtContent.setVisibility(View.VISIBLE);
			vh.txtContent.setText(tempString);
		}
		vh.txtTime.setText(DateTime.clueslistTime(bean.getAdd_time()));
		vh.txtSource.setText(context.getString(R.string.clues_source) + bean.getSource());
		
		return convertView;
	}

	static class ViewHolder{
		private ImageView imgHead;
		private ImageView imgNews;
		private TextView txtTitle;
		private TextView txtContent;
		private TextView txtTime;
		private TextView txtSource;
		private TextView txtUse;
	}

}
