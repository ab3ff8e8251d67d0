/*
 * ActiveAndroid serializer that stores a ContactBean field in a String column. It writes the
 * bean's toString text and reads it back through the shared Jackson mapper, so toString must
 * produce JSON matching ContactBean for the value to survive.
 */
package com.belbevik.camera.data;

import com.activeandroid.serializer.TypeSerializer;
import com.fasterxml.jackson.core.type.TypeReference;
import com.belbevik.camera.bean.ContactBean;
import com.belbevik.camera.utils.JacksonMapper;

import java.io.IOException;

public class TypeSerializerContactClass extends TypeSerializer {

	@Override
	public Class<?> getDeserializedType() {
		return ContactBean.class;
	}

	@Override
	public Class<?> getSerializedType() {
		return String.class;
	}

	@Override
	public Object serialize(Object data) {
		String result = null;
		if (data == null)
			return null;
		ContactBean contact = (ContactBean) data;
		result = contact.toString();
		return result;
	}

	@Override
	public Object deserialize(Object data) {
		ContactBean contact = null;
		if (data == null) {
			return null;
		}
		String contactString = (String) data;
		try {
			contact = JacksonMapper.getInstance().readValue(contactString, new TypeReference<ContactBean>() {});
		} catch (IOException e) {
			e.printStackTrace();
		}
		return contact;
	}

}
