/*
 * Shows the comments attached to one item, identified by the ownerid and type extras, and lets the
 * user go on to write a new one. LoadDataTask fetches the list from Server.getCommentList on a
 * background thread, stores it in the shared comments field, and hands it to MessageAdapter on the
 * main thread. The isFirst flag decides whether a load drives the LoadViewHelper overlay (loading,
 * error, empty) or only swaps the list in place. EventSubmitMessage events start reloads, so new
 * comments appear without reopening the screen.
 */
package com.belbevik.camera.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belbevik.camera.BaseActivity;
import com.belbevik.camera.R;
import com.belbevik.camera.adapter.MessageAdapter;
import com.belbevik.camera.bean.CommentBean;
import com.belbevik.camera.bean.ContactBean;
import com.belbevik.camera.constant.CommentType;
import com.belbevik.camera.events.EventSubmitMessage;
import com.belbevik.camera.server.Server;
import com.belbevik.camera.utils.LoadViewHelper;
import com.belbevik.camera.utils.Utils;

import java.util.ArrayList;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@SuppressLint("NewApi")
@EActivity
public class CommentActivity extends BaseActivity {

	@ViewById
	ListView listView;
	@ViewById
	TextView txtTitle,txtHint;
	@ViewById
	RelativeLayout main;
	private LoadViewHelper loadViewHelper;
	EditText txtMessage;
	private ArrayList<CommentBean> comments;
	private int ownerid,position,commentType;
	private String title,from;
	private MessageAdapter messageAdapter;
	/**
	 * True while the next load should show the overlay; each finished load clears it, and it is
	 * set again only by a retry tap or a count-1 event.
	 */
	private boolean isFirst = true;

	public CommentActivity() {
		super(R.string.main_title);
	}

	@SuppressLint("InflateParams")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment);
		// The @ViewById fields are bound by the preceding setContentView, so listView and txtTitle
		// can only be used after it.
		loadViewHelper = new LoadViewHelper(listView);
		Intent intent = getIntent();
		// A missing ownerid or type extra falls back to 0, which then takes the non-notice hint
		// branch below.
		ownerid = intent.getIntExtra("ownerid", 0);
		commentType = intent.getIntExtra("type", 0);
		from = intent.getStringExtra("from");
		position = intent.getIntExtra("position", 0);
		title = intent.getStringExtra("title");
		txtTitle.setText(title);
		messageAdapter = new MessageAdapter(context);
		listView.setAdapter(messageAdapter);
		new LoadDataTask().execute();
		if(commentType == CommentType.NOTICE){
			txtHint.setHint(R.string.say_what);
		}else{
			txtHint.setHint(R.string.assign_person);
		}

	}

	@Click
	void btBack(){
		finish();
	}
	
	@Click
	void txtHint(){
		// Forwards the same item identity, plus a fixed "from" marker, so the add screen refers to
		// the same item and knows which screen opened it.
		Intent it = new Intent(context, AddCommentActivity_.class);
		it.putExtra("type", commentType);
		it.putExtra("ownerid", ownerid);
		it.putExtra("title", title);
		it.putExtra("position", position);
		it.putExtra("from", "CommentActivity");
		startActivity(it);
	}
	
	@Click
	void txtSource(){
		// Only when opened from "List" does tapping the source open a detail screen. Type 7, 2 and
		// 8 each get their own screen, and 1 opens the notice detail.
		if(!TextUtils.isEmpty(from) && from.equals("List")){
			// Stays null for any other type, in which case nothing is started.
			Intent it = null;
			if(commentType == CommentType.HEAD){
				it = new Intent(context, HeadNewsDetailActivity_.class);
			}else if (commentType == CommentType.NEWS) {
				it = new Intent(context, NewsDetailActivity_.class);
			}else if (commentType == CommentType.WORD) {
				it = new Intent(context, TextDetailActivity_.class);
			}else if(commentType == CommentType.NOTICE){
				it = new Intent(context, NoticeDetailActivity_.class);
				// Notice detail receives the id twice, under both notice_id and rid.
				it.putExtra("notice_id", ownerid);
			}
			if (it != null) {
				it.putExtra("rid", ownerid);
				it.putExtra("position", position);
				startActivity(it);
			}
		}
		// Runs on every path, so this screen closes whether or not a detail screen was opened.
		finish();
	}

	@SuppressLint({ "InflateParams", "ClickableViewAccessibility" })
	private void showPopup() {
		View view = LayoutInflater.from(context).inflate(
				R.layout.layout_text_comment, null);
		final EditText txtContent = (EditText) view
				.findViewById(R.id.txt_message);
		final Button btSend = (Button) view.findViewById(R.id.bt_send);
		final PopupWindow pw = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		pw.setFocusable(true);
		pw.setOutsideTouchable(true);
		pw.setTouchable(true);
		pw.setBackgroundDrawable(new ColorDrawable(0x30000000));
		pw.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		pw.showAtLocation(main, Gravity.BOTTOM, 0, 0);
		// Any touch on the full-screen popup view dismisses it and hides the keyboard; returning
		// false leaves the event unconsumed.
		view.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				pw.dismiss();
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.showSoftInput(txtContent, InputMethodManager.SHOW_FORCED);
				imm.hideSoftInputFromWindow(txtContent.getWindowToken(), 0);
				return false;
			}
		});
		Utils.showSoftInput(context, txtContent);
		// Send is enabled only while the field has text, and its color tracks that state.
		txtContent.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (!TextUtils.isEmpty(s.toString())) {
					btSend.setEnabled(true);
					btSend.setTextColor(getResources().getColor(
							R.color.txt_orange));
				} else {
					btSend.setEnabled(false);
					btSend.setTextColor(getResources().getColor(
							R.color.black_3));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	private CommentBean saveCurrentMessage() {
		CommentBean comment = new CommentBean();
		// add_time is in whole seconds, e.g. 1700000000123 ms becomes 1700000000.
		comment.setAdd_time(System.currentTimeMillis() / 1000);
		comment.setAvatar(application.getCurrentUser().getAvatar());
		comment.setMessage(txtMessage.getText().toString());
		ContactBean user = new ContactBean();
		user.setUserid(application.getCurrentUser().getUserid());
		user.setRealname(application.getCurrentUser().getRealname());
		user.setAvatar(application.getCurrentUser().getAvatar());
		comment.setAddUser(user);
		return comment;
	}
	
	/**
	 * A count above 1 reloads without resetting isFirst, so after the first load the list is
	 * swapped silently. A count of exactly 1 sets isFirst so the overlay shows loading again. A
	 * count of zero or less does nothing.
	 */
	public void onEventMainThread(EventSubmitMessage event) {
		if(event.getCount() > 1){
			new LoadDataTask().execute();
		}else if (event.getCount() > 0) {
			isFirst = true;
			new LoadDataTask().execute();
		}
	}

	class LoadDataTask extends AsyncTask<Void, Integer, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (isFirst)
				loadViewHelper.showLoading(context, getString(R.string.loading));
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Runs off the main thread and writes the shared field that onPostExecute reads
			// afterwards; null is treated as a failed load.
			comments = Server.getCommentList(ownerid, commentType);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// When isFirst is already false, a null or empty result changes nothing on screen and
			// the adapter keeps its previous list.
			if (comments == null) {
				if(isFirst){
					isFirst = false;
					loadViewHelper.showError(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Re-arms isFirst so the retried load shows the loading view and then
							// resolves the overlay again.
							isFirst = true;
							new LoadDataTask().execute();
						}
					});
				}
			} else {
				if (comments.isEmpty()) {
					if(isFirst) {
						isFirst = false;
						loadViewHelper.showEmpty(null);
					}
				} else {
					if(isFirst) {
						isFirst = false;
						loadViewHelper.restore();
					}
					messageAdapter.setList(comments);
				}
			}
		}
	}

}
