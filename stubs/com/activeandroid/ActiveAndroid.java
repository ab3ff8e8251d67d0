// Stand-in for ActiveAndroid's entry class (the library is not served by any registry).
package com.activeandroid;

import android.content.Context;

import com.activeandroid.serializer.TypeSerializer;

public final class ActiveAndroid {
	/**
	 * The app declares its serializers nowhere else, so the stand-in registers those of its data
	 * package by name.
	 */
	private static final String[] SERIALIZERS = {
			"com.belbevik.camera.data.TypeSerializerClass",
			"com.belbevik.camera.data.TypeSerializerComments",
			"com.belbevik.camera.data.TypeSerializerContactClass",
			"com.belbevik.camera.data.TypeSerializerRelationClass",
			"com.belbevik.camera.data.TypeSerializerStringArray",
			"com.belbevik.camera.data.TypeSerializerUserClass" };

	/**
	 * Called once from the Application: keeps the context for the database and registers the
	 * serializers. Tables are created on first use of each Model class.
	 */
	public static void initialize(Context context) {
		Cache.initialize(context);
		for (String name : SERIALIZERS) {
			try {
				Cache.addSerializer((TypeSerializer) Class.forName(name).newInstance());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	}
}
