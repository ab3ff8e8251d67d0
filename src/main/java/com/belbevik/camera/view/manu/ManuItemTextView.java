package com.belbevik.camera.view.manu;

import android.content.Context;
import android.widget.TextView;

import com.belbevik.camera.bean.ManuBean;

public class ManuItemTextView extends ManuItemBaseView {
	
	public ManuItemTextView(Context context, ManuBean manu, int manuNo) {
		super(context, manu, manuNo);
	}
	public ManuItemTextView(Context context, ManuBean manu, int manuNo, boolean showTask) {
		super(context, manu, manuNo, showTask);
	}
	/**
	 * Shows the item's message as plain text; each call replaces the TextView in layoutContainer.
	 */
	void fill() {
		layoutContainer.removeAllViews();
		TextView textView = new TextView(context);
		textView.setText(manu.getMessage());
		layoutContainer.addView(textView);
	}

}
