/*
 * Composes and sends either a plain notice (type 0) or a meeting notice (type 1). init reads the
 * "contacts", "user", "type" and "notice" extras, shows either the content field or the meeting
 * layout, prefills from a passed notice, and records the receivers in noticeBean; EventPushPartner
 * events replace those receivers later. The send button is enabled only while the title has text.
 * save checks the network, the receivers and the fields, fills noticeBean, and SendNoticeTask
 * posts it through Server.addNotice off the UI thread. On success createGroup runs,
 * EventSendNotice is posted and the screen closes.
 */
package com.belbevik.camera.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belbevik.camera.BaseActivity;
import com.belbevik.camera.CameraApplication;
import com.belbevik.camera.R;
import com.belbevik.camera.bean.ContactBean;
import com.belbevik.camera.bean.NoticeBean;
import com.belbevik.camera.data.Global;
import com.belbevik.camera.events.EventPushPartner;
import com.belbevik.camera.events.EventSendNotice;
import com.belbevik.camera.jobqueue.JobManager;
import com.belbevik.camera.server.CreateGroupThread;
import com.belbevik.camera.server.Server;
import com.belbevik.camera.utils.DateTime;
import com.belbevik.camera.utils.Utils;
import com.belbevik.camera.view.CustomDialog;
import com.belbevik.camera.view.LoadingDialog;
import com.belbevik.camera.view.TitleBar;
import com.belbevik.camera.view.wheelview.WheelMain;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.ViewById;

/**
 * 发送通知、会议通知
 * 
 * 
 */
@EActivity
public class SendNoticeActivity extends BaseActivity {

	private static String TAG = "SendNoticeActivity";
	@ViewById
	LinearLayout main, layoutMeeting;
	@ViewById
	TitleBar titleBar;
	@ViewById
	EditText txtTitle, txtContent, txtLocation;
	@ViewById
	TextView txtNumber, txtTime;
	/**
	 * The current receivers: a single "user", the "contacts" extra, or the list from an
	 * EventPushPartner.
	 */
	private ArrayList<ContactBean> contacts;
	private ContactBean user;
	/**
	 * The notice being built; its receivers are set as soon as they are known, and save fills in
	 * the rest.
	 */
	NoticeBean noticeBean = new NoticeBean();
	/**
	 * The notice passed in for prefilling; only init reads it.
	 */
	private NoticeBean notice;
	private JobManager jobManager;
	/**
	 * Read from the "type" extra with 0 as the default; any non-zero value takes the meeting path.
	 */
	private int noticeType; // 0，普通通知 1，会议通知

	public SendNoticeActivity() {
		super(R.string.main_title);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Hides the navigation bar when the OS name contains "meizu".
		if (Utils.getOSName().contains("meizu")) {
			getWindow().getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		}
		jobManager = CameraApplication.getInstance().getJobManager();
		setContentView(R.layout.activity_send_notice);
		init();
	}

	private void init() {
		contacts = (ArrayList<ContactBean>) getIntent().getSerializableExtra(
				"contacts");
		user = (ContactBean) getIntent().getSerializableExtra("user");
		noticeType = getIntent().getIntExtra("type", 0);
		notice = (NoticeBean) getIntent().getSerializableExtra("notice");
		titleBar.setLeftIcon(R.drawable.bt_shape_back);
		titleBar.setOnLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		titleBar.setRightText(R.string.send_str);
		titleBar.setRightTextColor(R.color.black_3);
		// Send stays disabled until the title has text; the txtTitle handler switches it on and
		// off.
		titleBar.setRightEnable(false);
		if (noticeType == 0) {
			txtContent.setVisibility(View.VISIBLE);
			layoutMeeting.setVisibility(View.GONE);
			txtTitle.setHint(R.string.brief_title);
			titleBar.setMiddleText(R.string.notice_title);
			if (notice != null) {
				txtTitle.setText(notice.getTitle());
				txtContent.setText(notice.getContent());
				// Puts the cursor at the end of the prefilled text.
				txtTitle.setSelection(notice.getTitle().length());
				txtContent.setSelection(notice.getContent().length());
			}
		} else {
			titleBar.setMiddleText(R.string.meeting_notice_title);
			txtContent.setVisibility(View.GONE);
			layoutMeeting.setVisibility(View.VISIBLE);
			txtTitle.setHint(R.string.meeting_content);
			// Defaults to the current time, in the format that selectDateTime later reads by fixed
			// character positions.
			txtTime.setText(DateTime
					.getDateFormated("yyyy年MM月dd日 HH:mm"));
			// A forwarded meeting keeps its subject, time and place.
			if (notice != null) {
				txtTitle.setText(notice.getTitle());
				// The stored start is in seconds and is multiplied by 1000L into milliseconds with
				// long arithmetic, so 1,000,000 s becomes 1,000,000,000 ms.
				txtTime.setText(DateTime.getDateFormated("yyyy年MM月dd日 HH:mm", notice.getStart() * 1000L));
				txtLocation.setText(notice.getAddress());
			}
		}
		// A single "user" extra takes precedence over the "contacts" list.
		if (user != null) {
			contacts = new ArrayList<ContactBean>();
			contacts.add(user);
			txtNumber.setText(user.getRealname());
			noticeBean.setReceiver(contacts);
		} else if (contacts != null && contacts.size() > 0) {
			// One receiver shows the name, several show a count such as "3人", and none shows "无",
			// which layoutWho and save both test for.
			if (contacts.size() == 1)
				txtNumber.setText(contacts.get(0).getRealname());
			else
				txtNumber.setText(contacts.size() + "人");
			noticeBean.setReceiver(contacts);
		} else
			txtNumber.setText("无");
	}

	@Override
	protected void goBack() {
		String title = "";
		// Asks for confirmation only when the title has text; otherwise it closes at once.
		if (!TextUtils.isEmpty(txtTitle.getText().toString())) {
			if (noticeType == 0) {
				title = getString(R.string.notice_exit_confirm);
			} else {
				title = getString(R.string.notice_exit_confirm);
			}
			CustomDialog dialog = new CustomDialog.Builder(context)
					.setMessage(title)
					.setPositiveButton(R.string.yes,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									finish();
								}
							})
					.setNegativeButton(R.string.no,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).create();
			dialog.show();
		} else {
			noticeBean = null;
			finish();
		}
	}

	@Click
	void layoutWho() {
		// With no receivers it opens ContactsActivity_ in edit mode; otherwise it opens
		// HandleContactActivity_ with the current selection. onEventMainThread applies an
		// EventPushPartner when one arrives.
		if (txtNumber.getText().toString().equals("无")) {
			Intent it = new Intent(context, ContactsActivity_.class);
			it.putExtra("from", "fromTaskNotice");
			it.putExtra("editMode", true);
			startActivity(it);
		} else {
			Intent it = new Intent(context, HandleContactActivity_.class);
			it.putExtra("selected", contacts);
			it.putExtra("from", "fromGroupAddUser");
			startActivity(it);
		}
	}

	@Click
	void layoutTime() {
		selectDateTime();
	}

	private void selectDateTime() {
		Utils.hideSoftInput(this);
		View view = LayoutInflater.from(context).inflate(
				R.layout.time_picker, null);
		final TextView view1 = (TextView) view.findViewById(R.id.txt_title);
		final TextView tvTime = (TextView) view.findViewById(R.id.txt_time);
		Button btFinish = (Button) view.findViewById(R.id.bt_finish);

		final PopupWindow popupWindow = new PopupWindow(view,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setAnimationStyle(R.style.popupwindow_style);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0xb0000000));

		Calendar.getInstance();
		final WheelMain wheelMain = new WheelMain(view, true);
		// Reads txtTime by fixed offsets in "yyyy年MM月dd日 HH:mm": year at 0–3, month at 5–6, day at
		// 8–9, hour at 12–13 and minute at 15–16. The month is reduced by 1 to make it zero-based.
		int curYear = Integer.parseInt(txtTime.getText().toString()
				.substring(0, 4));
		int curMonth = Integer
				.parseInt(txtTime.getText().toString().substring(5, 7)) - 1;
		int curDay = Integer.parseInt(txtTime.getText().toString()
				.substring(8, 10));
		int curHour = Integer.parseInt(txtTime.getText().toString()
				.substring(12, 14));
		int curMinute = Integer.parseInt(txtTime.getText().toString()
				.substring(15, 17));
		tvTime.setText(txtTime.getText().toString());
		wheelMain.screenheight = Global.gScreenHeight;
		wheelMain.initDateTimePicker(curYear, curMonth, curDay, curHour,
				curMinute);
		// The popup is anchored to the bottom of the main layout.
		popupWindow.showAtLocation(main, Gravity.BOTTOM, 0, 0);
		wheelMain.setOnTimeChangedListener(new WheelMain.OnTimeChangedListener() {
			@Override
			public void setChangedTime(String time) {
				// Changing the wheels only updates the preview; txtTime changes only when finish
				// is pressed.
				tvTime.setText(time);
			}
		});

		btFinish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				txtTime.setText(wheelMain.getTime());
				popupWindow.dismiss();
			}
		});
	}

	@TextChange
	void txtTitle(TextView tv, CharSequence text) {
		if (TextUtils.isEmpty(text.toString())) {
			titleBar.setRightEnable(false);
			titleBar.setRightTextColor(R.color.black_3);
		} else {
			titleBar.setRightEnable(true);
			titleBar.setRightTextColor(R.color.bg_orange);
			// A fresh click listener is set on each change that leaves the title non-empty;
			// emptying the title only disables the button.
			titleBar.setOnRightClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					save();
				}
			});
		}
	}

	private void save() {
		// Checks run in order: network, then receivers, then the fields for the current type. The
		// first failure shows a toast and stops.
		if (!Global.isNetworkAvailable(context)) {
			toast(getString(R.string.network_unavailable));
			return;
		}
		if (txtNumber.getText().toString().equals("无")) {
			toast(R.string.notice_who_empty);
			return;
		}
		noticeBean.setType(noticeType);
		if (noticeType == 0) {
			if (TextUtils.isEmpty(txtTitle.getText().toString())) {
				toast(R.string.notice_title_empty);
				return;
			}
			noticeBean.setTitle(txtTitle.getText().toString());
			noticeBean.setContent(txtContent.getText().toString());
		} else {
			if (TextUtils.isEmpty(txtTitle.getText().toString())) {
				toast(R.string.meeting_content_empty);
				return;
			}
			if (TextUtils.isEmpty(txtTime.getText().toString())) {
				toast(R.string.task_time_empty);
				return;
			}
			noticeBean.setTitle(txtTitle.getText().toString());
			// The time is parsed back and divided by 1000L into seconds, the reverse of the
			// conversion in init.
			noticeBean.setStart(DateTime.getLongTime(
					"yyyy年MM月dd日 HH:mm", txtTime.getText().toString()) / 1000L);
			noticeBean.setAddress(txtLocation.getText().toString());
		}
		// The task is given noticeBean itself, the same object this screen has been filling.
		new SendNoticeTask(noticeBean).execute();
	}

	class SendNoticeTask extends AsyncTask<Void, Integer, Void> {
		private NoticeBean notice;
		private LoadingDialog loadingDialog;
		private int noticeRid;

		public SendNoticeTask(NoticeBean notice) {
			this.notice = notice;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadingDialog = LoadingDialog.createDialog(context);
			loadingDialog.setMessage(getString(R.string.sending));
			loadingDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// A positive id counts as success in onPostExecute; zero or a negative value shows the
			// failure toast.
			noticeRid = Server.addNotice(notice);
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			loadingDialog.dismiss();
			if (noticeRid > 0) {
				toast(R.string.send_success);
				// createGroup runs before finish and reads the contacts field.
				createGroup();
				EventBus.getDefault().post(new EventSendNotice());
				finish();
			} else {
				toast(R.string.send_fail);
			}
		}
	}

	public void onEventMainThread(EventPushPartner event) {
		// The event's list replaces the receivers, shown with the same name, count or "无" rule as
		// init.
		contacts = event.getSelectedContacts();
		if (contacts != null && contacts.size() > 0) {
			if (contacts.size() == 1)
				txtNumber.setText(contacts.get(0).getRealname());
			else
				txtNumber.setText(contacts.size() + "人");
			noticeBean.setReceiver(contacts);
		} else
			txtNumber.setText("无");
	}

	private void setNotcieReceiver(ArrayList<ContactBean> list) {
		StringBuffer sb = new StringBuffer();
		for (ContactBean partner : list) {
			if (partner.getUserid() != application.getCurrentUser().getUserid()) {
				sb.append(partner.getUserid()).append(",");
			}
		}
		noticeBean.setReceiver(list);
	}

	private void createGroup() {
		// A group is made only for more than one receiver. Names are joined by "、" and ids by ",",
		// so contacts A (id 3) and B (id 7) give "A、B" and "3,7".
		if (contacts != null && contacts.size() > 1) {
			String name = "";
			String users = "";
			for (int i = 0; i < contacts.size(); i++) {
				if (!TextUtils.isEmpty(name))
					name += "、";
				name += contacts.get(i).getRealname();
				if (!TextUtils.isEmpty(users))
					users += ",";
				users += contacts.get(i).getUserid();
			}
			new CreateGroupThread(name, users).execute();
		}
	}
}
