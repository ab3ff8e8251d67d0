/*
 * Background worker that loads the records for a task id and, for each one, uploads its pictures,
 * videos and audio files one at a time, then registers the record with the server together with
 * the upload results it gathered. Intents are handled one after another on the IntentService
 * worker thread, and the per-record state lives in fields that are reset for every record.
 * Pictures are compressed once and the compressed path is saved on the picture, so later runs
 * reuse it, while videos and audio are sent from their original paths. The upload status stored on
 * each record decides whether it is processed and is updated from the registration result.
 */
package com.belbevik.camera.server;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.belbevik.camera.R;
import com.belbevik.camera.bean.AudioBean;
import com.belbevik.camera.bean.ManuBean;
import com.belbevik.camera.bean.ManuMediasBean;
import com.belbevik.camera.bean.PictureBean;
import com.belbevik.camera.bean.VideoBean;
import com.belbevik.camera.constant.CommentType;
import com.belbevik.camera.data.DbHelper;
import com.belbevik.camera.utils.ImageUtils;
import com.belbevik.camera.utils.Utils;

import java.io.File;
import java.util.ArrayList;

public class UploadService extends IntentService {
    private static final String TAG = "UploadService";
    /**
     * Result of the latest uploadMedia call; it is overwritten by every upload and only added to
     * list when it is not null.
     */
    private ManuMediasBean medias;
    private int taskid;
    private int datatype;
    private ArrayList<ManuBean> manus;
    /**
     * Upload results for the record being processed; a new list is created at the start of each
     * record so results never carry over to the next one.
     */
    private ArrayList<ManuMediasBean> list;

    public UploadService() {
        super(String.valueOf(R.string.main_title));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Both extras default to 0 when missing; type picks the progress kind passed to
        // addProgressManu and taskid selects which records are loaded.
        datatype = intent.getIntExtra("type", 0);
        taskid = intent.getIntExtra("taskid", 0);
        manus = DbHelper.getManus(taskid);
        if (manus == null) return;
        // ArrayList.clone gives a shallow copy, so the loop walks a snapshot of the list while the
        // same ManuBean objects are updated and saved.
        for (ManuBean manu : (ArrayList<ManuBean>) manus.clone()) {
            list = new ArrayList<ManuMediasBean>();
            Log.i(TAG, String.format("save, manu.getId(): %s, manu: %s", manu.getId(), manu));
            // Status 0 and 4 are processed; 4 is what a failed registration sets below, so a
            // failed record is tried again on the next intent, while a record set to 2 is skipped.
            if (manu.getUploadStatus() == 0 || manu.getUploadStatus() == 4) {
                 /***
                  * 先上传图片
                  */
                if (manu.getPictures() != null && !manu.getPictures().isEmpty()) {
                    Log.i(TAG, "pictures==" + manu.getPictures());
                    // The position passed to uploadMedia is 1-based: the second of three pictures
                    // is sent as 2 of 3.
                    for (int i = 0; i < manu.getPictures().size(); i++) {
                        PictureBean picture = manu.getPictures().get(i);
                        File file = new File(picture.getPath());
                        if (file.exists()) {
                            // Compression runs only when no compressed path is stored; saving the
                            // picture keeps that path so a retry uploads the existing compressed
                            // file instead of compressing again.
                            if (TextUtils.isEmpty(picture.getCompPath())) {
                                String compressedPath = ImageUtils.compressImageByTwo(this, picture
                                        .getPath(), "");
                                Log.i(TAG, "compressedPath: " + compressedPath);
                                picture.setCompPath(compressedPath);
                                picture.save();
                            }
                            File file2 = new File(picture.getCompPath());
                            // A missing compressed file is logged and skipped, and its stored path
                            // stays as it is.
                            if (!file2.exists()) {
                                Log.i(TAG, "compressed file is null: " + picture
                                        .getCompPath());
                            } else {
                                medias = Server.uploadMedia(i + 1, manu.getPictures().size(), manu,
                                        manu.getType(), picture.getCompPath());
                                if (medias != null)
                                    list.add(medias);
                            }
                        }
                    }
                }
                if (manu.getVideos() != null && !manu.getVideos().isEmpty()) {
                    for (int i = 0; i < manu.getVideos().size(); i++) {
                        VideoBean video = manu.getVideos().get(i);
                        File file = new File(video.getPath());
                        // As with pictures, a missing file is skipped and a null upload result is
                        // dropped.
                        if (file.exists()) {
                            // 没压缩
                            medias = Server.uploadMedia(i + 1, manu.getVideos().size(), manu,
                                    manu.getType(), video.getPath());
                            if (medias != null)
                                list.add(medias);
                        }
                    }
                }
                if (manu.getAudios() != null && !manu.getAudios().isEmpty()) {
                    for (int i = 0; i < manu.getAudios().size(); i++) {
                        AudioBean audio = manu.getAudios().get(i);
                        File file = new File(audio.getPath());
                        if (file.exists()) {
                                // 没压缩
                            medias = Server.uploadMedia(i + 1, manu.getAudios().size(), manu,
                                    manu.getType(), audio.getPath());
                            if (medias != null)
                                list.add(medias);
                        }
                    }
                }

                String uuid = Utils.getUUID();
                // This is called even when the list is empty, e.g. when no media file exists or
                // every upload failed.
                // "type" 1 is a task, otherwise a news item.
                int mmRid = Server.addProgressManu(datatype == 1 ? CommentType.TASK_PROGRESS : CommentType.NEWS_PROGRESS, taskid, manu,
                        list, uuid);
                Log.i(TAG, String.format("manu.getId(): %s, manu.getRid(): %s, manuRid: %s", manu
                        .getId(), manu.getRid(), mmRid));
                // A positive id counts as success and is kept as the record's rid with status 2;
                // anything else marks the record with status 4.
                if (mmRid > 0) {
                    manu.setRid(mmRid);
                    manu.setUploadStatus(2);
                    manu.save();
                } else {
                    manu.setUploadStatus(4);
                    manu.save();
                }
            }
        }
    }
}
