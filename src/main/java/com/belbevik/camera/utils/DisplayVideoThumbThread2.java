/*
 * AsyncTask that grabs a frame near the one-second mark of a video with MediaMetadataRetriever off
 * the main thread and shows it in the given ImageView; an empty path or a null frame leaves the
 * view unchanged.
 */
package com.belbevik.camera.utils;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.ImageView;

import com.belbevik.camera.bean.VideoBean;

/**
 * 初始化视频缩略图线程
 */
public class DisplayVideoThumbThread2 extends AsyncTask<Void, Void, Bitmap> {

    ImageView imageView;
    String videoPath;
    private VideoBean videoBean;

    /**
     * 初始化VideoThumbThread
     *
     * @param iv        imageview
     * @param videoBean 视频信息
     */
    public DisplayVideoThumbThread2(ImageView iv, VideoBean videoBean) {
        imageView = iv;
        this.videoBean = videoBean;
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected Bitmap doInBackground(Void... arg0) {
        Bitmap curThumb = null;

        if (!TextUtils.isEmpty(videoBean.getPath())) {
            MediaMetadataRetriever media = new MediaMetadataRetriever();
            try {
                media.setDataSource(videoBean.getPath());
                // The time is in microseconds, so 1000000 is one second; OPTION_CLOSEST_SYNC takes
                // the sync frame nearest that time, which may fall before or after it.
                curThumb = media.getFrameAtTime(1000000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                // 获取视频的截图
            } finally {
                // The retriever is released even when setDataSource or getFrameAtTime throws, and
                // an error from release itself is swallowed so it cannot replace the original
                // exception.
                try {
                    media.release();
                } catch (Exception ignored) {
                }
            }

        }

        return curThumb;
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        if (result != null && imageView != null) {
            imageView.setImageBitmap(result);
        }
    }
}
