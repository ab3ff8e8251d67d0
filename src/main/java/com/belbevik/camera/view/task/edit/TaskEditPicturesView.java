/*
 * Shows a task's pictures in a grid whose first cell is always an add button, followed by one
 * thumbnail per PictureBean. init inflates the shared media layout, toggles the split line and
 * derives a square cell size from the stored screen width. bind then installs a
 * PicturesGridAdapter over the same list the view holds, so getData sees any deletions. Tapping
 * the add cell posts EventFinishEditMediaActivity, tapping a picture opens the gallery at it, and
 * in edit mode deleting removes the picture from the list and posts EventDelPicture.
 */
package com.belbevik.camera.view.task.edit;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belbevik.camera.R;
import com.belbevik.camera.activity.GalleryActivity_;
import com.belbevik.camera.bean.PictureBean;
import com.belbevik.camera.data.Global;
import com.belbevik.camera.events.EventDelPicture;
import com.belbevik.camera.events.EventFinishEditMediaActivity;
import com.belbevik.camera.utils.Utils;
import com.belbevik.camera.view.ExpandedGridView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * 添加任务界面
 *  - 多媒体信息
 *      |- 图集
 *      |- 视频
 *      |- 音频 ！！！！
 */
public class TaskEditPicturesView extends RelativeLayout {

    private static String TAG = "TaskEditPicturesView";

    Context context;
    ArrayList<PictureBean> data;           // 媒体数据
    boolean isEditMode;             // 媒体数据是否可编辑

    private int manutype;           // 媒体类型

    ImageView splitLine;
    boolean withSplitLine;
    private int imgWidth;

    ExpandedGridView gridView;

    /**
     * This form leaves withSplitLine false, so the split line is hidden.
     */
    public TaskEditPicturesView(Context context, ArrayList<PictureBean> data, boolean isEditMode, int manutype) {
        super(context);
        this.context = context;
        this.data = data;
        this.isEditMode = isEditMode;
        this.manutype = manutype;

        init();
    }

    /**
     * This form leaves manutype at 0.
     */
    public TaskEditPicturesView(Context context, ArrayList<PictureBean> data, boolean isEditMode, boolean withSplitLine) {
        super(context);
        this.context = context;
        this.data = data;
        this.isEditMode = isEditMode;
        this.withSplitLine = withSplitLine;

        init();
    }

    private void init() {
        View root = LayoutInflater.from(context).inflate(R.layout.task_edit_medias, null);
        gridView = (ExpandedGridView) root.findViewById(R.id.gridView);

        splitLine = (ImageView) root.findViewById(R.id.splitLine);
        splitLine.setVisibility(withSplitLine ? VISIBLE : GONE);

        addView(root);

        // screen width stored in preferences
        int screenWidth = Global.getPref(context, "width", 0);
        // Example: a stored width of 1080 with dp2px(4) = 12 gives (1080 - 60 - 10) / 4 = 252 px
        // per square cell; the default 0 is used when no width is stored.
        imgWidth = (screenWidth - Utils.dp2px(context, 4.0F) * 5 - 10) / 4;

        bind();
    }

    public void bind() {
        PicturesGridAdapter adapter = new PicturesGridAdapter(context);
        adapter.setData(data);

        gridView.setAdapter(adapter);
    }

    /**
     * Returns the live list that the adapter edits.
     */
    public ArrayList<PictureBean> getData() {
        return data;
    }

    public boolean isEditMode() {
        return isEditMode;
    }


    /**
     * Grid positions are offset by one from the list: position 0 is the add cell, and position n
     * shows data.get(n - 1).
     */
    class PicturesGridAdapter extends BaseAdapter {

        private static final String TAG = "PicturesGridAdapter";

        private ArrayList<PictureBean> data;
        private int resource = R.layout.task_edit_medias_item;
        private Context context;

        // 添加任务图片显示option
        ImageLoader imageLoader = ImageLoader.getInstance();
        /**
         * Power-of-two downsampling and RGB_565 (two bytes per pixel) keep thumbnail memory low;
         * empty or failed URIs show pic_empty.
         */
        DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .showImageOnLoading(R.drawable.pic_default)
                .showImageForEmptyUri(R.drawable.pic_empty)
                .showImageOnFail(R.drawable.pic_empty)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        public PicturesGridAdapter(Context context) {
            this.context = context;
        }

        public void setData(ArrayList<PictureBean> data) {
            this.data = data;

            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Null data still gives the single add cell; for example, 3 pictures give 4 cells.
            return data == null ? 1 : data.size() + 1;
        }

        @Override
        public Object getItem(int i) {
            return i == 0 ? null : data.get(i - 1);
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

                convertView.setTag(holder);
            }

            // Every cell, the add cell included, is made an imgWidth-by-imgWidth square.
            convertView.setLayoutParams(new AbsListView.LayoutParams(imgWidth, imgWidth));
            holder.imgPlay.setVisibility(View.GONE);

            holder.imgThumb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (position == 0) {
                        // 添加资料
                        EventBus.getDefault().post(new EventFinishEditMediaActivity());
                    } else {
                        Intent it = new Intent(context, GalleryActivity_.class);

                        it.putExtra("data", data);
                        // The gallery index is the list index, one less than the grid position,
                        // and the whole list goes in the "data" extra.
                        it.putExtra("startPosition", position - 1);
                        it.putExtra("from", "ManuscriptActivity");

                        context.startActivity(it);
                    }
                }
            });

            // If the bean has neither a path nor a url, the url stays empty and the loader shows
            // its empty-uri image.
            String url = "";

            if (position == 0) {
                holder.imgDelete.setVisibility(View.GONE);
                holder.imgThumb.setImageResource(R.drawable.ic_material_add);
            } else {
                // Delete appears only on picture cells and only in edit mode.
                holder.imgDelete.setVisibility(isEditMode ? View.VISIBLE : View.GONE);

                PictureBean pictureBean = data.get(position - 1);
                if (pictureBean != null) {
                    if (!TextUtils.isEmpty(pictureBean.getPath())) {
                        url = "file://" + pictureBean.getPath();
                    } else if (!TextUtils.isEmpty(pictureBean.getUrl())) {
                        url = pictureBean.getUrl();
                    }

                    imageLoader.displayImage(url, holder.imgThumb, imageOptions);
                }
            }

            holder.imgDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // position - 1 maps the grid cell back to its list index; the add cell never
                    // shows delete, so position is at least 1 here.
                    data.remove(position - 1);
                    notifyDataSetChanged();

                    // Posted after the removal, so the event is built from the list without the
                    // deleted picture.
                    EventBus.getDefault().post(new EventDelPicture(data));
                }
            });

            return convertView;
        }

        class ViewHolder {
            ImageView imgThumb;
            ImageView imgPlay;
            ImageView imgDelete;
        }
    }
}
