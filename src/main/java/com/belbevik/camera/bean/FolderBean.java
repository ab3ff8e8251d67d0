package com.belbevik.camera.bean;

/**
 * Mutable pair of an integer id and a title string.
 */
public class FolderBean {
	public int id;
	public String title;
}
