/*
 * Models one record that ActiveAndroid stores as a row of the Task table and that Jackson converts
 * to and from JSON, so the same object serves both the local database and the JSON form. Fields
 * marked @Column are persisted; executor, extras, creater and modified have no column, so they
 * exist only in memory and in JSON. @JsonProperty gives several fields a different JSON key; for
 * example, rid becomes id and time becomes dateline. Apart from plain accessors, items() queries
 * linked ExtraInfo rows from the database and toString() renders the whole object as JSON.
 */
package com.belbevik.camera.bean;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.belbevik.camera.utils.JacksonMapper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@Table(name="Task")
public class TaskBean extends Model implements Serializable {
	
	@Column(name="userid")
	int userid;
	public int getRid() {
		return rid;
	}

	public void setRid(int rid) {
		this.rid = rid;
	}

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getBrief() {
		return brief;
	}

	public void setBrief(String brief) {
		this.brief = brief;
	}

	public int getIstop() {
		return istop;
	}

	public void setIstop(int istop) {
		this.istop = istop;
	}

	public int getIsfinish() {
		return isfinish;
	}

	public void setIsfinish(int isfinish) {
		this.isfinish = isfinish;
	}

	public int getIsdel() {
		return isdel;
	}

	public void setIsdel(int isdel) {
		this.isdel = isdel;
	}

	/**
	 * Returns the stored array itself, not a copy, so writing into it changes this object.
	 */
	public String[] getTime() {
		return time;
	}

	public void setTime(String[] time) {
		this.time = time;
	}

	public long getStart() {
		return start;
	}

	public void setStart(long start) {
		this.start = start;
	}

	public long getEnd() {
		return end;
	}

	public void setEnd(long end) {
		this.end = end;
	}

	public String getTmpstart() {
		return tmpstart;
	}

	public void setTmpstart(String tmpstart) {
		this.tmpstart = tmpstart;
	}

	public String getTmpend() {
		return tmpend;
	}

	public void setTmpend(String tmpend) {
		this.tmpend = tmpend;
	}

	public long getAddTime() {
		return addTime;
	}

	public void setAddTime(long addTime) {
		this.addTime = addTime;
	}

	public int getAdd_user() {
		return add_user;
	}

	public void setAdd_user(int add_user) {
		this.add_user = add_user;
	}

	public String getAdd_username() {
		return add_username;
	}

	public void setAdd_username(String add_username) {
		this.add_username = add_username;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public ArrayList<PartnerBean> getPartners() {
		return partners;
	}

	public void setPartners(ArrayList<PartnerBean> partners) {
		this.partners = partners;
	}

	public long getRemoteUpdateTime() {
		return remoteUpdateTime;
	}

	public void setRemoteUpdateTime(long remoteUpdateTime) {
		this.remoteUpdateTime = remoteUpdateTime;
	}

	public long getLocalUpdateTime() {
		return localUpdateTime;
	}

	public void setLocalUpdateTime(long localUpdateTime) {
		this.localUpdateTime = localUpdateTime;
	}

	public boolean isModified() {
		return modified;
	}

	public void setModified(boolean modified) {
		this.modified = modified;
	}

	public int getUploadStatus() {
		return uploadStatus;
	}

	public void setUploadStatus(int uploadStatus) {
		this.uploadStatus = uploadStatus;
	}

	public String getContactaddress() {
		return contactaddress;
	}

	public void setContactaddress(String contactaddress) {
		this.contactaddress = contactaddress;
	}

	public String getContactname() {
		return contactname;
	}

	public void setContactname(String contactname) {
		this.contactname = contactname;
	}

	public String getContactphone() {
		return contactphone;
	}

	public void setContactphone(String contactphone) {
		this.contactphone = contactphone;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getProgram() {
		return program;
	}

	public void setProgram(String program) {
		this.program = program;
	}

	public String getColumnlength() {
		return columnlength;
	}

	public void setColumnlength(String columnlength) {
		this.columnlength = columnlength;
	}

	public String getReceiver() {
		return receiver;
	}

	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}

	public void setExtras(ArrayList<ExtraInfo> extras) {
		this.extras = extras;
	}
	public ArrayList<ExtraInfo> getExtras() {
		return extras;
	}

	public ArrayList<CommentBean> getComments() {
		return comments;
	}

	public void setComments(ArrayList<CommentBean> comments) {
		this.comments = comments;
	}

	public ReporterBean getReporter() {
		return reporter;
	}

	public void setReporter(ReporterBean reporter) {
		this.reporter = reporter;
	}

	/**
	 * Id carried in JSON under the key id; it is a separate column from the local row id that the
	 * Model base class manages.
	 */
	@Column(name="rid")
	@JsonProperty("id")
	int rid;
	
	/**
	 * Stored in the column type but read from and written to the JSON key issystem.
	 */
	@Column(name="type")
	@JsonProperty("issystem")
	int type;
	
	@Column(name="title")
	String title;
	
	@Column(name="brief")
	String brief;
	
	@Column(name="istop")
	int istop;
	
	@Column(name="isfinish")
	int isfinish;
	
	@Column(name="isdel")
	int isdel;
	
	/**
	 * JSON key dateline; kept as an array of strings, separate from the numeric start and end
	 * fields.
	 */
	@Column(name="time")
	@JsonProperty("dateline")
	String[] time;
	
	@Column(name="start")
	long start;
	
	@Column(name="end")
	long end;
	
	@Column(name="tmpstart")
	String tmpstart;
	
	@Column(name="tmpend")
	String tmpend;
	
	/**
	 * The field name differs from its names outside: both the column and the JSON key are
	 * add_time.
	 */
	@Column(name="add_time")
	@JsonProperty("add_time")
	long addTime;
	
	@Column(name="add_user")
	int add_user;
	
	@Column(name="add_username")
	String add_username;
	
	/**
	 * The column name is manus_count, while JSON uses the default property name count that comes
	 * from the accessors.
	 */
	@Column(name="manus_count")
	String count;
	
	@Column(name="partners")
	@JsonProperty("partner")
	ArrayList<PartnerBean> partners;
	ArrayList<com.belbevik.camera.bean.ContactBean> executor;

	/**
	 * Held only in memory and JSON; items() reads ExtraInfo rows from the database instead, and
	 * nothing here copies one into the other.
	 */
	ArrayList<ExtraInfo> extras;
	
	@Column(name="remoteUpdateTime")
	long remoteUpdateTime;
	
	@Column(name="localUpdateTime")
	long localUpdateTime;
	
	/**
	 * Private and without a column, so it is not persisted; Jackson still sees it as the property
	 * modified through isModified and setModified.
	 */
	private boolean modified;

	@Column(name="uploadStatus")
	int uploadStatus;
	
	/**
	 * The field contactaddress maps to the column named address.
	 */
	@Column(name="address")
	String contactaddress;
	
	@Column(name="contactname")
	String contactname;
	
	@Column(name="contactphone")
	String contactphone;
	
	@Column(name="status")
	int status = 0;
	
	@Column(name="program")
	String program;

	@Column(name="columnlength")
	String columnlength;
	
	@Column(name="receiver")
	String receiver;

	/**
	 * The column is named messages, although the field and the JSON property are comments.
	 */
	@Column(name = "messages")
	ArrayList<CommentBean> comments;

	@Column(name = "reporter")
	ReporterBean reporter;

	/**
	 * Column sourceid, JSON key source.
	 */
	@Column(name = "sourceid")
	@JsonProperty("source")
	long sourceid;

	@Column(name="clueid")
	int clueid;

	public long getSourceid() {
		return sourceid;
	}

	public void setSourceid(long sourceid) {
		this.sourceid = sourceid;
	}

	public int getClueid() {
		return clueid;
	}

	public void setClueid(int clueid) {
		this.clueid = clueid;
	}

	@Column(name="folder")
	int folder;
	@Column(name="notice")
	int notice;
	@Column(name="allday")
	int allday;

	public int getFolder() {
		return folder;
	}

	public void setFolder(int folder) {
		this.folder = folder;
	}

	public int getNotice() {
		return notice;
	}

	public void setNotice(int notice) {
		this.notice = notice;
	}

	public int getAllday() {
		return allday;
	}

	public void setAllday(int allday) {
		this.allday = allday;
	}

	/**
	 * Asks ActiveAndroid for the ExtraInfo rows whose TaskBean column refers to this object's row
	 * id; each call runs a fresh query, and the result is independent of the extras field.
	 */
	public List<ExtraInfo> items() {
		return getMany(ExtraInfo.class, "TaskBean");
	}

	public ContactBean getCreater() {
		return creater;
	}

	public void setCreater(ContactBean creater) {
		this.creater = creater;
	}

	public ArrayList<ContactBean> getExecutor() {
		return executor;
	}

	public void setExecutor(ArrayList<ContactBean> executor) {
		this.executor = executor;
	}

	ContactBean creater;

	@Override
	public String toString() {
		String result = null;
		try {
			result = JacksonMapper.getInstance().writeValueAsString(this);
		} catch ( Exception e ) {
			e.printStackTrace();
		}
		return result;
	}
}
