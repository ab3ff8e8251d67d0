/*
 * Holds one Serializable value given at construction; getSelected returns it uncast.
 */
package com.belbevik.camera.events;

import java.io.Serializable;

public class EventPushPicture {

	Serializable selected;

	public EventPushPicture(Serializable selected) {
		this.selected = selected;
	}

	public Serializable getSelected() {
		return selected;
	}

}
