package com.belbevik.camera.bean;

import com.belbevik.camera.utils.JacksonMapper;

import java.io.Serializable;

/**
 * An id and a name (department, column, program item).
 */
public class CommonBean implements Serializable {
	int id;
	String name;
	/**
	 * TypeSerializerComments reads a stored list as CommonBean when its JSON has "count".
	 */
	int count;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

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
