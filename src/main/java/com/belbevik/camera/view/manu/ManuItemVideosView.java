/*
 * Fills the item body inherited from ManuItemBaseView with a TaskEditVideosView built from the
 * item's videos. The container is cleared first, so it holds at most one such view however often
 * fill runs.
 */
package com.belbevik.camera.view.manu;

import android.content.Context;

import com.belbevik.camera.bean.ManuBean;
import com.belbevik.camera.view.task.edit.TaskEditVideosView;

public class ManuItemVideosView extends ManuItemBaseView {

	public ManuItemVideosView(Context context, ManuBean manu, int manuNo) {
		super(context, manu, manuNo);
	}
	public ManuItemVideosView(Context context, ManuBean manu, int manuNo, boolean showTask) {
		super(context, manu, manuNo, showTask);
	}

	/**
	 * Shows this item's videos in a TaskEditVideosView; repeated calls replace the old one.
	 */
	@Override
	void fill() {
		layoutContainer.removeAllViews();
		TaskEditVideosView videosView = new TaskEditVideosView(context, manu.getVideos(), false);
		layoutContainer.addView(videosView);
	}

}
