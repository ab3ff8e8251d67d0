/*
 * Integer type codes for push messages. Codes 1 through 11 run without gaps, and the system
 * message code stands apart at 100, so a new type must pick an unused value.
 */
package com.belbevik.camera.data;

public class JpushMsgType {
	/**
	 * Plain notice type; the only code here without a description.
	 */
	public static final int NOTICE = 1;
	public static final int BREAK_NEWS = 2;    //发布了一条爆料
	public static final int REPORT_SEND_TASK = 3; //发布了一条新任务
	public static final int EXAMINE_TASK = 4;  //审核了一条任务
	public static final int NOTICE_MESSAGE = 5; //通知
	public static final int BREAK_NEWS_MESSAGE = 6; //爆料
	public static final int BREAK_PROGRESS_MESSAGE = 7; //爆料进度
	public static final int HEAD_NEWS_MESSAGE = 8;  //头条
	public static final int WORD_MESSAGE = 9;  //文档消息
	public static final int TASK_MESSAGE = 10; //任务分派
	public static final int TASK_PROGRESS_MESSAGE = 11; //任务进度
	public static final int APP_SYSTEM_MESSAGE = 100;  //系统消息
}
