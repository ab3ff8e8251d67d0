/*
 * Distinct integer codes, 1 to 3, for what was done to a local task.
 */
package com.belbevik.camera.constant;

public class LocalTaskAction {
	
	/**
	 * 已完成
	 */
	public static final int FINISH = 1;
	
	/**
	 * 已删除
	 */
	public static final int DEL = 2;
	
	/**
	 * 提交上传
	 */
	public static final int UPLOAD = 3;
	
}
