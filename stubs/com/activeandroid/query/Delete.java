// Stand-in for ActiveAndroid's query.Delete (the library is not served by any registry).
package com.activeandroid.query;

import com.activeandroid.Model;

/** Starts a delete: new Delete().from(Type.class).where(...).execute() removes the rows. */
public final class Delete {
	public From from(Class<? extends Model> table) {
		return new From(table, true);
	}
}
