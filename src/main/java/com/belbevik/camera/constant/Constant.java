package com.belbevik.camera.constant;

/**
 * The MSG_* values are distinct recording message codes. The strings are keys or values read by
 * other screens, so changing them breaks those readers. MULTIPLY_MODE's string is "editMode".
 */
public class Constant {

	/**
	 * 录音开始或者开启线程的标志
	 */
	public static final int MSG_RECORDING_START = 1;
	/**停止录音的标志 */
	public static final int MSG_RECORDING_STOP = 2;
	/*录音状态错误*/
    public static final int MSG_RECORDING_STATE_ERROR = 3;
	/**销毁资源，退出循环的标志 */
	public static final int MSG_RECORDING_EXCEPTION = 4;
	/** 释放资源的标志*/
	public static final int MSG_RECORDING_RELEASE = 5;
	/**绘制波形结束的标志 */
	public static final int MSG_DRAW_ENDING = 6;
	/** 文件过大*/
	public static final int MSG_FILE_EXCEPTION = 7;
	
	
	/* 用于分享内容的类型 */
	public static final String FROM = "from";
	public static final String USER = "user";
	public static final String TASK = "task";
	public static final String CONTACTS = "contacts";
	public static final String NOTICE = "notice";
	public static final String FROM_CONTACT = "fromContact";
	public static final String FROM_GROUP_ADD_USER = "fromGroupAddUser";
	public static final String FROM_GROUP = "fromGroup"; //从聊天主页进来时，分享到群操作
	public static final String FROM_TASK_NOTICE = "fromTaskNotice"; //任务分享，通知页面进行
	
	/* 搜索Type使用 */
	public static final String TYPE = "type";
	
	/* 搜索Type使用 */
	public static final String PROGRESS_TYPE = "progress_type";
	
	/* 获取flash content uid 使用 */
	public static final String RID = "rid";

	/* 获取flash content uid 使用 */
	public static final String UID = "uid";
	
	/* 获取flash content uid 使用 */
	public static final String NAME = "name";
	
	/* 获取selected item 使用 */
	public static final String SELECTED = "selected";
	
	/*传递intent bean用*/
	public static final String BEAN = "bean";
	
	/*传递intent editMode用*/
	public static final String MULTIPLY_MODE = "editMode";

}
