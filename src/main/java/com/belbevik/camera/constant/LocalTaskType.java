package com.belbevik.camera.constant;

/**
 * 本地任务中心 任务类型
 */
public class LocalTaskType {
	
	/**
	 * 任务列表中更新采编进度
	 */
	public static final int TASK = 1;
	
	/**
	 * 采编清单中提交采编清单，以及内容采编中采集新闻提交
	 */
	public static final int MANUS = 2;
	
	/**
	 * 评论
	 */
	
	public static final int COMMENT = 3;

	/**
	 * 快讯
	 */
	public static final int BREAK_NEWS = 4;
}
