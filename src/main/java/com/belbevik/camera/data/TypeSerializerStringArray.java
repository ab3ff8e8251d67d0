/*
 * ActiveAndroid serializer that stores a String[] field as one comma-joined String column and
 * splits it back on read.
 */
package com.belbevik.camera.data;

import com.activeandroid.serializer.TypeSerializer;

public class TypeSerializerStringArray extends TypeSerializer {

	@Override
	public Class<?> getDeserializedType() {
		return new String[0].getClass();
	}

	@Override
	public Class<?> getSerializedType() {
		return String.class;
	}

	@Override
	public Object serialize(Object data) {
		if (data == null)
			return null;
		String result = "";
		String[] strings = (String[]) data;
		// {"a","b"} becomes "a,b", and an empty array becomes "".
		for (int i = 0; i < strings.length; i++) {
			if (i > 0)
				result += ",";
			result += strings[i];
		}
		return result;
	}

	@Override
	public Object deserialize(Object data) {
		if (data == null)
			return null;
		// A round trip holds only when no element contains a comma. An empty array comes back as
		// {""}, because splitting "" yields one empty string.
		return ((String) data).split(",");
	}

}
