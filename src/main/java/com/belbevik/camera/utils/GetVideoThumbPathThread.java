/*
 * Grabs a still frame from a video on a background thread, then on the UI thread shows it in the
 * ImageView, saves it through ImageUtils.saveBitmapPath2 and stores the returned path on the
 * VideoBean before saving the bean. The frame is read from the bean's path, and the bitmap
 * returned by doInBackground is what onPostExecute receives.
 */
package com.belbevik.camera.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.belbevik.camera.bean.VideoBean;

public class GetVideoThumbPathThread extends AsyncTask<Void, Void, Bitmap> {
	private Context context;
	private String videoPath;
	private VideoBean videoBean;
	ImageView imageView;

	public GetVideoThumbPathThread(Context mContext, ImageView mImageView,
			VideoBean mVideoBean) {
		this.context = mContext;
		this.imageView = mImageView;
		this.videoBean = mVideoBean;
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected Bitmap doInBackground(Void... params) {
		MediaMetadataRetriever media = new MediaMetadataRetriever();
		try {
			media.setDataSource(videoBean.getPath());
			// The time is in microseconds, so this asks for the sync frame nearest the one-second
			// mark; the retriever returns null when it cannot produce a frame.
			return media.getFrameAtTime(1000000,
					MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
		} finally {
			try {
				media.release();
			} catch (Exception e) {
			}
		}
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		imageView.setImageBitmap(result);
		String thumbPath = ImageUtils.saveBitmapPath2(context, result);
		videoBean.setLocThumbPath(thumbPath);
		videoBean.save();
	}

}
