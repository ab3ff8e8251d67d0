/*
 * Uploads the locally stored comments of one manu that still have upload status 0. Each comment
 * the server accepts gets its server comment id and status 2 saved. Each rejected one is queued as
 * a type 3, action 3 LocalTaskInfo for LocalTaskJob to resend. EventCommentFinished 1 is posted at
 * the start, and 3 is posted only when at least one comment was uploaded.
 */
package com.belbevik.camera.jobs;

import android.content.Context;
import android.util.Log;

import com.belbevik.camera.bean.CommentBean;
import com.belbevik.camera.bean.LocalTaskInfo;
import com.belbevik.camera.bean.ManuBean;
import com.belbevik.camera.data.DbHelper;
import com.belbevik.camera.events.EventCommentFinished;
import com.belbevik.camera.jobqueue.Job;
import com.belbevik.camera.jobqueue.Priority;
import com.belbevik.camera.server.Server;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class PostCommentJob extends Job {
	private static final String TAG = "PostCommentJob";
	private boolean running = false;

	Context context;
	ManuBean manus;

	public PostCommentJob(Context context, ManuBean manus) {
		super(new Params(Priority.MID).requireNetwork().groupBy("manus"));
		Log.i(TAG, "PostCommentJob");
		this.context = context;
		this.manus = manus;
	}

	@Override
	public void onAdded() {
		Log.i(TAG, String.format("onAdded,  manus: %s", manus));
	}

	@Override
	public void onRun() throws Throwable {
		Log.i(TAG, "onRun");
		running = true;
		EventBus.getDefault().post(
				new EventCommentFinished(1));
		boolean result = false;
		if (manus != null) {
			ArrayList<CommentBean> comments = DbHelper.getManuComment(manus);
			Log.i(TAG, "local comment = " + comments);
			for (CommentBean comment : comments) {
				if (comment.getUploadStatus() == 0) {
					// The manu's rid is sent as the article id. A null toUserid becomes 0;
					// otherwise it is parsed with Integer.parseInt, so a non-numeric value throws
					// NumberFormatException.
					CommentBean rcomment = Server.addComment(manus.getRid(), comment.getMessage(),
							comment.getToUserid() == null ? 0 : Integer.parseInt(comment.getToUserid()));
					Log.i(TAG, "remote comment = " + rcomment);
					if (rcomment != null) {
						comment.setCommentid(rcomment.getCommentid());
						comment.setUploadStatus(2);
						comment.save();
						result = true;
					}
					else {
						LocalTaskInfo task = new LocalTaskInfo();
						// The local comment id goes into rid, which LocalTaskJob reads back
						// through DbHelper.getCommentById.
						task.setRid(comment.getId().intValue());
						task.setType(3);
						task.setAction(3);
						task.save();
					}
					Log.i(TAG, "saved comment = " + comment);
				}
			}
		}
		running = false;
		if (result) {
			EventBus.getDefault().post(
					new EventCommentFinished(3));
		}
	}

	@Override
	protected boolean shouldReRunOnThrowable(Throwable throwable) {
		Log.i(TAG, "shouldReRunOnThrowable");
		return false;
	}

	@Override
	protected void onCancel() {
		Log.i(TAG, "onCancel");
		this.running = false;
	}

	@Override
	public boolean isRunning() {
		return this.running;
	}

}
