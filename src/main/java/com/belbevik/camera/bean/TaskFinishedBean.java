package com.belbevik.camera.bean;

import com.belbevik.camera.utils.JacksonMapper;

import java.io.Serializable;

/**
 * The task a FinishedTaskJob finishes.
 */
public class TaskFinishedBean implements Serializable {
	int rid;

	public int getRid() {
		return rid;
	}

	public void setRid(int rid) {
		this.rid = rid;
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
