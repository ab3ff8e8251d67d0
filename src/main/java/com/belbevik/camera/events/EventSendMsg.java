/*
 * Bundles a ManuBean with an integer action code. Both fields are public, so they can also be read
 * or changed directly, not only through the getters.
 */
package com.belbevik.camera.events;

import com.belbevik.camera.bean.ManuBean;

public class EventSendMsg {
	public ManuBean manu;
	public int action;

	public EventSendMsg(ManuBean manu ,int action) {
		this.manu = manu;
		this.action = action;
	}

	public int getAction() {
		return action;
	}

	public ManuBean getManu() {
		return manu;
	}
}
