package com.belbevik.camera.constant;

/**
 * 稿件关联类型
 */
public class WordRelatedType {
	
	/**
	 * 新闻
	 */
	public static final Integer NEWS = 1; 
	
	/**
	 * 任务
	 */
	public static final Integer TASK = 2;
}
