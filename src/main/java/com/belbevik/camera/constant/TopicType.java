package com.belbevik.camera.constant;

/**
 * 话题tab类型
 */
public class TopicType {
	
	/**
	 * 今日话题
	 */
	public static final Integer TODAY = 0; 
	
	/**
	 * 历史话题
	 */
	public static final Integer HISTORY = 1;
	
	/**
	 * 待审核话题
	 */
	public static final Integer TO_EXAMINE = 2;
	
	/**
	 * 我发起的话题
	 */
	public static final Integer ME_SEND = 3;
	
	
	/**
	 * 最新话题申请
	 */
	public static final Integer REPORT = 1; 
	
	/**
	 * 我发起的话题申请
	 */
	public static final Integer DISTRIBUTE = 2;
}
