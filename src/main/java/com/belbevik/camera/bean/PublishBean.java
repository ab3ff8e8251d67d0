/*
 * Pairs a list of CommonBean publish entries with one RelatedBean task. Both fields are null until
 * they are set.
 */
package com.belbevik.camera.bean;

import java.util.ArrayList;

public class PublishBean {
	ArrayList<CommonBean> publish;
	RelatedBean task;
	public RelatedBean getTask() {
		return task;
	}
	public void setTask(RelatedBean task) {
		this.task = task;
	}
	public ArrayList<CommonBean> getPublish() {
		return publish;
	}
	public void setPublish(ArrayList<CommonBean> publish) {
		this.publish = publish;
	}
	
	
}
