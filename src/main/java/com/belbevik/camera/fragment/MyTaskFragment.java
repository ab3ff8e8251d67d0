/*
 * Shows the tasks of one day under a timeline calendar and lets the user act on them.
 * LoadDataThread reads the day's tasks from the local database, can merge in tasks fetched from
 * the server, and then fills the list. EventBus events from the task-operation threads (finish,
 * set top, move, copy, delete) show a shared progress dialog on Pre and dismiss it and refresh on
 * Finish. A first long press on a task opens its menu and arms a drag; a second long press on the
 * same task drags it onto the timeline, where a drop offers move or copy. The subscription is
 * registered in onCreateView and removed in onDestroyView.
 */
package com.belbevik.camera.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.belbevik.camera.CameraApplication;
import com.belbevik.camera.R;
import com.belbevik.camera.activity.ManuscriptActivity_;
import com.belbevik.camera.activity.SeeMyTaskActivity_;
import com.belbevik.camera.adapter.MyTaskAdapter2;
import com.belbevik.camera.bean.TaskBean;
import com.belbevik.camera.calendar.OnSelectListener;
import com.belbevik.camera.calendar.TimeLine;
import com.belbevik.camera.data.DbHelper;
import com.belbevik.camera.data.Global;
import com.belbevik.camera.events.EventDelNotice;
import com.belbevik.camera.events.EventDeleteManu;
import com.belbevik.camera.events.EventGetTasksFinish;
import com.belbevik.camera.events.EventGetTasksPre;
import com.belbevik.camera.events.EventPostManu;
import com.belbevik.camera.events.EventPostTask;
import com.belbevik.camera.events.EventShowTaskTips;
import com.belbevik.camera.events.EventTaskCopyFinish;
import com.belbevik.camera.events.EventTaskCopyPre;
import com.belbevik.camera.events.EventTaskDeleteFinish;
import com.belbevik.camera.events.EventTaskDeletePre;
import com.belbevik.camera.events.EventTaskFinishFinish;
import com.belbevik.camera.events.EventTaskFinishPre;
import com.belbevik.camera.events.EventTaskMoveFinish;
import com.belbevik.camera.events.EventTaskMovePre;
import com.belbevik.camera.events.EventTaskSetTopFinish;
import com.belbevik.camera.events.EventTaskSetTopPre;
import com.belbevik.camera.events.EventTaskStatus;
import com.belbevik.camera.server.LoadTaskCalendarThread;
import com.belbevik.camera.server.Server;
import com.belbevik.camera.server.TaskCopyThread;
import com.belbevik.camera.server.TaskDeleteThread;
import com.belbevik.camera.server.TaskFinishThread;
import com.belbevik.camera.server.TaskMoveThread;
import com.belbevik.camera.utils.DateTime;
import com.belbevik.camera.view.CustomDialog;
import com.belbevik.camera.widget.BottomMenu;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class MyTaskFragment extends Fragment {
	/**
	 * Lazily created the first time getInstance is called and then kept, so every later call
	 * returns this same fragment object.
	 */
	private static MyTaskFragment instance = null;

	private static String TAG = "MyTaskFragment";
	private PullToRefreshListView refreshListView;
	private ListView lv_task;
	private MyTaskAdapter2 myadapter;
	private int page = 1;
	/**
	 * Shared by every Pre/Finish pair below: each Pre handler replaces it, and each Finish handler
	 * dismisses it, so a Finish event relies on a matching Pre having run first.
	 */
	private ProgressDialog progressDialog;

	private TimeLine timeLine;
	/**
	 * The day the list is showing, as yyyy-MM-dd; onDrop passes it to TaskMoveThread as the day a
	 * dragged task is moved from.
	 */
	private String mDate;
	/**
	 * Static, so it is shared by all instances; when it is non-null, every long press resets its
	 * background to white.
	 */
	private static View lastDragView = null;

	public static MyTaskFragment getInstance() {
		if (instance == null) {
			instance = new MyTaskFragment();
		}
		return instance;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "onCreate");
	}

	/**
	 * Kept as a field because onDrop anchors its BottomMenu to this root view.
	 */
	private View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		Log.i(TAG, "onCreateView");
		// With a null parent, attachToRoot has no effect and the inflated root view itself is
		// returned.
		view = inflater.inflate(R.layout.fragment_my_task, null, true);
		// Paired with unregister in onDestroyView, so each view creation registers exactly once
		// for the onEventMainThread handlers.
		EventBus.getDefault().register(this);
		mDate = DateTime.getDateFormated("yyyy-MM-dd", new Date());
		timeLine = (TimeLine) view.findViewById(R.id.timeLine);
		refreshListView = (PullToRefreshListView) view
				.findViewById(R.id.listView);
		// Only pull-from-start is enabled, so onPullUpToRefresh below is never triggered.
		refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		lv_task = refreshListView.getRefreshableView();
		myadapter = new MyTaskAdapter2(getActivity());
		timeLine.setOnSelectListener(onDateSelectListener);

		lv_task.setDivider(null);
		lv_task.setDividerHeight(25);
		refreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						
						// The no-argument constructor leaves onlyLocal false, so a pull-down also
						// fetches the day's tasks from the server.
						new LoadDataThread().execute();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
					}
				});
		lv_task.setOnItemClickListener(itemClickListener);
		lv_task.setOnItemLongClickListener(onItemLongClickListener);
		return view;
	}


	@Override
	public void onStart() {
		super.onStart();
		Log.i(TAG, "onStart");
		// Reloads the list from the server whenever the fragment starts. The calendar thread is
		// given only the year and month of the selected day, formatted as yyyy-MM.
		new LoadDataThread(false).execute();
		new LoadTaskCalendarThread(getActivity(), timeLine.getSelectedDate())
				.execute(DateTime.getDateFormated("yyyy-MM",
						timeLine.getSelectedDate()));
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.i(TAG, "onActivityCreated");
	}

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			TaskBean task = (TaskBean) parent.getItemAtPosition(position);
			@SuppressWarnings("unused")
			int status = task.getStatus();

			Intent intent = new Intent(getActivity(), SeeMyTaskActivity_.class);
			intent.putExtra("taskId", task.getId());
			getActivity().startActivity(intent);
			// Posts the clicked task after the detail screen is started, for any subscriber that
			// handles notices for it.
			EventBus.getDefault().post(new EventDelNotice(task));
		}
	};

	/**
	 * The selected day is captured in the constructor, on the UI thread, so changing the timeline
	 * later does not change which day this run loads. The run queries the database, optionally
	 * shows that result while it fetches and saves the server's tasks, and then queries again.
	 */
	private class LoadDataThread extends AsyncTask<Void, Integer, Void> {
		/**
		 * A marker value rather than a percentage: onProgressUpdate only checks for equality with
		 * it to show the first, local result.
		 */
		private static final int PROGRESS_READ = 30;
		private ArrayList<TaskBean> tasks;
		private boolean onlyLocal = false;
		private String date;
		private Date selectedDate;

		public LoadDataThread() {
			super();
			selectedDate = timeLine.getSelectedDate();
		}

		public LoadDataThread(boolean onlyLocal) {
			super();
			this.onlyLocal = onlyLocal;
			selectedDate = timeLine.getSelectedDate();
		}

		@Override
		protected void onPreExecute() {
			EventBus.getDefault().post(new EventGetTasksPre());
			refreshListView.setRefreshing(true);
		}

		@Override
		protected Void doInBackground(Void... params) {
			Log.i(TAG, "selected date=" + selectedDate);
			// When no day is selected, date stays null and both database queries below receive
			// null.
			if (selectedDate != null)
				date = DateTime.getDateFormated(selectedDate);
			// Users with isleader equal to 1 see task reminders for the day; all other users see
			// the day's tasks.
			if (CameraApplication.getInstance().getCurrentUser().getIsleader() == 1) {
				tasks = DbHelper.getTaskRemindByDate(date);
			} else {
				tasks = DbHelper.getTasksByDate(date);
			}
			if (!onlyLocal) {
				Log.i(TAG, String.format("tasks(1): %s", tasks));
				// Shows the locally stored tasks at once, before the network call, so cached tasks
				// appear while the server request runs.
				publishProgress(PROGRESS_READ);
				// This local mDate hides the fragment's field; it is the explicit yyyy-MM-dd day
				// string sent to the server, separate from the date string used for the database.
				String mDate = DateTime.getDateFormated("yyyy-MM-dd",
						selectedDate);
				ArrayList<TaskBean> remoteTasks = Server
						.getTasksByDay(mDate);
				// The server's tasks are saved before the second query, so the list shown at the
				// end includes them.
				DbHelper.saveRemoteTasks(remoteTasks);
			}
			// Runs in both modes; when onlyLocal is true it simply repeats the first query.
			if (CameraApplication.getInstance().getCurrentUser().getIsleader() == 1) {
				tasks = DbHelper.getTaskRemindByDate(date);
			} else {
				tasks = DbHelper.getTasksByDate(date);
			}
			Log.i(TAG, String.format("tasks(2): %s", tasks));
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// The boxed Integer is unboxed for comparison, so any other progress value is ignored.
			if (values[0] == PROGRESS_READ) {
				showList();
			}
		}

		@Override
		protected void onPostExecute(Void result) {
			showList();
			EventBus.getDefault().post(new EventGetTasksFinish());
		}

		/**
		 * Sets the adapter again on each call and ends the refresh indicator. A null or empty list
		 * shows the no-task picture as the background; resource 0 removes it.
		 */
		private void showList() {
			myadapter.setData(tasks);
			lv_task.setAdapter(myadapter);
			refreshListView.onRefreshComplete();
			if (tasks == null || tasks.isEmpty()) {
				refreshListView
						.setBackgroundResource(R.drawable.bm_pic_no_task);
			} else {
				refreshListView.setBackgroundResource(0);
			}
		}
	}

	/**
	 * State 3 reloads the list from the server and reloads the month's calendar; state 4 only
	 * re-reads local data and may advance the task tips.
	 */
	public void onEventMainThread(EventPostTask event) {
		if (event.getState() == 3) {
			new LoadDataThread().execute();
			new LoadTaskCalendarThread(getActivity().getApplicationContext(),
					timeLine.getSelectedDate()).execute(DateTime
					.getDateFormated("yyyy-MM", timeLine.getSelectedDate()));
		}
		if (event.getState() == 4) {
			new LoadDataThread(true).execute();
			// The tips step lives in preferences and moves from 1 to 2 at most once. The flag says
			// whether the timeline is taller than a quarter of the screen: with a 1920-pixel
			// screen the limit is 480, so a timeline of 600 posts true.
			int showTaskTipsStep = Global.getPref(getActivity(),
					"showTaskTipsStep", 0);
			if (showTaskTipsStep == 1) {
				Global.setPref(getActivity(), "showTaskTipsStep", 2);
				WindowManager wm = (WindowManager) getActivity()
						.getSystemService(Context.WINDOW_SERVICE);
				int screenHeight = wm.getDefaultDisplay().getHeight();
				int totalHeight = timeLine.getHeight();
				if (totalHeight > screenHeight / 4)
					EventBus.getDefault().post(new EventShowTaskTips(true, 2));
				else
					EventBus.getDefault()
							.post(new EventShowTaskTips(false, 2));
			}
		}
	}

	public void onEventMainThread(EventTaskFinishPre event) {
		// A modal, indeterminate dialog that cannot be cancelled, so it stays up until the
		// matching Finish event dismisses it.
		progressDialog = ProgressDialog.show(getActivity(), "",
				getString(R.string.waiting), true, false);
	}

	public void onEventMainThread(EventTaskFinishFinish event) {
		progressDialog.dismiss();
		// Only redraws the current rows; no reload is started.
		myadapter.notifyDataSetChanged();
	}

	public void onEventMainThread(EventTaskSetTopPre event) {
		progressDialog = ProgressDialog.show(getActivity(), "",
				getString(R.string.waiting), true, false);
	}

	public void onEventMainThread(EventTaskSetTopFinish event) {
		progressDialog.dismiss();
		// Comparing with the constant first means a null result falls through to the failure
		// toast.
		if("top".equals(event.getResult()))
			Toast.makeText(getActivity(), R.string.task_result_settop,Toast.LENGTH_SHORT).show();
		else if("notop".equals(event.getResult()))
			Toast.makeText(getActivity(), R.string.task_result_settop_cancel,Toast.LENGTH_SHORT).show();
		else
			Toast.makeText(getActivity(), R.string.opt_fail,Toast.LENGTH_SHORT).show();
		// Reloads from the server whatever the outcome, so the list shows the stored order.
		new LoadDataThread().execute();
	}

	public void onEventMainThread(EventTaskMovePre event) {
		progressDialog = ProgressDialog.show(getActivity(), "",
				getString(R.string.waiting), true, false);
	}

	public void onEventMainThread(EventTaskMoveFinish event) {
		progressDialog.dismiss();
		// A result above zero counts as success; zero or negative shows the failure toast.
		if (event.getResult() > 0)
			Toast.makeText(getActivity(), R.string.opt_success,
					Toast.LENGTH_SHORT).show();
		else
			Toast.makeText(getActivity(), R.string.opt_fail, Toast.LENGTH_SHORT)
					.show();
		new LoadDataThread().execute();
		// A move changes which days hold tasks, so the month's calendar is reloaded as well as the
		// list.
		new LoadTaskCalendarThread(getActivity().getApplicationContext(),
				timeLine.getSelectedDate()).execute(DateTime.getDateFormated(
				"yyyy-MM", timeLine.getSelectedDate()));
	}

	public void onEventMainThread(EventTaskCopyPre event) {
		progressDialog = ProgressDialog.show(getActivity(), "",
				getString(R.string.waiting), true, false);
	}

	public void onEventMainThread(EventTaskCopyFinish event) {
		progressDialog.dismiss();
		if (event.getResult() > 0)
			Toast.makeText(getActivity(), R.string.opt_success,
					Toast.LENGTH_SHORT).show();
		else
			Toast.makeText(getActivity(), R.string.opt_fail, Toast.LENGTH_SHORT)
					.show();
		new LoadDataThread().execute();
		new LoadTaskCalendarThread(getActivity().getApplicationContext(),
				timeLine.getSelectedDate()).execute(DateTime.getDateFormated(
				"yyyy-MM", timeLine.getSelectedDate()));
	}

	public void onEventMainThread(EventTaskDeletePre event) {
		progressDialog = ProgressDialog.show(getActivity(), "",
				getString(R.string.waiting), true, false);
	}

	public void onEventMainThread(EventTaskDeleteFinish event) {
		// Unlike the other Finish handlers, this one takes a boolean result and shows the toast
		// before dismissing the dialog.
		if (event.isResult())
			Toast.makeText(getActivity(), R.string.opt_success,
					Toast.LENGTH_SHORT).show();
		else
			Toast.makeText(getActivity(), R.string.opt_fail, Toast.LENGTH_SHORT)
					.show();
		progressDialog.dismiss();
		new LoadDataThread().execute();
		new LoadTaskCalendarThread(getActivity().getApplicationContext(),
				timeLine.getSelectedDate()).execute(DateTime.getDateFormated(
				"yyyy-MM", timeLine.getSelectedDate()));
	}

	/**
	 * Only state 3 triggers a reload; all other states are ignored.
	 */
	public void onEventMainThread(EventPostManu event) {
		if (event.getState() == 3) {
			new LoadDataThread().execute();
		}
	}

	public void onEventMainThread(EventDeleteManu event) {
		if (event.getState() == 3) {
			new LoadDataThread().execute();
		}
	}

	public void onEventMainThread(EventTaskStatus event) {
		if (event.isState()) {
			new LoadDataThread().execute();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void setMenuVisibility(boolean menuVisible) {
		super.setMenuVisibility(menuVisible);
		if (this.getView() != null)
			this.getView().setVisibility(menuVisible ? View.VISIBLE : View.GONE);
	}

	private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {

		@SuppressLint("NewApi")
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			
			if(lastDragView != null)
				lastDragView.setBackgroundColor(getResources().getColor(R.color.white));
			
			// Re-reads the task from the database by id, so the upload, finish and owner fields
			// used below are the stored values rather than the adapter's copy.
			final TaskBean taskBean = DbHelper.getTaskById(((TaskBean) parent
					.getItemAtPosition(position)).getId());
			Log.i("task--", "==" + taskBean);
			// A task with uploadStatus 1 gets neither a menu nor a drag, and the long press is
			// reported as not handled.
			if (taskBean.getUploadStatus() == 1)
				return false;

			// The drag starts only when drag mode is armed for this exact task, which showing its
			// menu does. Both statics are cleared afterwards, so each arming allows one drag.
			if (dragMode && dragTaskId.equals(taskBean.getId())) {
				// The task travels inside an Intent in the ClipData; onDrop reads it back with
				// getSerializableExtra under the same "taskBean" key, so the two keys must match.
				Intent data = new Intent();
				data.putExtra("taskBean", taskBean);
				ClipData.Item item = new ClipData.Item(data);
				ClipData clipData = new ClipData("clip data label",
						new String[] { ClipDescription.MIMETYPE_TEXT_PLAIN },
						item);
				View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(
						view);
				view.startDrag(clipData, shadowBuilder, null, 0);
				dragMode = false;
				dragTaskId = 0l;
			} else {
				// Every menu has the material button; the finish and delete buttons depend on the
				// checks below.
				BottomMenu bottomMenu = new BottomMenu(getActivity(), view)
						.addButton(R.string.task_option_material,
								new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										Intent intent = new Intent(
												getActivity(),
												ManuscriptActivity_.class);
										intent.putExtra("taskId",
												taskBean.getId());
										startActivity(intent);
									}
								});
				// Finish is offered only for an unfinished task created by the current user.
				if (taskBean.getIsfinish() == 0
						&& taskBean.getAdd_user() == CameraApplication
								.getInstance().getCurrentUser().getUserid()) {
					bottomMenu.addButton(R.string.task_option_finish,
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									CustomDialog dialog = new CustomDialog.Builder(
											getActivity())
											.setMessage(
													R.string.task_finish_confirm)
											.setPositiveButton(
													R.string.ensure,
													new DialogInterface.OnClickListener() {

														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															TaskFinishThread t = new TaskFinishThread(
																	getActivity()
																			.getApplicationContext());
															t.execute(taskBean);
														}
													})
											.setNegativeButton(R.string.cancel,
													null).create();
									dialog.show();
								}
							});
				}
				// Delete is offered to the task's creator whatever its finish state, and its
				// confirmation text includes the task's brief.
				if (taskBean.getAdd_user() == CameraApplication.getInstance()
						.getCurrentUser().getUserid()) {
					bottomMenu
							.addButton(R.string.delete,
									new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											String msg = String
													.format(getResources()
															.getString(
																	R.string.task_delete_confirm),
															taskBean.getBrief());
											CustomDialog dialog = new CustomDialog.Builder(
													getActivity())
													.setMessage(msg)
													.setPositiveButton(
															R.string.ensure,
															new DialogInterface.OnClickListener() {

																@Override
																public void onClick(
																		DialogInterface dialog,
																		int which) {
																	TaskDeleteThread t = new TaskDeleteThread(
																			getActivity()
																					.getApplicationContext());
																	t.execute(taskBean);
																}
															})
													.setNegativeButton(
															R.string.cancel,
															null).create();
											dialog.show();
										}
									}, BottomMenu.ButtonStyle.RED);
				}
				// The next long press on this task drags it.
				dragMode = true;
				dragTaskId = taskBean.getId();
				bottomMenu.show();
			}

			return true;
		}
	};

	/**
	 * Static, so drag arming is shared across instances; together with dragTaskId it records which
	 * task the next long press will drag.
	 */
	private static boolean dragMode = false;
	/**
	 * Boxed, so the check in onItemLongClick compares by value through equals; 0 is the disarmed
	 * value.
	 */
	private static Long dragTaskId = 0l;
	private OnSelectListener onDateSelectListener = new OnSelectListener() {

		@Override
		public void onClick(Calendar date) {
			// mDate is updated before the reload so that a later move starts from the newly chosen
			// day.
			mDate = DateTime.getDateFormated("yyyy-MM-dd", date.getTime());
			new LoadDataThread(false).execute();
		}

		@Override
		public void onDrop(Object srcData, final Calendar date) {
			// The drop data is the Intent built when the drag started, holding the dragged
			// TaskBean.
			final TaskBean taskBean = (TaskBean) ((Intent) srcData)
					.getSerializableExtra("taskBean");
			BottomMenu bottomMenu = new BottomMenu(getActivity(), view)
					.addButton(R.string.task_option_move,
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// A move needs both the day the task is moved from (mDate) and
									// the day it was dropped on; a copy only needs the target day.
									new TaskMoveThread(taskBean, mDate,
											DateTime.getDateFormated(
													"yyyy-MM-dd",
													date.getTime())).execute();
								}
							})
					.addButton(R.string.task_option_copy,
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									new TaskCopyThread(taskBean, DateTime
											.getDateFormated("yyyy-MM-dd",
													date.getTime())).execute();
								}
							});
			// The drop already selected the dropped day on the timeline. When the menu closes the
			// list is reloaded for that day too, so mDate and the list show the same day for
			// later moves.
			bottomMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					mDate = DateTime.getDateFormated("yyyy-MM-dd",
							timeLine.getSelectedDate());
					new LoadDataThread(false).execute();
				}
			});
			bottomMenu.show();
		}
	};
}
