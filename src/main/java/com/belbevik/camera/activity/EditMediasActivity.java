/*
 * Lets the user review picture, video or audio items chosen earlier, which arrive as serialized
 * lists in the Intent, and then confirm or abandon them. onCreate reads the extras and adds one
 * edit view for the list that matches manuType, and that view gets the same list instance the
 * activity holds. On confirm, a caller tagged "TaskProgressActivity" has its non-empty lists saved
 * as progress entries through DbHelper and queued to PostProgressManuJob. Any other non-empty
 * caller tag has the lists and title forwarded to RelatedTaskNewsActivity_. The EventBus delete
 * handlers swap in updated lists, and cancel or back asks for confirmation before posting
 * EventFinishChooseMediasActivity and finishing.
 */
package com.belbevik.camera.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belbevik.camera.BaseActivity;
import com.belbevik.camera.R;
import com.belbevik.camera.bean.AudioBean;
import com.belbevik.camera.bean.ManuBean;
import com.belbevik.camera.bean.ManuMediasBean;
import com.belbevik.camera.bean.PictureBean;
import com.belbevik.camera.bean.VideoBean;
import com.belbevik.camera.data.DbHelper;
import com.belbevik.camera.data.Global;
import com.belbevik.camera.events.EventDelAudio;
import com.belbevik.camera.events.EventDelPicture;
import com.belbevik.camera.events.EventDelVideo;
import com.belbevik.camera.events.EventFinishActivity;
import com.belbevik.camera.events.EventFinishChooseMediasActivity;
import com.belbevik.camera.events.EventFinishEditMediaActivity;
import com.belbevik.camera.jobqueue.JobManager;
import com.belbevik.camera.jobs.PostProgressManuJob;
import com.belbevik.camera.server.Server;
import com.belbevik.camera.server.UploadMediaThread;
import com.belbevik.camera.utils.Utils;
import com.belbevik.camera.view.CustomDialog;
import com.belbevik.camera.view.TitleBar;
import com.belbevik.camera.view.task.edit.TaskEditAudiosView;
import com.belbevik.camera.view.task.edit.TaskEditPicturesView;
import com.belbevik.camera.view.task.edit.TaskEditVideosView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.ExecutionException;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 编辑图片，音频，视频
 *
 */
@EActivity
public class EditMediasActivity extends BaseActivity {
    private static final String TAG = "EditMediasActivity";


    @ViewById
    View view;

    @ViewById
    TitleBar titleBar;
    @ViewById
    LinearLayout layoutContainer;
    @ViewById
    EditText txtTitle;
    @ViewById
    EditText txtContent;

    /**
     * Media kind as the branches below use it: 4 for pictures, 5 for audios and 6 for videos,
     * while 8 is validated like 4; addProgressMedias overwrites it.
     */
    private int manuType;
    /**
     * Task id from the "rid" extra, 0 if absent; it is stamped on every progress entry and passed
     * to DbHelper and to the job.
     */
    private int taskRid;
    /**
     * These lists are replaced in onCreate by the Intent extras, which are null when the caller
     * sent none, so every later use checks for null; the delete events below also swap in new
     * lists.
     */
    ArrayList<PictureBean> addPictures = new ArrayList<>();
    ArrayList<VideoBean> addVideos = new ArrayList<>();
    ArrayList<AudioBean> addAudios = new ArrayList<>();
    /**
     * Name of the calling screen; when it is empty, onCreate adds no edit view and the confirm
     * button does nothing after validation.
     */
    private String from;
    private int fromType;          //TaskProgress 页面传过来的进度类型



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
     * Taken from the application in onCreate; only addProgressMedias queues work on it.
     */
    private JobManager jobManager;

    public EditMediasActivity() {
        super(R.string.main_title);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_medias);

        jobManager = application.getJobManager();

        titleBar.setLeftText(R.string.cancel);
        titleBar.setRightText(R.string.ensure);
        titleBar.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //返回时弹出确定对话框， 相当于取消已选择的图片或者录音
                showExitDialog();
            }
        });
        titleBar.setOnRightClickListener(nextOnClickListener);

        // Missing int extras become 0, which matches none of the media branches, so in that case
        // no edit view is added.
        from = getIntent().getStringExtra("from");
        manuType = getIntent().getIntExtra("manutype", 0);
        taskRid = getIntent().getIntExtra("rid", 0);
        fromType = getIntent().getIntExtra("progress_type", 0);
        addPictures = (ArrayList<PictureBean>) getIntent().getSerializableExtra("addPictures");
        addVideos = (ArrayList<VideoBean>) getIntent().getSerializableExtra("addVideos");
        addAudios = (ArrayList<AudioBean>) getIntent().getSerializableExtra("addAudios");
        if (!TextUtils.isEmpty(from)) {
            // Clears whatever the layout placed in the container, so only the single edit view
            // added below remains.
            layoutContainer.removeAllViews();
            // A progress caller gets a blank middle title, while other callers get a title naming
            // the media kind; the view chosen is the same in both branches.
            if (from.equals("TaskProgressActivity")) {
                titleBar.setMiddleText("");
                if (manuType == 4) {
                    View picturesView = new TaskEditPicturesView(context, addPictures, true, manuType);
                    layoutContainer.addView(picturesView);
                } else if (manuType == 6) {
                    TaskEditVideosView videosView = new TaskEditVideosView(context, addVideos, true);
                    layoutContainer.addView(videosView);
                } else if (manuType == 5) {
                    View audiosView = new TaskEditAudiosView(context, addAudios, true);
                    layoutContainer.addView(audiosView);
                }
            } else {
                if (manuType == 4) {
                    titleBar.setMiddleText(R.string.manu_photo);
                    View picturesView = new TaskEditPicturesView(context, addPictures, true, manuType);
                    layoutContainer.addView(picturesView);
                } else if (manuType == 6) {
                    titleBar.setMiddleText(R.string.manu_video);
                    TaskEditVideosView videosView = new TaskEditVideosView(context, addVideos, true);
                    layoutContainer.addView(videosView);
                } else if (manuType == 5) {
                    titleBar.setMiddleText(R.string.manu_audio);
                    View audiosView = new TaskEditAudiosView(context, addAudios, true);
                    layoutContainer.addView(audiosView);
                }
            }
        }

    }

    //下一步
    View.OnClickListener nextOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the list that matches manuType is checked. For example, manuType 6 with
            // addVideos null or empty shows the toast and stops, even if pictures exist. Other
            // manuType values skip validation.
            if (manuType == 4 || manuType == 8) {
                if (addPictures == null || addPictures.size() <= 0) {
                    toast(getString(R.string.materials_not_add));
                    return;
                }
            } else if (manuType == 6) {
                if (addVideos == null || addVideos.size() <= 0) {
                    toast(getString(R.string.materials_not_add));
                    return;
                }
            } else if (manuType == 5) {
                if (addAudios == null || addAudios.size() <= 0) {
                    toast(getString(R.string.materials_not_add));
                    return;
                }
            }
            // With no caller tag, nothing happens after validation.
            if (!TextUtils.isEmpty(from)) {
                if (from.equals("TaskProgressActivity")) {
                    addProgressMedias();
                } else {
                    // Forwards the three lists, any of which may be null, and the title text;
                    // txtContent is not sent.
                    Intent intent = new Intent(context, RelatedTaskNewsActivity_.class);
                    intent.putExtra("from", "ChooseMediasActivity");
                    intent.putExtra("addPictures", addPictures);
                    intent.putExtra("addVideos", addVideos);
                    intent.putExtra("addAudios", addAudios);
                    intent.putExtra("title", txtTitle.getText().toString());
                    startActivity(intent);
                }
            }
        }
    };

    /**
     * 添加任务进度内容数据
     */
    private void addProgressMedias() {
        // Builds one ManuBean per non-empty list, in the order pictures, videos, audios, each with
        // the same task id, title text and progress type and its own timestamp.
        ArrayList<ManuBean> manus = new ArrayList<>();

        if (addPictures != null && addPictures.size() > 0) {
            // manuType ends as the type of the last non-empty list, so with both pictures and
            // audios present it becomes 5.
            manuType = 4;
            ManuBean manu = new ManuBean();
            manu.setTaskId(taskRid);
            manu.setMessage(txtTitle.getText().toString());
            manu.setType(4);
            // Seconds since the epoch by integer division: 12,345,678 ms gives 12,345.
            manu.setAdd_time(new Date().getTime() / 1000);
            manu.setPictures(addPictures);
            manu.setModified(true);
            manu.setProgressType(fromType);
            // Upload status starts at 0 when a network is reported available and at 4 otherwise;
            // PostProgressTask below only uploads entries still at 0.
            if (Global.isNetworkAvailable(context)) {
                manu.setUploadStatus(0);
            } else {
                manu.setUploadStatus(4);
            }
            manus.add(manu);
        }
        if (addVideos != null && addVideos.size() > 0) {
            manuType = 6;
            ManuBean manu = new ManuBean();
            manu.setTaskId(taskRid);
            manu.setMessage(txtTitle.getText().toString());
            manu.setType(6);
            manu.setAdd_time(new Date().getTime() / 1000);
            manu.setVideos(addVideos);
            manu.setModified(true);
            manu.setProgressType(fromType);
            if (Global.isNetworkAvailable(context)) {
                manu.setUploadStatus(0);
            } else {
                manu.setUploadStatus(4);
            }
            manus.add(manu);
        }
        if (addAudios != null && addAudios.size() > 0) {
            manuType = 5;
            ManuBean manu = new ManuBean();
            manu.setTaskId(taskRid);
            manu.setMessage(txtTitle.getText().toString());
            manu.setType(5);
            manu.setAdd_time(new Date().getTime() / 1000);
            manu.setAudios(addAudios);
            manu.setModified(true);
            manu.setProgressType(fromType);
            if (Global.isNetworkAvailable(context)) {
                manu.setUploadStatus(0);
            } else {
                manu.setUploadStatus(4);
            }
            manus.add(manu);
        }



        // The entries are written locally before the job is queued, and the same list object goes
        // to both.
        DbHelper.modifyManus(taskRid, manus);
        // 提交数据到服务器
        jobManager.addJobInBackground(new PostProgressManuJob(context, fromType, taskRid, manus));

        // Notifies subscribers of EventFinishChooseMediasActivity before this activity finishes,
        // the same pair of steps the exit dialog uses.
        EventBus.getDefault().post(new EventFinishChooseMediasActivity());
        finish();
    }

    //退出时弹出
    private void showExitDialog() {
        // Only the confirm button acts; cancel passes no listener, so this activity stays open
        // with its lists unchanged.
        CustomDialog dialog = new CustomDialog.Builder(context).setMessage(getString(R.string.manu_exit_edit))
                .setPositiveButton(R.string.ensure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        EventBus.getDefault().post(new EventFinishChooseMediasActivity());
                        finish();
                    }
                }).setNegativeButton(R.string.cancel, null).create();
        dialog.show();
    }

    /**
     * Offers a choice of destination. Both buttons send the same three lists to
     * RelatedTaskNewsActivity_ and differ only in the type extra, 1 for btTask and 2 for btNews;
     * each dismisses the dialog after starting the activity.
     */
    private void showSelectDialog() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_select_content, null);
        final Dialog dialog = Utils.createTransparentDialog(context, view);
        dialog.show();
        TextView txtRelated = (TextView) view.findViewById(R.id.txt_related);
        Button btTask = (Button) view.findViewById(R.id.bt_task);
        Button btNews = (Button) view.findViewById(R.id.bt_news);
        Button btCloudyAlbum = (Button) view.findViewById(R.id.bt_cloud_album);
        View lineView = view.findViewById(R.id.view);
        txtRelated.setText(R.string.add_to_what);
        btCloudyAlbum.setVisibility(View.VISIBLE);
        lineView.setVisibility(View.VISIBLE);
        btTask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, RelatedTaskNewsActivity_.class);
                intent.putExtra("type", 1);
                intent.putExtra("from", "ChooseMediasActivity");
                intent.putExtra("addPictures", addPictures);
                intent.putExtra("addVideos", addVideos);
                intent.putExtra("addAudios", addAudios);
                startActivity(intent);
                dialog.dismiss();
            }
        });
        btNews.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, RelatedTaskNewsActivity_.class);
                intent.putExtra("from", "ChooseMediasActivity");
                intent.putExtra("type", 2);
                intent.putExtra("addPictures", addPictures);
                intent.putExtra("addVideos", addVideos);
                intent.putExtra("addAudios", addAudios);
                startActivity(intent);
                dialog.dismiss();
            }
        });
        btCloudyAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }

    /**
     * EventBus delivers onEventMainThread handlers on the main thread, so they can touch the
     * activity directly; System.gc only requests a collection.
     */
    public void onEventMainThread(EventFinishActivity event) {
        finish();
        System.gc();
    }


    public void onEventMainThread(EventFinishEditMediaActivity event) {
        finish();
        System.gc();
    }
    /**
     * Delete events replace the whole list with the event's data, so the next confirm validates
     * and saves the edited list rather than the one from the Intent.
     */
    public void onEventMainThread(EventDelPicture event) {
        addPictures = event.getData();
    }

    public void onEventMainThread(EventDelVideo event) {
        addVideos = event.getData();
        log("video==" + addVideos);
    }

    public void onEventMainThread(EventDelAudio event) {
        addAudios = event.getData();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed by returning true, so it always goes through the exit dialog instead of
        // finishing directly.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExitDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Uploads progress entries one at a time off the main thread. For each entry still at status
     * 0, it waits for UploadMediaThread's result and posts the entry with that result and a fresh
     * UUID through Server.addProgressManu. On a positive rid it marks the entry 2 and saves it.
     */
    private class PostProgressTask extends AsyncTask <Void, Integer, Void>{
        private ArrayList<ManuBean> manus;
        private ArrayList<ManuMediasBean> list;

        public PostProgressTask(ArrayList<ManuBean> manus) {
            this.manus = manus;
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (manus != null) {
                // Iterates a shallow copy, so changes to the manus list during the loop don't
                // disturb the iteration.
                for (ManuBean manu : (ArrayList<ManuBean>) manus.clone()) {
                    // Reset for each entry, so a failed or interrupted upload below leaves an
                    // empty list rather than the previous entry's result.
                    list = new ArrayList<>();
                    Log.i(TAG, String.format("save, manu.getId(): %s, manu: %s", manu.getId(), manu));
                    if (manu.getUploadStatus() == 0) {
                        try {
                            list = new UploadMediaThread(context, manu).execute().get();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        } catch (ExecutionException e) {
                            e.printStackTrace();
                        }
                        String uuid = Utils.getUUID();
                        int rid = Server.addProgressManu(fromType, taskRid, manu, list, uuid);
                        Log.i(TAG,String.format("manu.getId(): %s, manu.getRid(): %s, manuRid: %s", manu.getId(), manu.getRid(), rid));
                        // A rid of 0 or less leaves the entry at status 0 and unsaved here.
                        if (rid > 0) {
                            manu.setRid(rid);
                            manu.setUploadStatus(2);
                            manu.save();
                        }
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            toast("hello");
        }
    }

}
