/*
 * Shows a list of VideoBean items as a grid of square thumbnails, working on the list it was given
 * rather than on an EditableInfo. The constructor stores the list and the mode, then calls init,
 * which inflates the shared media layout, binds a VideosGridAdapter and sizes the cells. When the
 * list is empty the grid still shows one placeholder cell, which carries an add icon in edit mode.
 * Tapping the first cell's thumbnail posts a finish event on EventBus, a delete posts the
 * shortened list, and the play icon opens the player.
 */
package com.belbevik.camera.view.task.edit;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belbevik.camera.R;
import com.belbevik.camera.activity.VideoPlayActivity_;
import com.belbevik.camera.bean.VideoBean;
import com.belbevik.camera.data.Global;
import com.belbevik.camera.events.EventDelVideo;
import com.belbevik.camera.events.EventFinishEditMediaActivity;
import com.belbevik.camera.utils.Utils;
import com.belbevik.camera.view.ExpandedGridView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class TaskEditVideosView extends RelativeLayout {
    private static String TAG = "TaskEditVideosView";

    /**
     * Shared with the adapter, which removes items from it on delete, so the list returned by
     * getData reflects those deletions.
     */
    ArrayList<VideoBean> data;

    ExpandedGridView gridView;

    Context context;

    DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
            .showImageOnLoading(R.drawable.pic_default)
            .showImageForEmptyUri(R.drawable.pic_empty)
            .showImageOnFail(R.drawable.pic_empty)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();
    ImageLoader imageLoader = ImageLoader.getInstance();

    boolean isEditMode;

    /**
     * Side length in pixels of each square cell; it is computed in init and read in getView.
     */
    private int imgWidth;
    ArrayList<String> list;

    public TaskEditVideosView(Context context, ArrayList<VideoBean> data, boolean isEditMode) {
        super(context);
        this.context = context;
        this.data = data;

        this.isEditMode = isEditMode;
        init();
    }

    private void init() {
         Log.i(TAG,"video=="+this.data);

        View view = LayoutInflater.from(context).inflate(R.layout.task_edit_medias, null);
        gridView = (ExpandedGridView) view.findViewById(R.id.gridView);
        addView(view);
        bind();
        // For example, if dp2px(context, 4) returns 12 on a screen 1080 pixels wide, the width is
        // (1080 - 60 - 10) / 4 = 252 pixels.
        imgWidth = (Global.gScreenWidth - Utils.dp2px(context, 4) * 5 - 10) / 4;
    }

    public void bind() {
        VideosGridAdapter adapter = new VideosGridAdapter(context, data);
        gridView.setAdapter(adapter);

    }
    public void setList(ArrayList<String> list){

        this.list = list;
    }

    class VideosGridAdapter extends BaseAdapter {
        private static final String TAG = "VideosGridAdapter";

        private Context context;
        private int resource = R.layout.task_edit_medias_item;
        private ArrayList<VideoBean> data;

        public VideosGridAdapter(Context context, ArrayList<VideoBean> data) {
            this.context = context;
            this.data = data;
        }

        @Override
        public int getCount() {
           // Never returns 0: a null or empty list still yields one cell, the placeholder handled
           // in getView.
           return data != null && data.size() > 0 ? data.size() : 1;
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        class ViewHolder {
            ImageView imgThumb, imgPlay,imgDelete;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            if (convertView != null) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                convertView = LayoutInflater.from(context).inflate(resource, null);

                holder = new ViewHolder();
                holder.imgThumb = (ImageView) convertView.findViewById(R.id.img_thumb);
                holder.imgPlay = (ImageView) convertView.findViewById(R.id.img_play);
                holder.imgDelete = (ImageView) convertView.findViewById(R.id.img_delete);
                convertView.setTag(holder);
            }

            // Each bind forces the cell to imgWidth by imgWidth, so cells are square whatever size
            // the item layout declares.
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(imgWidth, imgWidth);
            convertView.setLayoutParams(layoutParams);

            String url = "";
            VideoBean video = null;
            // Reset to visible on every bind because the placeholder branch hides the play icon on
            // whichever cell it reuses.
            holder.imgThumb.setVisibility(View.VISIBLE);
            holder.imgPlay.setVisibility(View.VISIBLE);
            // Thumbnails are loaded in both modes; outside edit mode the delete icon is hidden.
            if (data != null && data.size() > 0) {
                 video = data.get(position);
                Log.i(TAG, "video==" + video);
                if (video != null) {
                    if (!TextUtils.isEmpty(video.getThumbPath())) {
                        url = "file://" + video.getThumbPath();
                    } else if (!TextUtils.isEmpty(video.getThumbUrl())) {
                        url = video.getThumbUrl();
                    } else if (!TextUtils.isEmpty(video.getPath())) {
                        url = "file://" + video.getPath();
                    }
                    imageLoader.displayImage(url, holder.imgThumb, imageOptions);
                }

                holder.imgDelete.setVisibility(isEditMode ? View.VISIBLE : View.GONE);
            } else if (isEditMode) {
                holder.imgPlay.setVisibility(View.GONE);
                holder.imgDelete.setVisibility(View.GONE);
                holder.imgThumb.setImageResource(R.drawable.ic_material_add);
            } else {
                // Outside edit mode the placeholder hides only the delete icon; the thumbnail and
                // play icon stay visible.
                holder.imgDelete.setVisibility(View.GONE);
            }

            holder.imgThumb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Only the cell at index 0 reacts, and it posts the finish event whether that
                    // cell is the placeholder or the first video.
                    if(position == 0){
                        EventBus.getDefault().post(new EventFinishEditMediaActivity());
                    }
                }
            });

            holder.imgDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes the item from the shared list, rebinds the grid, then posts the same
                    // list object, so subscribers see it after the removal.
                    data.remove(position);
                    notifyDataSetChanged();
                    EventBus.getDefault().post(new EventDelVideo(data));

                }
            });

            // This is null for the placeholder and empty cells. Each bind captures its own
            // value, so a recycled cell plays the video it currently shows.
            final VideoBean finalVideo = video;
            holder.imgPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent i = new Intent(context, VideoPlayActivity_.class);
                    i.putExtra("video", finalVideo);
                    context.startActivity(i);


                }
            });

            return convertView;
        }
    }

    public ArrayList<VideoBean> getData(){
        return data;
    }

    public boolean isEditMode(){
        return isEditMode;
    }
}
