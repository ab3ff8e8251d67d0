/*
 * Shows one manuscript: title, date, time, author, a body view chosen by its type, and its
 * comments. onCreate reads articleId and taskRid from the intent and loads the manuscript and task
 * from the local database. init draws what the database already has, then starts a task that
 * fetches the manuscript from the server, saves it, rereads it and draws it again. showManu reads
 * only the manu field and clears its containers before adding views, so it can be run again on
 * each refresh.
 */
package com.belbevik.camera.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belbevik.camera.BaseActivity;
import com.belbevik.camera.R;
import com.belbevik.camera.bean.CommentBean;
import com.belbevik.camera.bean.ManuBean;
import com.belbevik.camera.bean.TaskBean;
import com.belbevik.camera.data.DbHelper;
import com.belbevik.camera.server.Server;
import com.belbevik.camera.utils.DateTime;
import com.belbevik.camera.view.TitleBar;
import com.belbevik.camera.view.comment.CommentSendView;
import com.belbevik.camera.view.task.edit.TaskAudiosView;
import com.belbevik.camera.view.task.edit.TaskEditVideosView;
import com.belbevik.camera.view.task.edit.TaskPicturesView;

import java.util.ArrayList;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class SeeOneManuActivity extends BaseActivity {
	private static final String TAG = "SeeOneManuActivity";
	@ViewById
	LinearLayout layoutMain;
	@ViewById
	TitleBar titleBar;
	@ViewById
	TextView txtTitle, txtDate, txtTime;
	@ViewById
	LinearLayout layoutContainer;
	@ViewById
	TextView txtMsg;
	// 评论部分
	@ViewById
	LinearLayout layoutComment;
	@ViewById
	LinearLayout layoutUser;
	@ViewById
	TextView txtUser;

	// 稿件所属的task
	private TaskBean mTask;
	private ManuBean manu;
    private int articleId;
	private int taskRid;
	
	private int page = 1;
	public SeeOneManuActivity() {
		super(R.string.main_title);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_see_one_manu);
	
		Log.i(TAG, "intent===" + getIntent().toUri(0));
		 // Both ids default to 0 when the extra is missing.
		 articleId = getIntent().getIntExtra("articleId", 0);
		taskRid=getIntent().getIntExtra("taskRid", 0);
		manu = DbHelper.getOneManuById(articleId);
		mTask = DbHelper.getTaskByRid(taskRid);
		
		init();
	}

	void init() {
		titleBar.setLeftIcon(R.drawable.bt_shape_back);
		// Without a local task, the fixed "my task" title is shown instead of the brief.
		if (mTask != null)
			titleBar.setMiddleText(mTask.getBrief());
		else
			titleBar.setMiddleText(R.string.main_mytask);
		titleBar.setOnLeftClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				goBack();
			}
		});
		
		// Draws the cached copy right away; the LoadDataTask redraws after the server copy is
		// saved.
		showManu();
		new LoadDataTask().execute();
	}

	/** 显示一个稿件的详情 */
	private void showManu() {
		// With no manuscript, nothing is drawn and the views keep their layout defaults.
		if (manu != null) {
			// Cleared first so a redraw after the server fetch does not repeat the body views.
			layoutContainer.removeAllViews();
			// add_time is in seconds; the 1000L factor keeps the multiply in long, so
			// 1,500,000,000 s becomes 1,500,000,000,000 ms instead of overflowing an int.
			txtDate.setText(DateTime.getDateFormated(getString(R.string.month_day),
					manu.getAdd_time() * 1000L));
			txtTime.setText(DateTime.getDateFormated("HH:mm",
					manu.getAdd_time() * 1000L));
			txtMsg.setText(manu.getMessage());
			txtMsg.setVisibility(TextUtils.isEmpty(manu.getMessage()) ? View.GONE
					: View.VISIBLE);

			txtTitle.setText(manu.getTitle());
			txtUser.setText(manu.getRealname());
			// Type 1 adds the message text, 4 a pictures view, 5 an audios view, 6 a videos view;
			// any other type leaves the body empty.
			switch (manu.getType()) {
			case 1:
				TextView textView = new TextView(context);
				textView.setText(manu.getMessage());
				layoutContainer.addView(textView);
				break;
			case 4:
				TaskPicturesView picturesView = new TaskPicturesView(context,
						manu.getPictures(), false, 20);
				if (!TextUtils.isEmpty(manu.getMessage())) {
					TextView pic = new TextView(context);
					pic.setText(manu.getMessage());
					pic.setTextSize(14.0f);
					// Puts the message at index 0 so it appears above the pictures at index 1.
					layoutContainer.addView(pic, 0);
					layoutContainer.addView(picturesView, 1);
				} else {
					layoutContainer.addView(picturesView);
				}
				break;
			case 5:
				TaskAudiosView audiosView = new TaskAudiosView(context, manu.getAudios(),
						false);
				if (!TextUtils.isEmpty(manu.getMessage())) {
					TextView audio=new TextView(context);
					audio.setText(manu.getMessage());
					audio.setTextSize(14.0f);
					layoutContainer.addView(audio,0);
					layoutContainer.addView(audiosView, 1);
				} else {
					layoutContainer.addView(audiosView);
				}
				break;
			case 6:
				TaskEditVideosView videosView = new TaskEditVideosView(context,
						manu.getVideos(), false);
				if (!TextUtils.isEmpty(manu.getMessage())) {
					TextView video=new TextView(context);
					video.setText(manu.getMessage());
					video.setTextSize(14.0f);
					layoutContainer.addView(video, 0);
					layoutContainer.addView(videosView, 1);					
				} else {
					layoutContainer.addView(videosView);
				}
				break;
			default:
				break;
			}
			// 对自己的稿件不显示用户栏
			layoutUser.setVisibility(manu.getAdd_user() == application
					.getCurrentUser().getUserid() ? View.GONE
					: View.VISIBLE);
			// 显示评论
			ArrayList<CommentBean> commentList = DbHelper
					.getManuComment(manu);
			Log.i("list---", "==" + commentList);
			// One CommentSendView is added per comment in list order; with none, the comment area
			// is hidden.
			if (commentList != null && commentList.size() > 0) {
				layoutComment.setVisibility(View.VISIBLE);
				// Cleared so redrawing the manuscript does not add the same comments twice.
				layoutComment.removeAllViews();
				if (commentList != null && commentList.size() > 0) {
					for (int i = 0; i < commentList.size(); i++) {
						final CommentBean bean = commentList.get(i);
						layoutComment.addView(new CommentSendView(context, manu, bean));
					}
				}
			} else {
				layoutComment.setVisibility(View.GONE);
			}
		}
	}
	
	private class LoadDataTask extends AsyncTask<Void, Integer, Void> {
		
		@Override
		protected void onPreExecute() {
			titleBar.showSync();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Runs off the main thread; the server copy is saved and then reread, so the shown
			// manuscript matches what the database holds.
			ManuBean remoteManus = Server.getManusByArticleId(articleId);
			DbHelper.saveOneManu(remoteManus);
			manu = DbHelper.getOneManuById(articleId);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// If no manuscript is found after the fetch, the screen keeps what it showed and only
			// the sync indicator stops.
			if (manu != null) {
				layoutMain.setVisibility(View.VISIBLE);
				showManu();
			}
			titleBar.hideSync();
		}
	}

}
