package com.belbevik.camera.constant;

/**
 * 动态倒计时状态
 */
public class EventState {
	
	/**
	 * 空闲
	 */
	public static final int IDLE = 0; 
	
	/**
	 * 开始倒计时前
	 */
	public static final int STARTED = 1;
	
	/**
	 * 倒计时进行中
	 */
	public static final int PROCESSING = 2;

	/**
	 * 动态已结束
	 */
	public static final int FINISHED = 3;
	
	/**
	 * 需要重新请求
	 */
	public static final int RELOAD = 4;
	
}
