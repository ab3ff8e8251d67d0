/*
 * ActiveAndroid serializer that stores a UserBean field in a String column. The bean's toString
 * text is saved, and the shared Jackson mapper parses it back, so toString must give JSON that
 * fits UserBean.
 */
package com.belbevik.camera.data;

import com.activeandroid.serializer.TypeSerializer;
import com.fasterxml.jackson.core.type.TypeReference;
import com.belbevik.camera.bean.UserBean;
import com.belbevik.camera.utils.JacksonMapper;

import java.io.IOException;

public class TypeSerializerUserClass extends TypeSerializer {

	@Override
	public Class<?> getDeserializedType() {
		return UserBean.class;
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
		UserBean user = (UserBean) data;
		result = user.toString();
		return result;
	}

	@Override
	public Object deserialize(Object data) {
		UserBean user = null;
		if (data == null) {
			return null;
		}
		String userString = (String) data;
		try {
			user = JacksonMapper.getInstance().readValue(userString,
					new TypeReference<UserBean>() {
					});
		} catch (IOException e) {
			e.printStackTrace();
		}
		return user;
	}

}
