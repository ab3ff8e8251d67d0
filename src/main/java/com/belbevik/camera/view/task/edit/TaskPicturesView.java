/*
 * Shows up to nine task pictures in a grid inside a RelativeLayout. The grid and each thumbnail
 * are sized from the stored "width" preference, the space argument and the picture count. The
 * constructor stores its arguments and calls init, which inflates the shared media layout, picks
 * the column count, adds the layout and calls bind to attach a PicturesGridAdapter. The adapter
 * reads the outer view's width and isEditMode and works on the same list the caller passed in, so
 * deletions in edit mode change the caller's list. Tapping a thumbnail opens the gallery at that
 * picture.
 */
package com.belbevik.camera.view.task.edit;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belbevik.camera.R;
import com.belbevik.camera.activity.GalleryActivity_;
import com.belbevik.camera.bean.PictureBean;
import com.belbevik.camera.data.Global;
import com.belbevik.camera.utils.Utils;
import com.belbevik.camera.view.ExpandedGridView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class TaskPicturesView extends RelativeLayout {
	private static String TAG = "TaskEditPicturesView";
	
	ExpandedGridView gridView;
	ImageView splitLine;
	Context context;
	ArrayList<PictureBean> data;
	/** 是否编辑模式 */
	boolean isEditMode;
	/** 是否显示分割线 */
	boolean withSplitLine;
	/**
	 * Thumbnail side in pixels for grids of two or more pictures; init sets it, and the adapter
	 * reads it when sizing cells.
	 */
	private int width;
	private int imgWidth;
	/**
	 * 屏幕宽度减去此数值（dp）及图片之间的5DP间隔后三等分，得到单张图片宽度
	 */
	private int space;
		
	public TaskPicturesView(Context context, ArrayList<PictureBean> data, boolean isEditMode, int space) {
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
		splitLine = (ImageView) view.findViewById(R.id.splitLine);
		splitLine.setVisibility(withSplitLine ? VISIBLE : GONE);
		
		imgWidth = ( Global.getPref(context, "width", 0) 
				- Utils.dp2px(context, 90) 
				- Utils.dp2px(context, 5) * 3 ) / 3;
		// With a stored width of 1080, space 20 and dp2px(5) = 15, width = (1080 - 60 - 30) / 3 =
		// 330, so a one-column grid is 330 * 2 + 15 = 675 wide and a three-column grid is 330 * 3
		// + 30 = 1020.
		width = ( Global.getPref(context, "width", 0) 
				- Utils.dp2px(context, space) 
				- Utils.dp2px(context, 5) * 2 ) / 3;
		
        if(isEditMode){ 	/** 编辑模式:设置宽度无效 */
        	gridView.setNumColumns(3);
        }else{ 				/** 显示模式 */
        	// One picture gets a single column two thumbnails wide, two or four get two columns of
        	// that width, and any other count gets three columns; a null or empty list keeps the
        	// inflated layout's own settings.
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
	
	/**
	 * Builds a new adapter over the current list each time it is called, but leaves the column
	 * count and width chosen in init unchanged.
	 */
	public void bind(){
	    PicturesGridAdapter adapter = new PicturesGridAdapter(context, data);
	    gridView.setAdapter(adapter);
	}
	
	class PicturesGridAdapter extends BaseAdapter{
		private static final String TAG = "PicturesGridAdapter";
		private int resource = R.layout.item_task_picture;
		private Context context;
		private ArrayList<PictureBean> data;
		
	    ImageLoader imageLoader = ImageLoader.getInstance();
	    DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
	            .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
	            .showImageOnLoading(R.drawable.pic_default)
	            .showImageForEmptyUri(R.drawable.pic_empty)
	            .showImageOnFail(R.drawable.pic_empty)
	            .cacheInMemory(true)
	            .cacheOnDisk(true)
	            .build();
		
		public PicturesGridAdapter(Context context, ArrayList<PictureBean> data){
			this.context = context;
			this.data = data;
		}
		
		@Override
		public int getCount() {
			// At most nine cells are shown, so a list of 12 pictures yields 9 cells.
			if(data == null || data.size() <= 0)
				return 0;
			return data.size() > 9 ? 9 : data.size();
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
			// Recycled cells carry their ViewHolder in the tag, so the view lookups happen only
			// when a cell is first inflated.
			if(view != null){
				holder = (ViewHolder) view.getTag();
			}else{
				LayoutInflater inflater = LayoutInflater.from(context);
				view = inflater.inflate(resource, null);
				holder = new ViewHolder();
				holder.imgThumb = (ImageView) view.findViewById(R.id.img_thumb);
				holder.imgPlay = (ImageView) view.findViewById(R.id.img_play);
				holder.btnDelete = (Button) view.findViewById(R.id.btn_delete);
				view.setTag(holder);
			}
			
			String uri = "";
			PictureBean picture = data.get(position);

        	// Sizing uses the full list size rather than getCount, so it matches the columns
        	// chosen in init; a single picture is drawn at 4:3, e.g. 675 x 506 for the example
        	// width.
        	if(data.size() == 1){
            	holder.imgThumb.setLayoutParams(new RelativeLayout.LayoutParams(
            			width * 2 + Utils.dp2px(context, 5), 
            			(width * 2 + Utils.dp2px(context, 5)) * 3 / 4));// 适用于单一图片
        	}else if(data.size() == 2 || data.size() == 4){
            	holder.imgThumb.setLayoutParams(new RelativeLayout.LayoutParams(width, width)); // 适用于2张或4张图片
        	}else if(data.size() >= 3){
            	holder.imgThumb.setLayoutParams(new RelativeLayout.LayoutParams(width, width)); // 适用于其他非单一图片
        	}
			
			if(picture != null){
				// A local path wins over the remote thumbnail URL and becomes a file URI; if
				// neither is set, the empty uri goes to the loader, which shows pic_empty per the
				// options above.
				if(!TextUtils.isEmpty(picture.getPath())){
					uri = "file://" + picture.getPath();
				}else if(!TextUtils.isEmpty(picture.getThumbUrl())){
					uri = picture.getThumbUrl();
				}
		        
		        imageLoader.displayImage(uri, holder.imgThumb, imageOptions);
			}

			// The play overlay in the item layout is hidden for pictures.
			holder.imgPlay.setVisibility(View.GONE);
			holder.imgThumb.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(context, GalleryActivity_.class);
					// ArrayList goes through the Serializable putExtra overload, so every
					// PictureBean in it must be serializable when the intent is sent.
					intent.putExtra("data", data);
					intent.putExtra("startPosition", position);
					intent.putExtra("from", "ManuscriptActivity");
					context.startActivity(intent);
				}
			});

			if(isEditMode){
				holder.btnDelete.setVisibility(View.VISIBLE);
			}else{
				holder.btnDelete.setVisibility(View.GONE);
			}
			
			holder.btnDelete.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// Removes by the position captured at the last bind from the list shared with
					// the caller, then asks the grid to redraw.
					data.remove(position);
					notifyDataSetChanged();
				}
			});
			return view;
		}
		
		class ViewHolder{
			ImageView imgThumb;
			ImageView imgPlay;
			Button btnDelete;
		}
	}
}
