/*
 * Carries a list of AudioBean items, stored as the same reference it receives.
 */
package com.belbevik.camera.events;

import com.belbevik.camera.bean.AudioBean;

import java.util.ArrayList;

public class EventDelAudio {
	ArrayList<AudioBean> data;

	public EventDelAudio(ArrayList<AudioBean> data) {
		this.data = data;
	}

	public ArrayList<AudioBean> getData() {
		return data;
	}

}
