/*
 * Shows one task received in the "task" intent extra, lets the user post comments on it and, in
 * some cases, accept or reject it. init binds the intent copy at once and then starts
 * TaskDetailThread, which loads a fresher copy from the server (or from the local database when
 * offline), swaps it into mTask and binds again. Posting a comment adds it to the shown list first
 * and then submits it in the background; an EventSubmitMessage with a positive count starts
 * another detail fetch. ReceiveThread and RefuseThread share progressDialog and close the screen
 * when they succeed, and MessageAdapter renders whatever comment list it was last given.
 */
package com.belbevik.camera.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import com.belbevik.camera.events.EventSubmitMessage;
import com.belbevik.camera.events.EventTaskStatus;
import com.belbevik.camera.jobqueue.JobManager;
import com.belbevik.camera.server.Server;
import com.belbevik.camera.server.SubmitMessageThread;
import com.belbevik.camera.utils.DateTime;
import com.belbevik.camera.utils.Utils;
import com.belbevik.camera.view.ExpandedListView;
import com.belbevik.camera.view.TitleBar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import de.greenrobot.event.EventBus;
import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Collections;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.EditorAction;
import org.androidannotations.annotations.ViewById;

@EActivity
public class SeeOtherTaskActivity extends BaseActivity {
	private static String TAG="SeeTaskActivity";
	
	
	@ViewById RelativeLayout main;
	@ViewById TitleBar titleBar;
	
	@ViewById LinearLayout layoutMessage;
	@ViewById TextView txtTitle,txtContent,txtTimeStart,txtTimeEnd,txtLocation,
	txtInterviewer,txtInterviewtel,txtPartner;
	@ViewById CheckBox checkDay;
	@ViewById LinearLayout layoutBottom;
	@ViewById RelativeLayout layoutPartner;
	@ViewById ExpandedListView lvMessage;
	@ViewById View view1,view2;
	@ViewById EditText txtMessage;
	@ViewById Button btDetail;
	
	/**
	 * Task on screen, read by every click handler and background task. It starts as the intent
	 * copy, is replaced by each non-null result of TaskDetailThread, and stays null when the
	 * intent has no "task" extra.
	 */
	private TaskBean mTask;
	/**
	 * Shared by ReceiveThread and RefuseThread: each one's onPreExecute assigns it and its
	 * onPostExecute dismisses it.
	 */
	private ProgressDialog progressDialog;
	private JobManager jobManager;
	private Dialog timeDialog;
	private MessageAdapter messageAdapter;
	
	ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Avatar loading options: images are decoded at a power-of-two subsample and cached in memory
	 * and on disk, and the placeholder drawables cover loading, an empty URI and a failed load.
	 */
	DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
		.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
		.showImageOnLoading(R.drawable.pic_default)	
		.showImageForEmptyUri(R.drawable.pic_empty)
		.showImageOnFail(R.drawable.pic_empty).cacheInMemory(true)
		.cacheOnDisk(true).build();
	
	public SeeOtherTaskActivity(){
		super(R.string.main_title);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_see_other_task);
		init();
	}
	
	@SuppressWarnings("deprecation")
	void init(){
		jobManager = CameraApplication.getInstance().getJobManager();
		titleBar.setLeftIcon(R.drawable.bt_shape_back);
		titleBar.setOnLeftClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btDetail.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
		
		messageAdapter = new MessageAdapter();
		
		// Binding the intent copy first fills the screen right away, before the background fetch
		// finishes and binds again with its result.
		if (getIntent().hasExtra("task")) {
			mTask = (TaskBean)getIntent().getSerializableExtra("task");
			bindData();
			new TaskDetailThread(mTask.getRid()).execute();
		}
		Log.i(TAG, "task="+mTask);
	}
	
	private void bindData(){
		if (mTask != null) {
			titleBar.setMiddleText(R.string.task_title);
			
			// btDetail sends the clue id on to CluesDetailActivity_, so it is shown only when that
			// id is nonzero.
			if(mTask.getClueid()!=0) 
				btDetail.setVisibility(View.VISIBLE);
			else
				btDetail.setVisibility(View.GONE);
			
			// One executor shows their real name, several show the count followed by a suffix, and
			// a null or empty list shows a fixed placeholder.
			if(mTask.getExecutor() != null && mTask.getExecutor().size()>0){
				if(mTask.getExecutor().size() == 1)
					txtPartner.setText(mTask.getExecutor().get(0).getRealname());
				else
					txtPartner.setText(mTask.getExecutor().size()+"人");
			}else{
				txtPartner.setText("无");
			}
			
			txtTitle.setText(mTask.getTitle());
			txtContent.setText(mTask.getBrief());
			if (mTask.getAllday() == 1) {
				checkDay.setChecked(true);
				// Start and end are in seconds. The long literal keeps the product in long
				// arithmetic, so 1,500,000,000 s becomes 1,500,000,000,000 ms without overflowing
				// an int.
				txtTimeStart.setText(DateTime.getDateFormated("yyyy年MM月dd日", mTask.getStart() * 1000L));
				txtTimeEnd.setText(DateTime.getDateFormated("yyyy年MM月dd日", mTask.getEnd() * 1000L));
			}else{
				checkDay.setChecked(false);
				txtTimeStart.setText(DateTime.getDateFormated("yyyy年MM月dd日 HH:mm", mTask.getStart() * 1000L));
				txtTimeEnd.setText(DateTime.getDateFormated("yyyy年MM月dd日 HH:mm", mTask.getEnd() * 1000L));
			}
			// view1 is also set by the contact-name check below, which runs later and wins. With
			// an empty address and a non-empty name, view1 ends up visible.
			if (TextUtils.isEmpty(mTask.getContactaddress())) {
				txtLocation.setVisibility(View.GONE);
				view1.setVisibility(View.GONE);
			}else{
				txtLocation.setVisibility(View.VISIBLE);
				txtLocation.setText(mTask.getContactaddress());
			}
			
			
			if (TextUtils.isEmpty(mTask.getContactname())) {
				view1.setVisibility(View.GONE);
				txtInterviewer.setVisibility(View.GONE);
			}else{
				view1.setVisibility(View.VISIBLE);
				txtInterviewer.setVisibility(View.VISIBLE);
				txtInterviewer.setText(mTask.getContactname());
			}
			if (TextUtils.isEmpty(mTask.getContactphone())) {
				view2.setVisibility(View.GONE);
				txtInterviewtel.setVisibility(View.GONE);
			}else{
				view2.setVisibility(View.VISIBLE);
				txtInterviewtel.setVisibility(View.VISIBLE);
				txtInterviewtel.setText(mTask.getContactphone());	
			}
			
			
			// The accept/reject bar is shown only when the current user's isleader value and the
			// task's status are both 1; every other combination hides it.
			if (application.getCurrentUser().getIsleader()==1) {
				if (mTask.getStatus()==1) {
					layoutBottom.setVisibility(View.VISIBLE);
				}else{
					layoutBottom.setVisibility(View.GONE);
				}
			}else{
				layoutBottom.setVisibility(View.GONE);
			}
		
			txtMessage.setVisibility(View.VISIBLE);
		}
	}
	
	

	
	@EditorAction
	void txtMessage(){
		// Blank input is rejected with a toast, and nothing is added to the list or sent.
		if (TextUtils.isEmpty(txtMessage.getText().toString())) {
			toast("留言内容不能为空");
		}else{
			if (Global.isNetworkAvailable(context)) {
				
				if (mTask != null) {
					lvMessage.setVisibility(View.VISIBLE);
					// New comments go in at index 0 because TaskDetailThread reverses the list so
					// that the newest comment is first. This list is the same object that became
					// mTask's comments there.
					if (mTask.getComments() != null) {
						ArrayList<CommentBean> msglist = mTask.getComments();
						CommentBean messageBean = saveCurrentMessage();
						msglist.add(0, messageBean);
						messageAdapter.setList(msglist);
						lvMessage.setAdapter(messageAdapter);
					}else{
						ArrayList<CommentBean> msglist = new ArrayList<CommentBean>();
						CommentBean messageBean = saveCurrentMessage();
						msglist.add(messageBean);
						messageAdapter.setList(msglist);
						lvMessage.setAdapter(messageAdapter);
					}
				}
				// The text is read here, before the next line clears the field. The same text went
				// into the local comment through saveCurrentMessage.
				new SubmitMessageThread(mTask.getRid(), 4, txtMessage.getText().toString(), "").execute();
				txtMessage.setText("");
				Utils.hideSoftInput(this);
			}else{
				toast(R.string.network_unavailable);
			}
		}
	}

	/**
	 * Builds the local copy of the comment from the current user and the input field, so it has to
	 * run before the field is cleared.
	 */
	private CommentBean saveCurrentMessage(){
		CommentBean comment = new CommentBean();
		// Stored in seconds, matching the server times that the adapter multiplies by 1000.
		comment.setAdd_time(System.currentTimeMillis()/1000);
		comment.setAvatar(application.getCurrentUser().getAvatar());
		comment.setMessage(txtMessage.getText().toString());
		ContactBean user = new ContactBean();
		user.setUserid(application.getCurrentUser().getUserid());
		user.setRealname(application.getCurrentUser().getRealname());
		comment.setAddUser(user);
		return comment;
	}
	
	@Click
	void btDetail(){
		Intent intent = new Intent(context, CluesDetailActivity_.class);
		intent.putExtra("clueid", mTask.getClueid());
		intent.putExtra("isDetail", true);
		startActivity(intent);
	}
	
	@Click
	void btReceive(){
		new ReceiveThread().execute();
	}

	@Click
	void btRefuse(){
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_refuse, null);
		final EditText etContent = (EditText)view.findViewById(R.id.et_content);
		etContent.setHint(R.string.reject_reason);
		final Dialog refuseDialog = new Dialog(context, R.style.transparent_dialog);
		refuseDialog.setContentView(view);
		WindowManager.LayoutParams params = refuseDialog.getWindow().getAttributes();
		// Integer arithmetic gives about three quarters of the screen width: 1080 / 2 = 540, times
		// 3 = 1620, divided by 2 = 810.
		params.width = Global.gScreenWidth / 2 * 3 / 2;
		refuseDialog.onWindowAttributesChanged(params);
		refuseDialog.show();
		view.findViewById(R.id.txtEnsure).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog closes before the request starts. The reason is sent as typed, even
				// when it is empty.
				refuseDialog.dismiss();
				new RefuseThread(etContent.getText().toString()).execute();
			}
		});
	}

	/**
	 * Joins partner real names with commas into sPartners and shows the number of partners in
	 * txtPartner, or an empty text when there are no partners or no task.
	 */
	private void showPartner(){
		String sPartners = "";
		ArrayList<PartnerBean> partnerList = new ArrayList<PartnerBean>();
		if (mTask != null)
			if (mTask.getPartners() != null)
				if (mTask.getPartners() != null) {
					partnerList.addAll(mTask.getPartners());
				}
		if (partnerList.size() > 0) {
			for (PartnerBean partner : partnerList) {
				if (!sPartners.isEmpty())
					sPartners+=",";
				sPartners+=partner.getRealname();
			}
			txtPartner.setText(""+partnerList.size());
		}else{
			txtPartner.setText("");
		}
	}
	
	
	/**
	 * Accepts the task through Server.passTask on a background thread. A null mTask counts as
	 * failure without a network call.
	 */
	class ReceiveThread extends AsyncTask<Void, Integer, Boolean>{
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Indeterminate and not cancelable, so the user cannot dismiss it while the request
			// runs.
			progressDialog = ProgressDialog.show(context, "", getString(R.string.loading), true, false);
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			
			Boolean b = false;
			if (mTask == null)
				b = false;
			else
				b = Server.passTask(mTask.getRid());
			return b;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			
			// On success the bar is hidden and the screen closes; on failure the bar stays visible
			// so the user can try again.
			if (result) {
				layoutBottom.setVisibility(View.GONE);
				finish();
			}else{
				layoutBottom.setVisibility(View.VISIBLE);
			}
			
			// Posted for success and failure alike, carrying the result.
			EventBus.getDefault().post(new EventTaskStatus(result));
		}
	}
	
	/**
	 * Same flow as ReceiveThread, except that it sends the typed reason through Server.rejectTask.
	 */
	class RefuseThread extends AsyncTask<Void, Integer, Boolean>{
		private String reason;
		
		public RefuseThread(String reason) {
			this.reason = reason;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(context, "", getString(R.string.loading), true, false);
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			Boolean b = false;
			if (mTask == null)
				b = false;
			else
				b = Server.rejectTask(mTask.getRid(), reason);
			return b;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			
			if (result) {
				layoutBottom.setVisibility(View.GONE);
				finish();
			}else{
				layoutBottom.setVisibility(View.VISIBLE);
			}
			
			EventBus.getDefault().post(new EventTaskStatus(result));
		}
	}
	
	/**
	 * Gets the task by rid. Online, it fetches from the server and saves the result locally;
	 * offline, it reads the locally saved copy.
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
				// Keeps the local copy current so that a later offline open finds this data.
				DbHelper.saveRemoteTask(taskBean);
			} else
				taskBean = DbHelper.getTaskByRid(rid);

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
					// Reverses the list in place so the newest comment comes first. The same list
					// object then becomes mTask's, which is why txtMessage inserts at index 0.
					Collections.reverse(msglist);
					messageAdapter.setList(msglist);
					lvMessage.setAdapter(messageAdapter);
				}else{
					lvMessage.setVisibility(View.GONE);
				}
				mTask = taskBean;
			}
			// Runs even on a null result, and then rebinds the task that was already shown.
			bindData();
		}
	}
	
	public void onEventMainThread(EventSubmitMessage event) {
		if (event.getCount() > 0) {
			// Refetching reloads the comments so that the server's copy replaces the locally added
			// one. Needs mTask to be set.
			new TaskDetailThread(mTask.getRid()).execute();
		}
	}
	
	/**
	 * Holds the row's child views in the row's tag, so reused rows skip findViewById.
	 */
	static class ViewHolder {
		private CircleImageView imgHead;
		private TextView txtName, txtTime, txtContent;
	}
	
	class MessageAdapter extends BaseAdapter{
		private ArrayList<CommentBean> list;
		
		public void setList(ArrayList<CommentBean> list) {
			this.list = list;
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// A list that was never set counts as empty, so the ListView can be drawn before any
			// data arrives.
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
				holder.imgHead = (CircleImageView)convertView.findViewById(R.id.img_head);
				holder.txtName = (TextView)convertView.findViewById(R.id.txt_name);
				holder.txtTime = (TextView)convertView.findViewById(R.id.txt_time);
				holder.txtContent = (TextView)convertView.findViewById(R.id.txt_content);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			CommentBean messageBean = list.get(position);
			if (!TextUtils.isEmpty(messageBean.getAvatar())) {
				imageLoader.displayImage(messageBean.getAvatar(), holder.imgHead, imageOptions);
			} else {
				// Cancels any load still pending on a reused row, so an earlier avatar cannot
				// replace the default head.
				imageLoader.cancelDisplayTask(holder.imgHead);
				holder.imgHead.setImageResource(R.drawable.head);
			}
			holder.txtName.setText(messageBean.getAddUser().getRealname());
			holder.txtContent.setText(messageBean.getMessage());
			// Comment times are in seconds. The long literal turns them into milliseconds without
			// int overflow.
			holder.txtTime.setText(DateTime.getDateFormated("MM-dd HH:mm", messageBean.getAdd_time() * 1000L));
			return convertView;
		}
		
	}
}
