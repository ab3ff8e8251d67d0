/*
 * A list-row view that renders one ManuBean: its date and time, an optional title, an upload
 * indicator, a media body chosen by source type and media type, and delete and "more" buttons.
 * bindData fills every part from the bean and wires the button listeners. The view also listens on
 * the default EventBus. It registers in init, registers again on attach only if needed, and
 * unregisters on detach. onEventMainThread updates the progress label for the bean whose id
 * matches, so bindData must run before any progress event reaches the view.
 */
package com.belbevik.camera.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belbevik.camera.R;
import com.belbevik.camera.activity.MoreMediasActivity_;
import com.belbevik.camera.bean.ManuBean;
import com.belbevik.camera.data.DbHelper;
import com.belbevik.camera.data.Global;
import com.belbevik.camera.events.EventDeleteManu;
import com.belbevik.camera.events.EventUpdateUploadProgress;
import com.belbevik.camera.server.DelMediaThread;
import com.belbevik.camera.server.UploadService;
import com.belbevik.camera.utils.DateTime;
import com.belbevik.camera.view.task.TaskTextView;
import com.belbevik.camera.view.task.edit.TaskAudiosView;
import com.belbevik.camera.view.task.edit.TaskPicturesView;
import com.belbevik.camera.view.task.edit.TaskVideosView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class BackMediaView extends RelativeLayout {

    /**
     * Kept for inflating, building child views and starting the upload service and the more-media
     * activity.
     */
    private Context context;
    private TextView txtDate, txtTime;
    private LinearLayout layoutContainer;
    private Button btnDelete, btMore;
    private TextView txtUploadProgress;
    private TextView txtTitle;
    /**
     * The bean from the last bindData call; the progress handler compares ids against it and
     * writes the final progress into it.
     */
    private ManuBean manuBean;
    /**
     * A single shared instance, so bindData can cancel a hide that is still pending from an
     * earlier binding before it posts a new one.
     */
    private final Runnable hideProgress = new Runnable() {
        @Override
        public void run() {
            txtUploadProgress.setVisibility(GONE);
        }
    };

    public BackMediaView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public BackMediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public BackMediaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    /**
     * Inflates with no parent, so the row is added with explicit MATCH_PARENT width and
     * WRAP_CONTENT height.
     */
    private void init() {
        View view = LayoutInflater.from(context).inflate(R.layout.lv_item_upload_media, null);
        EventBus.getDefault().register(this);
        txtDate = (TextView) view.findViewById(R.id.txt_date);
        txtTime = (TextView) view.findViewById(R.id.txt_time);
        layoutContainer = (LinearLayout) view.findViewById(R.id.layout_container);
        txtTitle = (TextView) view.findViewById(R.id.txt_title);
        txtUploadProgress = (TextView) view.findViewById(R.id.txt_upload_progress);
        btnDelete = (Button) view.findViewById(R.id.btn_delete);
        btMore = (Button) view.findViewById(R.id.btn_more);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(view, params);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // init has already registered the view, so the check avoids registering it twice after a
        // detach and reattach.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // A detached row stops getting progress events until it is attached again.
        EventBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
    }

    public void bindData(final ManuBean manuBean) {
        this.manuBean = manuBean;
        // add_time is in seconds; the long literal makes the millisecond product a long, e.g.
        // 1500000000 * 1000L = 1500000000000.
        txtDate.setText(DateTime.getMediaTimeByDay(manuBean.getAdd_time() * 1000L));
        txtTime.setText(DateTime.getDateFormated("HH:mm", manuBean.getAdd_time() * 1000L));
        if(TextUtils.isEmpty(manuBean.getTitle())){
            txtTitle.setVisibility(View.GONE);
        }else{
            txtTitle.setVisibility(View.VISIBLE);
            txtTitle.setText(manuBean.getTitle());
        }
        // Without this, a hide posted while the view showed another bean could hide this bean's
        // label after a rebind.
        txtUploadProgress.removeCallbacks(hideProgress);
        // Status 4 shows a sync button and leaves the text empty. Status 2 clears the text and
        // background but keeps the current visibility. Any other status shows progress: 0 hides
        // the label, 100 shows it and hides it after 200 ms, and any other value shows the
        // percentage.
        if (manuBean.getUploadStatus() == 4) {
            txtUploadProgress.setVisibility(VISIBLE);
            txtUploadProgress.setText("");
            txtUploadProgress.setBackgroundResource(R.drawable.bt_sync);
            txtUploadProgress.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing the background gives feedback on the click; the sync image comes
                    // back only when no network is available.
                    txtUploadProgress.setBackground(null);
                    ArrayList<ManuBean> manus = new ArrayList<>();
                    manus.add(manuBean);
                    if (Global.isNetworkAvailable(context)) {
                        Intent it = new Intent(context, UploadService.class);
                        // UploadService receives the task id and progress type, not the bean
                        // itself.
                        it.putExtra("taskid", manuBean.getTaskId());
                        it.putExtra("type", manuBean.getProgressType());
                        context.startService(it);
                    }else{
                        txtUploadProgress.setBackgroundResource(R.drawable.bt_sync);
                    }
                }
            });
        } else {
            if(manuBean.getUploadStatus() == 2){
                txtUploadProgress.setText("");
                txtUploadProgress.setBackground(null);
            }else {
                txtUploadProgress.setText("");
                txtUploadProgress.setBackground(null);
                if (manuBean.getUploadProgress() == 0) {
                    txtUploadProgress.setVisibility(GONE);
                } else if (manuBean.getUploadProgress() == 100) {
                    txtUploadProgress.setVisibility(VISIBLE);
                    txtUploadProgress.setText("上传100%");
                    txtUploadProgress.postDelayed(hideProgress, 200);
                } else {
                    txtUploadProgress.setVisibility(VISIBLE);
                    txtUploadProgress.setText("上传" + manuBean.getUploadProgress() + "%");
                }
            }
        }
        // The body is rebuilt on every bind. With source type 0, type 4 shows pictures, 6 shows
        // videos and 5 shows audios. Source type 1 uses TaskTextView. Any other combination leaves
        // the body empty and leaves btMore as it was.
        layoutContainer.removeAllViews();
        if (manuBean.getSourceType() == 0) {
            if (manuBean.getType() == 4) {
                TaskPicturesView picturesView = new TaskPicturesView(context, manuBean.getPictures(), false, 70);
                // A non-empty message becomes a 14sp label with 10px bottom padding at index 0,
                // which puts it above the media view at index 1.
                if (!TextUtils.isEmpty(manuBean.getMessage())) {
                    TextView pic = new TextView(context);
                    pic.setText(manuBean.getMessage());
                    pic.setTextSize(14);
                    pic.setPadding(0, 0, 0, 10);
                    layoutContainer.addView(pic, 0);
                    layoutContainer.addView(picturesView, 1);
                } else {
                    layoutContainer.addView(picturesView);
                }
                // Shows "more" only for over nine pictures: 10 pictures make it visible, 9 or a
                // null list hide it.
                if (manuBean.getPictures() != null && manuBean.getPictures().size() > 9) {
                    btMore.setVisibility(VISIBLE);
                } else {
                    btMore.setVisibility(GONE);
                }
            } else if (manuBean.getType() == 6) {
                btMore.setVisibility(GONE);
                TaskVideosView videosView = new TaskVideosView(context, manuBean.getVideos(), false, 70);
                if (!TextUtils.isEmpty(manuBean.getMessage())) {
                    TextView video = new TextView(context);
                    video.setText(manuBean.getMessage());
                    video.setTextSize(14);
                    video.setPadding(0, 0, 0, 10);
                    layoutContainer.addView(video, 0);
                    layoutContainer.addView(videosView, 1);
                } else {
                    layoutContainer.addView(videosView);
                }
            } else if (manuBean.getType() == 5) {
                btMore.setVisibility(GONE);
                TaskAudiosView audiosView = new TaskAudiosView(context, manuBean.getAudios(), false);
                if (!TextUtils.isEmpty(manuBean.getMessage())) {
                    TextView audio = new TextView(context);
                    audio.setText(manuBean.getMessage());
                    audio.setTextSize(14);
                    audio.setPadding(0, 0, 0, 10);
                    layoutContainer.addView(audio, 0);
                    layoutContainer.addView(audiosView, 1);
                } else {
                    layoutContainer.addView(audiosView);
                }
            }
        } else if (manuBean.getSourceType() == 1) {
            btMore.setVisibility(GONE);
            TaskTextView taskTextView = new TaskTextView(context);
            taskTextView.bindData(manuBean);
            layoutContainer.addView(taskTextView);
        }
        // Confirmation dialog. On confirm, a positive rid hands the bean to DelMediaThread.
        // Otherwise the local progress row is deleted by id and an EventDeleteManu is posted right
        // away.
        btnDelete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                //custom dialog
                final CustomDialog dialog = new CustomDialog.Builder(context)
                        .setMessage(R.string.manu_delete_confirm)
                        .setPositiveButton(R.string.ensure, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                if (manuBean.getRid() > 0) {
                                    DelMediaThread thread = new DelMediaThread(context, manuBean);
                                    thread.execute();
                                } else {
                                    DbHelper.delProgressManuById(manuBean.getId());
                                    EventBus.getDefault().post(new EventDeleteManu(3, true, manuBean));
                                }
                            }
                        }).setNegativeButton(R.string.cancel, null).create();
                dialog.show();
            }
        });
        btMore.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The full picture list goes to MoreMediasActivity_ under "pictures".
                Intent intent = new Intent(context, MoreMediasActivity_.class);
                intent.putExtra("pictures", manuBean.getPictures());
                context.startActivity(intent);
            }
        });
    }

    /**
     * EventBus delivers this on the main thread to every registered row; the id check keeps only
     * the row showing the matching bean.
     */
    public void onEventMainThread(EventUpdateUploadProgress event) {
        if (manuBean.getId() == event.getManuBean().getId()) {
            txtUploadProgress.setVisibility(VISIBLE);
            txtUploadProgress.setText("上传" + event.getProgress() + "%");
            if (event.getProgress() == 100) {
                // Storing 100 in the bean makes a later bindData of the same bean take the 100%
                // path. The label hides after 500 ms.
                manuBean.setUploadProgress(event.getProgress());
                txtUploadProgress.setText("上传100%");
                txtUploadProgress.postDelayed(hideProgress, 500);
            }
        }
    }
}
