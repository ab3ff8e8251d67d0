/*
 * Upload state codes with the values 0, 1, 2 and 4, so 3 is unused and the values are not a
 * contiguous range.
 */
package com.belbevik.camera.constant;

public class UploadStatus {
	
    public static final int IDLE = 0; 
	
	/**
	 * 上传中
	 */
	public static final int PROCESSING = 1;
	/**
	 * 已上传
	 */
	public static final int FINISHED = 2;

	/**
	 * 上传失败
	 */
	public static final int FAILED = 4;
	

}
