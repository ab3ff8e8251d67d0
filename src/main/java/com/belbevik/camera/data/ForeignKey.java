/*
 * String constants naming two identifier keys, manuId and extraId, shared across the data package.
 */
package com.belbevik.camera.data;

public class ForeignKey {
	public static final String MANU_ID = "manuId";
	public static final String EXTRA_ID = "extraId";
}
