/*
 * Pairs a Materials1ItemView with a boolean flag. Both are set once in the constructor and are
 * only read afterwards.
 */
package com.belbevik.camera.events;

import com.belbevik.camera.view.Materials1ItemView;

public class EventCheckbox {
	private Materials1ItemView materials1ItemView;
	private boolean flag;

	public EventCheckbox(Materials1ItemView materials1ItemView, boolean flag) {
		this.materials1ItemView = materials1ItemView;
		this.flag = flag;
	}

	public Materials1ItemView getMaterials1ItemView() {
		return materials1ItemView;
	}

	public boolean isFlag() {
		return flag;
	}
}
