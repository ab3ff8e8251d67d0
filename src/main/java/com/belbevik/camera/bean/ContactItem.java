package com.belbevik.camera.bean;

import com.belbevik.camera.utils.JacksonMapper;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A department: its users and its sub-departments.
 */
public class ContactItem implements Serializable {
	int id;
	String name;
	ArrayList<ContactBean> users;
	ArrayList<CommonBean> department;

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

	public ArrayList<ContactBean> getUsers() {
		return users;
	}

	public void setUsers(ArrayList<ContactBean> users) {
		this.users = users;
	}

	public ArrayList<CommonBean> getDepartment() {
		return department;
	}

	public void setDepartment(ArrayList<CommonBean> department) {
		this.department = department;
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
