// Stand-in for ActiveAndroid's TypeSerializer (the library is not served by any registry).
package com.activeandroid.serializer;

/**
 * Converts a field of type getDeserializedType() to a column value of type getSerializedType()
 * and back. Registered through com.activeandroid.ActiveAndroid.
 */
public abstract class TypeSerializer {
	public abstract Class<?> getDeserializedType();

	public abstract Class<?> getSerializedType();

	public abstract Object serialize(Object data);

	public abstract Object deserialize(Object data);
}
