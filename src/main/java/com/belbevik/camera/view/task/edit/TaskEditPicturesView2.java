/*
 * Shows the pictures of an EditableInfo as a grid of thumbnails inside a relative layout. Either
 * constructor stores its arguments and then calls init. init marks the info modified, inflates the
 * shared media layout, shows or hides the divider and calls bind. bind hands the info's picture
 * list to a new PicturesGridAdapter. The adapter draws each cell, opens the gallery when a
 * thumbnail is tapped and, in edit mode, removes a picture when its delete button is pressed.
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
import com.belbevik.camera.bean.EditableInfo;
import com.belbevik.camera.bean.PictureBean;
import com.belbevik.camera.view.ExpandedGridView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class TaskEditPicturesView2 extends RelativeLayout {
    private static String TAG = "TaskEditPicturesView";

    Context context;

    EditableInfo editableInfo;
    /**
     * Left false by the three-argument constructor, so that form always hides the divider.
     */
    boolean withSplitLine;

    ExpandedGridView gridView;
    ImageView splitLine;

    /**
     * Read by the adapter on every getView, so it decides whether each cell shows its delete
     * button.
     */
    boolean isEditMode;

    public TaskEditPicturesView2(Context context, EditableInfo editableInfo, boolean isEditMode) {
        super(context);
        this.context = context;
        this.editableInfo = editableInfo;
        this.isEditMode = isEditMode;
        init();
    }

    public TaskEditPicturesView2(Context context, EditableInfo editableInfo, boolean isEditMode, boolean withSplitLine) {
        super(context);
        this.context = context;
        this.editableInfo = editableInfo;
        this.isEditMode = isEditMode;
        // Must be assigned before init runs, because init reads it to choose the divider's
        // visibility.
        this.withSplitLine = withSplitLine;
        init();
    }

    private void init() {
        // The info counts as modified as soon as this view is built, whether or not the user
        // changes anything.
        editableInfo.setModified(true);

        View view = LayoutInflater.from(context).inflate(R.layout.task_edit_medias, null);

        gridView = (ExpandedGridView) view.findViewById(R.id.gridView);
        splitLine = (ImageView) view.findViewById(R.id.splitLine);

        splitLine.setVisibility(withSplitLine ? VISIBLE : GONE);
        addView(view);

        bind();
    }

    /**
     * Replaces any earlier adapter with a fresh one over the list returned by getPictures, so
     * calling it again redraws the grid from that list.
     */
    public void bind() {
        PicturesGridAdapter adapter = new PicturesGridAdapter(context, editableInfo.getPictures());
        gridView.setAdapter(adapter);
    }

    class PicturesGridAdapter extends BaseAdapter {
        private static final String TAG = "PicturesGridAdapter";

        /**
         * Images are scaled down by powers of two; the default drawable shows while loading, and
         * the empty drawable shows for a blank URI or a failed load.
         */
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
        private ArrayList<PictureBean> data;

        public PicturesGridAdapter(Context context, ArrayList<PictureBean> data) {
            this.context = context;
            this.data = data;
        }

        public void setData(ArrayList<PictureBean> data) {
            this.data = data;
        }

        @Override
        public int getCount() {
            // A null list shows no cells rather than failing.
            return data == null ? 0 : data.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the index, not the PictureBean; a caller that needs the bean must read it
            // from data itself.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        class ViewHolder {
            ImageView imgThumb, imgPlay;
            Button btnDelete;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // Recycled cells carry their ViewHolder as their tag, so the view lookups below run
            // only once per inflated cell.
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

            String url = "";
            final PictureBean picture = data.get(position);
            if (picture != null) {
                if (!TextUtils.isEmpty(picture.getPath()))
                    url = "file://" + picture.getPath();
                else if (!TextUtils.isEmpty(picture.getUrl())) {
                    url = picture.getUrl();
                }
            }
            imageLoader.displayImage(url, holder.imgThumb, imageOptions);
            holder.imgPlay.setVisibility(View.GONE);

            // Set anew on each bind so that a recycled cell opens the gallery at its current
            // position, passing the whole list plus that start index.
            holder.imgThumb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, GalleryActivity_.class);
                    intent.putExtra("data", data);
                    intent.putExtra("startPosition", position);
                    intent.putExtra("from", "ManuscriptActivity");
                    context.startActivity(intent);
                }
            });

            if (isEditMode)
                holder.btnDelete.setVisibility(View.VISIBLE);
            else
                holder.btnDelete.setVisibility(View.GONE);
            holder.btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removing by the captured position shifts later items down;
                    // notifyDataSetChanged makes the grid rebind its cells, which refreshes the
                    // positions the listeners hold.
                    PictureBean bean = data.get(position);
                    data.remove(position);
                    notifyDataSetChanged();
                }
            });

            return convertView;
        }
    }
}
