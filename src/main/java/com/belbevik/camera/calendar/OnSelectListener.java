/*
 * Base class whose handlers are empty, so a subclass overrides only the events it needs.
 */
package com.belbevik.camera.calendar;

import java.util.Calendar;

public abstract class OnSelectListener{

	public void onClick(Calendar calDate) {};
	
	public void onDrop(Object srcData, Calendar calDate) {};
}
