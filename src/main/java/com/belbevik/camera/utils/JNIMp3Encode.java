/*
 * Declares native MP3 encoding calls backed by the mp3lame library, which the static block loads
 * when the class is initialized.
 */
package com.belbevik.camera.utils;

public class JNIMp3Encode {
	public native void init(int inChannelCount,int inSampleRate, int outputSampleRate);

	public native byte[] encode(short[] buffer, int bufferSize);

	public native void destroy();

	static {
		System.loadLibrary("mp3lame");
	}
}
