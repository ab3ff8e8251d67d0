package com.belbevik.camera.bean;

import com.belbevik.camera.utils.JacksonMapper;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * The element type TypeSerializerComments falls back to for a stored list it cannot tell apart.
 * No member is read by the app.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MessageBean implements Serializable {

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
