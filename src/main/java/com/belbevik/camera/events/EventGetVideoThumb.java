/*
 * Wraps a single Bitmap, set at construction and returned unchanged by its getter.
 */
package com.belbevik.camera.events;

import android.graphics.Bitmap;

public class EventGetVideoThumb {

	private Bitmap bitmap;

	public EventGetVideoThumb(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}
}
