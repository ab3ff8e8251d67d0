package com.belbevik.camera.bean;

import com.belbevik.camera.utils.JacksonMapper;

import java.io.Serializable;

/**
 * Task counts for the leader page.
 */
public class TaskNumBean implements Serializable {
	int total;
	int finish;
	int newtask;

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public int getFinish() {
		return finish;
	}

	public void setFinish(int finish) {
		this.finish = finish;
	}

	public int getNewtask() {
		return newtask;
	}

	public void setNewtask(int newtask) {
		this.newtask = newtask;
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
