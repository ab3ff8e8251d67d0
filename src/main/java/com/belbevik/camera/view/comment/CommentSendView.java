/*
 * Shows one top-level comment on a manuscript: the author's name, an optional symbol, and the
 * message with names found in it turned into clickable spans. Only the three-argument constructor
 * sets manu and comment and calls bind. A tap on the author's name opens the signed-in user's own
 * profile screen or another user's info screen. A tap on the rest of the view posts an
 * EventReplyComment, flagged true when the author is the signed-in user, and then an EventSendMsg
 * with action 0 for the manuscript.
 */
package com.belbevik.camera.view.comment;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belbevik.camera.CameraApplication;
import com.belbevik.camera.R;
import com.belbevik.camera.activity.PersonalInfoActivity_;
import com.belbevik.camera.activity.UserInfoActivity_;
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
public class CommentSendView extends RelativeLayout implements
		View.OnClickListener {

	private Context context;
	private TextView txtUser;
	private TextView txtComment;
	private TextView txtSymbol;
	private ManuBean manu;
	private CommentBean comment;

	public CommentSendView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public CommentSendView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public CommentSendView(Context context, ManuBean manu, CommentBean comment) {
		super(context);
		this.context = context;
		this.manu = manu;
		this.comment = comment;
		init();
		bind();
	}

	/**
	 * Inflates item_manu_comment and makes the whole view the click target; bind relies on the
	 * TextViews found here.
	 */
	private void init() {
		View view = LayoutInflater.from(context).inflate(
				R.layout.item_manu_comment, null);
		this.txtUser = (TextView) view.findViewById(R.id.txt_user);
		this.txtComment = (TextView) view.findViewById(R.id.txt_comment);
		this.txtSymbol = (TextView) view.findViewById(R.id.txt_symbol);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		this.addView(view, params);
		this.setOnClickListener(this);
	}

	private void bind() {
		final ContactBean adduser = comment.getAddUser();
		txtUser.setText(adduser.getRealname());

		ArrayList<ContactBean> toUsers = comment.getToUsers();
		// The symbol is hidden when the message already holds the reply marker 回复@ and shown
		// otherwise; for an empty or null message its visibility stays as the layout set it.
		if (!TextUtils.isEmpty(comment.getMessage())) {
			if (comment.getMessage().contains("回复@")) {
				txtSymbol.setVisibility(GONE);
			} else {
				txtSymbol.setVisibility(VISIBLE);
			}
		}

		final ArrayList<String> namelist = Utils.isRealname(comment
				.getMessage());
		SpannableStringBuilder style = new SpannableStringBuilder(
				comment.getMessage());
		if (namelist != null && namelist.size() > 0) {
			// Unlike the reply view, a span is made for every name whether or not toUsers has
			// entries.
			for (int i = 0; i < namelist.size(); i++) {
				TextClickSpan span = new TextClickSpan(context, toUsers,
						namelist.get(i));
				// Both indexes are the name's first occurrence, so a name at index 4 with length 2
				// is spanned over 4 to 6; EXCLUSIVE_INCLUSIVE lets text added at the span's end
				// join it.
				int indexOf = comment.getMessage().indexOf(namelist.get(i));
				int indexOf1 = comment.getMessage().indexOf(namelist.get(i));
				style.setSpan(span, indexOf,
						indexOf1 + namelist.get(i).length(),
						Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			}
			txtComment.setText(style);
			// Needed so that taps on the spans reach their click handlers.
			txtComment.setMovementMethod(LinkMovementMethod.getInstance());
		} else {
			txtComment.setText(style);
		}

		txtUser.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent;
				// Your own profile screen needs no extra; another user's screen is handed the
				// author captured at bind time as the "contact" extra.
				if (adduser.getUserid() == CameraApplication.getInstance()
						.getCurrentUser().getUserid()) {
					intent = new Intent(context, PersonalInfoActivity_.class);
				} else {
					intent = new Intent(context, UserInfoActivity_.class);
					intent.putExtra("contact", adduser);
				}
				context.startActivity(intent);
			}
		});
	}

	@Override
	public void onClick(View v) {
		// The two events go out in this order; ManuItemBaseView reacts only to action 1, so this
		// action 0 event is ignored there.
		if (this.comment.getAddUser().getUserid() == CameraApplication
				.getInstance().getCurrentUser().getUserid()) {
			EventBus.getDefault().post(new EventReplyComment(true, comment));
		} else {
			EventBus.getDefault().post(new EventReplyComment(false, comment));
		}
		EventBus.getDefault().post(new EventSendMsg(this.manu, 0));
	}
}
