package com.belbevik.camera.bean;

import com.belbevik.camera.utils.JacksonMapper;

import java.io.Serializable;

/**
 * A task partner; the JSON key "uid" marks a stored list of these for TypeSerializerComments.
 */
public class PartnerBean implements Serializable {
	int uid;
	String realname;
	String avatar;

	public PartnerBean() {
	}

	public PartnerBean(ContactBean contact) {
		this.uid = contact.getUserid();
		this.realname = contact.getRealname();
		this.avatar = contact.getAvatar();
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getRealname() {
		return realname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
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
