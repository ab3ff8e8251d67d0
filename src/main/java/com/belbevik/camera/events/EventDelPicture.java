/*
 * Carries a list of PictureBean items, stored as the same reference it receives.
 */
package com.belbevik.camera.events;

import com.belbevik.camera.bean.PictureBean;

import java.util.ArrayList;

public class EventDelPicture {
	ArrayList<PictureBean> data;

	public EventDelPicture(ArrayList<PictureBean> data) {
		this.data = data;
	}

	public ArrayList<PictureBean> getData() {
		return data;
	}

}
