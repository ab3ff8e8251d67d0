package com.belbevik.camera.constant;

/**
 * 任务状态定义
 */
public class TaskStatus {
	
	/**
	 * 已拒绝
	 */
	public static final int REFUSE = 0; 
	
	/**
	 * 待审核
	 */
	public static final int WAIT_LEADER_EXAMINE = 1;
	
	/**
	 * 已通过
	 */
	public static final int PASSED = 2;

	/**
	 * 已完成
	 */
	public static final int FINISHED = 3;
	
	/**
	 * 提醒事项
	 */
	public static final int REMIND_TASK = 4;
}
