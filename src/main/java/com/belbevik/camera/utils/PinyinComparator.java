package com.belbevik.camera.utils;

import com.belbevik.camera.bean.ContactBean;

import java.util.Comparator;

/**
 * Orders contacts by sort letter: "@" first, then A to Z, and "#" (names not starting with a
 * letter) last.
 */
public class PinyinComparator implements Comparator<ContactBean> {

	@Override
	public int compare(ContactBean o1, ContactBean o2) {
		String s1 = o1.getSortLetters();
		String s2 = o2.getSortLetters();
		if (s1.equals(s2)) {
			return 0;
		}
		if (s1.equals("@") || s2.equals("#")) {
			return -1;
		}
		if (s1.equals("#") || s2.equals("@")) {
			return 1;
		}
		return s1.compareTo(s2);
	}
}
