package com.belbevik.camera.bean;

/**
 * Shared contract for media items: a type code, a path, and a modified time.
 */
public interface MediaBean {
	public int getType();
	public String getPath();
	public void setPath(String path);
	public long getModifiedTime();
	public void setModifiedTime(long modifiedTime);
}
