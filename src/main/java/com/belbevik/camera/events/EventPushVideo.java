/*
 * Wraps one VideoBean, set in the constructor and returned by its getter.
 */
package com.belbevik.camera.events;

import com.belbevik.camera.bean.VideoBean;

public class EventPushVideo {
	private VideoBean videoBean;

	public EventPushVideo(VideoBean videoBean) {
		this.videoBean = videoBean;
	}

	public VideoBean getVideoBean() {
		return videoBean;
	}
}
