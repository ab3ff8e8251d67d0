package com.belbevik.camera.bean;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.belbevik.camera.utils.JacksonMapper;

import java.io.Serializable;

/**
 * The logged-in user, filled by Jackson from the login "value" and kept in the table "User".
 */
@Table(name = "User")
public class UserBean extends Model implements Serializable {
	@Column(name = "userid")
	int userid;
	@Column(name = "username")
	String username;
	@Column(name = "realname")
	String realname;
	@Column(name = "avatar")
	String avatar;
	@Column(name = "department")
	int department;
	@Column(name = "isleader")
	int isleader;
	@Column(name = "hash")
	String hash;
	/**
	 * Written on its own by DbHelper.savePatternPass.
	 */
	@Column(name = "patternPass")
	String patternPass;
	/**
	 * Above 0 while the login holds; DbHelper.getLoggedUser picks such a row.
	 */
	@Column(name = "loginValid")
	int loginValid;
	/**
	 * When the user last logged in; the newest row wins.
	 */
	@Column(name = "dateline")
	long dateline;

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getRealname() {
		return realname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public int getDepartment() {
		return department;
	}

	public void setDepartment(int department) {
		this.department = department;
	}

	public int getIsleader() {
		return isleader;
	}

	public void setIsleader(int isleader) {
		this.isleader = isleader;
	}

	public String getHash() {
		return hash;
	}

	public void setHash(String hash) {
		this.hash = hash;
	}

	public String getPatternPass() {
		return patternPass;
	}

	public void setPatternPass(String patternPass) {
		this.patternPass = patternPass;
	}

	public int getLoginValid() {
		return loginValid;
	}

	public void setLoginValid(int loginValid) {
		this.loginValid = loginValid;
	}

	public long getDateline() {
		return dateline;
	}

	public void setDateline(long dateline) {
		this.dateline = dateline;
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
