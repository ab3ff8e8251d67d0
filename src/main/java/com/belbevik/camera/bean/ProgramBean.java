package com.belbevik.camera.bean;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.belbevik.camera.utils.JacksonMapper;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A program with its items, kept in the table "Program".
 */
@Table(name = "Program")
public class ProgramBean extends Model implements Serializable {
	/**
	 * The JSON key "id" fills programId.
	 */
	@Column(name = "programId")
	@JsonProperty("id")
	int programId;
	@Column(name = "name")
	String name;
	@Column(name = "type")
	int type;
	/**
	 * The program items, stored whole in one column.
	 */
	@Column(name = "program")
	ArrayList<CommonBean> program;

	public int getProgramId() {
		return programId;
	}

	public void setProgramId(int programId) {
		this.programId = programId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public ArrayList<CommonBean> getProgram() {
		return program;
	}

	public void setProgram(ArrayList<CommonBean> program) {
		this.program = program;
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
