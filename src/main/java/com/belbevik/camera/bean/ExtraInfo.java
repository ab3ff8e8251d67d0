package com.belbevik.camera.bean;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.belbevik.camera.utils.JacksonMapper;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Extra data of a task (contact, place, pictures), kept in the table "ExtraInfo".
 */
@Table(name = "ExtraInfo")
public class ExtraInfo extends Model implements Serializable {
	/**
	 * The server's JSON "id", kept apart from the local row id as in TaskBean.
	 */
	@Column(name = "rid")
	@JsonProperty("id")
	int rid;
	/**
	 * The local Id of the task; DbHelper.getExtras selects by it.
	 */
	@Column(name = "taskId")
	long taskId;
	@Column(name = "type")
	int type;
	@Column(name = "message")
	String message;
	@Column(name = "name")
	String name;
	@Column(name = "phone")
	String phone;
	@Column(name = "linkaddress")
	String linkaddress;
	@Column(name = "place")
	String place;
	@Column(name = "addtime")
	long addtime;
	@Column(name = "localUpdateTime")
	long localUpdateTime;
	@Column(name = "uploaded")
	int uploaded;
	/**
	 * Not a column: the pictures are rows of "Picture" with this extraId.
	 */
	ArrayList<PictureBean> pictures;
	ArrayList<VideoBean> videos;
	/**
	 * Not a column: marks an edit not yet saved.
	 */
	boolean modified;

	public int getRid() {
		return rid;
	}

	public void setRid(int rid) {
		this.rid = rid;
	}

	public long getTaskId() {
		return taskId;
	}

	public void setTaskId(long taskId) {
		this.taskId = taskId;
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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getLinkaddress() {
		return linkaddress;
	}

	public void setLinkaddress(String linkaddress) {
		this.linkaddress = linkaddress;
	}

	public String getPlace() {
		return place;
	}

	public void setPlace(String place) {
		this.place = place;
	}

	public long getAddtime() {
		return addtime;
	}

	public void setAddtime(long addtime) {
		this.addtime = addtime;
	}

	public long getLocalUpdateTime() {
		return localUpdateTime;
	}

	public void setLocalUpdateTime(long localUpdateTime) {
		this.localUpdateTime = localUpdateTime;
	}

	public int getUploaded() {
		return uploaded;
	}

	public void setUploaded(int uploaded) {
		this.uploaded = uploaded;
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

	public boolean isModified() {
		return modified;
	}

	public void setModified(boolean modified) {
		this.modified = modified;
	}

	/**
	 * The column TaskBean.items() reads; nothing in the app fills it.
	 */
	@Column(name = "TaskBean")
	TaskBean taskBean;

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
