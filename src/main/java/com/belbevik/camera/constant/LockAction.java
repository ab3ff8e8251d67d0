/*
 * Two string action values, each spelled the same as its constant's name, choosing whether a pass
 * is set or checked.
 */
package com.belbevik.camera.constant;

/**
 * 解锁动作
 * @see:com.belbevik.camera.ui.MainActivity
 * @see: com.belbevik.camera.ui.LockActivity
 * 
 *
 */
public class LockAction {
	
	public static final String SET_PASS = "SET_PASS";
	
	public static final String CHECK_PASS = "CHECK_PASS";
}
