/*
 * Distinct integer codes from 1 to 8 that tag the kind of extra content; being constants, they can
 * serve as switch labels.
 */
package com.belbevik.camera.constant;

public class ExtraType {

	/** 纯文本 */
	public static final int TEXT = 1;
	/** 联系人 */
	public static final int CONTACT = 2;
	/** 地址 */
	public static final int ADDRESS = 3;
	/** 图片 */
	public static final int PHOTO = 4;
	/** 录音 */
	public static final int AUDIO = 5;
	/** 视频 */
	public static final int VIDEO = 6;
	/** 合作单位 */
	public static final int PARTNER = 7;
	/** 手机相册图片*/
	public static final int PHONE_PHOTO = 8;
}
