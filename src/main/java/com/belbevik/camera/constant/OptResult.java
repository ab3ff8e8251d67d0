package com.belbevik.camera.constant;

/**
 * Result of a server operation: success flag, the reply's code and its message.
 */
public class OptResult {

	private boolean success;
	private int code;
	private String message;

	public OptResult() {
	}

	public OptResult(boolean success, String message) {
		this.success = success;
		this.message = message;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	@Override
	public String toString() {
		return "OptResult [success=" + success + ", code=" + code + ", message=" + message + "]";
	}
}
