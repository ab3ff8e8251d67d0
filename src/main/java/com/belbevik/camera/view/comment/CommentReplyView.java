/*
 * Shows one reply under a manuscript: the replier's name, the replied-to name, and the message,
 * with names found in the message turned into clickable spans. Only the three-argument constructor
 * sets manu and comment and calls bind. A tap anywhere on the view posts an EventReplyComment,
 * flagged by whether the comment's author is the signed-in user, then an EventSendMsg with action
 * 0 for the manuscript.
 */
package com.belbevik.camera.view.comment;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belbevik.camera.CameraApplication;
import com.belbevik.camera.R;
import com.belbevik.camera.bean.CommentBean;
import com.belbevik.camera.bean.ContactBean;
import com.belbevik.camera.bean.ManuBean;
import com.belbevik.camera.events.EventReplyComment;
import com.belbevik.camera.events.EventSendMsg;
import com.belbevik.camera.utils.Utils;
import com.belbevik.camera.widget.TextClickSpan;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * 稿件的评论
 * 
 */
public class CommentReplyView extends RelativeLayout implements
		View.OnClickListener {

	private Context context;
	TextView txtrReplyUser;
	TextView txtUser;
	TextView txtComment;
	ManuBean manu;
	CommentBean comment;

	public CommentReplyView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public CommentReplyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public CommentReplyView(Context context, ManuBean manu, CommentBean comment) {
		super(context);
		this.context = context;
		this.manu = manu;
		this.comment = comment;
		init();
		bind();
	}

	/**
	 * Inflates the reply row, wraps it in this layout and makes the whole view the click target;
	 * it runs before bind because bind writes into the TextViews found here.
	 */
	private void init() {
		View view = LayoutInflater.from(context).inflate(
				R.layout.item_manu_comment_reply, null);
		this.txtrReplyUser = (TextView) view.findViewById(R.id.txt_reply_user);
		this.txtUser = (TextView) view.findViewById(R.id.txt_user);
		this.txtComment = (TextView) view.findViewById(R.id.txt_comment);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		this.addView(view, params);
		this.setOnClickListener(this);
	}

	private void bind() {
		txtrReplyUser.setText(comment.getAddUser().getRealname()); // 回复人
		txtUser.setText(comment.getToRealname()); // 被回复人
		final ArrayList<ContactBean> toUsers = comment.getToUsers();
		// Each name picked out of the message becomes a span only when the comment also has a
		// non-empty toUsers list to give TextClickSpan.
		final ArrayList<String> namelist = Utils.isRealname(comment
				.getMessage());
		SpannableStringBuilder style = new SpannableStringBuilder(
				comment.getMessage());
		if (namelist != null && namelist.size() > 0) {
			for (int i = 0; i < namelist.size(); i++) {
				if (toUsers != null && toUsers.size() > 0) {
					TextClickSpan span = new TextClickSpan(context, toUsers,
							namelist.get(i));
					// Both indexes are the name's first occurrence, so a name at index 6 with
					// length 3 is spanned over 6 to 9.
					int indexOf = comment.getMessage().indexOf(namelist.get(i));
					int indexOf1 = comment.getMessage()
							.indexOf(namelist.get(i));
					style.setSpan(span, indexOf, indexOf1
							+ namelist.get(i).length(),
							Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				}
			}
			txtComment.setText(style);
			// LinkMovementMethod routes taps on the spans to their click handlers; without it the
			// spans never fire.
			txtComment.setMovementMethod(LinkMovementMethod.getInstance());
		} else {
			txtComment.setText(style);
		}
	}

	@Override
	public void onClick(View v) {
		// Views built with the one- or two-argument constructors carry no comment, so a click on
		// them does nothing.
		if (this.comment == null) {
			return;
		}
		if (this.comment.getAddUser().getUserid() == CameraApplication
				.getInstance().getCurrentUser().getUserid()) {
			EventBus.getDefault().post(new EventReplyComment(true, comment));
		} else {
			EventBus.getDefault().post(new EventReplyComment(false, comment));
		}
		EventBus.getDefault().post(new EventSendMsg(this.manu, 0));
	}
}
