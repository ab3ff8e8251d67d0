/*
 * Pairs a news id, read from JSON "id", with an update time in the ActiveAndroid table "NewsTime".
 * toString renders it as Jackson JSON, or null if writing fails.
 */
package com.belbevik.camera.bean;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.belbevik.camera.utils.JacksonMapper;

import java.io.Serializable;

@Table(name = "NewsTime")
public class NewsTimeBean extends Model implements Serializable {
	@Column(name = "newsId")
	@JsonProperty("id")
	int newsId;
	@Column(name = "updateTime")
	long updateTime;
	/**
	 * An explicit no-argument constructor, the form used when mappers such as Jackson create the
	 * bean reflectively.
	 */
	public NewsTimeBean() {
	}
	public int getNewsId() {
		return newsId;
	}

	public void setNewsId(int newsId) {
		this.newsId = newsId;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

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
