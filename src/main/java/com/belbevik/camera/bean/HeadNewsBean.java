package com.belbevik.camera.bean;

import com.belbevik.camera.utils.JacksonMapper;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * A headline item.
 */
public class HeadNewsBean implements Serializable {
	/**
	 * The JSON key "id" fills newsRid.
	 */
	@JsonProperty("id")
	int newsRid;
	String title;
	String content;
	long addtime;
	ContactBean executor;
	int count;
	String path;

	public int getNewsRid() {
		return newsRid;
	}

	public void setNewsRid(int newsRid) {
		this.newsRid = newsRid;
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

	public ContactBean getExecutor() {
		return executor;
	}

	public void setExecutor(ContactBean executor) {
		this.executor = executor;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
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
