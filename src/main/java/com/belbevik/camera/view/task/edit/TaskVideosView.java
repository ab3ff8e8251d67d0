/*
 * Shows task videos as thumbnails in a grid inside a RelativeLayout, with the same sizing rules as
 * the pictures view: the stored "width" preference, the space argument and the video count decide
 * the columns and thumbnail size. The constructor stores its arguments and runs init, which
 * inflates the shared media layout, sets the columns, adds the layout and calls bind to attach a
 * VideosGridAdapter over the caller's list. Tapping a thumbnail posts an EventPushVideo on the
 * default EventBus. In edit mode each cell's delete icon removes the video from that shared list,
 * which getData returns.
 */
package com.belbevik.camera.view.task.edit;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belbevik.camera.R;
import com.belbevik.camera.bean.VideoBean;
import com.belbevik.camera.data.Global;
import com.belbevik.camera.events.EventPushVideo;
import com.belbevik.camera.utils.Utils;
import com.belbevik.camera.view.ExpandedGridView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class TaskVideosView extends RelativeLayout {
	private static String TAG = "TaskEditVideosView";
	
	ExpandedGridView gridView;
	Context context;
	ArrayList<String> list;
	ArrayList<VideoBean> data;
	boolean isEditMode;
	private int width;
	private int imgWidth;
	/**
	 * 屏幕宽度减去此数值（dp）及缩略图之间的5DP间隔后三等分，得到单个缩略图宽度
	 */
	private int space;
	
    /**
     * One loader singleton and one option set serve every cell: images are decoded with
     * power-of-two subsampling, cached in memory and on disk, and shown with placeholders while
     * loading and for empty or failed URIs.
     */
    ImageLoader imageLoader = ImageLoader.getInstance();
    DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
            .showImageOnLoading(R.drawable.pic_default)
            .showImageForEmptyUri(R.drawable.pic_empty)
            .showImageOnFail(R.drawable.pic_empty)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();
	
	public TaskVideosView(Context context, ArrayList<VideoBean> data, boolean isEditMode, int space) {
		super(context);
		this.context = context;
		this.data = data;
		this.isEditMode = isEditMode;
		this.space = space;
		init();
	}
	
	private void init(){
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.task_edit_medias, null);
		
		gridView = (ExpandedGridView) view.findViewById(R.id.gridView);
		
		imgWidth = ( Global.getPref(context, "width", 0) 
				- Utils.dp2px(context, 80) 
				- Utils.dp2px(context, 5) * 4 ) / 3;
		// With a stored width of 1080, space 20 and dp2px(5) = 15, this gives (1080 - 60 - 30) / 3
		// = 330 px per thumbnail in multi-video grids.
		width = ( Global.getPref(context, "width", 0) 
				- Utils.dp2px(context, space) 
				- Utils.dp2px(context, 5) * 2 ) / 3;

        if(isEditMode){ 	/** 编辑模式:设置宽度无效 */
        	gridView.setNumColumns(3);
        }else{ 				/** 显示模式 */
        	// In display mode a null or empty list leaves the inflated layout's column count and
        	// width untouched.
        	if(data != null && data.size() > 0){
            	if(data.size() == 1){
            		gridView.setNumColumns(1);
            		gridView.setLayoutParams(new RelativeLayout.LayoutParams(
        					width * 2 + Utils.dp2px(context, 5), LayoutParams.WRAP_CONTENT));
            	}else if(data.size() == 2 || data.size() == 4){
            		gridView.setNumColumns(2);
            		gridView.setLayoutParams(new RelativeLayout.LayoutParams(
        					width * 2 + Utils.dp2px(context, 5), LayoutParams.WRAP_CONTENT));
            	}else{
                	gridView.setNumColumns(3);
            		gridView.setLayoutParams(new RelativeLayout.LayoutParams(
        					width * 3 + Utils.dp2px(context, 5) * 2, LayoutParams.WRAP_CONTENT));
            	}
        	}
        }
		
		addView(view);
		bind();
	}
	
	public void bind(){
	    VideosGridAdapter adapter = new VideosGridAdapter(context, data);
	    gridView.setAdapter(adapter);
	}
	
	class VideosGridAdapter extends BaseAdapter{
		private static final String TAG = "VideosGridAdapter";
		private int resource = R.layout.task_edit_medias_item;
		private Context context;
		private ArrayList<VideoBean> data;
		
		public VideosGridAdapter(Context context, ArrayList<VideoBean> data){
			this.context = context;
			this.data = data;
		}
		
		@Override
		public int getCount() {
			// There is no nine-item cap here, unlike the pictures adapter; every video gets a
			// cell.
			return data == null ? 0 : data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			ViewHolder holder = null;
			if(view != null){
				holder = (ViewHolder) view.getTag();
			}else{
				LayoutInflater inflater = LayoutInflater.from(context);
				view = inflater.inflate(resource, null);
				holder = new ViewHolder();

	        	holder.imgThumb = (ImageView) view.findViewById(R.id.img_thumb);
				holder.imgPlay = (ImageView) view.findViewById(R.id.img_play);
				holder.imgDelete = (ImageView) view.findViewById(R.id.img_delete);
				view.setTag(holder);
			}
			
			// Both views are set visible on every bind because a recycled cell is reused as it was
			// left.
			holder.imgThumb.setVisibility(View.VISIBLE);
			holder.imgPlay.setVisibility(View.VISIBLE);
			
        	// One video gets a 4:3 thumbnail two columns wide (675 x 506 with the example width);
        	// two or more get width x width squares, matching the columns set in init.
        	if(data.size() == 1){
            	holder.imgThumb.setLayoutParams(new RelativeLayout.LayoutParams(
            			width * 2 + Utils.dp2px(context, 5), 
            			(width * 2 + Utils.dp2px(context, 5)) * 3 / 4));// 适用于单一视频
        	}else if(data.size() == 2 || data.size() == 4){
            	holder.imgThumb.setLayoutParams(new RelativeLayout.LayoutParams(width, width)); // 适用于2个或4个视频
        	}else if(data.size() >= 3){
            	holder.imgThumb.setLayoutParams(new RelativeLayout.LayoutParams(width, width)); // 适用于其他非单一视频
        	}
			
			String uri = "";
			final VideoBean video = data.get(position);
			if(video != null){
				if(!TextUtils.isEmpty(video.getThumbPath())){
					uri = "file://" + video.getThumbPath();
				}else if(!TextUtils.isEmpty(video.getThumbUrl())){
			        uri = video.getThumbUrl();
				}else if(!TextUtils.isEmpty(video.getPath())){
					uri = "file://" + video.getPath();
				}
		        
		        imageLoader.displayImage(uri, holder.imgThumb, imageOptions);
			}

			holder.imgThumb.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// Because video is final, the listener keeps the bean from this bind; whatever
					// subscribes to EventPushVideo decides what happens next.
					EventBus.getDefault().post(new EventPushVideo(video));
				}
			});
			
			if(isEditMode){
				holder.imgDelete.setVisibility(View.VISIBLE);
			}else{
				holder.imgDelete.setVisibility(View.GONE);
			}
			
			holder.imgDelete.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// Removes by the position captured at bind time from the list the outer view
					// also holds, so getData reflects the deletion after the redraw.
					data.remove(position);
					notifyDataSetChanged();
				}
			});
			return view;
		}
		
		class ViewHolder{
			ImageView imgThumb;
			ImageView imgPlay;
			ImageView imgDelete;
		}
	}

	public void setList(ArrayList<String> list) {
		this.list = list;
	}


	/**
	 * Returns the same list the adapter edits, so callers see deletions made in edit mode.
	 */
	public ArrayList<VideoBean> getData() {
		return data;
	}


	public boolean isEditMode() {
		return isEditMode;
	}
}
