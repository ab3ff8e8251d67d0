/*
 * Pairs a CommentBean with an isMe flag. Both are fixed by the constructor and exposed only
 * through getters.
 */
package com.belbevik.camera.events;

import com.belbevik.camera.bean.CommentBean;

public class EventReplyComment {

	private boolean isMe;
	private CommentBean commentBean;

	public EventReplyComment(boolean isMe,CommentBean commentBean) {
		super();
		this.isMe = isMe;
		this.commentBean = commentBean;
	}

	public boolean isMe() {
		return isMe;
	}

	public CommentBean getCommentBean() {
		return commentBean;
	}
	
	
}
