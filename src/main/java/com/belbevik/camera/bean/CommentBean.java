/*
 * Describes a comment stored by ActiveAndroid in the "Comment" table and mapped by Jackson, where
 * several Java, column and JSON names differ. The author is held as a ContactBean and the
 * mentioned users as a list of ContactBean. toString renders the bean as JSON text, or null if
 * writing fails.
 */
package com.belbevik.camera.bean;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.belbevik.camera.utils.JacksonMapper;

import java.io.Serializable;
import java.util.ArrayList;

@Table(name = "Comment")
public class CommentBean extends Model implements Serializable
{
	/**
	 * JSON key "id", column "commentId".
	 */
	@Column(name = "commentId")
	@JsonProperty("id")
	int commentid;
	@Column(name = "articleId")
	int articleid;
	@Column(name = "message")
	String message;
	/**
	 * JSON key "at_user" is read as a string.
	 */
	@Column(name = "toUserid")
	@JsonProperty("at_user")
	String toUserid;
	@Column(name = "toRealname")
	String toRealname;
	@Column(name = "avatar")
	String avatar;
	/**
	 * Holds the author as a ContactBean, read from JSON "add_user" and stored in a column named
	 * "fromUserid".
	 */
	@Column(name = "fromUserid")
	@JsonProperty("add_user")
	ContactBean addUser;
	/**
	 * JSON key "atUsers" gives the list of mentioned users.
	 */
	@Column(name = "toUsers")
	@JsonProperty("atUsers")
	ArrayList<ContactBean> toUsers;
	@Column(name = "username")
	String username;
	/**
	 * The Java name add_time is stored as column "addtime"; the accessors are getAdd_time and
	 * setAdd_time.
	 */
	@Column(name = "addtime")
	long add_time;
	@Column(name = "isdel")
	int isdel;
	/**
	 * No JSON name is declared, so this maps only by its field or accessor name.
	 */
	@Column(name = "uploadStatus")
	int uploadStatus;

	private static final long serialVersionUID = -5773264037278674119L;

	public int getCommentid()
	{
		return commentid;
	}

	public void setCommentid(int commentid)
	{
		this.commentid = commentid;
	}

	public int getArticleid()
	{
		return articleid;
	}

	public void setArticleid(int articleid)
	{
		this.articleid = articleid;
	}

	public String getMessage()
	{
		return message;
	}

	public void setMessage(String message)
	{
		this.message = message;
	}

	public String getAvatar()
	{
		return avatar;
	}

	public void setAvatar(String avatar)
	{
		this.avatar = avatar;
	}

	public ContactBean getAddUser()
	{
		return addUser;
	}

	public void setAddUser(ContactBean addUser)
	{
		this.addUser = addUser;
	}

	public ArrayList<ContactBean> getToUsers()
	{
		return toUsers;
	}

	public void setToUsers(ArrayList<ContactBean> toUsers)
	{
		this.toUsers = toUsers;
	}

	public String getToRealname()
	{
		return toRealname;
	}

	public void setToRealname(String toRealname)
	{
		this.toRealname = toRealname;
	}

	public String getUsername()
	{
		return username;
	}

	public void setUsername(String username)
	{
		this.username = username;
	}

	public long getAdd_time()
	{
		return add_time;
	}

	public void setAdd_time(long add_time)
	{
		this.add_time = add_time;
	}

	public int getIsdel()
	{
		return isdel;
	}

	public void setIsdel(int isdel)
	{
		this.isdel = isdel;
	}

	public String getToUserid()
	{
		return toUserid;
	}

	public void setToUserid(String toUserid)
	{
		this.toUserid = toUserid;
	}

	public int getUploadStatus()
	{
		return uploadStatus;
	}

	public void setUploadStatus(int uploadStatus)
	{
		this.uploadStatus = uploadStatus;
	}

	@Override
	public String toString()
	{
		String string = null;
		try
		{
			string = JacksonMapper.getInstance().writeValueAsString(this);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return string;
	}
}
