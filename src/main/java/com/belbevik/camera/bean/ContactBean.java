package com.belbevik.camera.bean;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.belbevik.camera.utils.JacksonMapper;

import java.io.Serializable;

/**
 * A colleague from the user lists, kept in the table "Contact". TypeSerializerComments reads a
 * stored list as ContactBean when its JSON has "distance".
 */
@Table(name = "Contact")
public class ContactBean extends Model implements Serializable {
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
	@Column(name = "departmentName")
	String departmentName;
	@Column(name = "position")
	String position;
	@Column(name = "phone")
	String phone;
	@Column(name = "telephone")
	String telephone;
	@Column(name = "address")
	String address;
	@Column(name = "lbstime")
	long lbstime;
	@Column(name = "isbusy")
	int isbusy;
	@Column(name = "distance")
	String distance;
	@Column(name = "lat")
	double lat;
	@Column(name = "lng")
	double lng;
	@Column(name = "isConfirm")
	int isConfirm;
	@Column(name = "sortLetters")
	String sortLetters;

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

	public String getDepartmentName() {
		return departmentName;
	}

	public void setDepartmentName(String departmentName) {
		this.departmentName = departmentName;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public long getLbstime() {
		return lbstime;
	}

	public void setLbstime(long lbstime) {
		this.lbstime = lbstime;
	}

	public int getIsbusy() {
		return isbusy;
	}

	public void setIsbusy(int isbusy) {
		this.isbusy = isbusy;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public int getIsConfirm() {
		return isConfirm;
	}

	public void setIsConfirm(int isConfirm) {
		this.isConfirm = isConfirm;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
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
