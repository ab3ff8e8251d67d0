/*
 * AsyncTask that builds a 100 by 100 micro-kind thumbnail for a video path off the main thread and
 * sets it on the given ImageView when done; an empty path or a null bitmap leaves the view
 * unchanged.
 */
package com.belbevik.camera.utils;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.ImageView;

import com.belbevik.camera.data.Global;

/**
 * 初始化视频缩略图线程
 */
public class DisplayVideoThumbThread extends AsyncTask<Void, Void, Bitmap> {

    ImageView imageView;
    String videoPath;

    /**
     * 初始化VideoThumbThread
     *
     * @param iv imageview
     * @param path 视频文件地址
     */
    public DisplayVideoThumbThread(ImageView iv, String path) {
        imageView = iv;
        videoPath = path;
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected Bitmap doInBackground(Void... arg0) {
        Bitmap curThumb = null;

        if (!TextUtils.isEmpty(videoPath)) {
            curThumb = Global.getVideoThumbnail(videoPath, 100, 100,
                    MediaStore.Images.Thumbnails.MICRO_KIND);
        }

        return curThumb;
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        // onPostExecute runs on the main thread, which is why the view is only touched here and
        // not in doInBackground.
        if (result != null && imageView != null) {
            imageView.setImageBitmap(result);
        }
    }
}
