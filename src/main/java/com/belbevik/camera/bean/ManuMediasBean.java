package com.belbevik.camera.bean;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.belbevik.camera.utils.JacksonMapper;

import java.io.Serializable;

/**
 * An uploaded file, read by Jackson from the upload "value" and kept in the table "ManuMedias".
 */
@Table(name = "ManuMedias")
public class ManuMediasBean extends Model implements Serializable {
	@Column(name = "fileid")
	int fileid;
	@Column(name = "uploadStatus")
	int uploadStatus;

	public int getFileid() {
		return fileid;
	}

	public void setFileid(int fileid) {
		this.fileid = fileid;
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
