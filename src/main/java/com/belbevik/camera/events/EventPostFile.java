/*
 * Mutable holder for a ManuMediasBean list, an integer state and a boolean result. Each value can
 * be read and replaced through its getter and setter.
 */
package com.belbevik.camera.events;

import com.belbevik.camera.bean.ManuMediasBean;

import java.util.ArrayList;

public class EventPostFile {
	private ArrayList<ManuMediasBean> media;
	private int state;
	private boolean result;

	/**
	 * Leaves result at its default of false; use the three-argument constructor to set it.
	 */
	public EventPostFile(ArrayList<ManuMediasBean> media, int state) {
		this.media = media;
		this.state = state;
	}

	public EventPostFile(ArrayList<ManuMediasBean> media, int state, boolean result) {
		this.media = media;
		this.state = state;
		this.result = result;
	}

	public ArrayList<ManuMediasBean> getmedia() {
		return media;
	}

	public void setmedia(ArrayList<ManuMediasBean> media) {
		this.media = media;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public boolean isResult() {
		return result;
	}

	public void setResult(boolean result) {
		this.result = result;
	}
}
