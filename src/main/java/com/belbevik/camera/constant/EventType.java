package com.belbevik.camera.constant;

/**
 * 任务动态流类型
 */
public class EventType {
	
	/**
	 * 采集动态
	 */
	public static final int NEWS_MEDIA = 1; 
	
	/**
	 * 进度动态
	 */
	public static final int PROGRESS_MEDIA = 2;


}
