/*
 * ActiveAndroid serializer that keeps a ReporterBean field in a String column. serialize stores
 * the bean's toString output, and deserialize parses that text with the shared Jackson mapper. A
 * round trip works only when toString yields JSON that maps onto ReporterBean.
 */
package com.belbevik.camera.data;

import com.activeandroid.serializer.TypeSerializer;
import com.fasterxml.jackson.core.type.TypeReference;
import com.belbevik.camera.bean.ReporterBean;
import com.belbevik.camera.utils.JacksonMapper;

import java.io.IOException;

public class TypeSerializerClass extends TypeSerializer {

	@Override
	public Class<?> getDeserializedType() {
		return ReporterBean.class;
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
		ReporterBean reporter = (ReporterBean) data;
		result = reporter.toString();
		return result;
	}

	@Override
	public Object deserialize(Object data) {
		ReporterBean reporter = null;
		if (data == null) {
			return null;
		}
		String reporterString = (String) data;
		try {
			reporter = JacksonMapper.getInstance().readValue(reporterString,
					new TypeReference<ReporterBean>() {
					});
		} catch (IOException e) {
			e.printStackTrace();
		}
		return reporter;
	}

}
