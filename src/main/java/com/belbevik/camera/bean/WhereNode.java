package com.belbevik.camera.bean;

import com.belbevik.camera.utils.JacksonMapper;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A node of the where tree: a region (depth 1 to 3) or a person.
 */
public class WhereNode implements Serializable {
	/**
	 * The JSON key "id" fills nodeId.
	 */
	@JsonProperty("id")
	String nodeId;
	String pid;
	int depth;
	String name;
	String city;
	int userid;
	String realname;
	String avatar;
	String phone;
	int isbusy;
	String departmentName;
	String address;
	String lbs_address;
	ArrayList<WhereNode> children;
	/**
	 * The leaf nodes shown under a top node.
	 */
	ArrayList<WhereNode> secondChild;

	public String getNodeId() {
		return nodeId;
	}

	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public int getDepth() {
		return depth;
	}

	public void setDepth(int depth) {
		this.depth = depth;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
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

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public int getIsbusy() {
		return isbusy;
	}

	public void setIsbusy(int isbusy) {
		this.isbusy = isbusy;
	}

	public String getDepartmentName() {
		return departmentName;
	}

	public void setDepartmentName(String departmentName) {
		this.departmentName = departmentName;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getLbs_address() {
		return lbs_address;
	}

	public void setLbs_address(String lbs_address) {
		this.lbs_address = lbs_address;
	}

	public ArrayList<WhereNode> getChildren() {
		return children;
	}

	public void setChildren(ArrayList<WhereNode> children) {
		this.children = children;
	}

	public ArrayList<WhereNode> getSecondChild() {
		return secondChild;
	}

	public void setSecondChild(ArrayList<WhereNode> secondChild) {
		this.secondChild = secondChild;
	}

	public void addChild(WhereNode node) {
		if (children == null) children = new ArrayList<>();
		children.add(node);
	}

	public void addFinalList(WhereNode node) {
		if (secondChild == null) secondChild = new ArrayList<>();
		secondChild.add(node);
	}

	public void addFinalList(ArrayList<WhereNode> nodes) {
		if (nodes != null) {
			for (WhereNode node : nodes) addFinalList(node);
		}
	}

	/** The person of this node as a contact. */
	public ContactBean toContactBean() {
		ContactBean contact = new ContactBean();
		contact.setUserid(userid);
		contact.setRealname(realname);
		contact.setAvatar(avatar);
		contact.setPhone(phone);
		contact.setIsbusy(isbusy);
		contact.setDepartmentName(departmentName);
		contact.setAddress(address);
		return contact;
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
