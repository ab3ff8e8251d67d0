package com.belbevik.camera.events;

import com.belbevik.camera.bean.ManuBean;

/**
 * Progress of a manuscript deletion: state 1 started, 3 finished (with its result and the
 * manuscript when known).
 */
public class EventDeleteManu {
	private int state;
	private boolean result;
	private ManuBean manu;

	public EventDeleteManu(int state) {
		this.state = state;
	}

	public EventDeleteManu(int state, boolean result) {
		this.state = state;
		this.result = result;
	}

	public EventDeleteManu(int state, boolean result, ManuBean manu) {
		this.state = state;
		this.result = result;
		this.manu = manu;
	}

	public int getState() {
		return state;
	}
}
