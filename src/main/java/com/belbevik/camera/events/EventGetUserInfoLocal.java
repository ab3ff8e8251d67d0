package com.belbevik.camera.events;

import com.belbevik.camera.bean.ContactBean;

/**
 * The current user's card as stored in the database, before the server reply.
 */
public class EventGetUserInfoLocal {
	private ContactBean contactBean;

	public EventGetUserInfoLocal(ContactBean contactBean) {
		this.contactBean = contactBean;
	}

	public ContactBean getContactBean() {
		return contactBean;
	}
}
