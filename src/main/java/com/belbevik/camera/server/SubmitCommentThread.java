/*
 * Posts a comment on a manu's server rid in the background, then on the UI thread appends the
 * returned CommentBean to the manu's comment list and stores it locally. A null result means
 * failure and shows a short toast instead; the manu object passed in is changed in place.
 */
package com.belbevik.camera.server;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.belbevik.camera.R;
import com.belbevik.camera.bean.CommentBean;
import com.belbevik.camera.bean.ManuBean;
import com.belbevik.camera.data.DbHelper;

import java.util.ArrayList;

public class SubmitCommentThread extends AsyncTask<Void, Integer, CommentBean> {

	private Context context;
	private ManuBean manu;
	private String content;
	private int userid;

	public SubmitCommentThread(Context context, ManuBean manu, String content, int userid) {
		this.context = context;
		this.manu = manu;
		this.content = content;
		this.userid = userid;
	}

	@Override
	protected CommentBean doInBackground(Void... params) {
		return Server.addComment(manu.getRid(), content, userid);
	}

	@Override
	protected void onPostExecute(CommentBean result) {
		// The comment list is created when missing, so a manu without comments can still take the
		// first one.
		if (result != null) {
			if (manu.getComments() == null) {
				manu.setComments(new ArrayList<CommentBean>());
			}
			manu.getComments().add(result);
			DbHelper.saveManuOneComment(manu, result);
		} else {
			Toast.makeText(context, R.string.opt_fail, Toast.LENGTH_SHORT).show();
		}
	}
}
