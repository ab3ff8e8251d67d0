package com.belbevik.camera.constant;

/**
 * 推送消息类型
 */
public class NoticeType {

	/**
	 * 系统公告
	 */
	public static final int SYS = 1;
	
	/**
	 * 聊天
	 */
	public static final int CHAT = 101;
	
	/**
	 * 任务
	 */
	public static final int TASK = 2;
	
	/**
	 * 新闻点赞
	 */
	public static final int ARTICLE = 4;
	
	/**
	 * 评论
	 */
	public static final int COMMENT = 5;
	
	/**
	 * 评论回复
	 */
	public static final int REPLY_COMMENT =6;
}
