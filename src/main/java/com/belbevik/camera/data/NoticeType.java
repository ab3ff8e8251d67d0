/*
 * Integer codes that tell task notices apart from chat notices.
 */
package com.belbevik.camera.data;

public class NoticeType {
	public static final int TASK = 2;
	public static final int CHAT = 101;
}
