package com.belbevik.camera.constant;

/**
 * Outcomes of a login attempt. SUCCESS is the only one that is not a failure.
 */
public enum LoginResult {

	SUCCESS, // 成功
	PASSWORD_USER_INCORRECT, // 密码或者账号错误
	NETWORK_UNAVAILABLE, // 网络不可用
	HASH_EXPIRE, //签名错误
	UNKNOWN; // 未知错误
}
