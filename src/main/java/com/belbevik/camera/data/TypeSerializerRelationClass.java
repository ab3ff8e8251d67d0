/*
 * ActiveAndroid serializer that stores a RelatedBean field in a String column. It saves toString
 * output and restores it by parsing with the shared Jackson mapper, so reading back depends on
 * toString emitting JSON that fits RelatedBean.
 */
package com.belbevik.camera.data;

import com.activeandroid.serializer.TypeSerializer;
import com.fasterxml.jackson.core.type.TypeReference;
import com.belbevik.camera.bean.RelatedBean;
import com.belbevik.camera.utils.JacksonMapper;

import java.io.IOException;

public class TypeSerializerRelationClass extends TypeSerializer {

	@Override
	public Class<?> getDeserializedType() {
		return RelatedBean.class;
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
		RelatedBean bean = (RelatedBean) data;
		result = bean.toString();
		return result;
	}

	@Override
	public Object deserialize(Object data) {
		RelatedBean bean = null;
		if (data == null) {
			return null;
		}
		String beanString = (String) data;
		try {
			bean = JacksonMapper.getInstance().readValue(beanString, new TypeReference<RelatedBean>() {});
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bean;
	}

}
