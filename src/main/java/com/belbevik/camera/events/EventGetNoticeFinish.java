/*
 * Carries the NoticeBean list given to its constructor, stored by reference and returned as is.
 */
package com.belbevik.camera.events;

import com.belbevik.camera.bean.NoticeBean;

import java.util.ArrayList;

public class EventGetNoticeFinish {
	ArrayList<NoticeBean> noticeList;

	public EventGetNoticeFinish(ArrayList<NoticeBean> noticeList) {
		this.noticeList = noticeList;
	}

	public ArrayList<NoticeBean> getNoticeList() {
		return noticeList;
	}
}
