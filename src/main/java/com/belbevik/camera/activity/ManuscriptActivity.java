/*
 * Shows one task's manuscripts in a pull-to-refresh list and lets the user comment on them or
 * reply to a comment. getIntentData resolves the task from an intent extra, storing a remote task
 * locally or fetching it when it is missing. LoadDataTask then reads ten-row pages from the local
 * database, optionally saves the server's list, and reads again. The fields page, lastid, type and
 * manusList hold paging state that refresh callbacks, the filter menu and the onEventMainThread
 * handlers change before starting a new load. Bus events from the list and from queued jobs open
 * the comment box, show or hide the spinner, and trigger reloads.
 */
package com.belbevik.camera.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.belbevik.camera.BaseActivity;
import com.belbevik.camera.CameraApplication;
import com.belbevik.camera.R;
import com.belbevik.camera.adapter.ManuAdapter3;
import com.belbevik.camera.bean.CommentBean;
import com.belbevik.camera.bean.ContactBean;
import com.belbevik.camera.bean.ManuBean;
import com.belbevik.camera.bean.TaskBean;
import com.belbevik.camera.data.DbHelper;
import com.belbevik.camera.data.Global;
import com.belbevik.camera.events.EventCloseKeyboard;
import com.belbevik.camera.events.EventCommentFinished;
import com.belbevik.camera.events.EventDeleteManu;
import com.belbevik.camera.events.EventFinishActivity;
import com.belbevik.camera.events.EventGetTaskDetailFinish;
import com.belbevik.camera.events.EventManuscriptActivityDestory;
import com.belbevik.camera.events.EventNetworkState;
import com.belbevik.camera.events.EventPostManu;
import com.belbevik.camera.events.EventReplyComment;
import com.belbevik.camera.events.EventSendMsg;
import com.belbevik.camera.events.EventWantDelManu;
import com.belbevik.camera.jobqueue.JobManager;
import com.belbevik.camera.jobs.DeleteManuJob;
import com.belbevik.camera.jobs.PostCommentJob;
import com.belbevik.camera.server.GetTaskDetailThread;
import com.belbevik.camera.server.Server;
import com.belbevik.camera.widget.TopMenu;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/*
 * 稿件Activity
 */
@EActivity
public class ManuscriptActivity extends BaseActivity implements
		PullToRefreshBase.OnRefreshListener2<ListView> {

	/**
	 * Receives manusList through setData each time showList runs.
	 */
	ManuAdapter3 adapter;
	@ViewById
	Button btTitle;
	@ViewById
	PullToRefreshListView listView;
	/**
	 * The plain ListView inside listView, taken in init.
	 */
	ListView lv_manus;
	@ViewById
	RelativeLayout layout_comments;
	@ViewById
	EditText txtMessage;
	@ViewById
	Button btSend;
	@ViewById
	ImageView imgLoading;
	/**
	 * Page 1 replaces this with the task's own list object, and later pages append into it.
	 */
	private ArrayList<ManuBean> manusList = new ArrayList<ManuBean>();
	/**
	 * The manuscript the comment box targets, set by an EventSendMsg with action 0; btSend reads
	 * its rid.
	 */
	ManuBean manu;
	/**
	 * One-based page of ten rows; showList treats page 1 as a replacement and later pages as rows
	 * starting at (page - 1) * 10.
	 */
	private int page = 1;
	/**
	 * True sends a plain comment; false sends a reply to mCommentBean. Both are set by
	 * EventReplyComment.
	 */
	private boolean isMe = true;
	private CommentBean mCommentBean;

	private static final String TAG = "ManuscriptActivity";
	private Animation rotateTopAnimation;
	private Animation rotateBottomAnimation;
	/**
	 * Filter chosen in the title menu: 0 all, 1 getTenManusCanUse, 2 getTenManusByMe; also sent to
	 * Server.getManus.
	 */
	private int type = 0;
	private Animation animLoading;
	/**
	 * Rid of the last listed manuscript, sent to Server.getManus; reset to 0 whenever loading
	 * restarts from page 1.
	 */
	private int lastid = 0;
	private String from;
	@ViewById
	ImageView imgTriangle;

	@ViewById
	Button btDetail;
	TaskBean mTask;
	JobManager jobManager;
	/**
	 * Read from the intent with default 0; showAddDialog opens the text screen for 1 and the media
	 * chooser for anything else.
	 */
	private int manuType;

	public ManuscriptActivity() {
		super(R.string.main_title);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manuscript);
		getIntentData();
		init();
	}

	/**
	 * The extras are checked in the order taskId, taskRid, taskBean, and only the first one
	 * present is used.
	 */
	private void getIntentData() {
		boolean fetching = false;
		if (getIntent().hasExtra("taskId")) {
			mTask = DbHelper.getTaskById(getIntent().getLongExtra("taskId", 0));
		} else if (getIntent().hasExtra("taskRid")) {
			int rid = getIntent().getIntExtra("taskRid", 0);
			mTask = DbHelper.getTaskByRid(rid);
			if (mTask == null) {
				// The rid is not stored locally, so the task is fetched; the
				// EventGetTaskDetailFinish handler later sets mTask and loads page 1.
				new GetTaskDetailThread(rid).execute();
				fetching = true;
			}
		} else if (getIntent().hasExtra("taskBean")) {
			mTask = (TaskBean) getIntent().getSerializableExtra("taskBean");
		} 
		from = getIntent().getStringExtra("from");
		manuType=getIntent().getIntExtra("manuType", 0);
		log("from="+from+"<  >"+"manutype=="+manuType);
		// A task without a local id, such as a serialized bean, is saved and read back by rid so
		// mTask carries the local id that the add buttons send.
		if (mTask != null && (mTask.getId() == null || mTask.getId() == 0)) {
			DbHelper.saveRemoteTask(mTask);
			mTask = DbHelper.getTaskByRid(mTask.getRid());
		}
		log("onCreate, task: %s", mTask);
		// Without a task nothing can be listed, so the screen shows a message and closes; a task
		// still being fetched is waited for.
		if (mTask == null && !fetching) {
			toast(R.string.task_task_not_found);
			finish();
		}
	}

	/**
	 * Runs even after getIntentData called finish(), so mTask is null-checked before the title is
	 * set.
	 */
	private void init() {
	   jobManager = CameraApplication.getInstance().getJobManager();

		if (mTask != null && !TextUtils.isEmpty(mTask.getBrief())) {
			btTitle.setText(mTask.getBrief());
		}

		rotateTopAnimation = AnimationUtils.loadAnimation(context,
				R.anim.rotate_to_top);
		rotateBottomAnimation = AnimationUtils.loadAnimation(context,
				R.anim.rotate_to_bottom);
		animLoading = AnimationUtils.loadAnimation(context, R.anim.round_loading);
		// The success dialog appears only when this screen was opened from AddMediaActivity.
		if (from !=null&&from.equals("AddMediaActivity")) {
			showAddDialog();
		}
		adapter = new ManuAdapter3(context, false,"manus");
		// BOTH allows pull-down reload and pull-up paging; showList narrows this once a page holds
		// fewer than ten rows.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(this);

		lv_manus = listView.getRefreshableView();
		lv_manus.setAdapter(adapter);
		lv_manus.setDivider(null);
		// Any touch on the list closes the comment box; returning false leaves scrolling and
		// clicks to the list.
		lv_manus.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideComments();
				return false;
			}
		});
	}

	@Click
	void btnBack() {
		EventBus.getDefault().post(new EventFinishActivity());
		goBack();
	}

	@Click
	void btTitle() {
		imgTriangle.startAnimation(rotateTopAnimation);
		// Each of the three menu entries sets type and calls initData, so a filter change always
		// restarts at page 1.
		TopMenu menu = new TopMenu(context, btTitle);
		menu.addButton(
				R.string.manu_all, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						btTitle.setText(mTask.getBrief());
						type = 0;
						initData();
					}
				}).addButton(R.string.manu_my_use, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						btTitle.setText(R.string.manu_my_use);
						type = 1;
						initData();
					}
				}).addButton(R.string.manu_my_send, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						btTitle.setText(R.string.manu_my_send);
						type = 2;
						initData();
					}
				});
		menu.showAsDropDown(btTitle, 0, 0);

		// Turns the triangle back once the menu closes, matching the rotation started above.
		menu.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				imgTriangle.startAnimation(rotateBottomAnimation);

			}
		});
	}

	@Click
	void btSend() {
		// Stores the comment locally with upload status 0, queues a PostCommentJob for manu, then
		// clears and closes the box.
		String txt = txtMessage.getText().toString();

		if (TextUtils.isEmpty(txt)) {
			Toast.makeText(context, R.string.manu_comment_empty, Toast.LENGTH_SHORT).show();
		} else {

			if (isMe) {
				CommentBean bean = new CommentBean();
				bean.setMessage(txt);
				ContactBean contactBean = new ContactBean();
				contactBean.setRealname(application.getCurrentUser()
						.getRealname());
				contactBean.setUserid(application.getCurrentUser().getUserid());
				bean.setAddUser(contactBean);
				bean.setArticleid(manu.getRid());
				// add_time is stored in seconds.
				bean.setAdd_time(System.currentTimeMillis() / 1000);
				bean.setUploadStatus(0);
				bean.save();
			} else {// 对其他人回复
				CommentBean bean = new CommentBean();
				bean.setMessage(txt);
				ContactBean contactBean = new ContactBean();
				contactBean.setRealname(application.getCurrentUser()
						.getRealname());
				contactBean.setUserid(application.getCurrentUser().getUserid());
				bean.setAddUser(contactBean);
				// Replies also record the replied-to user, with the user id turned into a string.
				bean.setToUserid(mCommentBean.getAddUser().getUserid() + "");
				bean.setToRealname(mCommentBean.getAddUser().getRealname());
				bean.setArticleid(manu.getRid());
				bean.setAdd_time(System.currentTimeMillis() / 1000);
				bean.setUploadStatus(0);
				bean.save();

			}

			// The upload runs in the job queue, so sending returns at once; the
			// EventCommentFinished handler reloads the list on its states 1 and 3.
			jobManager.addJob(new PostCommentJob(context, manu));

			adapter.notifyDataSetChanged();
			txtMessage.setText("");
			hideComments();
		}
	}

	/**
	 * Clears the rows and the adapter before loading, so rows from the previous filter vanish
	 * without waiting for the new load.
	 */
	private void initData() {
		lastid = 0;
		page = 1;
		if (manusList != null) {
			manusList.clear();
			adapter.notifyDataSetChanged();
		}
		new LoadDataTask().execute();
	}

	/**
	 * Loads the current page in two phases: a local read published early, then an optional server
	 * save and a second local read.
	 */
	private class LoadDataTask extends AsyncTask<Void, Integer, Void> {
		private static final int PROGRESS_READ = 30;
		private ArrayList<ManuBean> manus;

		public LoadDataTask() {

		}

		public LoadDataTask(boolean localOnly) {
			this.localOnly = localOnly;
		}

		/**
		 * True skips the server; set for paging, after a manuscript is posted, and when the
		 * network goes away.
		 */
		private boolean localOnly = false;

		@Override
		protected void onPreExecute() {
			// A task still being fetched has nothing to list yet; its arrival loads page 1.
			if (mTask == null) {
				// Cancelling here means doInBackground and onPostExecute do not run, so the
				// spinner is never shown.
				cancel(false);
				return;
			}
			imgLoading.startAnimation(animLoading);
			imgLoading.setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(Void... params) {// 先读本地数据，非仅本地时再从服务器拉取保存后重新读取
			log("mTask.getId()==" + mTask.getId());
			log("mTask.getRId()==" + mTask.getRid());
			if (type == 0) {
				manus = DbHelper.getTenManus(mTask.getRid(), page);
			} else if (type == 1) {
				manus = DbHelper.getTenManusCanUse(mTask.getRid(), page);
			} else if (type == 2) {
				manus = DbHelper.getTenManusByMe(mTask.getRid(), page);
			}
			Log.i(TAG, String.format("manus(1): %s", manus));

			// A pull-down resets lastid to 0 and runs with the server, so the server is asked for
			// the list from its start.
			if (!localOnly) {
				publishProgress(PROGRESS_READ);

				ArrayList<ManuBean> remoteManus = Server.getManus(mTask.getRid(), type, lastid);
				Log.i(TAG, String.format("remoteManus: %s", remoteManus));
                DbHelper.saveRemoteManus(mTask.getRid(), remoteManus);
				Log.i(TAG, String.format("manus(2): %s", manus));
			}
			// Reads again after the save, so the list reflects whatever the server returned merged
			// into the database.
			if (type == 0) {
				manus = DbHelper.getTenManus(mTask.getRid(), page);
			} else if (type == 1) {
				manus = DbHelper.getTenManusCanUse(mTask.getRid(), page);
			} else if (type == 2) {
				manus = DbHelper.getTenManusByMe(mTask.getRid(), page);
			}
			Log.i(TAG, String.format("manus(3): %s", manus));

			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			switch (values[0]) {
			case PROGRESS_READ:
				log("manus(PROGRESS_READ): %s", manus);
				showList();
				break;
			}
		}

		@Override
		protected void onPostExecute(Void result) {
			log("manus(onPostExecute): %s", manus);
			showList();
			imgLoading.setVisibility(View.GONE);
			imgLoading.clearAnimation();
			listView.onRefreshComplete();
			// 当页面加载完成时更新时间戳
			if (CameraApplication.getInstance().getCurrentUser().getIsleader()==1) {
				Global.setPrefForLong(context, "dynamic_leader_update_timestamp", System.currentTimeMillis()/1000);
			}else {
				Global.setPrefForLong(context, "dynamic_department_update_timestamp", System.currentTimeMillis()/1000);
			}
		}

		/**
		 * Worked example: on page 3 with 25 rows listed, the slice from index 20 to 25 is cleared
		 * and the new ten are appended; with only 15 rows, min(20, 15) clears nothing.
		 */
		private void showList() {
			if (page == 1) {
				if (manus == null || manus.size() == 0) {
					// Only page 1 decides the empty-list background, so an empty later page keeps
					// the rows already shown.
					listView.setBackgroundResource(R.drawable.bm_pic_no_data);
				} else {
					listView.setBackgroundResource(0);
				}
				Log.i(TAG, String.format("manus-->: %s", manus));
				manusList = manus;
			} else {
				// This page replaces what a run for the same page put there before.
				manusList.subList(Math.min((page - 1) * 10, manusList.size()), manusList.size()).clear();
				manusList.addAll(manus);
			}
			adapter.setData(manusList);
			// Fewer than ten rows in total means there is no next page, so pull-up is turned off.
			if (adapter.getCount() < 10) {
				listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			} else {
				listView.setMode(PullToRefreshBase.Mode.BOTH);
			}
		}
	}

	// 用于发送评论
	private class SubmitMessage extends AsyncTask<Void, Integer, CommentBean> {

		private String content;
		private int userid;

		public SubmitMessage(String content, int userid) {
			this.content = content;
			this.userid = userid;
		}

		@Override
		protected void onPreExecute() {
			txtMessage.setText("");
			// A rid of 0 means the manuscript is not on the server yet; cancelling before the
			// start skips doInBackground and onPostExecute.
			if (manu.getRid() == 0) {
				Toast.makeText(context, R.string.manu_no_upload, Toast.LENGTH_SHORT)
						.show();
				cancel(true);
			}
		}

		@Override
		protected CommentBean doInBackground(Void... params) {
			return Server.addComment(manu.getRid(), content, userid);
		}

		@Override
		protected void onPostExecute(CommentBean result) {
			if (result != null) {

				if (manu.getComments() == null) {
					manu.setComments(new ArrayList<CommentBean>());
				}
				manu.getComments().add(result);
				DbHelper.saveManuOneComment(manu, result);
				adapter.notifyDataSetChanged();
			} else {
				Toast.makeText(context, R.string.opt_fail, Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Reloads with a server fetch on every resume, using whatever page value is current.
		new LoadDataTask().execute();
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		page = 1;
		lastid = 0;

		new LoadDataTask().execute();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// The page is increased first so the task reads the next ten rows, and the load stays
		// local.
		page++;
		if (manusList == null || manusList.size() <= 0) {
			lastid = 0;
		} else {
			lastid = manusList.get(manusList.size() - 1).getRid();
		}
		new LoadDataTask(true).execute();
	}

	/**
	 * 稿件添加成功弹出框 用来处理 添加图片或者添加视频
	 */
	private void showAddDialog() {
		// Shown after a manuscript is added, at half the screen width taken from
		// Global.gScreenWidth.
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_add_success, null);
		 final TextView txtAddManu = (TextView) view.findViewById(R.id.txtAddManu);
		 TextView txtStayHere = (TextView) view.findViewById(R.id.txtStayHere);
			final Dialog addDialog = new Dialog(context,R.style.transparent_dialog);
			addDialog.setContentView(view);
        Window window=addDialog.getWindow();
        WindowManager.LayoutParams params= window.getAttributes();
        params.width=Global.gScreenWidth/2;
        addDialog.onWindowAttributesChanged(params);
			addDialog.show();
			txtAddManu.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					addDialog.dismiss();
					Intent it = new Intent();
					
					// Type 1 opens the text editor; any other value goes to the media chooser with
					// the type attached.
					if (manuType==1) {
						it.setClass(context, AddTextManuActivity_.class);
					}else {
						it.setClass(context, ChooseMediasActivity_.class);
						it.putExtra("type", manuType);
						it.putExtra("from", "ManuscriptActivity");
				        it.putExtra("action","select");
				        it.putExtra("target","AddMediasActivity");
					}
					startActivity(it);
					// This screen closes once the next one starts.
					goBack();
				}
			});
			txtStayHere.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					addDialog.dismiss();
				}
			});
	}

	/**
	 * 隐藏评论框
	 */
	public void hideComments() {
		// The keyboard can be hidden only through a focused view's window token, so that step is
		// skipped when nothing has focus.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		View focus = getCurrentFocus();
		if (focus != null) {
			imm.hideSoftInputFromWindow(focus.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
		if (layout_comments.getVisibility() == View.VISIBLE) {
			layout_comments.setVisibility(View.GONE);
		}
	}

	public void onEventMainThread(EventSendMsg eventSendMsg) {
		// Action 0 opens the box for the given manuscript; when isMe is false the hint reads
		// mCommentBean, so an EventReplyComment must come first.
		if (eventSendMsg.action == 0) {
			manu = eventSendMsg.getManu();
			log("clicked manu---" + manu);
			layout_comments.setVisibility(View.VISIBLE);
			txtMessage.requestFocus();
			if (isMe) {

				txtMessage.setHint("我也说一句");
			} else {
				txtMessage.setHint("回复 " + mCommentBean.getAddUser().getRealname());
			}
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// Toggles the soft keyboard so it opens over the focused field.
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	public void onEventMainThread(EventReplyComment event) {
		isMe = event.isMe();
		mCommentBean = event.getCommentBean();
	}

	@Override
	protected void onDestroy() {
		// The destroy event is posted before super.onDestroy() runs.
		EventBus.getDefault().post(new EventManuscriptActivityDestory());
		super.onDestroy();
	}

	void btnAddText() {
		Intent intent = new Intent(context, AddTextManuActivity_.class);
		intent.putExtra("taskId", mTask.getId());
		startActivity(intent);
	}

	@Click
	void btnAddMedia() {
		Intent intent = new Intent(context, MaterialsActivity_.class);
		intent.putExtra("action", "select");
		intent.putExtra("multiSelectMode", true);
		intent.putExtra("taskId", mTask.getId());
		intent.putExtra("from", "ManuscriptActivity");
		intent.putExtra("target", "AddMediasActivity");
		startActivity(intent);
	}

	void btnCamera() {
		Intent intent = new Intent(context, CameraActivity_.class);
		intent.putExtra("taskId", mTask.getId());
		intent.putExtra("from", "ManuscriptActivity");
		startActivity(intent);
	}
    //--------------------------- Event
	private void tryHideLoading() {
		if (jobManager.getActiveJobsCount() == 0) {

		}
	}

	/**
	 * State 1 shows the spinner and reloads page 1 from local data only; state 3 hides it and
	 * reloads with a server fetch.
	 */
	public void onEventMainThread(EventPostManu event) {
		if (event.getState() == 1) {
			imgLoading.startAnimation(animLoading);
			imgLoading.setVisibility(View.VISIBLE);

			page = 1;
			new LoadDataTask(true).execute();
		} else if (event.getState() == 3) {
			imgLoading.setVisibility(View.GONE);
			imgLoading.clearAnimation();

			new LoadDataTask().execute();
		}
	}

	private ProgressDialog progressDialog;

	/**
	 * State 1 opens a modal, non-cancellable progress dialog; state 3 dismisses it, so state 1
	 * must come first, then reloads with a server fetch.
	 */
	public void onEventMainThread(EventDeleteManu event) {
		if (event.getState() == 1) {
			progressDialog = ProgressDialog.show(context, "", getString(R.string.waiting), true, false);
		} else if (event.getState() == 3) {
			progressDialog.dismiss();
				new LoadDataTask(false).execute();
		}
	}

	/**
	 * Reads the fetched task back by rid; if it still cannot be found, the screen shows a message
	 * and closes.
	 */
	public void onEventMainThread(EventGetTaskDetailFinish event) {
		if (event != null && event.getTaskBean() != null) {
			mTask = DbHelper.getTaskByRid(event.getTaskBean().getRid());
		}
		if (mTask == null) {
			toast(R.string.task_task_not_found);
			finish();
			return;
		}

		if (mTask != null && !TextUtils.isEmpty(mTask.getBrief())) {
			// The brief goes on btDetail here, while init puts it on btTitle.
			btDetail.setText(mTask.getBrief());
		}

		page = 1;
		new LoadDataTask().execute();
	}

	public void onEventMainThread(EventWantDelManu event) {
		// Deletion runs as a queued job; the EventDeleteManu handler manages the dialog and the
		// reload.
		jobManager.addJob(new DeleteManuJob(context, event.getManu()));
	}

	@Override
	public void onEventMainThread(EventNetworkState event) {
		// Only losing the network triggers anything: page 1 is reloaded from local data.
		if (!Global.isNetworkAvailable(context)) {
			page = 1;
			new LoadDataTask(true).execute();
		}
	}

	public void onEventMainThread(EventCommentFinished event) {
		// Both state 1 and state 3 reload with a server fetch; state 1 also resets to page 1 and
		// shows the spinner.
		if (event.getCommentState() == 1) {
			imgLoading.startAnimation(animLoading);
			imgLoading.setVisibility(View.VISIBLE);
			page = 1;
			 new LoadDataTask().execute();
			
		} else if (event.getCommentState() == 3) {
			imgLoading.setVisibility(View.GONE);
			imgLoading.clearAnimation();
			new LoadDataTask().execute();
		}
	}

	public void onEventMainThread(EventCloseKeyboard event) {
		hideComments();
	}

}
