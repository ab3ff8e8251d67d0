// Stand-in for ActiveAndroid's Model (the library is not served by any registry).
package com.activeandroid;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteStatement;

import com.activeandroid.query.Select;
import com.activeandroid.serializer.TypeSerializer;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

/**
 * A row of the table named by the subclass's @Table, with one column per @Column field. The row
 * id lives in the Id column.
 */
public abstract class Model {
	private Long mId;

	public final Long getId() {
		return mId;
	}

	/** Two saved rows of the same class are equal when their ids are (e.g. list.remove of a re-read row). */
	@Override
	public boolean equals(Object obj) {
		return obj == this || mId != null && obj != null && obj.getClass() == getClass() && mId.equals(((Model) obj).mId);
	}

	@Override
	public int hashCode() {
		return mId == null ? super.hashCode() : mId.hashCode();
	}

	/** Inserts the row, or replaces it when it has an id already, and returns its id. */
	public final Long save() {
		TableInfo info = Cache.getTableInfo(getClass());
		SQLiteStatement statement = Cache.openDatabase().compileStatement(info.insertSql);
		try {
			DatabaseUtils.bindObjectToProgram(statement, 1, mId);
			int index = 2;
			for (Field field : info.columns.values()) {
				Object value = field.get(this);
				TypeSerializer serializer = Cache.getSerializer(field.getType());
				if (serializer != null) {
					value = serializer.serialize(value);
				} else if (value instanceof Model) {
					value = ((Model) value).getId();
				}
				DatabaseUtils.bindObjectToProgram(statement, index++, value);
			}
			mId = statement.executeInsert();
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		} finally {
			statement.close();
		}
		return mId;
	}

	/** The rows of type whose foreignKey column holds this row's id. */
	protected final <T extends Model> List<T> getMany(Class<T> type, String foreignKey) {
		return new Select().from(type).where("\"" + foreignKey + "\" = ?", getId()).execute();
	}

	/** Fills the id and the @Column fields from the cursor's current row (used by the queries). */
	@SuppressWarnings("unchecked")
	public final void loadFromCursor(Cursor cursor) {
		Map<String, Field> columns = Cache.getTableInfo(getClass()).columns;
		try {
			for (int i = 0; i < cursor.getColumnCount(); i++) {
				String name = cursor.getColumnName(i);
				if ("Id".equals(name)) {
					mId = cursor.getLong(i);
					continue;
				}
				Field field = columns.get(name);
				if (field == null) continue;
				Class<?> type = field.getType();
				Class<?> stored = TableInfo.storedType(type);
				Object value = null;
				if (!cursor.isNull(i)) {
					if (stored == int.class || stored == Integer.class) value = cursor.getInt(i);
					else if (stored == long.class || stored == Long.class) value = cursor.getLong(i);
					else if (stored == short.class || stored == Short.class) value = cursor.getShort(i);
					else if (stored == boolean.class || stored == Boolean.class) value = cursor.getInt(i) != 0;
					else if (stored == float.class || stored == Float.class) value = cursor.getFloat(i);
					else if (stored == double.class || stored == Double.class) value = cursor.getDouble(i);
					else if (stored == byte[].class) value = cursor.getBlob(i);
					else value = cursor.getString(i);
				}
				TypeSerializer serializer = Cache.getSerializer(type);
				if (serializer != null) {
					value = serializer.deserialize(value);
				} else if (value != null && Model.class.isAssignableFrom(type)) {
					value = new Select().from((Class<? extends Model>) type).where("Id = ?", value).executeSingle();
				}
				if (value != null || !type.isPrimitive()) {
					field.set(this, value);
				}
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
}
