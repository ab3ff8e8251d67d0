// Stand-in for ActiveAndroid's query.Select (the library is not served by any registry).
package com.activeandroid.query;

import com.activeandroid.Model;

/** Starts a query that reads whole rows: new Select().from(Type.class)... */
public final class Select {
	public From from(Class<? extends Model> table) {
		return new From(table, false);
	}
}
