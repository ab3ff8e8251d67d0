/*
 * Shows the progress entries of the item given by the "rid" intent extra in a pull-to-refresh
 * list, and lets the user add photo, video or audio entries, post comments with @-mentions, and
 * play a video inline. LoadDataTask fetches a page in the background and its showList merges the
 * result into the shared data list, choosing between the loading, error, empty and content views
 * through isFirst. Comments are sent from the bottom input or from a popup opened by EventSendMsg;
 * both add a local CommentBean to manuBean, refresh the adapter and submit through
 * SubmitMessageThread. EventBus handlers drive replies, mentions, video playback and reloads, and
 * onDestroy posts EventUpdateProgress with the intent's position and lasttime.
 */
package com.belbevik.camera.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.DynamicDrawableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.belbevik.camera.BaseActivity;
import com.belbevik.camera.R;
import com.belbevik.camera.adapter.ProgressAdapter;
import com.belbevik.camera.bean.CommentBean;
import com.belbevik.camera.bean.ContactBean;
import com.belbevik.camera.bean.ManuBean;
import com.belbevik.camera.bean.VideoBean;
import com.belbevik.camera.data.DbHelper;
import com.belbevik.camera.data.Global;
import com.belbevik.camera.events.EventCloseKeyboard;
import com.belbevik.camera.events.EventPostManu;
import com.belbevik.camera.events.EventPushPartner;
import com.belbevik.camera.events.EventPushVideo;
import com.belbevik.camera.events.EventReplyComment;
import com.belbevik.camera.events.EventSendMsg;
import com.belbevik.camera.events.EventUpdateProgress;
import com.belbevik.camera.server.Server;
import com.belbevik.camera.server.SubmitMessageThread;
import com.belbevik.camera.utils.LoadViewHelper;
import com.belbevik.camera.utils.Utils;
import com.belbevik.camera.view.TitleBar;
import com.belbevik.camera.widget.TopWindow;
import com.universalvideoview.UniversalMediaController;
import com.universalvideoview.UniversalVideoView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.ViewById;

/**
 * The activity is its own pull-to-refresh listener (pull down reloads from the start, pull up
 * loads the next page) and its own video callback for resizing the player on fullscreen changes.
 */
@EActivity
public class TaskProgressActivity extends BaseActivity implements
		PullToRefreshBase.OnRefreshListener2<ListView>, UniversalVideoView.VideoViewCallback {

	/**
	 * True means a new comment goes straight on manuBean; false means it replies to the author of
	 * mCommentBean. EventReplyComment sets it.
	 */
	private boolean isMe = true;

	/**
	 * type comes from the intent: 4 and 2 each pick a title and a commentType (5 or 3), which is
	 * sent with every comment and media request; any other type leaves commentType at 0 and the
	 * load task fetches nothing.
	 */
	private int rid, type, commentType, position;

	/**
	 * Updated on each scroll to the first visible row and one past the last, e.g. first 3 with 4
	 * visible gives 3 and 7.
	 */
	private int start_index, end_index;

	/**
	 * Paging cursor: 0 means load from the start and replace data; otherwise it holds the rid of
	 * the last loaded entry and results are appended.
	 */
	private int lastid = 0;
	/**
	 * One-based page number used for database reads; reset together with lastid and raised on each
	 * pull-up.
	 */
	private int page = 1;

	/**
	 * Shared by the adapter and both refresh handlers; it becomes null when a from-start load
	 * returns null.
	 */
	private ArrayList<ManuBean> data = new ArrayList<ManuBean>();

	@ViewById
	RelativeLayout layoutMain, layoutComments, main;

	@ViewById
	UniversalVideoView videoView;

	@ViewById
	FrameLayout videoLayout;

	@ViewById
	EditText txtMessage;

	@ViewById
	Button btSend;

	@ViewById
	PullToRefreshListView listView;

	@ViewById
	UniversalMediaController mediaController;

	@ViewById
	TitleBar titleBar;

	/**
	 * Entry being commented on, set by EventSendMsg; both send paths read it, so no comment can be
	 * built before that event.
	 */
	private ManuBean manuBean;
	/**
	 * Comment being replied to; it is read only when isMe is false.
	 */
	private CommentBean mCommentBean;

	private ListView lvTaskProgress;
	private ProgressAdapter progressAdapter;

	/**
	 * selectedCids and nameStr collect every mention picked, joined without a separator; nameStr
	 * is what setAtImageSpan renders as chips.
	 */
	private String selectedCids;
	private String lastNameStr;
	private String nameStr;
	/**
	 * Comma-joined user ids sent with a comment; cleared to "" after every send.
	 */
	private String toUser = "";
	private LoadViewHelper loadViewHelper;

	/**
	 * Non-fullscreen height of the video area, computed in setVideoAreaSize and restored when
	 * fullscreen ends.
	 */
	private int cachedHeight;
	private boolean isFullscreen;
	private VideoBean videoBean;
	private int mSeekPosition;
	/**
	 * Maps a mentioned user id to its display name for the current draft; its keys form toUser, so
	 * picking one user twice keeps a single entry.
	 */
	private Map<String, String> cidNameMap = new HashMap<String, String>();
	/**
	 * Set only by type-2 loads and handed on in onDestroy; it stays 0 otherwise.
	 */
	private long lasttime;

	/**
	 * True while the full-screen loading, error or empty view may be shown; showList clears it, so
	 * later refreshes update the list silently, and the error retry sets it back.
	 */
	private boolean isFirst = true;

	private boolean  isInit = false;

	/**
	 * Passes the title string resource to BaseActivity.
	 */
	public TaskProgressActivity() {
		super(R.string.main_title);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// @ViewById fields are bound once the content view is set, so layoutMain, titleBar and the
		// list are used only after this call.
		setContentView(R.layout.activity_task_progress);
		loadViewHelper = new LoadViewHelper(layoutMain);
		rid = getIntent().getIntExtra("rid", 0);
		type = getIntent().getIntExtra("type", 0); // 专题或突发
		position = getIntent().getIntExtra("position", 0);

		titleBar.setLeftIcon(R.drawable.bt_shape_back);

		// Type 4 gets the topic progress title with commentType 5; type 2 gets the related
		// progress title with commentType 3.
		if (type == 4) {
			titleBar.setMiddleText("选题进展");
			commentType = 5;
		} else if (type == 2) {
			titleBar.setMiddleText("相关进展");
			commentType = 3;
		}

		// The add button appears only for a positive rid, since every media entry it starts is
		// attached to rid.
		if (rid > 0) {
			titleBar.setRightIcon(R.drawable.bt_add);
			titleBar.setOnRightClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					titleBar.startRightIconLeftAnimation();
					showAddWindow();
				}
			});
		}

		titleBar.setOnLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// BOTH enables pull-down and pull-up, routed to onPullDownToRefresh and onPullUpToRefresh.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(this);
		lvTaskProgress = listView.getRefreshableView();
		// NORMAL mode scrolls to new rows only when the last row is already visible.
		lvTaskProgress.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);

		// onPostExecute runs on the main thread after onCreate returns, so progressAdapter is set
		// before showList uses it.
		new LoadDataTask(rid).execute();
		progressAdapter = new ProgressAdapter(context);
		lvTaskProgress.setAdapter(progressAdapter);
		// Typing a lone @ in the bottom input opens the contact picker.
		txtMessage.setFilters(new InputFilter[] { new MyInputFilter() });

		lvTaskProgress.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				isInit = true;
                switch (scrollState) {
                }
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				start_index = firstVisibleItem;
				end_index = firstVisibleItem + visibleItemCount;
			}
		});

	}

	/**
	 * Builds a drop-down with photo, video and audio buttons; each opens ChooseMediasActivity_
	 * with type 4, 6 or 5, plus rid and commentType as progress_type, then closes the window. On
	 * dismiss it runs the title bar's right-icon animation that pairs with the one started on
	 * click.
	 */
	private void showAddWindow() {
		final TopWindow topWindow = new TopWindow(context, titleBar);
		topWindow.addButton(R.string.photo, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(context, ChooseMediasActivity_.class);
				it.putExtra("type", 4);
				it.putExtra("from", "TaskProgressActivity");
				it.putExtra("rid", rid);
				it.putExtra("progress_type", commentType);
				startActivity(it);
				topWindow.dismiss();
			}
		})
				.addButton(R.string.video, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent it = new Intent(context,
								ChooseMediasActivity_.class);
						it.putExtra("type", 6);
						it.putExtra("from", "TaskProgressActivity");
						it.putExtra("rid", rid);
						it.putExtra("progress_type", commentType);
						startActivity(it);
						topWindow.dismiss();
					}
				})
				.addButton(R.string.audio, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent it = new Intent(context,
								ChooseMediasActivity_.class);
						it.putExtra("type", 5);
						it.putExtra("from", "TaskProgressActivity");
						it.putExtra("rid", rid);
						it.putExtra("progress_type", commentType);
						startActivity(it);
						topWindow.dismiss();
					}
				});
		topWindow.removeLastChild();
		topWindow.showAsDropDown(titleBar);
		topWindow
				.setOnDismissListener(new android.widget.PopupWindow.OnDismissListener() {

					@Override
					public void onDismiss() {
						titleBar.startRightIconRightAnimation();
					}
				});
	}

	/**
	 * Send is enabled only for non-empty text, shown orange when enabled and grey when not.
	 */
	@TextChange
	void txtMessage(TextView tv, CharSequence text) {
		if (!TextUtils.isEmpty(text.toString())) {
			btSend.setEnabled(true);
			btSend.setTextColor(getResources().getColor(R.color.txt_orange));
		} else {
			btSend.setEnabled(false);
			btSend.setTextColor(getResources().getColor(R.color.black_3));
		}
	}

	private void setVideoAreaSize() {
		videoLayout.post(new Runnable() {
			@Override
			public void run() {
				int width = videoLayout.getWidth();
				cachedHeight = (int) (width * 405f / 720f);
				ViewGroup.LayoutParams videoLayoutParams = videoLayout
						.getLayoutParams();
				videoLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
				videoLayoutParams.height = cachedHeight;
				videoLayout.setLayoutParams(videoLayoutParams);

				if (!TextUtils.isEmpty(videoBean.getPath()))
					videoView.setVideoPath("file://" + videoBean.getPath());
				else
					videoView.setVideoPath(videoBean.getUrl());
				videoView.requestFocus();
			}
		});
	}

	/**
	 * Fullscreen fills the parent; leaving it restores cachedHeight, which is set once
	 * setVideoAreaSize has run.
	 */
	@Override
	public void onScaleChange(boolean isFullscreen) {
		if (isFullscreen) {
			ViewGroup.LayoutParams layoutParams = videoLayout.getLayoutParams();
			layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
			layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
			videoLayout.setLayoutParams(layoutParams);

		} else {
			ViewGroup.LayoutParams layoutParams = videoLayout.getLayoutParams();
			layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
			layoutParams.height = this.cachedHeight;
			videoLayout.setLayoutParams(layoutParams);

		}
	}

	/**
	 * These playback callbacks are required by VideoViewCallback and do nothing here.
	 */
	@Override
	public void onPause(MediaPlayer mediaPlayer) {

	}

	@Override
	public void onStart(MediaPlayer mediaPlayer) {

	}

	@Override
	public void onBufferingStart(MediaPlayer mediaPlayer) {

	}

	@Override
	public void onBufferingEnd(MediaPlayer mediaPlayer) {

	}

	/**
	 * Passes input through unchanged; only when the inserted chunk is exactly a half-width or
	 * full-width @ does it open the picker, so pasting "a@" does not.
	 */
	private class MyInputFilter implements InputFilter {
		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			if (source.toString().equalsIgnoreCase("@")
					|| source.toString().equalsIgnoreCase("＠")) {
				goAt();
			}
			return source;
		}
	}

	/**
	 * The result comes back to onActivityResult under REQUEST_SELECT_CONTACTS.
	 */
	private void goAt() {
		Intent it = new Intent(context, ContactsActivity_.class);
		it.putExtra("editMode", false);
		it.putExtra("from", "fromGroupAddUser");
		startActivityForResult(it, REQUEST_SELECT_CONTACTS);
	}

	/**
	 * Adds the comment locally first so it appears at once, then submits it, clears the draft and
	 * mentions, and hides the input.
	 */
	@Click
	void btSend() {
		String content = txtMessage.getText().toString();
		if (TextUtils.isEmpty(content)) {
			Toast.makeText(context, R.string.manu_comment_empty,
					Toast.LENGTH_SHORT).show();
		} else {
			// Keys 12 and 7 give "12,7," which is trimmed to "12,7"; the order follows the
			// HashMap, not the order picked.
			StringBuffer tmp = new StringBuffer();
			for (Map.Entry<String, String> entry : cidNameMap.entrySet()) {
				tmp.append(entry.getKey() + ",");
			}
			if (tmp.length() > 1)
				toUser = tmp.substring(0, tmp.length() - 1);
			ArrayList<CommentBean> commentList;
			// Both branches build the same comment from the current user; a reply also carries the
			// target author's id and name.
			if (isMe) {
				if (manuBean.getComments() != null) {
					commentList = manuBean.getComments();
				} else {
					commentList = new ArrayList<CommentBean>();
				}

				CommentBean comment = new CommentBean();
				comment.setMessage(content);
				ContactBean user = new ContactBean();
				user.setRealname(application.getCurrentUser().getRealname());
				user.setUserid(application.getCurrentUser().getUserid());
				comment.setAddUser(user);
				comment.setArticleid(manuBean.getRid());
				// Time is stored in seconds, and upload status 0 is set before the server call.
				comment.setAdd_time(System.currentTimeMillis() / 1000);
				comment.setUploadStatus(0);

				commentList.add(comment);

			} else {
				if (manuBean.getComments() != null) {
					commentList = manuBean.getComments();
				} else {
					commentList = new ArrayList<CommentBean>();
				}

				CommentBean comment = new CommentBean();
				comment.setMessage(content);
				ContactBean user = new ContactBean();
				user.setRealname(application.getCurrentUser().getRealname());
				user.setUserid(application.getCurrentUser().getUserid());
				comment.setAddUser(user);
				comment.setToUserid(mCommentBean.getAddUser().getUserid() + "");
				comment.setToRealname(mCommentBean.getAddUser().getRealname());
				comment.setArticleid(manuBean.getRid());
				comment.setAdd_time(System.currentTimeMillis() / 1000);
				comment.setUploadStatus(0);

				commentList.add(comment);

			}
			manuBean.setComments(commentList);
			progressAdapter.notifyDataSetChanged();
			// The text is read again before the field is cleared below; clearing first would
			// submit an empty message.
			new SubmitMessageThread(manuBean.getRid(), commentType,
					txtMessage.getText().toString(), toUser).execute();

			txtMessage.setText("");
			cidNameMap.clear();
			toUser = "";

			hideComments();
		}
	}

	/**
	 * Captures rid but reads type, lastid and page from the activity when it runs, so the refresh
	 * handlers set those before executing it.
	 */
	private class LoadDataTask extends AsyncTask<Void, Integer, Void> {

		private static final int PROGRESS_READ = 30;

		private int rid;
		private ArrayList<ManuBean> list;

		public LoadDataTask(int id) {
			this.rid = id;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The full-screen loading view appears only while isFirst is set.
			if (isFirst) {
				loadViewHelper.showLoading(context, getString(R.string.loading));
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Type 4 asks the server for 10 entries after lastid. Type 2 fetches 10 from the
			// server, saves them in the database, returns the current page as read back from the
			// database, and fetches lasttime with a second call.
			if (type == 4) {
				list = Server.getTaskProgress(rid, lastid, 10);
			} else if (type == 2) {

				list = DbHelper.getProgressManus(rid, page);
				list = Server.getBurstProgress(rid, lastid, 10);
				DbHelper.saveProgressManus(list, type, rid);
				list = DbHelper.getProgressManus(rid, page);

				lasttime = Server.getBurstProgressTime(rid, lastid, 10);
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			if (values[0] == PROGRESS_READ) {
				showList();
			}
		}

		@Override
		protected void onPostExecute(Void result) {
			// Stops the refresh indicator before showing results.
			listView.onRefreshComplete();
			showList();
		}

		/**
		 * With lastid 0 the result replaces data, even when it is null; otherwise a non-null
		 * result is appended. The overlay then shows an error with retry for null, the empty view
		 * for an empty list, or the list itself, and the first two only while isFirst is set.
		 */
		private void showList() {
			if (lastid == 0) {
				data = list;
				progressAdapter.setData(data);

			} else if (list != null) {
				data.addAll(list);
				progressAdapter.setData(data);
			}

			if (data == null) {
				if (isFirst) {
					isFirst = false;
					loadViewHelper.showError(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							isFirst = true;
							new LoadDataTask(rid).execute();
						}
					});
				}
			} else {
				if (data.isEmpty()) {
					if (isFirst) {
						isFirst = false;
						loadViewHelper.showEmpty(null);
					}
				} else {
					if (isFirst) {
						isFirst = false;
					}
					loadViewHelper.restore();
				}
			}
		}
	}

	/**
	 * Resets the cursor so the load replaces the list.
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		lastid = 0;
		page = 1;
		new LoadDataTask(rid).execute();
	}

	/**
	 * With data ending in an entry of rid 88 on page 1, this loads after 88 as page 2; with no
	 * data it falls back to a reload from the start.
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		if (data != null && data.size() > 0) {
			lastid = data.get(data.size() - 1).getRid();
			page++;
		} else {
			lastid = 0;
			page = 1;
		}
		new LoadDataTask(rid).execute();
	}

	/**
	 * Hides the keyboard, then the comment bar if it is visible.
	 */
	public void hideComments() {
		InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		manager.hideSoftInputFromWindow(txtMessage.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		if (layoutComments.isShown())
			layoutComments.setVisibility(View.GONE);
	}

	/**
	 * Drops a trailing @, then covers the first occurrence of each space-separated name in nameStr
	 * with a drawn bitmap; names not found in the text are skipped. setTextKeepState keeps the
	 * cursor.
	 */
	private void setAtImageSpan(String nameStr) {
		String content = String.valueOf(txtMessage.getText());
		if (content.endsWith("@") || content.endsWith("＠")) {
			content = content.substring(0, content.length() - 1);
		}
		final String tmp = content;

		SpannableString ss = new SpannableString(tmp);

		if (nameStr != null) {
			String[] names = nameStr.split(" ");
			if (names != null && names.length > 0) {

				for (String name : names) {
					if (name != null && name.trim().length() > 0) {
						final Bitmap bmp = getNameBitmap(name);
						if (tmp.indexOf(name) >= 0
								&& tmp.indexOf(name) + name.length() <= tmp
										.length()) {
							ss.setSpan(
									new DynamicDrawableSpan(DynamicDrawableSpan.ALIGN_BOTTOM) {

										@Override
										public Drawable getDrawable() {
											BitmapDrawable drawable = new BitmapDrawable(
													getResources(), bmp);
											drawable.setBounds(0, 0,
													bmp.getWidth(),
													bmp.getHeight());
											return drawable;
										}
									}, tmp.indexOf(name), tmp.indexOf(name)
											+ name.length(),
									Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						}
					}
				}

			}
		}

		txtMessage.setTextKeepState(ss);
	}

	/**
	 * Width comes from measureText and height from the text bounds. Bounds with top -30 and bottom
	 * 8 give height 38 and a baseline at 30, so descenders stay inside the bitmap.
	 */
	private Bitmap getNameBitmap(String name) {
		String s = "" + name;
		Paint paint = new Paint();
		paint.setColor(getResources().getColor(R.color.txt_orange));
		paint.setAntiAlias(true);
		paint.setTextSize(getResources().getDimension(R.dimen.size_14));
		Rect rect = new Rect();
		paint.getTextBounds(s, 0, s.length(), rect);

		int width = (int) paint.measureText(s);

		Bitmap bmp = Bitmap.createBitmap(width, rect.height(),
				Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(bmp);

		canvas.drawText(s, rect.left, rect.height() - rect.bottom, paint);

		return bmp;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_SELECT_CONTACTS) {
				String tmpCidStr = data.getStringExtra("uid");
				String tmpNameStr = data.getStringExtra("name");

				String[] tmpCids = tmpCidStr.split(" ");
				String[] tmpNames = tmpNameStr.split(" ");
				if (tmpCids != null && tmpCids.length > 0) {
					for (int i = 0; i < tmpCids.length; i++) {
						if (tmpNames.length > i) {
							cidNameMap.put(tmpCids[i], tmpNames[i]);
						}
					}
				}

				if (selectedCids == null) {
					selectedCids = tmpCidStr;
				} else {
					selectedCids += tmpCidStr;
				}

				if (nameStr == null) {
					nameStr = tmpNameStr;
				} else {
					nameStr += tmpNameStr;
				}

				lastNameStr = tmpNameStr;

				// The names go in at the cursor, then the character just before it, the @ that
				// opened the picker, is removed before the chips are drawn.
				int curIndex = txtMessage.getSelectionStart();
				txtMessage.getText().insert(curIndex, lastNameStr);
				if (curIndex >= 1)
					txtMessage.getText().replace(curIndex - 1, curIndex, "");
				setAtImageSpan(nameStr);
			}
		}
	}

	public void onEventMainThread(EventPushPartner event) {
		ContactBean user = event.getUser();
		String tmpId = user.getUserid() + "";
		String tmpName = "@" + user.getRealname() + " ";

		cidNameMap.put(tmpId, tmpName);

		if (selectedCids == null) {
			selectedCids = tmpId;
		} else {
			selectedCids += tmpId;
		}

		if (nameStr == null) {
			nameStr = tmpName;
		} else {
			nameStr += tmpName;
		}

		lastNameStr = tmpName;

		int curIndex = txtMessage.getSelectionStart();
		txtMessage.getText().insert(curIndex, lastNameStr);
		if (curIndex >= 1)
			txtMessage.getText().replace(curIndex - 1, curIndex, "");
		setAtImageSpan(nameStr);
	}

	/**
	 * Opens the comment popup for the entry in the event.
	 */
	public void onEventMainThread(EventSendMsg event) {
		manuBean = event.getManu();
		showPopup();
	}

	/**
	 * Shows a full-screen popup with its own input at the bottom of main; a touch that reaches the
	 * root view hides the keyboard and dismisses it. Send checks the network first and leaves the
	 * popup open.
	 */
	private void showPopup() {
		View view = LayoutInflater.from(context).inflate(
				R.layout.layout_progress_comment, null);
		// 输入框
		final EditText txtContent = (EditText) view
				.findViewById(R.id.txt_message);
		final Button btSend = (Button) view.findViewById(R.id.bt_send);
		// 创建PopupWindow对象
		final PopupWindow pw = new PopupWindow(view,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		pw.setFocusable(true);
		pw.setOutsideTouchable(true);
		pw.setTouchable(true);
		// A background is set so outside touches are handled, and colour 0 keeps it transparent.
		pw.setBackgroundDrawable(new ColorDrawable(0));
		// Resizes the popup so the input stays above the keyboard.
		pw.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		pw.showAtLocation(main, Gravity.BOTTOM, 0, 0);

		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				InputMethodManager imm = (InputMethodManager) TaskProgressActivity.this
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(txtContent, InputMethodManager.SHOW_FORCED);
				imm.hideSoftInputFromWindow(txtContent.getWindowToken(), 0);
				pw.dismiss();
				return false;
			}
		});
		Utils.showSoftInput(context, txtContent);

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
					btSend.setTextColor(getResources()
							.getColor(R.color.black_3));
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

		btSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Global.isNetworkAvailable(context)) {
					StringBuffer tmp = new StringBuffer();
					for (Map.Entry<String, String> entry : cidNameMap
							.entrySet()) {
						tmp.append(entry.getKey() + ",");
					}
					if (tmp.length() > 1)
						toUser = tmp.substring(0, tmp.length() - 1);
					ArrayList<CommentBean> commentList;
					if (isMe) {
						if (manuBean.getComments() != null) {
							commentList = manuBean.getComments();
						} else {
							commentList = new ArrayList<CommentBean>();
						}

						CommentBean comment = new CommentBean();
						comment.setMessage(txtContent.getText().toString());
						ContactBean user = new ContactBean();
						user.setRealname(application.getCurrentUser()
								.getRealname());
						user.setUserid(application.getCurrentUser()
								.getUserid());
						comment.setAddUser(user);
						comment.setArticleid(manuBean.getRid());
						comment.setAdd_time(System.currentTimeMillis() / 1000);
						comment.setUploadStatus(0);

						commentList.add(comment);

					} else {
						if (manuBean.getComments() != null) {
							commentList = manuBean.getComments();
						} else {
							commentList = new ArrayList<CommentBean>();
						}

						CommentBean comment = new CommentBean();
						comment.setMessage(txtContent.getText().toString());
						ContactBean user = new ContactBean();
						user.setRealname(application.getCurrentUser()
								.getRealname());
						user.setUserid(application.getCurrentUser()
								.getUserid());
						comment.setAddUser(user);
						comment.setToUserid(mCommentBean.getAddUser()
								.getUserid() + "");
						comment.setToRealname(mCommentBean.getAddUser()
								.getRealname());
						comment.setArticleid(manuBean.getRid());
						comment.setAdd_time(System.currentTimeMillis() / 1000);
						comment.setUploadStatus(0);

						commentList.add(comment);

					}
					manuBean.setComments(commentList);
					progressAdapter.notifyDataSetChanged();

					new SubmitMessageThread(manuBean.getRid(), commentType, txtContent.getText()
							.toString(), toUser).execute();

					txtContent.setText("");
					cidNameMap.clear();
					toUser = "";
				} else {
					toast(R.string.network_unavailable);
				}
			}
		});

		// From here on the mention handlers and setAtImageSpan write into the popup's input
		// instead of the bottom bar.
		txtMessage = txtContent;
		txtMessage.setFilters(new InputFilter[] { new MyInputFilter() });

		// In reply mode the input is pre-filled with the target's name and toUser with its id; a
		// send with mentions picked replaces that id with the mention ids.
		if (!isMe) {
			txtContent.setText("回复@" + mCommentBean.getAddUser().getRealname()
					+ "：");
			txtContent.setSelection(txtContent.getText().toString().length());

			toUser = mCommentBean.getAddUser().getUserid() + "";
			Utils.setAtImageSpan(context,
					"@" + mCommentBean.getAddUser().getRealname(), txtContent);

		}
	}

	/**
	 * showPopup reads these values, so this event must arrive before EventSendMsg for a reply to
	 * be pre-filled.
	 */
	public void onEventMainThread(EventReplyComment event) {
		isMe = event.isMe();
		mCommentBean = event.getCommentBean();
	}

	/**
	 * For type 2, state 1 rebuilds the list from the database for all loaded pages (page 3 reads
	 * pages 1 to 3); state 3 reloads from the server from the start.
	 */
	public void onEventMainThread(EventPostManu event) {
		if (event.getType() == 2) {
			if (event.getState() == 1) {
			    data = new ArrayList<ManuBean>();
			    for (int p = 1; p <= page; p++) {
			        ArrayList<ManuBean> rows = DbHelper.getProgressManus(rid, p);
			        if (rows != null)
			            data.addAll(rows);
			    }
			    progressAdapter.setData(data);
				loadViewHelper.restore();
			} else if (event.getState() == 3) {
				lastid = 0;
				page = 1;
				new LoadDataTask(rid).execute();
			}
		}
	}

	public void onEventMainThread(EventCloseKeyboard event) {
		hideComments();
	}

	/**
	 * Shows the player and wires the controller: completion resets it, and back hides the area and
	 * stops playback. The path is set in the runnable posted by setVideoAreaSize, which runs after
	 * this handler returns.
	 */
	public void onEventMainThread(EventPushVideo event) {
		videoLayout.setVisibility(View.VISIBLE);

		videoView.setMediaController(mediaController);
		videoView.setVideoViewCallback(this);
		videoView
				.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						mediaController.reset();
					}
				});
		mediaController.setBackListener(new UniversalMediaController.BackListener() {
			@Override
			public void goBack() {
				videoLayout.setVisibility(View.GONE);
				videoView.stopPlayback();
			}
		});
		videoBean = event.getVideoBean();
		setVideoAreaSize();

		videoView.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (videoView != null && videoView.isPlaying()) {
			mSeekPosition = videoView.getCurrentPosition();
			videoView.pause();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().post(new EventUpdateProgress(position, lasttime));
	}

}
