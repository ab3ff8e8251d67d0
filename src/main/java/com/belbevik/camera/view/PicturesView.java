package com.belbevik.camera.view;

import android.content.Context;

import com.belbevik.camera.bean.PictureBean;

import java.util.ArrayList;

/**
 * Grid of picture thumbnails built from code; it is the grid of PicturesView2.
 */
public class PicturesView extends PicturesView2 {

	public PicturesView(Context context, ArrayList<PictureBean> pictures) {
		super(context, pictures);
	}
}
