// Stand-in for ActiveAndroid's query.From (the library is not served by any registry).
package com.activeandroid.query;

import android.database.Cursor;

import com.activeandroid.Cache;
import com.activeandroid.Model;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The table part of a Select or Delete. Every where/and adds a condition and all of them apply
 * together, so where(a).where(b) keeps both. Arguments fill the ? marks in order.
 */
public final class From {
	private final Class<? extends Model> mType;
	private final boolean mDelete;
	private final List<String> mWhere = new ArrayList<>();
	private final List<Object> mArgs = new ArrayList<>();
	private String mOrderBy;
	private String mLimit;

	From(Class<? extends Model> type, boolean delete) {
		mType = type;
		mDelete = delete;
	}

	public From where(String clause, Object... args) {
		mWhere.add("(" + clause + ")");
		Collections.addAll(mArgs, args);
		return this;
	}

	public From and(String clause, Object... args) {
		return where(clause, args);
	}

	public From orderBy(String orderBy) {
		mOrderBy = orderBy;
		return this;
	}

	/** "10" or "offset,count". */
	public From limit(String limit) {
		mLimit = limit;
		return this;
	}

	public From limit(int limit) {
		return limit(String.valueOf(limit));
	}

	/** The rows of a Select as an ArrayList; for a Delete, removes the rows and returns an empty list. */
	@SuppressWarnings("unchecked")
	public <T extends Model> List<T> execute() {
		ArrayList<T> list = new ArrayList<>();
		if (mDelete) {
			Cache.openDatabase().execSQL("DELETE FROM " + Cache.getTableName(mType) + whereSql(), mArgs.toArray());
			return list;
		}
		String sql = "SELECT * FROM " + Cache.getTableName(mType) + whereSql()
				+ (mOrderBy != null ? " ORDER BY " + mOrderBy : "")
				+ (mLimit != null ? " LIMIT " + mLimit : "");
		Cursor cursor = Cache.openDatabase().rawQuery(sql, stringArgs());
		try {
			Constructor<? extends Model> constructor = mType.getDeclaredConstructor();
			constructor.setAccessible(true);
			while (cursor.moveToNext()) {
				Model model = constructor.newInstance();
				model.loadFromCursor(cursor);
				list.add((T) model);
			}
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		} finally {
			cursor.close();
		}
		return list;
	}

	/** The first row, or null. */
	public <T extends Model> T executeSingle() {
		if (mLimit == null) mLimit = "1";
		List<T> list = execute();
		return list.isEmpty() ? null : list.get(0);
	}

	public int count() {
		Cursor cursor = Cache.openDatabase().rawQuery("SELECT COUNT(*) FROM " + Cache.getTableName(mType) + whereSql(),
				stringArgs());
		try {
			return cursor.moveToFirst() ? cursor.getInt(0) : 0;
		} finally {
			cursor.close();
		}
	}

	private String whereSql() {
		return mWhere.isEmpty() ? "" : " WHERE " + String.join(" AND ", mWhere);
	}

	private String[] stringArgs() {
		String[] args = new String[mArgs.size()];
		for (int i = 0; i < args.length; i++) {
			Object arg = mArgs.get(i);
			if (arg instanceof Model) arg = ((Model) arg).getId();
			else if (arg instanceof Boolean) arg = (Boolean) arg ? 1 : 0;
			args[i] = String.valueOf(arg);
		}
		return args;
	}
}
