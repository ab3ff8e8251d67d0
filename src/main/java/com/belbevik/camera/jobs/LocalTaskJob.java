/*
 * Replays one pending LocalTaskInfo that another job saved when a server call failed, and picks
 * the server call from its type and action. It sends a finished task (type 1, action 1), a deleted
 * task (1, 2), a deleted manu (2, 2) or a comment (3, 3) to the server. The LocalTaskInfo row is
 * deleted only once that call succeeds. With no network it does nothing and the row stays stored.
 */
package com.belbevik.camera.jobs;

import android.content.Context;
import android.util.Log;

import com.belbevik.camera.bean.CommentBean;
import com.belbevik.camera.bean.LocalTaskInfo;
import com.belbevik.camera.bean.ManuMediasBean;
import com.belbevik.camera.data.DbHelper;
import com.belbevik.camera.data.Global;
import com.belbevik.camera.jobqueue.Job;
import com.belbevik.camera.server.Server;
import com.path.android.jobqueue.Params;

import java.util.ArrayList;

public class LocalTaskJob extends Job {
	private static final String TAG = "LocalTaskJob";
	private static final int PRIORITY = 1;
	private Context context;
	private LocalTaskInfo localTask;
	private int isFinish;
	private boolean result;
	private boolean isDelete;
	private CommentBean commentBean;
	private ArrayList<ManuMediasBean> list;
	public LocalTaskJob(Context context ,LocalTaskInfo localTask ) {
		super(new Params(  PRIORITY ).requireNetwork().groupBy("taskFinished"));
		this.context = context;
		this.localTask = localTask;
	}

	@Override
	public boolean isRunning() {
		return false;
	}

	@Override
	public void onAdded() {
		Log.i(TAG, "job onAdd----");
	}

	@Override
	public void onRun() throws Throwable {
		Log.i(TAG, "job onRun----");
		// Offline: nothing is sent and the LocalTaskInfo row is kept.
		if (!Global.isNetworkAvailable(context)) {
			// Do nothing
		} else {
			if (localTask.getType() == 1 && localTask.getAction() == 1) { // finish
				isFinish = Server.finishTask(localTask.getRid());
			}
			// A task (type 1) is deleted by its rid; a manu (type 2, action 2) by Server.deleteManu.
			if(localTask.getType() == 1 && localTask.getAction() == 2){ //delete
				result = Server.deleteTask(localTask.getRid());
			}
			if (localTask.getType() == 2) {// delete manu
				if(localTask.getAction() == 2){
					isDelete = Server.deleteManu(localTask.getRid());
					if(isDelete){
						DbHelper.delLocalTaskInfo(localTask.getId());
					}
				}else if(localTask.getAction() == 3){
				}
			}
			if (localTask.getType() == 3) {
				if (localTask.getAction() == 3) {
					// For comments, rid holds the local comment id, as PostCommentJob stores it.
					// The comment is re-sent with a null toUserid mapped to 0. On success its
					// server comment id and upload status 2 are saved before the row is deleted.
					CommentBean comment = DbHelper.getCommentById(localTask
							.getRid());
					commentBean = Server.addComment(comment.getArticleid(), comment.getMessage(),
							comment.getToUserid() == null ? 0 : Integer.parseInt(comment.getToUserid()));
					if (commentBean != null) {
						comment.setCommentid(commentBean.getCommentid());
						comment.setUploadStatus(2);
						comment.save();
						DbHelper.delLocalTaskInfo(localTask.getId());
					}
				}

			}
			// finishTask counts as success only when it returns a positive number.
			if (isFinish > 0) {
				DbHelper.delLocalTaskInfo(localTask.getId());
			}
			if(result){
				DbHelper.delLocalTaskInfo(localTask.getId());
			}
		}
	}

	@Override
	protected void onCancel() {
		Log.i(TAG, "job onCancel----");
	}

	@Override
	protected boolean shouldReRunOnThrowable(Throwable throwable) {
		Log.i(TAG, "job shouldReRunOnThrowable----");
		return false;
	}

}
