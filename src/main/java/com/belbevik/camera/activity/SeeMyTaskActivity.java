/*
 * Shows one task's details and lets the user act on it: a leader can accept or reject it, anyone
 * can post comments, and partners can be chosen. init() finds the task in the local database or in
 * the intent, then TaskDetailThread fetches a fresh copy and bindData() fills the views from the
 * shared field mTask. The accept, reject and refresh background tasks and the
 * EventGetTaskDetailPre handler all write the one loadingDialog field. Partner changes, from
 * onActivityResult or EventPushPartner, are saved with DbHelper, queued as a PostTaskJob and then
 * close the screen through showAddDialog. bindData() must only run once mTask is non-null.
 */
package com.belbevik.camera.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belbevik.camera.BaseActivity;
import com.belbevik.camera.CameraApplication;
import com.belbevik.camera.R;
import com.belbevik.camera.bean.CommentBean;
import com.belbevik.camera.bean.ContactBean;
import com.belbevik.camera.bean.PartnerBean;
import com.belbevik.camera.bean.TaskBean;
import com.belbevik.camera.data.DbHelper;
import com.belbevik.camera.data.Global;
import com.belbevik.camera.events.EventGetTaskDetailFinish;
import com.belbevik.camera.events.EventGetTaskDetailPre;
import com.belbevik.camera.events.EventPushPartner;
import com.belbevik.camera.events.EventSubmitMessage;
import com.belbevik.camera.events.EventTaskStatus;
import com.belbevik.camera.jobqueue.JobManager;
import com.belbevik.camera.jobs.PostTaskJob;
import com.belbevik.camera.server.Server;
import com.belbevik.camera.server.SubmitMessageThread;
import com.belbevik.camera.utils.DateTime;
import com.belbevik.camera.utils.Utils;
import com.belbevik.camera.view.CustomDialog;
import com.belbevik.camera.view.ExpandedListView;
import com.belbevik.camera.view.LoadingDialog;
import com.belbevik.camera.view.TitleBar;
import com.belbevik.camera.view.wheelview.WheelMain;
import com.belbevik.camera.view.wheelview.WheelMain.OnTimeChangedListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import de.greenrobot.event.EventBus;
import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

import org.androidannotations.annotations.CheckedChange;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.EditorAction;
import org.androidannotations.annotations.ViewById;

@EActivity
public class SeeMyTaskActivity extends BaseActivity {

	/**
	 * Tells selectDateTime which field, txtTimeStart or txtTimeEnd, the picker reads its start
	 * value from and writes its result back to.
	 */
	private enum TimeType {
		START, END
	}
	
	private static String TAG = SeeMyTaskActivity.class.getSimpleName();

	/**
	 * Set in init(); used to queue a PostTaskJob whenever the partner list changes to a non-empty
	 * one.
	 */
	private JobManager jobManager;

	/**
	 * Holds the receive and refuse buttons; bindData shows it only to a leader viewing a task
	 * whose status is 1.
	 */
	@ViewById
	LinearLayout layoutBottom;
	@ViewById
	TitleBar titleBar;

	@ViewById
	TextView txtTitle;
	@ViewById
	TextView txtContent;
	@ViewById
	CheckBox checkDay;
	@ViewById
	TextView txtTimeStart;
	@ViewById
	TextView txtTimeEnd;
	@ViewById
	TextView txtLocation;
	@ViewById
	TextView txtInterviewtel;
	@ViewById
	TextView txtInterviewer;
	@ViewById
	TextView txtPartner;

	@ViewById
	RelativeLayout main;
	private Dialog timeDialog;
	/**
	 * The popup most recently opened by selectDateTime, kept so that onShowLockView can dismiss
	 * it.
	 */
	private PopupWindow timePopup;

	@ViewById
	Button btReceive;
	@ViewById
	Button btRefuse;
	@ViewById
	Button btDetail;

	@ViewById
	RelativeLayout layoutPartner;
	@ViewById
	ExpandedListView lvMessage;
	@ViewById
	LinearLayout layoutMessage;
	@ViewById
	EditText txtMessage;
	/**
	 * Created in init(); TaskDetailThread and txtMessage() replace its list, which is then
	 * reattached to lvMessage.
	 */
	private MessageAdapter messageAdapter;

	@ViewById
	View view1;
	@ViewById
	View view2;

	/**
	 * ReceiveThread, RefuseThread and the EventGetTaskDetailPre handler each overwrite this field,
	 * so a later dismiss() closes whichever dialog was created last.
	 */
	private LoadingDialog loadingDialog;

	ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Avatar options: decoded at a power-of-two sample size, pic_default shown while loading,
	 * pic_empty for an empty URI or a failed load, cached in memory and on disk.
	 */
	DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
			.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).showImageOnLoading(R.drawable.pic_default)
			.showImageForEmptyUri(R.drawable.pic_empty).showImageOnFail(R.drawable.pic_empty).cacheInMemory(true)
			.cacheOnDisk(true).build();

	public SeeMyTaskActivity() {
		super(R.string.main_title);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_see_task);
		// init() uses the injected views, so it has to run after setContentView.
		init();
	}

	void init() {
		jobManager = CameraApplication.getInstance().getJobManager();

		// titlebar
		titleBar.setLeftIcon(R.drawable.bt_shape_back);
		titleBar.setMiddleText(R.string.task_title);
		titleBar.setOnLeftClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				goBack();
			}
		});

		btDetail.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
		messageAdapter = new MessageAdapter();
		// Extras are tried in this order and only the first present one is used. A stored task by
		// id or by title is refreshed from the server, a bare rid is only fetched, and a
		// serialized task is shown at once, then refreshed.
		if (getIntent().hasExtra("taskId")) {
			// The id defaults to 0 when it can't be read; if no stored task matches, mTask stays
			// null and neither a fetch nor a bind happens.
			mTask = DbHelper.getTaskById(getIntent().getLongExtra("taskId", 0));
			if (mTask != null) {
				new TaskDetailThread(mTask.getRid()).execute();
			}
		} else if (getIntent().hasExtra("taskRid")) {
			// Only a server id is known here, so mTask stays null and the screen stays empty until
			// TaskDetailThread returns a task.
			int rid = getIntent().getIntExtra("taskRid", 0);
			new TaskDetailThread(rid).execute();
		} else if (getIntent().hasExtra("taskname")) {
			mTask = DbHelper.getTaskByTitle(getIntent().getStringExtra("taskname"));
			if (mTask != null) {
				new TaskDetailThread(mTask.getRid()).execute();
			}
		} else if (getIntent().hasExtra("task")) {
			// The serialized task is bound at once so the screen is filled before the network
			// refresh finishes.
			mTask = (TaskBean) getIntent().getSerializableExtra("task");
			bindData();
			new TaskDetailThread(mTask.getRid()).execute();
		}
		Log.i(TAG, String.format("onCreate,task: %s", mTask));
	}

	/**
	 * Requires mTask to be non-null. It is called from init(), TaskDetailThread.onPostExecute and
	 * the EventGetTaskDetailFinish handler.
	 */
	private void bindData() {
		Log.i(TAG, String.format("bindData,task: %s", mTask));
		// A clueid of 0 means no linked clue, so the button that opens it is hidden.
		if (mTask.getClueid() != 0) {
			btDetail.setVisibility(View.VISIBLE);
		} else {
			btDetail.setVisibility(View.GONE);
		}

		if(mTask.getExecutor() != null  && mTask.getExecutor().size() > 0){
		}

		txtTitle.setText(mTask.getTitle());
		txtContent.setText(mTask.getBrief());

		// Start and end are in seconds. The 1000L makes the product a long, so 1,500,000,000 s
		// becomes 1,500,000,000,000 ms rather than wrapping past Integer.MAX_VALUE. The chosen
		// format is the layout that selectDateTime later parses by character offset.
		if (mTask.getAllday() == 1) {
			// setChecked can fire the checkDay listener, which writes the current time into both
			// fields; the setText calls come after it so the task's own times win.
			checkDay.setChecked(true);
			txtTimeStart.setText(DateTime.getDateFormated("yyyy年MM月dd日", mTask.getStart() * 1000L));
			txtTimeEnd.setText(DateTime.getDateFormated("yyyy年MM月dd日", mTask.getEnd() * 1000L));
		} else {
			checkDay.setChecked(false);
			txtTimeStart.setText(DateTime.getDateFormated("yyyy年MM月dd日 HH:mm", mTask.getStart() * 1000L));
			txtTimeEnd.setText(DateTime.getDateFormated("yyyy年MM月dd日 HH:mm", mTask.getEnd() * 1000L));
		}

		if (TextUtils.isEmpty(mTask.getContactaddress())) {
			txtLocation.setVisibility(View.GONE);
			view1.setVisibility(View.GONE);
		} else {
			txtLocation.setVisibility(View.VISIBLE);
			txtLocation.setText(mTask.getContactaddress());
		}

		// view1 is also set by the location branch, but this branch runs later, so the contact
		// name decides whether view1 is finally shown.
		if (TextUtils.isEmpty(mTask.getContactname())) {
			view1.setVisibility(View.GONE);
			txtInterviewer.setVisibility(View.GONE);
		} else {
			view1.setVisibility(View.VISIBLE);
			txtInterviewer.setVisibility(View.VISIBLE);
			txtInterviewer.setText(mTask.getContactname());
		}

		if (TextUtils.isEmpty(mTask.getContactphone())) {
			view2.setVisibility(View.GONE);
			txtInterviewtel.setVisibility(View.GONE);
		} else {
			view2.setVisibility(View.VISIBLE);
			txtInterviewtel.setVisibility(View.VISIBLE);
			txtInterviewtel.setText(mTask.getContactphone());
		}

		// Accept and reject are offered only when the current user is a leader and the task status
		// is 1.
		if (application.getCurrentUser().getIsleader() == 1) {
			if (mTask.getStatus() == 1) {
				layoutBottom.setVisibility(View.VISIBLE);
			} else {
				layoutBottom.setVisibility(View.GONE);
			}
		} else {
			layoutBottom.setVisibility(View.GONE);
		}

		txtMessage.setVisibility(View.VISIBLE);
		// Refreshes the partner count, which layoutPartner() reads to pick the screen it opens.
		showPartner();
	}

	@CheckedChange
	void checkDay(CompoundButton button, boolean isChecked) {
		if (isChecked) {
			txtTimeStart.setText(DateTime.getDateFormated("yyyy年MM月dd日"));
			txtTimeEnd.setText(DateTime.getDateFormated("yyyy年MM月dd日"));
		} else {
			txtTimeStart.setText(DateTime.getDateFormated("yyyy年MM月dd日 HH:mm"));
			// 1,800,000 ms is 30 minutes, so a timed task ends half an hour after it starts by
			// default.
			txtTimeEnd.setText(DateTime.getDateFormated("yyyy年MM月dd日 HH:mm", System.currentTimeMillis() + 1800000));
		}
	}

	@Click
	void txtTimeStart() {
		selectDateTime(TimeType.START);
	}

	@Click
	void txtTimeEnd() {
		selectDateTime(TimeType.END);
	}
	
	/**
	 * Opens a bottom popup with a date wheel, or a date-and-time wheel when checkDay is off. It is
	 * seeded from the chosen field's text, and the picked time is written back to that field when
	 * the finish button is pressed.
	 */
	private void selectDateTime(final TimeType type) {
		Utils.hideSoftInput(this);
		View view = LayoutInflater.from(context).inflate(R.layout.time_picker, null);

		final TextView txtTimeTitle = (TextView) view.findViewById(R.id.txt_title);
		final TextView txtTime = (TextView) view.findViewById(R.id.txt_time);
		Button btFinish = (Button) view.findViewById(R.id.bt_finish);
		
		if(type == TimeType.START){
			txtTimeTitle.setText(R.string.task_edit_time_start);
		}else{
			txtTimeTitle.setText(R.string.task_edit_time_end);
		}

		// Full screen width and only as tall as its content.
		final PopupWindow popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		timePopup = popupWindow;
		popupWindow.setAnimationStyle(R.style.popupwindow_style);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		// 一定要有一个背景图片，点击popupwindow外部才能消失
		ColorDrawable cd = new ColorDrawable(0xB0000000);
		popupWindow.setBackgroundDrawable(cd);

		// The current date and time are defaults only; the fields parsed from the text replace
		// them, so in all-day mode just the hour and minute stay at the current time.
		Calendar calendar = Calendar.getInstance();
		int curYear = calendar.get(Calendar.YEAR);
		int curMonth = calendar.get(Calendar.MONTH);
		int curDay = calendar.get(Calendar.DAY_OF_MONTH);
		int curHour = calendar.get(Calendar.HOUR_OF_DAY);
		int curMinute = calendar.get(Calendar.MINUTE);
		final WheelMain wheelMain;
		// WheelMain(view) gives the date-only wheel; WheelMain(view, true) adds the hour and
		// minute wheels.
		if (checkDay.isChecked()) {
			wheelMain = new WheelMain(view);
			if(type == TimeType.START){
				// The offsets follow "yyyy年MM月dd日 HH:mm": year at 0–3, 年 at 4, month at 5–6, 月 at
				// 7, day at 8–9, 日 at 10, a space at 11, hour at 12–13, the colon at 14 and minute
				// at 15–16. One is taken from the month so it matches Calendar.MONTH, which counts
				// from 0.
				curYear = Integer.parseInt(txtTimeStart.getText().toString().substring(0, 4));
				curMonth = Integer.parseInt(txtTimeStart.getText().toString().substring(5, 7)) - 1;
				curDay = Integer.parseInt(txtTimeStart.getText().toString().substring(8, 10));
			}else{
				curYear = Integer.parseInt(txtTimeEnd.getText().toString().substring(0, 4));
				curMonth = Integer.parseInt(txtTimeEnd.getText().toString().substring(5, 7)) - 1;
				curDay = Integer.parseInt(txtTimeEnd.getText().toString().substring(8, 10));
			}
		} else {
			wheelMain = new WheelMain(view, true);
			if(type == TimeType.START){
				curYear = Integer.parseInt(txtTimeStart.getText().toString().substring(0, 4));
				curMonth = Integer.parseInt(txtTimeStart.getText().toString().substring(5, 7)) - 1;
				curDay = Integer.parseInt(txtTimeStart.getText().toString().substring(8, 10));
				curHour = Integer.parseInt(txtTimeStart.getText().toString().substring(12, 14));
				curMinute = Integer.parseInt(txtTimeStart.getText().toString().substring(15, 17));
			}else{
				curYear = Integer.parseInt(txtTimeEnd.getText().toString().substring(0, 4));
				curMonth = Integer.parseInt(txtTimeEnd.getText().toString().substring(5, 7)) - 1;
				curDay = Integer.parseInt(txtTimeEnd.getText().toString().substring(8, 10));
				curHour = Integer.parseInt(txtTimeEnd.getText().toString().substring(12, 14));
				curMinute = Integer.parseInt(txtTimeEnd.getText().toString().substring(15, 17));
			}
		}
		if(type == TimeType.START){
			txtTime.setText(txtTimeStart.getText().toString());
		}else{
			txtTime.setText(txtTimeEnd.getText().toString());
		}
		// The screen height is given to the wheel before initDateTimePicker builds it.
		wheelMain.screenheight = Global.gScreenHeight;
		wheelMain.initDateTimePicker(curYear, curMonth, curDay, curHour, curMinute);

		// Anchored to the root layout and pinned to the bottom of the screen.
		popupWindow.showAtLocation(main, Gravity.BOTTOM, 0, 0);

		// Each wheel change is previewed in the popup's own txtTime; the field on the screen
		// changes only when finish is pressed.
		wheelMain.setOnTimeChangedListener(new OnTimeChangedListener() {

			@Override
			public void setChangedTime(String time) {
				txtTime.setText(time);
			}
		});
		btFinish.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(type == TimeType.START){
					txtTimeStart.setText(wheelMain.getTime());
				}else{
					txtTimeEnd.setText(wheelMain.getTime());
				}
				popupWindow.dismiss();
			}
		});
	}

	@Override
	protected void onShowLockView() {
		super.onShowLockView();
		// timeDialog and the time picker popup are closed when the lock view appears, so neither
		// is left showing over it.
		if (timeDialog != null && timeDialog.isShowing()) {
			timeDialog.dismiss();
		}
		if (timePopup != null && timePopup.isShowing()) {
			timePopup.dismiss();
		}
	}

	/**
	 * The task on screen; null until a database lookup, an intent extra or a successful fetch
	 * provides one.
	 */
	private TaskBean mTask;

	@Click
	void layoutPartner() {
		Intent intent = new Intent();
		if (TextUtils.isEmpty(txtPartner.getText().toString())) {
			intent.setClass(context, SelectPartnerActivity_.class);
			startActivityForResult(intent, REQUEST_SELECT_CONTACTS);
		} else {
			intent.setClass(context, TaskPartnerActivity_.class);
			intent.putExtra("contacts", mTask.getExecutor());
			startActivity(intent);
		}
	}

	static class ViewHolder {
		private CircleImageView imgHead;
		private TextView txtName;
		private TextView txtTime;
		private TextView txtContent;
	}

	/**
	 * Shows task comments, one row per CommentBean, in list order. The list is kept by reference
	 * and replaced whole by setList.
	 */
	class MessageAdapter extends BaseAdapter {
		private ArrayList<CommentBean> list;

		public void setList(ArrayList<CommentBean> _list) {
			list = _list;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// Before the first setList the list is null, and the adapter reports zero rows.
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.lv_item_message, null);
				holder.imgHead = (CircleImageView) convertView.findViewById(R.id.img_head);
				holder.txtName = (TextView) convertView.findViewById(R.id.txt_name);
				holder.txtTime = (TextView) convertView.findViewById(R.id.txt_time);
				holder.txtContent = (TextView) convertView.findViewById(R.id.txt_content);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			CommentBean messageBean = list.get(position);

			if (!TextUtils.isEmpty(messageBean.getAvatar())) {
				imageLoader.displayImage(messageBean.getAvatar(), holder.imgHead, imageOptions);
			} else {
				// A recycled row may still have an avatar load pending; cancelling it stops an
				// older image from replacing the default head.
				imageLoader.cancelDisplayTask(holder.imgHead);
				holder.imgHead.setImageResource(R.drawable.head);
			}
			holder.txtName.setText(messageBean.getAddUser().getRealname());
			holder.txtContent.setText(messageBean.getMessage());
			holder.txtTime.setText(DateTime.clueslistTime(messageBean.getAdd_time()));

			return convertView;
		}

	}

	@EditorAction
	void txtMessage() {
		if (TextUtils.isEmpty(txtMessage.getText().toString())) {
			toast("留言内容不能为空");
			return;
		}
		if (Global.isNetworkAvailable(context)) {
			if (mTask != null) {
				lvMessage.setVisibility(View.VISIBLE);
				if (mTask.getComments() != null) {
					ArrayList<CommentBean> msglist = mTask.getComments();
					CommentBean messageBean = saveCurrentMessage();
					// The list is shown newest first, so the new message goes at the top.
					msglist.add(0, messageBean);
					messageAdapter.setList(msglist);
					lvMessage.setAdapter(messageAdapter);
				} else {
					ArrayList<CommentBean> msglist = new ArrayList<CommentBean>();
					CommentBean messageBean = saveCurrentMessage();
					msglist.add(messageBean);
					messageAdapter.setList(msglist);
					lvMessage.setAdapter(messageAdapter);
				}
			}
			if (mTask != null) {
				// The text is read here, before the field is cleared just below; swapping the two
				// lines would send an empty message.
				new SubmitMessageThread(mTask.getRid(), 4, txtMessage.getText().toString(), "").execute();
			}
			txtMessage.setText("");
			Utils.hideSoftInput(SeeMyTaskActivity.this);
		} else {
			toast(R.string.network_unavailable);
		}
	}

	/**
	 * Builds a local comment from the current user and the typed text, for immediate display only.
	 */
	private CommentBean saveCurrentMessage() {
		CommentBean comment = new CommentBean();
		// Seconds, the same unit bindData and the adapter use for times.
		comment.setAdd_time(System.currentTimeMillis() / 1000);
		comment.setAvatar(application.getCurrentUser().getAvatar());
		comment.setMessage(txtMessage.getText().toString());
		ContactBean user = new ContactBean();
		user.setUserid(application.getCurrentUser().getUserid());
		user.setRealname(application.getCurrentUser().getRealname());
		comment.setAddUser(user);
		return comment;
	}

	@Click
	void btDetail() {
		Intent intent = new Intent(context, CluesDetailActivity_.class);
		intent.putExtra("clueid", mTask.getClueid());
		intent.putExtra("isDetail", true);
		startActivity(intent);
	}

	@Click
	void btRefuse() {
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_refuse, null);
		final EditText etContent = (EditText) view.findViewById(R.id.et_content);
		TextView txtEnsure = (TextView) view.findViewById(R.id.txtEnsure);
		if (application.getCurrentUser().getIsleader() == 1) {
			etContent.setHint(R.string.reject_reason);
		} else {
			etContent.setHint(R.string.refuse_reason);
		}
		final Dialog refuseDialog = new Dialog(context, R.style.transparent_dialog);
		refuseDialog.setContentView(view);
		Window window = refuseDialog.getWindow();
		LayoutParams params = window.getAttributes();
		// Integer math runs left to right: a width of 1080 gives 540, then 1620, then 810, which
		// is three quarters of the screen.
		params.width = Global.gScreenWidth / 2 * 3 / 2;
		refuseDialog.onWindowAttributesChanged(params);
		refuseDialog.show();
		txtEnsure.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				refuseDialog.dismiss();
				// The dialog closes before the request starts; an empty reason is sent unchanged.
				new RefuseThread(etContent.getText().toString()).execute();
			}
		});
	}

	@Click
	void btReceive() {
		showDialog();
	}

	private void showDialog() {
		// The positive slot, labelled cancel, only closes the dialog; the negative slot, labelled
		// ensure, starts ReceiveThread.
		CustomDialog dialog = new CustomDialog.Builder(context).setMessage(getString(R.string.ensure_to_interview))
				.setPositiveButton(R.string.cancel, null)
				.setNegativeButton(R.string.ensure, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						new ReceiveThread().execute();
					}
				}).create();
		dialog.show();
	}

	@Override
	protected void goBack() {
		finish();
	}

	/**
	 * Accepts the task on the server behind a loading dialog. On success the screen closes; on
	 * failure the action bar stays visible. Either way an EventTaskStatus carrying the result is
	 * posted.
	 */
	class ReceiveThread extends AsyncTask<Void, Integer, Boolean> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			loadingDialog = LoadingDialog.createDialog(context);
			loadingDialog.setMessage(getString(R.string.loading));
			loadingDialog.show();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Without a task no request is made, and the result counts as a failure.
			if (mTask == null) {
				return false;
			}
			return Server.passTask(mTask.getRid());
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			loadingDialog.dismiss();
			if (result) {
				layoutBottom.setVisibility(View.GONE);
				finish();
			} else {
				layoutBottom.setVisibility(View.VISIBLE);
			}
			EventBus.getDefault().post(new EventTaskStatus(result));
		}
	}

	/**
	 * Works like ReceiveThread, but rejects the task with the reason typed in the refuse dialog.
	 */
	class RefuseThread extends AsyncTask<Void, Integer, Boolean> {
		private String reason;

		public RefuseThread(String reason) {
			this.reason = reason;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			loadingDialog = LoadingDialog.createDialog(context);
			loadingDialog.setMessage(getString(R.string.loading));
			loadingDialog.show();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			if (mTask == null) {
				return false;
			}
			return Server.rejectTask(mTask.getRid(), reason);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			loadingDialog.dismiss();
			if (result) {
				layoutBottom.setVisibility(View.GONE);
				finish();
			} else {
				layoutBottom.setVisibility(View.VISIBLE);
			}
			EventBus.getDefault().post(new EventTaskStatus(result));
		}
	}

	/**
	 * Sets txtPartner to the partner count as text, for example "3" for three partners, or to ""
	 * when the task is null or has none.
	 */
	private void showPartner() {
		String sPartners = "";
		ArrayList<PartnerBean> partnerList = new ArrayList<PartnerBean>();
		if (mTask != null) {
			if (mTask.getPartners() != null) {
				if (mTask.getPartners() != null) {
					partnerList.addAll(mTask.getPartners());
				}
			}
		}
		if (partnerList.size() > 0) {
			for (PartnerBean partner : partnerList) {
				if (!sPartners.isEmpty()) {
					sPartners = sPartners + ",";
				}
				sPartners = sPartners + partner.getRealname();
			}
			txtPartner.setText(partnerList.size() + "");
		} else {
			txtPartner.setText("");
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (data != null) {
				if (requestCode == REQUEST_SELECT_CONTACTS && mTask != null) {
					ArrayList<ContactBean> contacts = (ArrayList<ContactBean>) data.getSerializableExtra("contacts");
					log("contacts selected: %s", contacts);
					ArrayList<PartnerBean> partners = new ArrayList<PartnerBean>();
					// A missing contacts extra gives an empty list: mTask's partners are cleared,
					// but nothing is saved or queued.
					if (contacts != null) {
						for (ContactBean contact : contacts) {
							partners.add(new PartnerBean(contact));
						}
					}
					mTask.setPartners(partners);

					if (partners != null && partners.size() > 0) {
						DbHelper.modifyTask2(mTask);
						jobManager.addJob(new PostTaskJob(context, mTask));
						showAddDialog();
					}
				}
				showPartner();
			}
		}
	}

	private void showAddDialog() {
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_add_partner, null);
		final Dialog addDialog = new Dialog(context, R.style.transparent_dialog);
		addDialog.setContentView(view);
		Window window = addDialog.getWindow();
		LayoutParams params = window.getAttributes();
		// 1080 * 2 / 3 = 720, so the dialog takes two thirds of the screen width.
		params.width = Global.gScreenWidth * 2 / 3;
		addDialog.onWindowAttributesChanged(params);
		addDialog.show();
		// However the dialog is dismissed, MainActivity opens and this screen finishes.
		addDialog.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				Intent it = new Intent();
				it.setClass(context, MainActivity_.class);
				startActivity(it);
				finish();
			}
		});
	}
	
	/**
	 * Creates the loadingDialog that the EventGetTaskDetailFinish handler later dismisses, so the
	 * two events are expected in that order.
	 */
	public void onEventMainThread(EventGetTaskDetailPre event) {
		loadingDialog = LoadingDialog.createDialog(context);
		loadingDialog.setMessage(getString(R.string.waiting));
		loadingDialog.show();
	}

	/**
	 * When the event carries a task, mTask is reloaded from the database by its rid. Otherwise the
	 * current mTask is bound again, so it must not be null.
	 */
	public void onEventMainThread(EventGetTaskDetailFinish event) {
		if(event != null){
			if(event.getTaskBean() != null){
				mTask = DbHelper.getTaskByRid(event.getTaskBean().getRid());
			}
		}
		bindData();
		loadingDialog.dismiss();
	}
	
	/**
	 * Fetches a task by server id while the title bar shows its sync indicator. Offline, no
	 * request is made and null is returned.
	 */
	class TaskDetailThread extends AsyncTask<Void, Integer, TaskBean> {
		private int rid;

		public TaskDetailThread(int rid) {
			this.rid = rid;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			titleBar.showSync();
		}

		@Override
		protected TaskBean doInBackground(Void... params) {
			TaskBean taskBean = null;
			if (Global.isNetworkAvailable(context)) {
				taskBean = Server.getTaskDetail(rid);
			}
			return taskBean;
		}

		@Override
		protected void onPostExecute(TaskBean taskBean) {
			super.onPostExecute(taskBean);
			titleBar.hideSync();

			if (taskBean != null) {
				if (taskBean.getComments() != null) {
					lvMessage.setVisibility(View.VISIBLE);
					ArrayList<CommentBean> msglist = taskBean.getComments();
					// Reversed in place, so [c1, c2, c3] becomes [c3, c2, c1]. This matches
					// txtMessage(), which puts a new comment at index 0.
					Collections.reverse(msglist);
					messageAdapter.setList(msglist);
					lvMessage.setAdapter(messageAdapter);
				} else {
					// A fetched task without comments hides the list.
					lvMessage.setVisibility(View.GONE);
				}
				mTask = taskBean;
			}
			// If the fetch failed but a stored or serialized task was already set, that task is
			// bound again.
			if (mTask != null) {
				bindData();
			}
		}
	}
	
	public void onEventMainThread(EventSubmitMessage event) {
		if (event.getCount() > 0) {
			// Needs mTask to be non-null; the task is fetched again so the sent comment appears in
			// the server's list.
			new TaskDetailThread(mTask.getRid()).execute();
		}
	}
	
	/**
	 * Does the same partner replacement as onActivityResult, but for contacts delivered by event.
	 * mTask must be non-null, and showPartner runs even when the list is empty.
	 */
	public void onEventMainThread(EventPushPartner event) {
		ArrayList<PartnerBean> partners = new ArrayList<PartnerBean>();
		if (event.getSelectedContacts() != null) {
			for (ContactBean contact : event.getSelectedContacts()) {
				partners.add(new PartnerBean(contact));
			}
		}
		mTask.setPartners(partners);

		if (partners != null && partners.size() > 0) {
			DbHelper.modifyTask2(mTask);
			jobManager.addJob(new PostTaskJob(context, mTask));
			showAddDialog();
		}
		showPartner();
	}
}
