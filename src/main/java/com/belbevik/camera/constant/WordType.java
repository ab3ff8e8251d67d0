package com.belbevik.camera.constant;

/**
 * 稿件显示类型
 */
public class WordType {
	
	/**
	 * 我的稿件
	 */
	public static final Integer MY = 0; 
	
	/**
	 * 历史稿件
	 */
	public static final Integer OTHER = 1;
}
