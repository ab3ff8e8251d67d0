package com.belbevik.camera.bean;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.belbevik.camera.utils.JacksonMapper;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A manuscript put in a folder, kept in the table "FolderManu".
 */
@Table(name = "FolderManu")
public class FolderManuBean extends Model implements Serializable, EditableInfo {
	@Column(name = "foldername")
	String foldername;
	@Column(name = "type")
	int type;
	@Column(name = "message")
	String message;
	/**
	 * Seconds.
	 */
	@Column(name = "add_time")
	long add_time;
	@Column(name = "add_user")
	int add_user;
	@Column(name = "realname")
	String realname;
	/**
	 * 0 new, 2 uploaded, 4 failed.
	 */
	@Column(name = "uploadStatus")
	int uploadStatus;
	/**
	 * Not a column: the media are rows of "Picture", "Video" and "Audio" with this manuId.
	 */
	ArrayList<PictureBean> pictures;
	ArrayList<VideoBean> videos;
	ArrayList<AudioBean> audios;
	/**
	 * Not a column: marks an entry not yet saved.
	 */
	boolean modified;

	public FolderManuBean() {
	}

	public FolderManuBean(int type) {
		this.type = type;
	}

	public String getFoldername() {
		return foldername;
	}

	public void setFoldername(String foldername) {
		this.foldername = foldername;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public long getAdd_time() {
		return add_time;
	}

	public void setAdd_time(long add_time) {
		this.add_time = add_time;
	}

	public int getAdd_user() {
		return add_user;
	}

	public void setAdd_user(int add_user) {
		this.add_user = add_user;
	}

	public String getRealname() {
		return realname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public int getUploadStatus() {
		return uploadStatus;
	}

	public void setUploadStatus(int uploadStatus) {
		this.uploadStatus = uploadStatus;
	}

	public ArrayList<PictureBean> getPictures() {
		return pictures;
	}

	public void setPictures(ArrayList<PictureBean> pictures) {
		this.pictures = pictures;
	}

	public ArrayList<VideoBean> getVideos() {
		return videos;
	}

	public void setVideos(ArrayList<VideoBean> videos) {
		this.videos = videos;
	}

	public ArrayList<AudioBean> getAudios() {
		return audios;
	}

	public void setAudios(ArrayList<AudioBean> audios) {
		this.audios = audios;
	}

	public boolean isModified() {
		return modified;
	}

	public void setModified(boolean modified) {
		this.modified = modified;
	}

	/**
	 * Returns the Jackson JSON form, or null when serialization throws.
	 */
	@Override
	public String toString() {
		String string = null;
		try {
			string = JacksonMapper.getInstance().writeValueAsString(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return string;
	}
}
