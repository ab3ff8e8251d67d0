/*
 * A manuscript list item that shows its audio clips by placing a TaskAudiosView in the base
 * layout's container through the fill hook.
 */
package com.belbevik.camera.view.manu;

import android.content.Context;

import com.belbevik.camera.bean.ManuBean;
import com.belbevik.camera.view.task.edit.TaskAudiosView;

public class ManuItemAudiosView extends ManuItemBaseView {

	// No initializer: fill() first sets this from inside the base constructor.
	private TaskAudiosView audiosView;

	public ManuItemAudiosView(Context context, ManuBean manuBean, int position) {
		super(context, manuBean, position);
	}
	
	public ManuItemAudiosView(Context context, ManuBean manuBean, int position, boolean isDepartmentView){
		super(context, manuBean, position, isDepartmentView);
	}
	
	@Override
	void fill() {
		// setData reruns bind and so fill; removing the old view keeps a single audio list in the
		// container.
		if (audiosView != null) {
			layoutContainer.removeView(audiosView);
		}
		audiosView = new TaskAudiosView(context,
				manu.getAudios(), false);
		layoutContainer.addView(audiosView);
	}

}
