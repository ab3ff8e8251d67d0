/*
 * Keeps notice lists keyed by positive type code, together with a cached total across all stored
 * lists.
 */
package com.belbevik.camera.data;

import com.belbevik.camera.bean.NoticeBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class NoticePackage {
	private int amount;
	private Map<Integer, ArrayList<NoticeBean>> map = new HashMap<>();

	public int getAmount() {
		return amount;
	}

	/**
	 * Non-positive types are ignored. Otherwise the type's list is replaced and amount is
	 * recounted over every list: 3 + 2 items gives 5, then putting the 3-item type again with 1
	 * item gives 3.
	 */
	public void putNotices(int type, ArrayList<NoticeBean> notices) {
		if (type > 0) {
			map.put(type, notices);
			amount = 0;
			for (ArrayList<NoticeBean> list : map.values()) {
				amount += list.size();
			}
		}
	}

	/**
	 * Returns 0 for a non-positive type or for one with no stored list.
	 */
	public int getCount(int type) {
		int count = 0;
		if (type > 0) {
			ArrayList<NoticeBean> list = map.get(type);
			if (list != null) count = list.size();
		}
		return count;
	}

	/**
	 * Null when the type is non-positive or has no stored list.
	 */
	public ArrayList<NoticeBean> getNotices(int type) {
		ArrayList<NoticeBean> list = null;
		if (type > 0) {
			list = map.get(type);
		}
		return list;
	}

	@Override
	public String toString() {
		return String.format("amount: %s, data: %s", amount, map);
	}
}
