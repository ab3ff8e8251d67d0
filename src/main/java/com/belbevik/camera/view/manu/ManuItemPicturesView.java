package com.belbevik.camera.view.manu;

import android.content.Context;

import com.belbevik.camera.bean.ManuBean;
import com.belbevik.camera.view.PicturesView;

public class ManuItemPicturesView extends ManuItemBaseView {

	public ManuItemPicturesView(Context context, ManuBean manu, int manuNo) {
		super(context, manu, manuNo);
	}
	public ManuItemPicturesView(Context context, ManuBean manu, int manuNo, boolean showTask) {
		super(context, manu, manuNo, showTask);
	}
	@Override
	public void setData(ManuBean manu) {
		super.setData(manu);
	}
	
	/**
	 * Puts a PicturesView over this item's pictures in layoutContainer, in place of the one an
	 * earlier call added.
	 */
	void fill() {
		layoutContainer.removeAllViews();
		PicturesView picturesView = new PicturesView(context, manu.getPictures());
		layoutContainer.addView(picturesView);
	}
}
