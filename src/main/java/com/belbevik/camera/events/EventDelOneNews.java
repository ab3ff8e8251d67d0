/*
 * Wraps one NewsBean, set in the constructor and returned by its getter.
 */
package com.belbevik.camera.events;

import com.belbevik.camera.bean.NewsBean;

public class EventDelOneNews {
	private NewsBean newsBean;

	public EventDelOneNews(NewsBean newsBean) {
		this.newsBean = newsBean;
	}

	public NewsBean getNewsBean() {
		return newsBean;
	}

}
