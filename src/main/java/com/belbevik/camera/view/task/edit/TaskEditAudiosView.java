/*
 * Shows a task's audio clips as square grid cells, one cell per clip, with a single add cell when
 * the list is empty in edit mode. init inflates the shared media layout, installs an
 * AudiosGridAdapter over the same list passed in, and sets the cell size that getView applies. The
 * adapter edits that list in place: deleting a clip removes it, refreshes the grid and posts
 * EventDelAudio. Tapping the add cell posts EventFinishEditMediaActivity, and tapping a clip opens
 * the player.
 */
package com.belbevik.camera.view.task.edit;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belbevik.camera.R;
import com.belbevik.camera.activity.PlayAudioActivity_;
import com.belbevik.camera.bean.AudioBean;
import com.belbevik.camera.data.Global;
import com.belbevik.camera.events.EventDelAudio;
import com.belbevik.camera.events.EventFinishEditMediaActivity;
import com.belbevik.camera.utils.DateTime;
import com.belbevik.camera.utils.Utils;
import com.belbevik.camera.view.ExpandedGridView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * 添加任务界面
 *  - 多媒体信息
 *      |- 图集
 *      |- 视频
 *      |- 音频
 */
public class TaskEditAudiosView extends RelativeLayout {

    private Context context;
    private ArrayList<AudioBean> data;      // 音频数据
    private boolean isEditMode;         // 音频数据是否可编辑
    private int imgWidth;

    private ExpandedGridView gridView;

    public TaskEditAudiosView(Context context, ArrayList<AudioBean> data, boolean isEditMode) {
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

        // The adapter is installed before imgWidth is set below; getView reads imgWidth only when
        // cells are laid out, after init returns. Example: a 1080 px screen where dp2px(4) is 12
        // gives (1080 - 60 - 10) / 4 = 252 px per cell after integer division.
        bind();

        // four cells per row, minus the cell spacing
        imgWidth = (Global.gScreenWidth - Utils.dp2px(context, 4.0F) * 5 - 10) / 4;
    }

    /**
     * Each call creates a new adapter, so all cells are rebuilt from the current list.
     */
    public void bind() {
        AudiosGridAdapter adapter = new AudiosGridAdapter(context, data);
        gridView.setAdapter(adapter);
    }


    /**
     * Holds the same list reference as the outer view, so removals made here also change the
     * caller's list.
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

        public void setData(ArrayList<AudioBean> data) {
            this.data = data;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Null or empty data still yields one cell, the add placeholder; for example, 3 clips
            // give 3 cells and no clips give 1.
            return (data != null && data.size() > 0) ? data.size() : 1;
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

            // Recycled cells keep their earlier visibility, so thumb and play are hidden first and
            // each branch below sets what it needs.
            holder.imgThumb.setVisibility(View.GONE);
            holder.imgPlay.setVisibility(View.GONE);
            convertView.setLayoutParams(new AbsListView.LayoutParams(imgWidth, imgWidth));

            // Edit mode shows duration and delete for a clip, or the add icon when the list is
            // empty; read-only mode never shows delete.
            if (isEditMode) {
                if (data != null && data.size() > 0) {
                    holder.imgThumb.setVisibility(View.GONE);
                    holder.layoutAudio.setVisibility(View.VISIBLE);

                    AudioBean audioBean = data.get(position);
                    holder.txtDuration.setText(DateTime.getTimeSecond(audioBean.getDuration()));
                    holder.imgDelete.setVisibility(View.VISIBLE);
                } else {
                    holder.imgThumb.setVisibility(View.VISIBLE);
                    holder.layoutAudio.setVisibility(View.GONE);
                    holder.imgDelete.setVisibility(View.GONE);

                    holder.imgThumb.setImageResource(R.drawable.ic_material_add);
                }
            } else {
                holder.imgDelete.setVisibility(View.GONE);
                if (data != null && data.size() > 0) {
                    holder.layoutAudio.setVisibility(View.VISIBLE);
                    holder.txtDuration.setText(DateTime.getTimeSecond(data.get(position).getDuration()));
                }
            }

            holder.imgThumb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The thumbnail is visible only for the lone placeholder cell, which is always
                    // position 0.
                    if (position == 0) {
                        // 添加资料
                        EventBus.getDefault().post(new EventFinishEditMediaActivity());
                    }
                }
            });

            holder.imgDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // position was captured when this cell was bound; notifyDataSetChanged rebinds
                    // every cell, so later taps use fresh positions.
                    data.remove(position);
                    notifyDataSetChanged();

                    // Posted after the removal, so the event is built from the list without the
                    // deleted clip.
                    EventBus.getDefault().post(new EventDelAudio(data));
                }
            });

            holder.layoutAudio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AudioBean audioBean = data.get(position);

                    // Opens the player with the tapped clip under the "audio" extra.
                    Intent it = new Intent(context, PlayAudioActivity_.class);
                    it.putExtra("audio", audioBean);
                    context.startActivity(it);
                }
            });

            return convertView;
        }

    }
}
