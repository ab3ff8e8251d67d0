package com.belbevik.camera.events;

import com.belbevik.camera.constant.LoginResult;

/**
 * Result of the silent login with the stored hash.
 */
public class EventLoginByHashFinish {
	private LoginResult result;

	public EventLoginByHashFinish(LoginResult result) {
		this.result = result;
	}

	public LoginResult getResult() {
		return result;
	}
}
