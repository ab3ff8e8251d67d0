package com.belbevik.camera.bean;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.belbevik.camera.utils.JacksonMapper;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A breaking-news item, kept in the table "News".
 */
@Table(name = "News")
public class NewsBean extends Model implements Serializable {
	/**
	 * The JSON key "id" fills newsId, as in NewsTimeBean.
	 */
	@Column(name = "newsId")
	@JsonProperty("id")
	int newsId;
	@Column(name = "title")
	String title;
	@Column(name = "content")
	String content;
	@Column(name = "address")
	String address;
	@Column(name = "addtime")
	long addtime;
	@Column(name = "adduser")
	ContactBean adduser;
	/**
	 * The whole picture list is kept in one column.
	 */
	@Column(name = "picture")
	ArrayList<PictureBean> picture;
	@Column(name = "dataType")
	int dataType;
	@Column(name = "type")
	int type;
	@Column(name = "commentCount")
	int commentCount;
	@Column(name = "havePorgress")
	int havePorgress;
	@Column(name = "tip")
	int tip;
	@Column(name = "userAround")
	ArrayList<ContactBean> userAround;
	@Column(name = "isdel")
	int isdel;
	/**
	 * 2 uploaded, 4 waiting to upload.
	 */
	@Column(name = "uploadStatus")
	int uploadStatus;

	public int getNewsId() {
		return newsId;
	}

	public void setNewsId(int newsId) {
		this.newsId = newsId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public long getAddtime() {
		return addtime;
	}

	public void setAddtime(long addtime) {
		this.addtime = addtime;
	}

	public ContactBean getAdduser() {
		return adduser;
	}

	public void setAdduser(ContactBean adduser) {
		this.adduser = adduser;
	}

	public ArrayList<PictureBean> getPicture() {
		return picture;
	}

	public void setPicture(ArrayList<PictureBean> picture) {
		this.picture = picture;
	}

	public int getDataType() {
		return dataType;
	}

	public void setDataType(int dataType) {
		this.dataType = dataType;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public int getHavePorgress() {
		return havePorgress;
	}

	public void setHavePorgress(int havePorgress) {
		this.havePorgress = havePorgress;
	}

	public int getTip() {
		return tip;
	}

	public void setTip(int tip) {
		this.tip = tip;
	}

	public ArrayList<ContactBean> getUserAround() {
		return userAround;
	}

	public void setUserAround(ArrayList<ContactBean> userAround) {
		this.userAround = userAround;
	}

	public int getIsdel() {
		return isdel;
	}

	public void setIsdel(int isdel) {
		this.isdel = isdel;
	}

	public int getUploadStatus() {
		return uploadStatus;
	}

	public void setUploadStatus(int uploadStatus) {
		this.uploadStatus = uploadStatus;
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
