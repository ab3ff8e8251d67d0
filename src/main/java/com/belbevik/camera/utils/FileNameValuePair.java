package com.belbevik.camera.utils;

import org.apache.http.NameValuePair;

/**
 * A request parameter whose value is a file path: MyHttpClient.upload sends it as a file part.
 */
public class FileNameValuePair implements NameValuePair {

	private final String name;
	private final String value;

	public FileNameValuePair(String name, String value) {
		this.name = name;
		this.value = value;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getValue() {
		return value;
	}

	@Override
	public String toString() {
		return name + "=" + value;
	}
}
