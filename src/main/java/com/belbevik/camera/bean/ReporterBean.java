package com.belbevik.camera.bean;

import com.belbevik.camera.utils.JacksonMapper;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * The reporter of a task, stored whole in the task's reporter column by TypeSerializerClass.
 * No member is read by the app.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ReporterBean implements Serializable {

	/**
	 * Returns the Jackson JSON form, or null when serialization throws.
	 */
	@Override
	public String toString() {
		String string = null;
		try {
			string = JacksonMapper.getInstance().writeValueAsString(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return string;
	}
}
