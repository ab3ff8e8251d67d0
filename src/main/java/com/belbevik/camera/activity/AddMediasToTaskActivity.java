/*
 * Lets the user attach pending text, pictures, videos and audio, passed in through the launching
 * intent, to an existing task or folder picked from two lists. onCreate reads the extras, then
 * init starts LoadFolderTask, which fetches folders and tasks from the server, stores them through
 * DbHelper and binds them to the two adapters. A tap on either list calls addMediasToTask, which
 * turns each non-empty input into a message bean, saves it locally and queues an upload job. For a
 * plain task it then opens the manuscript screen; for a folder it either goes to the task list or
 * shows a save dialog, depending on isSend.
 */
package com.belbevik.camera.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.belbevik.camera.BaseActivity;
import com.belbevik.camera.CameraApplication;
import com.belbevik.camera.R;
import com.belbevik.camera.bean.AudioBean;
import com.belbevik.camera.bean.FolderManuBean;
import com.belbevik.camera.bean.ManuBean;
import com.belbevik.camera.bean.PictureBean;
import com.belbevik.camera.bean.TaskBean;
import com.belbevik.camera.bean.VideoBean;
import com.belbevik.camera.data.DbHelper;
import com.belbevik.camera.data.Global;
import com.belbevik.camera.events.EventFinishActivity;
import com.belbevik.camera.events.EventPostTask;
import com.belbevik.camera.events.EventStopVoice;
import com.belbevik.camera.jobqueue.JobManager;
import com.belbevik.camera.jobs.PostFolderManuJob;
import com.belbevik.camera.jobs.PostManuJob;
import com.belbevik.camera.server.Server;
import com.belbevik.camera.utils.JSONUtils;
import com.belbevik.camera.utils.JacksonMapper;
import com.belbevik.camera.view.CustomDialog;
import com.belbevik.camera.view.TitleBar;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONObject;

@EActivity
public class AddMediasToTaskActivity extends BaseActivity {

	SimpleTaskAdapter adapter;
	@ViewById
	TitleBar titleBar;
	@ViewById
	ListView listTasks;
	@ViewById
	ListView listFolder;
	/**
	 * Both start empty and are replaced wholesale by LoadFolderTask after a successful parse, not
	 * filled in place.
	 */
	ArrayList<TaskBean> tasks = new ArrayList<TaskBean>();
	ArrayList<TaskBean> folders = new ArrayList<TaskBean>();
	ArrayList<VideoBean> videoList;
	String from;
	String manuWords;
	/**
	 * These media lists are null when the launching intent lacks the extra; each kind is used only
	 * when it is non-null and non-empty.
	 */
	ArrayList<PictureBean> addPictures;
	ArrayList<VideoBean> addVideos;
	private ProgressDialog progressDialog;
	ArrayList<AudioBean> addAudios;
	JobManager jobManager; // 异步任务管理器
	int manuType; // 最后加入的流程类型
	FolderAdapter folderAdapter;
	String txtDescription;
	private int authorize;
	/**
	 * Defaults to 1 when the extra is missing; it is consulted only for folder targets, where 1
	 * sends at once and any other value shows the upload dialog.
	 */
	private int isSend;
	private String selectedContactIds;

	public AddMediasToTaskActivity() {
		super(R.string.main_title);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		jobManager = CameraApplication.getInstance().getJobManager();
		Intent intent = getIntent();
		from = intent.getStringExtra("from");
		manuWords = intent.getStringExtra("text");
		addPictures = (ArrayList<PictureBean>) intent
				.getSerializableExtra("addPictures");
		addVideos = (ArrayList<VideoBean>) intent
				.getSerializableExtra("addVideos");
		addAudios = (ArrayList<AudioBean>) intent
				.getSerializableExtra("addAudios");
		txtDescription = intent.getStringExtra("description");
		authorize = intent.getIntExtra("authorize", 0);
		isSend = intent.getIntExtra("isSend", 1);
		selectedContactIds = intent.getStringExtra("selectIds");
		videoList = new ArrayList<VideoBean>();

		log("onCreate, from: %s", from);
		log("onCreate, manuWords: %s", manuWords);
		log("onCreate, addPictures: %s", addPictures);
		log("onCreate, addVideos: %s", addVideos);
		log("onCreate, addAudios: %s", addAudios);
		log("is ="+authorize+"="+isSend+"---"+selectedContactIds);
		// The layout must be set before init, because init uses the injected views titleBar,
		// listTasks and listFolder.
		setContentView(R.layout.activity_add_medias);
		init();
	}

	void init() {
		titleBar.setLeftIcon(R.drawable.bt_shape_back);
		titleBar.setMiddleText(R.string.task_add_to);
		titleBar.setOnLeftClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		adapter = new SimpleTaskAdapter(context);
		folderAdapter = new FolderAdapter(context);
		// Neither list view gets an adapter until this task's onPostExecute binds one, so rows can
		// only be tapped after loading succeeds.
		new LoadFolderTask().execute();

		listTasks.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				TaskBean taskBean = (TaskBean) parent
						.getItemAtPosition(position);
				log("saved task==" + taskBean);
				// Finished tasks refuse new media with a toast; the folder list below has no such
				// check.
				if (taskBean.getIsfinish() == 1) {// 已完成
					toast(R.string.task_finished_not_add);
				} else {
					addMediasToTask(taskBean);
				}
			}
		});

		listFolder.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				TaskBean taskBean = (TaskBean) parent
						.getItemAtPosition(position);
				addMediasToTask(taskBean);
			}

		});

	}

	@Click
	void btnAddTask() {
		// Opens task creation without passing on the pending media extras.
		Intent intent = new Intent(context, CreateTaskActivity_.class);
		startActivity(intent);
	}
	
	/**
	 * Used only for folder targets when isSend is not 1. The dialog is half the screen width;
	 * dismissing it in any way opens ChooseMediasActivity in select mode with type 4, finishes
	 * this screen and posts EventFinishActivity for any subscribers.
	 */
	private void showUploadDialog() {
		 View view = LayoutInflater.from(context).inflate(R.layout.dialog_save_clound, null);
		 Dialog addDialog = new Dialog(context, R.style.transparent_dialog);
		 addDialog.setContentView(view);
		 Window window = addDialog.getWindow();
		 WindowManager.LayoutParams params = window.getAttributes();
		 params.width = Global.gScreenWidth / 2;
		 addDialog.onWindowAttributesChanged(params);
		 addDialog.show();
		 addDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				
				Intent intent = new Intent(context, ChooseMediasActivity_.class);
				intent.putExtra("from", "MainActivity");
				intent.putExtra("type", 4);
				intent.putExtra("action", "select");
				intent.putExtra("target", "AddMediasActivity");
				startActivity(intent);
				finish();
				EventBus.getDefault().post(new EventFinishActivity());
			}
		});
	}

	private void loadTasks() {
		log("tasks == " + tasks);
		adapter.setData(tasks);
		listTasks.setAdapter(adapter);
	}

	private void addToConfirm(final TaskBean task) {
		CustomDialog dialog = new CustomDialog.Builder(context)
				.setMessage(getString(R.string.task_add_to) + task.getBrief())
				.setPositiveButton(R.string.ensure, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).setNegativeButton(R.string.cancel, null).create();
		dialog.show();
	}

	/**
	 * Builds one entry per non-empty input in a fixed order (text, pictures, videos, audio), so
	 * manuType ends as the type of the last one added: with text and an audio list it is set to 1,
	 * then 5. Every entry carries the task's rid and brief, and the non-text entries share
	 * txtDescription as their message.
	 */
	private void addMediasToTask(TaskBean task) {
		ArrayList<ManuBean> manus = new ArrayList<ManuBean>();
		if (task != null) {
			if (!TextUtils.isEmpty(manuWords)) {
				manuType = 1;
				ManuBean manu = new ManuBean(1);
				manu.setTaskId(task.getRid());
				manu.setMessage(manuWords);
				manu.setModified(true);
				manu.setTitle(task.getBrief());
				// Text and picture entries store add_time in seconds (getTime()/1000); the video
				// and audio entries below store the raw millisecond value.
				manu.setAdd_time(new Date().getTime() / 1000);
				manus.add(manu);
				log("textmanus == " + manus);
			}

			if (addPictures != null && addPictures.size() > 0) {
				manuType = 4;
				ManuBean manu = new ManuBean();
				manu.setTaskId(task.getRid());
				manu.setType(4);
				manu.setAdd_time(new Date().getTime() / 1000);
				manu.setPictures(addPictures);
				manu.setTitle(task.getBrief());
				manu.setMessage(txtDescription);
				manu.setModified(true);
				manus.add(manu);
			}

			if (addVideos != null && addVideos.size() > 0) {
				manuType = 6;
				ManuBean manu = new ManuBean();
				manu.setTaskId(task.getRid());
				manu.setType(6);
				manu.setAdd_time(new Date().getTime());
				manu.setVideos(addVideos);
				manu.setTitle(task.getBrief());
				manu.setMessage(txtDescription);
				manu.setModified(true);
				manus.add(manu);
			}

			if (addAudios != null && addAudios.size() > 0) {
				manuType = 5;
				ManuBean manu = new ManuBean();
				manu.setTaskId(task.getRid());
				manu.setType(5);
				manu.setAdd_time(new Date().getTime());
				manu.setAudios(addAudios);
				manu.setTitle(task.getBrief());
				manu.setMessage(txtDescription);
				manu.setModified(true);
				manus.add(manu);
			}
		}
		// Entries are saved locally before any job is queued; when no input was supplied the list
		// is empty, but the save still runs.
		DbHelper.modifyManus(task.getRid(), manus);
		// Folder 0 means a plain task and 1 a folder; any other value saves the entries but queues
		// no job and stays on this screen.
		if (task.getFolder() == 0) {// 非文件夹
			// The stored row, so the job saves it in place rather than as a second copy of the task.
			jobManager.addJob(new PostManuJob(context, DbHelper.getTaskByRid(task.getRid()), manus));
			Intent intent = new Intent(context, ManuscriptActivity_.class);
			intent.putExtra("taskRid", task.getRid());
			intent.putExtra("from", "AddMediaActivity");
			// Tells ManuscriptActivity which kind was added last; it keeps its previous value,
			// initially 0, when nothing was added.
			intent.putExtra("manuType", manuType);
			startActivity(intent);
			finish();
		} else if (task.getFolder() == 1) {// 文件夹
			// Folder entries are keyed by the task's title, not its rid.
			addManusToFolder(task.getTitle());
			if(isSend == 1){//立即发送
				Intent intent = new Intent(context, TaskListActivity_.class);
				startActivity(intent);
			  finish();
			}else{//保存到云端 定时发送
				showUploadDialog();
			}
			
		}
	}

	// 文件夹消息发送
	private void addManusToFolder(String folderName) {
		// Follows the same four cases and order as addMediasToTask but builds FolderManuBean
		// entries tagged with the folder name instead of a task id, then saves the whole list and
		// queues a single PostFolderManuJob for it.
		ArrayList<FolderManuBean> manus = new ArrayList<FolderManuBean>();
		if (!TextUtils.isEmpty(manuWords)) {
			FolderManuBean manu = new FolderManuBean(1);
			manu.setMessage(manuWords);
			manu.setModified(true);
			manu.setAdd_time(new Date().getTime() / 1000);
			manu.setFoldername(folderName);
			manus.add(manu);
			log("textmanus == " + manus);
		}

		if (addPictures != null && addPictures.size() > 0) {
			FolderManuBean manu = new FolderManuBean(4);
			manu.setAdd_time(new Date().getTime() / 1000);
			manu.setPictures(addPictures);
			manu.setMessage(txtDescription);
			manu.setModified(true);
			manu.setFoldername(folderName);
			manus.add(manu);
		}

		if (addVideos != null && addVideos.size() > 0) {
			FolderManuBean manu = new FolderManuBean();
			manu.setType(6); // 视频消息的manuType为6
			manu.setAdd_time(new Date().getTime());
			manu.setVideos(addVideos);
			manu.setMessage(txtDescription);
			manu.setModified(true);
			manu.setFoldername(folderName);
			manus.add(manu);
		}

		if (addAudios != null && addAudios.size() > 0) {
			FolderManuBean manu = new FolderManuBean();
			manu.setType(5);
			manu.setAdd_time(new Date().getTime());
			manu.setAudios(addAudios);
			manu.setMessage(txtDescription);
			manu.setModified(true);
			manu.setFoldername(folderName);
			manus.add(manu);
		}
		DbHelper.modifyFolderManus(manus);
		jobManager.addJob(new PostFolderManuJob(manus));
	}

	public void onEventMainThread(EventPostTask event) {

	}

	@Override
	protected void goBack() {
		super.goBack();
		// Posted after the base goBack so that EventStopVoice subscribers are told to stop when
		// this screen is left.
		EventBus.getDefault().post(new EventStopVoice(true));
	}
	
	/**
	 * Fetches in doInBackground, then does all parsing, database saving and adapter binding in
	 * onPostExecute on the main thread, where touching the list views is allowed.
	 */
	class LoadFolderTask extends AsyncTask<Void, Integer, Void> {
		private JSONObject jsonObject;
		private ObjectMapper mapper = JacksonMapper.getInstance();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			
			 // Kept in a field because the result type is Void; onPostExecute reads the response
			 // from here.
			 jsonObject = Server.getFolderAndTask();
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			// value.folder and value.topic are paths into the response; both arrays become
			// TaskBean lists, and each bean's folder flag later decides which branch
			// addMediasToTask takes.
			JSONArray folderArray = JSONUtils.filterArray(jsonObject, "value.folder");
			JSONArray taskArray = JSONUtils.filterArray(jsonObject, "value.topic");
			// If parsing throws, neither list is replaced, nothing is saved or bound, and the user
			// is told that the lists could not be loaded.
			try {
				ArrayList<TaskBean> newFolders = mapper.readValue(folderArray.toString(), new TypeReference<ArrayList<TaskBean>>() {
				});
				ArrayList<TaskBean> newTasks = mapper.readValue(taskArray.toString(), new TypeReference<ArrayList<TaskBean>>() {
				});
				// Fields are assigned only after both parses succeed, so a failure on the second
				// array leaves the first list unchanged as well.
				folders = newFolders;
				tasks = newTasks;
		
			} catch (IOException e) {
				e.printStackTrace();
				toast(R.string.opt_fail);
				return;
			}
			// Reached only on a successful parse; folders and tasks go through the same save call.
			DbHelper.saveRemoteTasks(folders);
			DbHelper.saveRemoteTasks(tasks);
			log("tasks == " + tasks);
			adapter.setData(tasks);
			listTasks.setAdapter(adapter);
			folderAdapter.setData(folders);
			listFolder.setAdapter(folderAdapter);	
			
		}
	}
	
	/**
	 * Shows each bean's brief in an item_task_simple row; its row binding matches
	 * SimpleTaskAdapter's.
	 */
	class FolderAdapter extends BaseAdapter {
		private ArrayList<TaskBean> data;
		private int resource = R.layout.item_task_simple;
		private Context context;

		public FolderAdapter(Context context) {
			super();
			this.context = context;
		}

		/**
		 * Keeps the list reference it is given, not a copy, and asks the bound view to redraw.
		 */
		public void setData(ArrayList<TaskBean> data) {
			this.data = data;
			notifyDataSetChanged();
		}

		public ArrayList<TaskBean> getData() {
			return this.data;
		}

		@Override
		public int getCount() {
			// A null list, before setData is called, counts as empty, so the ListView draws no
			// rows.
			return data == null ? 0 : data.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the TaskBean itself, which the folder click listener casts back from
			// getItemAtPosition.
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are just positions, so they carry no identity once the list is replaced.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycled rows carry their ViewHolder in the tag set on first inflation, so
			// findViewById runs once per row view.
			if (convertView != null) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				convertView = LayoutInflater.from(context).inflate(resource,
						null);
				holder = new ViewHolder();
				holder.txtTitle = (TextView) convertView
						.findViewById(R.id.txt_title);
				convertView.setTag(holder);
			}
			TaskBean taskBean = data.get(position);
			holder.txtTitle.setText(taskBean.getBrief());
			return convertView;
		}

		class ViewHolder {
			TextView txtTitle;
		}

	}

	/**
	 * Backs listTasks with the same row binding as FolderAdapter; getItem hands the TaskBean to
	 * the click listener that checks isfinish.
	 */
	class SimpleTaskAdapter extends BaseAdapter {
		private static final String TAG = "SimpleTaskAdapter";
		private ArrayList<TaskBean> data;
		private int resource = R.layout.item_task_simple;
		private Context context;

		public SimpleTaskAdapter(Context context) {
			super();
			this.context = context;
		}

		public void setData(ArrayList<TaskBean> data) {
			this.data = data;
			notifyDataSetChanged();
		}

		public ArrayList<TaskBean> getData() {
			return this.data;
		}

		@Override
		public int getCount() {
			// Null data counts as zero rows, as in FolderAdapter.
			return data == null ? 0 : data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// The tag on a recycled view always holds the ViewHolder set below, because only this
			// method inflates rows for this adapter.
			if (convertView != null) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				convertView = LayoutInflater.from(context).inflate(resource,
						null);
				holder = new ViewHolder();
				holder.txtTitle = (TextView) convertView
						.findViewById(R.id.txt_title);
				convertView.setTag(holder);
			}
			// Reads from the list passed to setData, so replacing that list requires another
			// setData call to refresh the rows.
			TaskBean taskBean = data.get(position);
			holder.txtTitle.setText(taskBean.getBrief());
			return convertView;
		}

		class ViewHolder {
			TextView txtTitle;
		}

	}

}
