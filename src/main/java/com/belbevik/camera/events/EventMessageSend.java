/*
 * Carries one boolean, fixed at construction and read back through isFail.
 */
package com.belbevik.camera.events;

/**
 * 消息发送完毕
 */
public class EventMessageSend {
	private boolean isFail;

	public EventMessageSend(boolean isFail) {
		this.isFail = isFail;
	}

	public boolean isFail() {
		return isFail;
	}

}
