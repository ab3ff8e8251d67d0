// Stand-in for ActiveAndroid's Cache (the library is not served by any registry).
package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.serializer.TypeSerializer;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the database, the serializers and the table of each Model class.
 */
public final class Cache {
	private static final String DATABASE_NAME = "activeandroid.db";
	private static Context sContext;
	private static SQLiteDatabase sDatabase;
	private static final Map<Class<?>, TypeSerializer> sSerializers = new HashMap<>();
	private static final Map<Class<?>, TableInfo> sTables = new HashMap<>();

	/**
	 * The stand-in keeps no model instances between queries (every select builds new ones from the
	 * rows), so there is nothing to clear.
	 */
	public static void clear() {
	}

	static synchronized void initialize(Context context) {
		sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		// A new Application (a new process, or a new test under Robolectric) opens its own database.
		sDatabase = null;
		sTables.clear();
	}

	static synchronized void addSerializer(TypeSerializer serializer) {
		sSerializers.put(serializer.getDeserializedType(), serializer);
	}

	static synchronized TypeSerializer getSerializer(Class<?> type) {
		return sSerializers.get(type);
	}

	public static synchronized SQLiteDatabase openDatabase() {
		if (sDatabase == null) {
			sDatabase = sContext.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
		}
		return sDatabase;
	}

	/** The quoted table name of a Model class; the table is created on first use. */
	public static String getTableName(Class<? extends Model> type) {
		return "\"" + getTableInfo(type).name + "\"";
	}

	static synchronized TableInfo getTableInfo(Class<?> type) {
		TableInfo info = sTables.get(type);
		if (info == null) {
			info = new TableInfo(type);
			openDatabase().execSQL(info.createSql());
			sTables.put(type, info);
		}
		return info;
	}
}
