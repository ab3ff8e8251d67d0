package com.belbevik.camera.bean;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.belbevik.camera.utils.JacksonMapper;

import java.io.Serializable;

/**
 * Stored in the table "Video", linked to an extra or a manu by extraId or manuId.
 */
@Table(name = "Video")
public class VideoBean extends Model implements Serializable, MediaBean {
	/**
	 * Not a column: every video has type 6.
	 */
	int type = 6;
	@Column(name = "extraId")
	long extraId;
	@Column(name = "manuId")
	long manuId;
	@Column(name = "url")
	String url;
	@Column(name = "thumbUrl")
	String thumbUrl;
	@Column(name = "oname")
	String oname;
	@Column(name = "path")
	String path;
	@Column(name = "compPath")
	String compPath;
	@Column(name = "locThumbPath")
	String locThumbPath;
	@Column(name = "thumbPath")
	String thumbPath;
	@Column(name = "fileid")
	int fileid;
	@Column(name = "modifiedTime")
	long modifiedTime;
	@Column(name = "scanned")
	int scanned;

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

	public String getThumbUrl() {
		return thumbUrl;
	}

	public void setThumbUrl(String thumbUrl) {
		this.thumbUrl = thumbUrl;
	}

	public String getOname() {
		return oname;
	}

	public void setOname(String oname) {
		this.oname = oname;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getCompPath() {
		return compPath;
	}

	public void setCompPath(String compPath) {
		this.compPath = compPath;
	}

	public String getLocThumbPath() {
		return locThumbPath;
	}

	public void setLocThumbPath(String locThumbPath) {
		this.locThumbPath = locThumbPath;
	}

	public String getThumbPath() {
		return thumbPath;
	}

	public void setThumbPath(String thumbPath) {
		this.thumbPath = thumbPath;
	}

	public int getFileid() {
		return fileid;
	}

	public void setFileid(int fileid) {
		this.fileid = fileid;
	}

	public long getModifiedTime() {
		return modifiedTime;
	}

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
