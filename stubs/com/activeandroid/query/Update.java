// Stand-in for ActiveAndroid's query.Update (the library is not served by any registry).
package com.activeandroid.query;

import com.activeandroid.Cache;
import com.activeandroid.Model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** new Update(Type.class).set("col = ?", v).where("Id = ?", id).execute(); without where it updates every row. */
public final class Update {
	private final Class<? extends Model> mType;
	private String mSet;
	private String mWhere;
	private final List<Object> mArgs = new ArrayList<>();

	public Update(Class<? extends Model> table) {
		mType = table;
	}

	public Update set(String set, Object... args) {
		mSet = set;
		Collections.addAll(mArgs, args);
		return this;
	}

	public Update where(String where, Object... args) {
		mWhere = where;
		Collections.addAll(mArgs, args);
		return this;
	}

	public void execute() {
		Cache.openDatabase().execSQL("UPDATE " + Cache.getTableName(mType) + " SET " + mSet
				+ (mWhere != null ? " WHERE " + mWhere : ""), mArgs.toArray());
	}
}
