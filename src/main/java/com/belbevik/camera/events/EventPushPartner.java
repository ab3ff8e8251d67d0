/*
 * Carries either one ContactBean or a list of them, depending on the constructor called. The field
 * that constructor skips stays null.
 */
package com.belbevik.camera.events;

import com.belbevik.camera.bean.ContactBean;

import java.util.ArrayList;

public class EventPushPartner {
	private ContactBean user;

	public EventPushPartner(ContactBean user) {
		this.user = user;
	}

	private ArrayList<ContactBean> selectedContacts;
	public EventPushPartner(ArrayList<ContactBean> selectedContacts) {
		this.selectedContacts = selectedContacts;
	}
	public ArrayList<ContactBean> getSelectedContacts() {
		return selectedContacts;
	}

	public ContactBean getUser() {
		return user;
	}
}
