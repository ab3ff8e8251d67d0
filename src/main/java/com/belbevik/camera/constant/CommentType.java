/*
 * Integer codes for the kind of item a comment or like belongs to. They run from 1 to 8 with a
 * separate 100, so compare against the names rather than assume a range.
 */
package com.belbevik.camera.constant;

/**
 * 评论、工作报告点赞的类型
 */
public class CommentType {
	
	public static final int NOTICE = 1;
	
	
	/**
	 * 新闻点赞
	 */
	public static final int NEWS = 2;
	
	/**
	 * 采编进度点赞
	 */
	public static final int NEWS_PROGRESS = 3;
	
	/**
	 * 任务点赞
	 */
	public static final int TASK = 4;

	/**
	 * 任务进度点赞
	 */
	public static final int TASK_PROGRESS = 5;
	
	/**
	 * 工作汇报
	 */
	public static final int MANUS = 6;
	
	/**
	 * 工作汇报
	 */
	public static final int HEAD = 7;
	
	/**
	 * 落笔
	 */
	public static final int WORD = 8;
	
	
	/**
	 * 点拨线点赞
	 */
	public static final int CLUE = 100;
}
