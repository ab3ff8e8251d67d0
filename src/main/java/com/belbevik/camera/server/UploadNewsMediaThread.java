/*
 * Uploads the pictures attached to a NewsBean and returns the media descriptors the server sends
 * back, using the news data type for each upload. A picture is compressed once, its compressed
 * path is saved on the PictureBean, and only the compressed file is sent. Missing originals,
 * missing compressed files and null responses are skipped. With no network or no pictures, an
 * empty list is returned.
 */
package com.belbevik.camera.server;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.belbevik.camera.bean.ManuMediasBean;
import com.belbevik.camera.bean.NewsBean;
import com.belbevik.camera.bean.PictureBean;
import com.belbevik.camera.data.Global;
import com.belbevik.camera.utils.ImageUtils;

import java.io.File;
import java.util.ArrayList;

public class UploadNewsMediaThread extends AsyncTask<Void, Integer, ArrayList<ManuMediasBean>> {

	/**
	 * Uses the same log tag string as the manu media uploader, so log lines from both appear under
	 * one tag.
	 */
	private static final String TAG = "UploadMediaThread";

	private Context context;
	private NewsBean newsBean;
	private ArrayList<ManuMediasBean> list;
	private ManuMediasBean medias;

	public UploadNewsMediaThread(Context context, NewsBean newsBean) {
		this.context = context;
		this.newsBean = newsBean;
		this.list = new ArrayList<ManuMediasBean>();
	}

	@Override
	protected ArrayList<ManuMediasBean> doInBackground(Void... arg0) {
		if (Global.isNetworkAvailable(context)) {
			if (newsBean.getPicture() != null && !newsBean.getPicture().isEmpty()) {
				Log.i(TAG, "pictures==" + newsBean.getPicture());
				for (PictureBean picture : newsBean.getPicture()) {
					File f = new File(picture.getPath());
					if (f.exists()) {
						if (TextUtils.isEmpty(picture.getCompPath())) {
							String compressedPath = ImageUtils.compressImageByTwo(context, picture.getPath(), "");
							Log.i(TAG, "compressedPath: " + compressedPath);
							picture.setCompPath(compressedPath);
							picture.save();
						}

						// Checked separately from the original, so a picture whose compressed copy
						// is absent is skipped rather than sent uncompressed.
						f = new File(picture.getCompPath());
						if (!f.exists()) {
							Log.i(TAG, "compressed file is null: " + picture.getCompPath());
							continue;
						}

						medias = Server.uploadMedia(newsBean.getDataType(), picture.getCompPath());
						if (medias != null) {
							Log.i(TAG, "medialist==" + medias.getFileid());
							list.add(medias);
						}

					}
				}
			}
		}
		return list;
	}

	@Override
	protected void onPostExecute(ArrayList<ManuMediasBean> result) {
		super.onPostExecute(result);
	}

}
