/*
 * Shows the videos of an EditableInfo as a grid and marks the info modified as soon as the view is
 * built. init inflates the shared media layout, and bind gives the info's video list to a
 * VideosGridAdapter. Each cell picks a thumbnail source, falling back to a DisplayVideoThumbThread
 * that works from the video file. The cell keeps that thread in its ViewHolder so a later bind can
 * cancel it. The play icon hands the bound video to Global.playVideo, and in edit mode the delete
 * button removes the item.
 */
package com.belbevik.camera.view.task.edit;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belbevik.camera.R;
import com.belbevik.camera.bean.EditableInfo;
import com.belbevik.camera.bean.VideoBean;
import com.belbevik.camera.data.Global;
import com.belbevik.camera.utils.DisplayVideoThumbThread;
import com.belbevik.camera.view.ExpandedGridView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class TaskEditVideosView2 extends RelativeLayout {
    private static String TAG = "TaskEditVideosView";

    Context context;

    EditableInfo editableInfo;

    ExpandedGridView gridView;
    boolean isEditMode;

    public TaskEditVideosView2(Context context, EditableInfo editableInfo, boolean isEditMode) {
        super(context);
        this.context = context;
        this.editableInfo = editableInfo;
        this.isEditMode = isEditMode;
        init();
    }

    private void init() {
        // Set before any edit takes place, so simply opening this view counts as a change.
        editableInfo.setModified(true);

        View view = LayoutInflater.from(context).inflate(R.layout.task_edit_medias, null);

        gridView = (ExpandedGridView) view.findViewById(R.id.gridView);
        addView(view);

        bind();
    }

    /**
     * Creates a new adapter on each call; getVideos must return a non-null list, because getCount
     * reads its size directly.
     */
    public void bind() {
        VideosGridAdapter adapter = new VideosGridAdapter(context, editableInfo.getVideos());
        gridView.setAdapter(adapter);
    }

    class VideosGridAdapter extends BaseAdapter {
        private static final String TAG = "VideosGridAdapter";

        DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .showImageOnLoading(R.drawable.pic_default)
                .showImageForEmptyUri(R.drawable.pic_empty)
                .showImageOnFail(R.drawable.pic_empty)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

        ImageLoader imageLoader = ImageLoader.getInstance();

        private Context context;
        private int resource = R.layout.task_edit_medias_item;
        private ArrayList<VideoBean> data;

        public VideosGridAdapter(Context context, ArrayList<VideoBean> data) {
            this.context = context;
            this.data = data;
        }

        public void setData(ArrayList<VideoBean> data) {
            this.data = data;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the index rather than the VideoBean.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        class ViewHolder {
            ImageView imgThumb, imgPlay;
            Button btnDelete;
            /**
             * The thumbnail task last started for this cell, kept so that the next bind of the
             * recycled cell can cancel it.
             */
            DisplayVideoThumbThread thumbThread;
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
                holder.btnDelete = (Button) convertView.findViewById(R.id.btn_delete);
                convertView.setTag(holder);
            }

            final VideoBean video = data.get(position);
            // A thread still running for this cell's previous video must not set its image now.
            if (holder.thumbThread != null) {
                holder.thumbThread.cancel(false);
            }
            if (video != null) {
                if (!TextUtils.isEmpty(video.getThumbPath())) {
                    String url = "file://" + video.getThumbPath();
                    imageLoader.displayImage(url, holder.imgThumb, imageOptions);
                } else if (!TextUtils.isEmpty(video.getThumbUrl())) {
                    String url = video.getThumbUrl();
                    imageLoader.displayImage(url, holder.imgThumb, imageOptions);
                } else if (!TextUtils.isEmpty(video.getPath())) {
                    // Stops any ImageLoader request still bound to this ImageView so it cannot
                    // overwrite the image set here, then shows pic_default while the thread runs.
                    imageLoader.cancelDisplayTask(holder.imgThumb);
                    holder.imgThumb.setImageResource(R.drawable.pic_default);
                    holder.thumbThread = new DisplayVideoThumbThread(holder.imgThumb, video.getPath());
                    holder.thumbThread.execute();
                } else {
                    // Cancelled here too, so a pending load for an earlier video does not replace
                    // pic_empty.
                    imageLoader.cancelDisplayTask(holder.imgThumb);
                    holder.imgThumb.setImageResource(R.drawable.pic_empty);
                }
            }

            holder.imgPlay.setVisibility(View.VISIBLE);
            // Rebuilt on each bind so the listener holds the video this cell currently shows.
            holder.imgPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Global.playVideo(context, video);
                }
            });

            // Delete is offered only in edit mode; the listener is attached either way, but the
            // button is hidden otherwise.
            if(isEditMode)
                holder.btnDelete.setVisibility(View.VISIBLE);
            else
                holder.btnDelete.setVisibility(View.GONE);
            holder.btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VideoBean bean = data.get(position);
                    // Removes the item at the position captured at bind time; notifyDataSetChanged
                    // then rebinds the cells so each listener gets its new position.
                    data.remove(position);
                    notifyDataSetChanged();
                }
            });

            return convertView;
        }
    }
}
