package com.belbevik.camera.bean;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.belbevik.camera.utils.JacksonMapper;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A manuscript of a task or progress feed, kept in the table "Manu".
 */
@Table(name = "Manu")
public class ManuBean extends Model implements Serializable, EditableInfo {
	/**
	 * The server's JSON "id", kept apart from the local row id as in TaskBean.
	 */
	@Column(name = "rid")
	@JsonProperty("id")
	int rid;
	/**
	 * The remote task rid, or the progress typeId for progress manus.
	 */
	@Column(name = "taskId")
	int taskId;
	@Column(name = "title")
	String title;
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
	@Column(name = "addUser")
	ContactBean addUser;
	@Column(name = "auditor")
	ContactBean auditor;
	@Column(name = "comments")
	ArrayList<CommentBean> comments;
	@Column(name = "progressType")
	int progressType;
	@Column(name = "uploadProgress")
	int uploadProgress;
	/**
	 * 0 media, 1 text, 2 link.
	 */
	@Column(name = "sourceType")
	int sourceType;
	@Column(name = "source")
	String source;
	@Column(name = "linktitle")
	String linktitle;
	@Column(name = "linkpic")
	String linkpic;
	@Column(name = "place")
	String place;
	@Column(name = "department")
	int department;
	/**
	 * Comma-separated user ids that may use the manu.
	 */
	@Column(name = "typevalue")
	String typevalue;
	@Column(name = "isdel")
	int isdel;
	@Column(name = "isLocDel")
	int isLocDel;
	@Column(name = "isBack")
	int isBack;

	public ManuBean() {
	}

	public ManuBean(int type) {
		this.type = type;
	}

	public int getRid() {
		return rid;
	}

	public void setRid(int rid) {
		this.rid = rid;
	}

	public int getTaskId() {
		return taskId;
	}

	public void setTaskId(int taskId) {
		this.taskId = taskId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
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

	public ContactBean getAddUser() {
		return addUser;
	}

	public void setAddUser(ContactBean addUser) {
		this.addUser = addUser;
	}

	public ContactBean getAuditor() {
		return auditor;
	}

	public void setAuditor(ContactBean auditor) {
		this.auditor = auditor;
	}

	public ArrayList<CommentBean> getComments() {
		return comments;
	}

	public void setComments(ArrayList<CommentBean> comments) {
		this.comments = comments;
	}

	public int getProgressType() {
		return progressType;
	}

	public void setProgressType(int progressType) {
		this.progressType = progressType;
	}

	public int getUploadProgress() {
		return uploadProgress;
	}

	public void setUploadProgress(int uploadProgress) {
		this.uploadProgress = uploadProgress;
	}

	public int getSourceType() {
		return sourceType;
	}

	public void setSourceType(int sourceType) {
		this.sourceType = sourceType;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getLinktitle() {
		return linktitle;
	}

	public void setLinktitle(String linktitle) {
		this.linktitle = linktitle;
	}

	public String getLinkpic() {
		return linkpic;
	}

	public void setLinkpic(String linkpic) {
		this.linkpic = linkpic;
	}

	public String getPlace() {
		return place;
	}

	public void setPlace(String place) {
		this.place = place;
	}

	public int getDepartment() {
		return department;
	}

	public void setDepartment(int department) {
		this.department = department;
	}

	public String getTypevalue() {
		return typevalue;
	}

	public void setTypevalue(String typevalue) {
		this.typevalue = typevalue;
	}

	public int getIsdel() {
		return isdel;
	}

	public void setIsdel(int isdel) {
		this.isdel = isdel;
	}

	public int getIsLocDel() {
		return isLocDel;
	}

	public void setIsLocDel(int isLocDel) {
		this.isLocDel = isLocDel;
	}

	public int getIsBack() {
		return isBack;
	}

	public void setIsBack(int isBack) {
		this.isBack = isBack;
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
