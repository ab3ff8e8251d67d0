package com.belbevik.camera.bean;

import java.util.ArrayList;

/**
 * Contract for an item that can be edited: a numeric type, a modified flag, a text message, and
 * separate replaceable lists of picture, video and audio beans.
 */
public interface EditableInfo {
	public int getType();
	public void setType(int type);
	public boolean isModified();
	public void setModified(boolean modified);
	public String getMessage();
	public void setMessage(String info);
	public ArrayList<PictureBean> getPictures();
	public void setPictures(ArrayList<PictureBean> pictures);
	public ArrayList<VideoBean> getVideos();
	public void setVideos(ArrayList<VideoBean> videos);
	public ArrayList<AudioBean> getAudios();
	public void setAudios(ArrayList<AudioBean> audios);
}
