/*
 * Carries a list of VideoBean items, stored as the same reference it receives.
 */
package com.belbevik.camera.events;

import com.belbevik.camera.bean.VideoBean;

import java.util.ArrayList;

public class EventDelVideo {
	ArrayList<VideoBean> data;

	public EventDelVideo(ArrayList<VideoBean> data) {
		this.data = data;
	}

	public ArrayList<VideoBean> getData() {
		return data;
	}
}
