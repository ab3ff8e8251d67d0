// Part of the stand-in for ActiveAndroid (the library is not served by any registry): a Model class's table.
package com.activeandroid;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.serializer.TypeSerializer;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Table name from @Table (else the class name) and one column per @Column field, plus the
 * primary key Id.
 */
final class TableInfo {
	final String name;
	final Map<String, Field> columns = new LinkedHashMap<>();
	/** Inserts or replaces a row: Id, then the columns in their order. */
	final String insertSql;

	TableInfo(Class<?> type) {
		Table table = type.getAnnotation(Table.class);
		name = table != null ? table.name() : type.getSimpleName();
		for (Class<?> c = type; c != null && c != Model.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				Column column = field.getAnnotation(Column.class);
				if (column != null) {
					field.setAccessible(true);
					columns.put(column.name(), field);
				}
			}
		}
		StringBuilder names = new StringBuilder("Id");
		StringBuilder marks = new StringBuilder("?");
		for (String column : columns.keySet()) {
			names.append(", \"").append(column).append('"');
			marks.append(", ?");
		}
		insertSql = "INSERT OR REPLACE INTO \"" + name + "\" (" + names + ") VALUES (" + marks + ")";
	}

	String createSql() {
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"" + name
				+ "\" (Id INTEGER PRIMARY KEY AUTOINCREMENT");
		for (Map.Entry<String, Field> e : columns.entrySet()) {
			sql.append(", \"").append(e.getKey()).append("\" ").append(sqlType(e.getValue().getType()));
		}
		return sql.append(")").toString();
	}

	/** The type a field is stored as: its serializer's serialized type, a Model's id, or itself. */
	static Class<?> storedType(Class<?> type) {
		TypeSerializer serializer = Cache.getSerializer(type);
		if (serializer != null) return serializer.getSerializedType();
		if (Model.class.isAssignableFrom(type)) return Long.class;
		return type;
	}

	private static String sqlType(Class<?> type) {
		type = storedType(type);
		if (type == float.class || type == double.class || type == Float.class || type == Double.class) return "REAL";
		if (type == byte[].class) return "BLOB";
		if (type.isPrimitive() || Number.class.isAssignableFrom(type) || type == Boolean.class) return "INTEGER";
		return "TEXT";
	}
}
