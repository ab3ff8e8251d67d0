package com.belbevik.camera.bean;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.belbevik.camera.utils.JacksonMapper;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A notice, kept in the table "Notice". beRead and beDelete are local flags.
 */
@Table(name = "Notice")
public class NoticeBean extends Model implements Serializable {
	@Column(name = "notice_id")
	int notice_id;
	/**
	 * The user the notice was loaded for.
	 */
	@Column(name = "user_id")
	int user_id;
	@Column(name = "action_type")
	int action_type;
	@Column(name = "title")
	String title;
	@Column(name = "content")
	String content;
	@Column(name = "type")
	int type;
	/**
	 * Seconds.
	 */
	@Column(name = "start")
	long start;
	@Column(name = "address")
	String address;
	@Column(name = "addtime")
	long addtime;
	@Column(name = "receiver")
	ArrayList<ContactBean> receiver;
	@Column(name = "distribute")
	ContactBean distribute;
	@Column(name = "confirmUsers")
	ArrayList<ContactBean> confirmUsers;
	@Column(name = "unConfirmUsers")
	ArrayList<ContactBean> unConfirmUsers;
	@Column(name = "comments")
	ArrayList<CommentBean> comments;
	@Column(name = "total")
	int total;
	@Column(name = "count")
	int count;
	@Column(name = "beRead")
	int beRead;
	@Column(name = "beDelete")
	int beDelete;

	public int getNotice_id() {
		return notice_id;
	}

	public void setNotice_id(int notice_id) {
		this.notice_id = notice_id;
	}

	public int getUser_id() {
		return user_id;
	}

	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}

	public int getAction_type() {
		return action_type;
	}

	public void setAction_type(int action_type) {
		this.action_type = action_type;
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

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public long getStart() {
		return start;
	}

	public void setStart(long start) {
		this.start = start;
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

	public ArrayList<ContactBean> getReceiver() {
		return receiver;
	}

	public void setReceiver(ArrayList<ContactBean> receiver) {
		this.receiver = receiver;
	}

	public ContactBean getDistribute() {
		return distribute;
	}

	public void setDistribute(ContactBean distribute) {
		this.distribute = distribute;
	}

	public ArrayList<ContactBean> getConfirmUsers() {
		return confirmUsers;
	}

	public void setConfirmUsers(ArrayList<ContactBean> confirmUsers) {
		this.confirmUsers = confirmUsers;
	}

	public ArrayList<ContactBean> getUnConfirmUsers() {
		return unConfirmUsers;
	}

	public void setUnConfirmUsers(ArrayList<ContactBean> unConfirmUsers) {
		this.unConfirmUsers = unConfirmUsers;
	}

	public ArrayList<CommentBean> getComments() {
		return comments;
	}

	public void setComments(ArrayList<CommentBean> comments) {
		this.comments = comments;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getBeRead() {
		return beRead;
	}

	public void setBeRead(int beRead) {
		this.beRead = beRead;
	}

	public int getBeDelete() {
		return beDelete;
	}

	public void setBeDelete(int beDelete) {
		this.beDelete = beDelete;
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
