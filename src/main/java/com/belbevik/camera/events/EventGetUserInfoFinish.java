package com.belbevik.camera.events;

import com.belbevik.camera.bean.ContactBean;

/**
 * The current user's card, after the server reply (or from the database when offline).
 */
public class EventGetUserInfoFinish {
	private ContactBean contactBean;

	public EventGetUserInfoFinish(ContactBean contactBean) {
		this.contactBean = contactBean;
	}

	public ContactBean getContactBean() {
		return contactBean;
	}
}
