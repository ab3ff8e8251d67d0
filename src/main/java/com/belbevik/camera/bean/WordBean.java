/*
 * Maps one record to the Words table through ActiveAndroid and to JSON through Jackson, with the
 * same fields serving both. Every field carries @Column, so all of them, including the nested
 * relation, comments and picture values, are declared as table columns. @JsonProperty gives a few
 * fields different JSON keys. Apart from accessors, toString() renders the object as JSON.
 */
package com.belbevik.camera.bean;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.belbevik.camera.utils.JacksonMapper;

import java.io.Serializable;
import java.util.ArrayList;

@Table(name="Words")
public class WordBean extends Model implements Serializable {

	/**
	 * Id carried in JSON under the key id, kept apart from the local row id that Model manages.
	 */
	@Column(name = "wordRid")
	@JsonProperty("id")
	int wordRid;
	
	@Column(name = "title")
	String title;
	
	@Column(name = "content")
	String content;
	
	@Column(name = "addtime")
	long addtime;
	
	@Column(name = "addUser")
	String addUser;

	@Column(name = "relation")
	RelatedBean relation;

    @Column(name = "uploadstatus")
    int uploadstatus;
	
	@Column(name = "status")
	int status;

	@Column(name = "programId")
	int programId;

	@Column(name = "programName")
	String programName;

	@Column(name = "thumb")
	String thumb;

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public int getWordRid() {
		return wordRid;
	}

	public void setWordRid(int wordRid) {
		this.wordRid = wordRid;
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

	public long getAddtime() {
		return addtime;
	}

	public void setAddtime(long addtime) {
		this.addtime = addtime;
	}

	public String getAddUser() {
		return addUser;
	}

	public void setAddUser(String addUser) {
		this.addUser = addUser;
	}

    public RelatedBean getRelation() {
        return relation;
    }

    public void setRelation(RelatedBean relation) {
        this.relation = relation;
    }

    public int getUploadstatus() {
		return uploadstatus;
	}

	public void setUploadstatus(int uploadstatus) {
		this.uploadstatus = uploadstatus;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getProgramId() {
		return programId;
	}

	public void setProgramId(int programId) {
		this.programId = programId;
	}

	public String getProgramName() {
		return programName;
	}

	public void setProgramName(String programName) {
		this.programName = programName;
	}

	@Column(name = "publish")
	String publish;

	public String getPublish() {
		return publish;
	}

	public void setPublish(String publish) {
		this.publish = publish;
	}

	/**
	 * Stored in the column linkUrl but exchanged in JSON as link_url; videoUrl below follows the
	 * same pattern with video_url.
	 */
	@Column(name = "linkUrl")
	@JsonProperty("link_url")
	String linkUrl;
	@Column(name = "videoUrl")
	@JsonProperty("video_url")
	String videoUrl;
	//关联的内容摘录
	@Column(name = "linkcontent")
	String linkcontent;
	/**
	 * A stored count kept next to the comments list; nothing here keeps the two in step.
	 */
	@Column(name = "commentCount")
	int commentCount;
	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public String getLinkcontent() {
		return linkcontent;
	}

	public void setLinkcontent(String linkcontent) {
		this.linkcontent = linkcontent;
	}

	public ArrayList<CommentBean> getComments() {
		return comments;
	}

	public void setComments(ArrayList<CommentBean> comments) {
		this.comments = comments;
	}

	@Column(name = "comments")
	ArrayList<CommentBean> comments;
	@Column(name="source")
	int source;

	@Column(name="type")
	int type;

	public int getSource() {
		return source;
	}

	public void setSource(int source) {
		this.source = source;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	@Column(name="programType")
	int programType;

	public int getProgramType() {
		return programType;
	}

	public void setProgramType(int programType) {
		this.programType = programType;
	}

	@Column(name="tip")
	String tip;

	public String getTip() {
		return tip;
	}

	public void setTip(String tip) {
		this.tip = tip;
	}

	/**
	 * Like comments, a whole list is declared as one column; getPicture hands back the stored list
	 * itself, so changes to it change this object.
	 */
	@Column(name = "picture")
	ArrayList<PictureBean> picture;

	public ArrayList<PictureBean> getPicture() {
		return picture;
	}

	public void setPicture(ArrayList<PictureBean> picture) {
		this.picture = picture;
	}

	@Override
	public String toString() {
		String result = null;
		try {
			result = JacksonMapper.getInstance().writeValueAsString(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
