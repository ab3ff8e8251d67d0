package com.belbevik.camera.bean;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.belbevik.camera.utils.JacksonMapper;

import java.io.Serializable;

/**
 * A server call that failed offline, kept to be replayed: the remote id, the kind of object
 * (LocalTaskType) and the call (LocalTaskAction).
 */
@Table(name = "LocalTaskInfo")
public class LocalTaskInfo extends Model implements Serializable {
	@Column(name = "rid")
	int rid;
	@Column(name = "type")
	int type;
	@Column(name = "action")
	int action;

	public int getRid() {
		return rid;
	}

	public void setRid(int rid) {
		this.rid = rid;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getAction() {
		return action;
	}

	public void setAction(int action) {
		this.action = action;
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
