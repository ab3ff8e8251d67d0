/*
 * Uploads the files of a manu's pictures, videos and audio one by one and collects the descriptors
 * the server returns. Pictures are compressed once, and the compressed path is saved on the
 * PictureBean so later runs reuse it; the compressed file is what gets sent. Files missing on disk
 * and uploads that return null are skipped without stopping the batch. With no network or nothing
 * to send, the result is an empty list.
 */
package com.belbevik.camera.server;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.belbevik.camera.bean.AudioBean;
import com.belbevik.camera.bean.ManuBean;
import com.belbevik.camera.bean.ManuMediasBean;
import com.belbevik.camera.bean.PictureBean;
import com.belbevik.camera.bean.VideoBean;
import com.belbevik.camera.data.Global;
import com.belbevik.camera.utils.ImageUtils;

import java.io.File;
import java.util.ArrayList;

public class UploadMediaThread extends AsyncTask<Void, Integer, ArrayList<ManuMediasBean>> {

	private static final String TAG = "UploadMediaThread";

	private Context context;
	private ManuBean manu;
	/**
	 * Collects results and is returned as is; AsyncTask runs only once per instance, so each
	 * upload needs a new task and list.
	 */
	private ArrayList<ManuMediasBean> list;
	private ManuMediasBean medias;

	public UploadMediaThread(Context context, ManuBean manu) {
		this.context = context;
		this.manu = manu;
		this.list = new ArrayList<ManuMediasBean>();
	}

	@Override
	protected ArrayList<ManuMediasBean> doInBackground(Void... arg0) {
		if (Global.isNetworkAvailable(context)) {
			// Each media list may be null or empty; either case skips that kind of media.
			if (manu.getPictures() != null && !manu.getPictures().isEmpty()) {
				Log.i(TAG, "pictures==" + manu.getPictures());
				for (PictureBean picture : manu.getPictures()) {
					File f = new File(picture.getPath());
					if (f.exists()) {
						// Compression runs only when no compressed path is stored; a stored path
						// is reused as is.
						if (TextUtils.isEmpty(picture.getCompPath())) {
							String compressedPath = ImageUtils.compressImageByTwo(context, picture.getPath(), "");
							Log.i(TAG, "compressedPath: " + compressedPath);
							picture.setCompPath(compressedPath);
							picture.save();
						}

						// The compressed file is checked on its own, so a picture whose compressed
						// copy is absent is skipped instead of being sent uncompressed.
						f = new File(picture.getCompPath());
						if (!f.exists()) {
							Log.i(TAG, "compressed file is null: " + picture.getCompPath());
							continue;
						}

						// Every kind of media is uploaded with the manu's type; medias is a field
						// and holds only the latest response.
						medias = Server.uploadMedia(manu.getType(), picture.getCompPath());
						if (medias != null) {
							Log.i(TAG, "medialist==" + medias.getFileid());
							list.add(medias);
						}
					}
				}
			}

			if (manu.getVideos() != null && !manu.getVideos().isEmpty()) {
				for (VideoBean video : manu.getVideos()) {
					File f = new File(video.getPath());
					if (f.exists()) {
						// Videos and audio are sent from their original paths without compression.
						medias = Server.uploadMedia(manu.getType(), video.getPath());
						if (medias != null)
							list.add(medias);
					}

				}
			}

			if (manu.getAudios() != null && !manu.getAudios().isEmpty()) {
				for (AudioBean audio : manu.getAudios()) {
					File f = new File(audio.getPath());
					if (f.exists()) {
						medias = Server.uploadMedia(manu.getType(), audio.getPath());
						if (medias != null)
							list.add(medias);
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
