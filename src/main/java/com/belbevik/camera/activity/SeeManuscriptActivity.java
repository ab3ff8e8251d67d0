/*
 * Lists the manuscripts of one task in a pull-to-refresh list. onCreate resolves the task from one
 * of four intent extras, saving a task that has no local id, and then sets up the screen, waits
 * for a background fetch whose result arrives as EventGetTaskDetailFinish, or closes. Pages are
 * read from the local database; resuming or pulling down resets to page 1 and first copies the
 * task's manuscripts from the server into the database, while pulling up advances the page and
 * reads locally only. The page field is shared between these callbacks and the running
 * LoadDataTask, which reads it in the background.
 */
package com.belbevik.camera.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.belbevik.camera.BaseActivity;
import com.belbevik.camera.R;
import com.belbevik.camera.adapter.SeeManuAdapter;
import com.belbevik.camera.bean.ManuBean;
import com.belbevik.camera.bean.TaskBean;
import com.belbevik.camera.data.DbHelper;
import com.belbevik.camera.events.EventGetTaskDetailFinish;
import com.belbevik.camera.server.GetTaskDetailThread;
import com.belbevik.camera.server.Server;
import com.belbevik.camera.view.TitleBar;

import java.util.ArrayList;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class SeeManuscriptActivity extends BaseActivity implements
		PullToRefreshBase.OnRefreshListener2<ListView> {
	private static final String TAG = "SeeManuscriptActivity";
	@ViewById
	PullToRefreshListView listView;
	@ViewById
	TitleBar titleBar;
	@ViewById
	RelativeLayout layout_comments;
	ListView lv_manus;
	SeeManuAdapter adapter;
	ManuBean manu;
	TaskBean mTask;

	/**
	 * One-based page number read by LoadDataTask; set to 1 on resume, pull-down and task arrival,
	 * and raised by pull-up.
	 */
	private int page = 1;

	public SeeManuscriptActivity() {
		super(R.string.main_title);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_see_manuscript);
		// Set only when the task has to be fetched by rid, so a missing task does not close the
		// screen before the fetch reports back.
		boolean fetching = false;
		if (getIntent().hasExtra("taskId")) {
			mTask = DbHelper.getTaskById(getIntent().getLongExtra("taskId", 0));
		} else if (getIntent().hasExtra("taskRid")) {
			int rid = getIntent().getIntExtra("taskRid", 0);
			mTask = DbHelper.getTaskByRid(rid);
			if (mTask == null) {
				// Its completion is handled in onEventMainThread, which runs init if the screen
				// was not set up.
				new GetTaskDetailThread(rid).execute();
				fetching = true;
			}
		} else if (getIntent().hasExtra("taskBean")) {
			// A deserialized copy, which may have no local id and is then saved by the next check.
			mTask = (TaskBean) getIntent().getSerializableExtra("taskBean");
		} else if (getIntent().hasExtra("taskname")) {
			mTask = DbHelper.getTaskByTitle(getIntent()
					.getStringExtra("taskname"));
		}
		// A null or 0 id means the task is not in the database yet; it is saved and reread by rid
		// so mTask carries the database id that the detail button sends as taskId.
		if (mTask != null && (mTask.getId() == null || mTask.getId() == 0)) {
			DbHelper.saveRemoteTask(mTask);
			mTask = DbHelper.getTaskByRid(mTask.getRid());
		}
		log("onCreate, task: %s", mTask);
		// With no task, init() waits for a task being fetched; else the screen closes.
		if (mTask == null) {
			if (!fetching) {
				toast(R.string.task_task_not_found);
				finish();
			}
		} else {
			init();
		}
	}

	/**
	 * Expects a non-null mTask, since the detail button and row taps read its id and rid.
	 */
	void init() {
		titleBar.setLeftIcon(R.drawable.bt_shape_back);
		titleBar.setMiddleText(R.string.manu_text_title);

		titleBar.setOnLeftClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				goBack();
			}
		});
		titleBar.setRightText(R.string.manu_detail);
		titleBar.setOnRightClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// 跳到任务详情
				Intent intent = new Intent(context, SeeMyTaskActivity_.class);
				intent.putExtra("taskId", mTask.getId());
				context.startActivity(intent);
			}
		});
		// A non-empty brief replaces the fixed manuscript title.
		if (mTask != null && !TextUtils.isEmpty(mTask.getBrief())) {
			titleBar.setMiddleText(mTask.getBrief());
		}

		adapter = new SeeManuAdapter(context);
		// Starts with both pulls enabled; showList drops pull-up when fewer than 10 rows are
		// shown.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(this);
		lv_manus = listView.getRefreshableView();
		lv_manus.setAdapter(adapter);
		lv_manus.setDivider(null);
		lv_manus.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Sends the manuscript's rid as articleId and the task's rid, which
				// SeeOneManuActivity uses to load both from the database.
				ManuBean item = (ManuBean) parent.getItemAtPosition(position);
				Intent intent = new Intent(context, SeeOneManuActivity_.class);
				intent.putExtra("articleId", item.getRid());
				intent.putExtra("taskRid", mTask.getRid());
				startActivity(intent);
			}
		});

	}

	/**
	 * Reloads each time the screen returns, from page 1.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		page = 1;
		// No task yet means a fetch is still pending, and the event handler starts the load
		// instead.
		if (mTask != null)
			new LoadDataTask().execute();
	}

	private class LoadDataTask extends AsyncTask<Void, Integer, Void> {
		/**
		 * Only a marker compared in onProgressUpdate.
		 */
		private static final int PROGRESS_READ = 30;
		/**
		 * True for pull-up loads, which skip the server call and read the next page from the
		 * database.
		 */
		private boolean localOnly = false;
		private ArrayList<ManuBean> manus;

		public LoadDataTask() {

		}

		public LoadDataTask(boolean localOnly) {
			this.localOnly = localOnly;
		}

		@Override
		protected void onPreExecute() {
			titleBar.showSync();
		}

		@Override
		protected Void doInBackground(Void... params) {
			log("mTask.getId()==" + mTask.getId());
			log("mTask.getRId()==" + mTask.getRid());
			// localOnly表示只读取本地数据
			manus = DbHelper.getTenManus(mTask.getRid(), page);
			if (!localOnly) {// 这里表示其实是也去服务器上面拿了最新的数据的！！只是把数据拿到之后又从本地读取最新的数据
				// onProgressUpdate runs on the main thread and shows the rows read above while the
				// network call is in progress.
				publishProgress(PROGRESS_READ);
				ArrayList<ManuBean> remoteManus = Server.getManus(mTask
						.getRid());
				Log.i(TAG, String.format("remoteManus: %s", remoteManus));
				// Saving the server list before the reread below lets the final page include
				// manuscripts the server returned.
				DbHelper.saveRemoteManus(mTask.getRid(), remoteManus);

				Log.i(TAG, String.format("manus(2): %s", manus));
			}
			// Reread after any save so onPostExecute shows the database's current state of this
			// page.
			manus = DbHelper.getTenManus(mTask.getRid(), page);
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			if (values[0] == PROGRESS_READ) {
				log("manus(PROGRESS_READ): %s", manus);
				showList();
			}
		}

		@Override
		protected void onPostExecute(Void result) {
			log("manus(onPostExecute): %s", manus);
			showList();
			titleBar.hideSync();
			// Ends the pull-to-refresh spinner for either pull direction.
			listView.onRefreshComplete();
		}

		private void showList() {
			// Page 1 replaces the rows and shows the no-data background when empty; later pages
			// are appended.
			if (page == 1) {
				if (manus == null || manus.size() == 0) {
					listView.setBackgroundResource(R.drawable.bm_pic_no_data);
				} else
					listView.setBackgroundResource(0);
				adapter.setData(manus);
			} else {
				adapter.addData(manus);
			}
			// Counts all rows in the adapter, not just this page: with 7 rows only pull-down stays
			// enabled, with 10 or more pull-up is enabled again.
			if (adapter.getCount() < 10) {
				listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			} else {
				listView.setMode(PullToRefreshBase.Mode.BOTH);
			}
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		page = 1;
		new LoadDataTask().execute();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Raised before the task starts, so the background read uses the new page, e.g. page 1
		// becomes 2 and the second page is appended.
		++page;
		new LoadDataTask(true).execute();
	}

	/**
	 * When task details arrive, the task is reloaded from the database by rid, the title is
	 * updated and the list reloads from page 1. A screen that waited for its task is set up
	 * first; with no task it closes.
	 */
	public void onEventMainThread(EventGetTaskDetailFinish event) {
		// An event without a task leaves mTask unchanged, so a screen already showing a task keeps
		// it.
		if (event != null && event.getTaskBean() != null) {
			mTask = DbHelper.getTaskByRid(event.getTaskBean().getRid());
		}
		if (mTask == null) {
			toast(R.string.task_task_not_found);
			finish();
			return;
		}
		// A null adapter means init never ran because the screen was waiting for this fetch.
		if (adapter == null) {
			init();
		}
		if (mTask != null && !TextUtils.isEmpty(mTask.getBrief())) {
			titleBar.setMiddleText(mTask.getBrief());
		}
		page = 1;
		new LoadDataTask().execute();
	}
}
