/*
 * Describes an audio item stored by ActiveAndroid in the "Audio" table and mapped by Jackson. The
 * url field reads from the JSON key "voice", and the duration field from "time". The item reports
 * a type code through the MediaBean interface, and toString renders the bean as JSON text.
 */
package com.belbevik.camera.bean;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.belbevik.camera.utils.JacksonMapper;

import java.io.Serializable;

@Table(name = "Audio")
public class AudioBean extends Model implements Serializable,MediaBean {

	private static final long serialVersionUID = 4752219813801667823L;
	int type = 5;
	@Column(name = "extraId")
	long extraId;
	@Column(name = "manuId")
	long manuId;
	/**
	 * Column "url" is filled from the JSON property "voice".
	 */
	@Column(name = "url")
	@JsonProperty("voice")
	String url;
	@Column(name = "oname")
	@JsonProperty("oname")
	String oname;
	@Column(name = "path")
	String path;
	@Column(name = "compPath")
	String compPath;
	/**
	 * Column "duration" is filled from the JSON property "time".
	 */
	@Column(name = "duration")
	@JsonProperty("time")
	long duration;
	@Column(name = "modifiedTime")
	long modifiedTime;
	@Column(name = "scanned")
	int scanned;

	@Override
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public long getExtraId() {
		return extraId;
	}
	public void setExtraId(long extraId) {
		this.extraId = extraId;
	}
	public long getManuId() {
		return manuId;
	}
	public void setManuId(long manuId) {
		this.manuId = manuId;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getOname() {
		return oname;
	}
	public void setOname(String oname) {
		this.oname = oname;
	}
	@Override
	public String getPath() {
		return path;
	}
	@Override
	public void setPath(String path) {
		this.path = path;
	}
	public String getCompPath() {
		return compPath;
	}
	public void setCompPath(String compPath) {
		this.compPath = compPath;
	}
	public long getDuration() {
		return duration;
	}
	public void setDuration(long duration) {
		this.duration = duration;
	}
	@Override
	public long getModifiedTime() {
		return modifiedTime;
	}
	@Override
	public void setModifiedTime(long modifiedTime) {
		this.modifiedTime = modifiedTime;
	}
	public int getScanned() {
		return scanned;
	}
	public void setScanned(int scanned) {
		this.scanned = scanned;
	}
	/**
	 * Returns the Jackson JSON of this bean, or null after printing the stack trace if writing
	 * fails.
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
