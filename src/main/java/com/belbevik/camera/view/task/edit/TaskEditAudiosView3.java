/*
 * Shows a list of audio clips as grid cells, one per clip with its duration, plus a delete button
 * in edit mode. init inflates the shared media layout and installs an AudiosGridAdapter over the
 * list passed in. Deleting removes the clip from that same list and redraws the grid; no event is
 * posted, and there is no add or playback action.
 */
package com.belbevik.camera.view.task.edit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belbevik.camera.R;
import com.belbevik.camera.bean.AudioBean;
import com.belbevik.camera.utils.DateTime;
import com.belbevik.camera.view.ExpandedGridView;

import java.util.ArrayList;

/**
 * 添加任务界面
 *  - 多媒体信息
 *      |- 图集
 *      |- 视频
 *      |- 音频 ！！！！
 */
public class TaskEditAudiosView3 extends RelativeLayout {
    private Context context;
    private ArrayList<AudioBean> data;     // 音频数据
    private boolean isEditMode;         // 音频数据是否可编辑

    private ExpandedGridView gridView;

    /**
     * The list is kept by reference and read only when init runs bind.
     */
    public TaskEditAudiosView3(Context context, ArrayList<AudioBean> data, boolean isEditMode) {
        super(context);
        this.context = context;
        this.data = data;
        this.isEditMode = isEditMode;

        init();
    }

    private void init() {
        View root = LayoutInflater.from(context).inflate(R.layout.task_edit_medias, null);
        gridView = (ExpandedGridView) root.findViewById(R.id.gridView);

        addView(root);

        this.bind();

    }

    /**
     * Each call creates a new adapter over the current list.
     */
    public void bind() {
        AudiosGridAdapter adapter = new AudiosGridAdapter(context, data);
        gridView.setAdapter(adapter);
    }


    /**
     * Has no placeholder cell and sets no cell size, so cells keep the item layout's own
     * dimensions.
     */
    class AudiosGridAdapter extends BaseAdapter {

        private int resource = R.layout.task_edit_medias_item;

        private Context context;
        private ArrayList<AudioBean> data;

        class ViewHolder {
            private ImageView imgThumb;
            private ImageView imgPlay;
            private ImageView imgDelete;
            private RelativeLayout layoutAudio;
            private TextView txtDuration;
        }

        public AudiosGridAdapter(Context context, ArrayList<AudioBean> data) {
            this.context = context;
            this.data = data;
        }

        /**
         * Swaps the list and redraws; later deletes act on the new list.
         */
        public void setData(ArrayList<AudioBean> data) {
            this.data = data;

            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // data must be non-null; an empty list gives an empty grid.
            return data.size();
        }

        @Override
        public Object getItem(int i) {
            return data.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;

            if (convertView != null) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                convertView = LayoutInflater.from(context).inflate(resource, null);
                holder = new ViewHolder();

                holder.imgThumb = (ImageView) convertView.findViewById(R.id.img_thumb);
                holder.imgPlay = (ImageView) convertView.findViewById(R.id.img_play);
                holder.imgDelete = (ImageView) convertView.findViewById(R.id.img_delete);
                holder.layoutAudio = (RelativeLayout) convertView.findViewById(R.id.layout_audio);
                holder.txtDuration = (TextView) convertView.findViewById(R.id.txt_duration);

                convertView.setTag(holder);
            }

            // Every cell shows the audio block while thumb and play stay hidden, reset on each
            // bind because cells are recycled.
            holder.imgThumb.setVisibility(View.GONE);
            holder.imgPlay.setVisibility(View.GONE);
            holder.layoutAudio.setVisibility(View.VISIBLE);

            {
                AudioBean audioBean = data.get(position);
                holder.txtDuration.setText(DateTime.getTimeSecond(audioBean.getDuration()));
            }

            // The delete button follows isEditMode, which is set once in the constructor.
            if (isEditMode) {
                holder.imgDelete.setVisibility(View.VISIBLE);
            } else {
                holder.imgDelete.setVisibility(View.GONE);
            }

            holder.imgDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Removes by the position captured at bind time; notifyDataSetChanged rebinds
                    // the cells so positions stay in step with the shorter list. Nothing outside
                    // this view is told.
                    data.remove(position);
                    notifyDataSetChanged();
                }
            });

            return convertView;
        }

    }
}
