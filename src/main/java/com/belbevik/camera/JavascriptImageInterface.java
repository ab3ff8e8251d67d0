package com.belbevik.camera;

import android.content.Context;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.belbevik.camera.activity.GalleryActivity_;
import com.belbevik.camera.bean.PictureBean;

import java.util.ArrayList;

/**
 * Page bridge "imagelistner": a tap on a picture of the page opens all its pictures in the
 * gallery, at the tapped one.
 */
public class JavascriptImageInterface {

	private Context context;

	public JavascriptImageInterface(Context context) {
		this.context = context;
	}

	/**
	 * images is the page's picture URLs, each followed by a comma; path is the tapped one.
	 */
	@JavascriptInterface
	public void openImage(String images, String path) {
		String[] imgUrl = images.split(",");
		ArrayList<PictureBean> data = new ArrayList<PictureBean>();
		int position = 0;
		for (int i = 0; i < imgUrl.length; i++) {
			PictureBean pic = new PictureBean();
			pic.setUrl(imgUrl[i]);
			data.add(pic);
			if (path.equals(imgUrl[i])) {
				position = i;
			}
		}
		Intent intent = new Intent(context, GalleryActivity_.class);
		intent.putExtra("data", data);
		intent.putExtra("startPosition", position);
		intent.putExtra("from", "ManuscriptActivity");
		context.startActivity(intent);
	}
}
