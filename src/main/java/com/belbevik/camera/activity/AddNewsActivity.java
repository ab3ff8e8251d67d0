/*
 * Lets the user compose a breaking-news item with a title, body text, an address and up to nine
 * pictures, then publish it. The publish action on the title bar only works once the title has
 * text. Publishing builds a NewsBean and stores it locally. It then queues a PostNewsJob when the
 * network is up, or posts an EventPostManu when it is not, and closes the screen. Pictures arrive
 * through EventPushPicture, and the grid adapter then holds the same list as the activity, so
 * deleting a tile changes what is published. The address comes back from a location picker, and
 * both back paths ask before leaving.
 */
package com.belbevik.camera.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belbevik.camera.BaseActivity;
import com.belbevik.camera.CameraApplication;
import com.belbevik.camera.R;
import com.belbevik.camera.bean.ContactBean;
import com.belbevik.camera.bean.NewsBean;
import com.belbevik.camera.bean.PictureBean;
import com.belbevik.camera.data.Global;
import com.belbevik.camera.events.EventPostManu;
import com.belbevik.camera.events.EventPushPicture;
import com.belbevik.camera.jobqueue.JobManager;
import com.belbevik.camera.jobs.PostNewsJob;
import com.belbevik.camera.utils.Utils;
import com.belbevik.camera.view.CustomDialog;
import com.belbevik.camera.view.ExpandedGridView;
import com.belbevik.camera.view.TitleBar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.ViewById;

@EActivity
public class AddNewsActivity extends BaseActivity {
    private static final String TAG = AddNewsActivity.class.getSimpleName();

    /**
     * Pictures attached to the news item. It starts empty and is replaced whole by each
     * EventPushPicture. After that it is the same list object the adapter holds, so removals in
     * the grid show up here and in the saved NewsBean.
     */
    ArrayList<PictureBean> addPictures = new ArrayList<>();
    int manuType = 4;

    @ViewById
    TitleBar titleBar;
    @ViewById
    EditText txtTitle;
    @ViewById
    EditText txtContent;
    @ViewById
    ExpandedGridView gridView;
    @ViewById
    TextView txtLocation;

    ImageLoader imageLoader = ImageLoader.getInstance();
    DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
            .showImageOnLoading(R.drawable.pic_default)
            .showImageForEmptyUri(R.drawable.pic_empty)
            .showImageOnFail(R.drawable.pic_empty)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();
    /**
     * Side length in pixels of each square grid tile, computed once in onCreate and applied to
     * every cell in getView.
     */
    private int imgWidth;
    private PicturesAdapter adapter;
    private JobManager jobManager;

    public AddNewsActivity() {
        super(R.string.main_title);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_news);

        // Fetched once here; sendNews hands its upload job to this manager.
        jobManager = CameraApplication.getInstance().getJobManager();

        titleBar.setLeftIcon(R.drawable.bt_shape_back);
        titleBar.setRightText(R.string.publish);
        titleBar.setRightTextColor(R.color.black_3);
        titleBar.setMiddleText("报突发");

        // The back icon does not close the screen directly; it shares the exit confirmation with
        // the hardware back key.
        titleBar.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExitDialog();
            }
        });

        // Four square tiles per row: the screen width minus five 4dp gaps and a further 10dp,
        // split four ways with integer division. For example, on a 1080px screen where dp2px gives
        // 12 for 4dp and 30 for 10dp: (1080 - 60 - 30) / 4 = 247px.
        imgWidth = (Global.gScreenWidth - Utils.dp2px(context, 4) * 5 - Utils.dp2px(context, 10)) / 4;
        // The adapter starts with no data, so getCount reports a single cell: the add tile.
        adapter = new PicturesAdapter();
        gridView.setAdapter(adapter);
    }

    @Click
    void txtLocation() {
        // Passes the current address so the picker can start from it; the choice comes back
        // through onActivityResult under REQUEST_SELECT_LOCATION.
        Intent intent = new Intent(context, LocationSelectActivity_.class);
        intent.putExtra("address", txtLocation.getText().toString());
        startActivityForResult(intent, REQUEST_SELECT_LOCATION);
    }

    /**
     * Keeps the publish action in step with the title: an empty title greys it out and disables
     * it, any text turns it orange and enables it. The click listener is attached only here, so
     * publishing cannot happen until the title has been edited at least once. Each non-empty
     * change replaces the previous listener with an identical one.
     */
    @TextChange
    void txtTitle(TextView tv, CharSequence text) {
        if (TextUtils.isEmpty(text.toString())) {
            titleBar.setRightTextColor(R.color.black_3);
            titleBar.setRightEnable(false);
        } else {
            titleBar.setRightTextColor(R.color.txt_orange);
            titleBar.setRightEnable(true);
            titleBar.setOnRightClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendNews();
                }
            });
        }
    }

    /**
     * Builds and persists the news item, then hands it off for upload. The local save happens
     * before any job is queued, so the item exists in storage whether or not the network is
     * reachable. The activity finishes in either case.
     */
    private void sendNews() {
        String title = txtTitle.getText().toString();
        // Guards against an empty title even though the publish action is disabled then.
        if (TextUtils.isEmpty(title)) {
            toast(R.string.task_title_empty);
        } else {
            NewsBean newsBean = new NewsBean();
            newsBean.setTitle(txtTitle.getText().toString());
            newsBean.setContent(txtContent.getText().toString());
            // Time is stored in whole seconds: 5,250 ms becomes 5.
            newsBean.setAddtime(System.currentTimeMillis() / 1000);
            newsBean.setAddress(txtLocation.getText().toString());
            newsBean.setPicture(addPictures);
            newsBean.setDataType(4);
            // Status 0 goes with the online path that queues a job below, and status 4 goes with
            // the offline path.
            if (Global.isNetworkAvailable(context)) {
                newsBean.setUploadStatus(0);
            }else {
                newsBean.setUploadStatus(4);
            }

            // Copies only the name, id and avatar of the current user into a fresh ContactBean
            // rather than attaching the user object itself.
            ContactBean user =new ContactBean();
            user.setRealname(application.getCurrentUser().getRealname());
            user.setUserid(application.getCurrentUser().getUserid());
            user.setAvatar(application.getCurrentUser().getAvatar());
            newsBean.setAdduser(user);

            newsBean.save();

            // Network state is checked a second time rather than reusing the first result, so
            // status and dispatch are each decided by their own check.
            if (Global.isNetworkAvailable(context)) {
                jobManager.addJob(new PostNewsJob(context, newsBean));
            } else {
                // Offline, nothing is queued; the stored item is announced on the event bus
                // instead.
                EventBus.getDefault().post(new EventPostManu(1, 1, false));
            }

            finish();
        }
    }

    private void showExitDialog() {
        // Confirming finishes without saving anything; cancel only closes the dialog.
        CustomDialog dialog = new CustomDialog.Builder(context).setMessage(getString(R.string.manu_exit_edit))
                .setPositiveButton(R.string.ensure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).setNegativeButton(R.string.cancel, null).create();
        dialog.show();
    }

    /**
     * Delivered on the main thread with the chooser's selection. The cast assumes getSelected
     * returns an ArrayList. Setting the adapter again after setData makes the grid rebuild all its
     * cells.
     */
    public void onEventMainThread(EventPushPicture event) {
        addPictures = (ArrayList<PictureBean>) event.getSelected();
        adapter.setData(addPictures);
        gridView.setAdapter(adapter);
    }

    /**
     * Consumes only the back key; other keys go to the default handling. Back always goes through the exit
     * confirmation rather than closing directly.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExitDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and results without data are ignored.
        if (resultCode == RESULT_OK && null != data) {
            // 外部回调
            if (requestCode == REQUEST_SELECT_LOCATION) {
                // The address is read as a serializable extra and cast to String.
                String address = (String) data.getSerializableExtra("address");
                txtLocation.setText(address);
            }
        }
    }

    /**
     * Grid adapter for picture thumbnails plus an add tile. With fewer than nine pictures,
     * position 0 is the add tile and picture i sits at position i + 1. With nine there is no add
     * tile, and positions map straight onto the list.
     */
    class PicturesAdapter extends BaseAdapter {

        private ArrayList<PictureBean> data;
        private int resource = R.layout.task_edit_medias_item;
        ImageLoader imageLoader = ImageLoader.getInstance();
        /**
         * Thumbnails are decoded at a power-of-two sample size and in RGB_565, which uses two
         * bytes per pixel instead of four, to keep the grid's memory low.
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

        /**
         * Keeps a reference to the caller's list, not a copy, so deletions made in the grid also
         * change the activity's addPictures.
         */
        public void setData(ArrayList<PictureBean> data) {
            this.data = data;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // No pictures gives 1 cell, the add tile alone. Three pictures give 4 cells. Nine give
            // 9, because the add tile disappears once the limit is reached.
            if (data == null || data.size() <= 0) {
                return 1;
            } else {
                if (data.size() < 9) {
                    return data.size() + 1;
                } else {
                    return data.size();
                }
            }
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Recycled views already carry their ViewHolder in the tag; new ones are inflated and
            // given one.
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

            // Forces every cell, recycled or not, to the square size computed in onCreate.
            convertView.setLayoutParams(new AbsListView.LayoutParams(imgWidth, imgWidth));
            // The play overlay is never shown here, since only pictures are attached.
            holder.imgPlay.setVisibility(View.GONE);

            if (data != null && data.size() > 0) {

                // Full grid: there is no add tile, so the picture index equals the position.
                if (data.size() == 9) {
                    holder.imgDelete.setVisibility(View.VISIBLE);
                    String url = "";
                    PictureBean picture = data.get(position);
                    if (picture != null) {
                        if (!TextUtils.isEmpty(picture.getPath())) {
                            url = "file://" + picture.getPath();
                        } else if (!TextUtils.isEmpty(picture.getUrl())) {
                            url = picture.getUrl();
                        }
                        imageLoader.displayImage(url, holder.imgThumb, imageOptions);
                    }
                    holder.imgThumb.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, GalleryActivity_.class);
                            intent.putExtra("data", data);
                            // no add button when full, so positions match the list
                            intent.putExtra("startPosition", position);
                            intent.putExtra("from", "ManuscriptActivity");
                            context.startActivity(intent);
                        }
                    });

                    holder.imgDelete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Removing one picture leaves eight, and notifyDataSetChanged brings
                            // the add tile back at position 0.
                            data.remove(position);
                            notifyDataSetChanged();
                        }
                    });
                } else {

                    String url = "";
                    // Position 0 is the add tile: its delete badge is hidden and the add icon is
                    // set directly, without the image loader.
                    if (position == 0) {
                        holder.imgDelete.setVisibility(View.GONE);
                        holder.imgThumb.setImageResource(R.drawable.ic_material_add);
                    } else {
                        holder.imgDelete.setVisibility(View.VISIBLE);

                        // Shifted by one for the add tile: position 3 shows data.get(2).
                        PictureBean picture = data.get(position - 1);
                        if (picture != null) {
                            if (!TextUtils.isEmpty(picture.getPath())) {
                                url = "file://" + picture.getPath();
                            } else if (!TextUtils.isEmpty(picture.getUrl())) {
                                url = picture.getUrl();
                            }
                            imageLoader.displayImage(url, holder.imgThumb, imageOptions);
                        }
                    }

                    // Listeners are created on every bind, so a recycled view never keeps the
                    // click target of its previous position.
                    holder.imgThumb.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (position == 0) {
                                // No result is requested here; the grid only changes when an
                                // EventPushPicture arrives.
                                Intent intent = new Intent(context, ChoosePictureActivity_.class);
                                intent.putExtra("pictures", data);
                                context.startActivity(intent);
                            } else {
                                Intent intent = new Intent(context, GalleryActivity_.class);
                                intent.putExtra("data", data);
                                // The gallery index drops the add-tile offset so it matches the
                                // list index.
                                intent.putExtra("startPosition", position - 1);
                                intent.putExtra("from", "ManuscriptActivity");
                                context.startActivity(intent);
                            }
                        }
                    });

                    holder.imgDelete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Same offset as the gallery index: position 3 deletes data.get(2).
                            data.remove(position - 1);
                            notifyDataSetChanged();
                        }
                    });
                }
            } else {
                // No pictures: a single add tile whose click opens the chooser. The data may still
                // be null here and is passed on as it is.
                holder.imgDelete.setVisibility(View.GONE);
                holder.imgThumb.setImageResource(R.drawable.ic_material_add);
                holder.imgThumb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (position == 0) {
                            Intent intent = new Intent(context, ChoosePictureActivity_.class);
                            intent.putExtra("pictures", data);
                            context.startActivity(intent);
                        }
                    }
                });
            }
            return convertView;
        }

        /**
         * Caches the three image views of a tile so rebinding avoids repeated findViewById calls.
         */
        class ViewHolder {
            ImageView imgThumb;
            ImageView imgPlay;
            ImageView imgDelete;
        }
    }
}
