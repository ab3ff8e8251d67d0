/*
 * A second list-item view for one manuscript builds its media inline from the manuscript type and
 * uses its own inner CommentsAdapter, unlike ManuItemBaseView. Each constructor runs init to
 * inflate item_manu_base2 or item_manu_base_department2 and find the views, then runs bind to fill
 * them, then registers on EventBus. bind clears and refills layoutContainer, sets sender and
 * delete visibility by comparing the author with the signed-in user, and gives the comment list a
 * new adapter. An EventSendMsg with action 1 for the same ManuBean object reloads the comment
 * rows.
 */
package com.belbevik.camera.view.manu;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belbevik.camera.CameraApplication;
import com.belbevik.camera.R;
import com.belbevik.camera.bean.CommentBean;
import com.belbevik.camera.bean.ManuBean;
import com.belbevik.camera.events.EventSendMsg;
import com.belbevik.camera.server.ManuDeleteThread;
import com.belbevik.camera.utils.DateTime;
import com.belbevik.camera.view.CustomDialog;
import com.belbevik.camera.view.PicturesView;
import com.belbevik.camera.view.task.edit.TaskAudiosView;
import com.belbevik.camera.view.task.edit.TaskEditVideosView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ManuItemBaseView2 extends RelativeLayout {

	private static final String TAG = "ManuItemBaseView2";

	Context context;
	TextView txtDate;
	TextView txtTime;
	TextView txtTitle;
	TextView txtMsg;
	TextView txtUser;
	View imgLine;
	ListView listComments;
	Button btnDelete;
	public Button btnComment;
	ManuBean manu;
	int position;
	LinearLayout layoutContainer;
	RelativeLayout layoutRight;
	RelativeLayout layoutUser;
	RelativeLayout layoutComment;
	boolean isDepartmentView;

	CommentsAdapter adapter;

	private static Map<Integer, Boolean> commentIsShownMap = new HashMap<>();;

	/**
	 * No position is passed here, so position stays 0.
	 */
	public ManuItemBaseView2(Context context, ManuBean manuBean) {
		super(context);
		this.context = context;
		this.manu = manuBean;
		init();
		bind();
		EventBus.getDefault().register(this);
	}

	public ManuItemBaseView2(Context context, ManuBean manuBean,
			boolean isDepartmentView) {
		super(context);
		this.context = context;
		this.manu = manuBean;
		// Set before init, which reads it to pick the department layout.
		this.isDepartmentView = isDepartmentView;
		init();
		bind();
		EventBus.getDefault().register(this);
	}

	/**
	 * Rebinds everything; bind empties the container first, so media from the previous manuscript
	 * does not pile up.
	 */
	public void setData(ManuBean manuBean) {
		this.manu = manuBean;
		bind();
	}

	private void init() {
		int i = R.layout.item_manu_base2;
		if (this.isDepartmentView)
			i = R.layout.item_manu_base_department2;
		View view = LayoutInflater.from(context).inflate(i, null);
		this.txtDate = (TextView) view.findViewById(R.id.txt_date);
		this.txtTime = (TextView) view.findViewById(R.id.txt_time);
		// Held as a plain View, so resizeLine works with whatever view type img_line is.
		this.imgLine = (View) view.findViewById(R.id.img_line);
		this.layoutRight = (RelativeLayout) view
				.findViewById(R.id.layout_right);
		this.layoutContainer = (LinearLayout) view
				.findViewById(R.id.layout_container);
		// 发件人
		this.txtTitle = (TextView) view.findViewById(R.id.txt_title);
		this.txtUser = (TextView) view.findViewById(R.id.txt_user);
		this.txtMsg = (TextView) view.findViewById(R.id.txt_msg);
		// 评论
		this.btnDelete = (Button) view.findViewById(R.id.btn_delete);
		this.btnComment = (Button) view.findViewById(R.id.btn_comment);
		this.layoutComment = (RelativeLayout) view.findViewById(R.id.layout_comment);
		// The item layout holds no list for the comments, so it is made here inside layout_comment.
		this.listComments = new ListView(context);
		this.layoutComment.addView(this.listComments);
		addView(view);
	}

	public void bind() {
		// Seconds times 1000L gives milliseconds as a long; the date shows month and day with 月
		// and 日 after them, as in 03月07日.
		txtDate.setText(DateTime.getDateFormated("MM月dd日", manu.getAdd_time()
				* 1000L));
		txtTime.setText(DateTime.getDateFormated("HH:mm", manu.getAdd_time()
				* 1000L));
		txtTitle.setText(manu.getTitle());
		txtUser.setText(manu.getRealname());
		txtMsg.setText(manu.getMessage());
		txtMsg.setVisibility(TextUtils.isEmpty(manu.getMessage()) ? View.GONE
				: View.VISIBLE);

		// Emptied on each bind so that a rebind replaces the media views instead of adding more.
		layoutContainer.removeAllViews();
		// Type 1 shows the message as text; 4 shows the message plus a PicturesView of the
		// pictures; 5 shows an audio list; 6 shows a video list. Any other type leaves the
		// container empty.
		switch (manu.getType()) {
		case 1: // 短信
			TextView textView = new TextView(context);
			textView.setText(manu.getMessage());
			layoutContainer.addView(textView);
			break;
		case 4: // 图文
			TextView msg = new TextView(context);
			msg.setText(manu.getMessage());
			layoutContainer.addView(msg);
			PicturesView picturesView = new PicturesView(context,
					manu.getPictures());
			layoutContainer.addView(picturesView);
			break;
		case 5: // 音频
			TaskAudiosView audiosView = new TaskAudiosView(context,
					manu.getAudios(), false);
			layoutContainer.addView(audiosView);
			break;
		case 6: // 视频
			TaskEditVideosView videosView = new TaskEditVideosView(context,
					manu.getVideos(), false);
			layoutContainer.addView(videosView);
			break;

		default:
			break;
		}

		// 自己的稿件不显示发件人
		if (layoutUser != null) {
			layoutUser
					.setVisibility(manu.getAdd_user() == CameraApplication
							.getInstance().getCurrentUser().getUserid() ? View.GONE : View.VISIBLE);
		}
		// 判断能否删除
		if (btnDelete != null) {
			btnDelete
					.setVisibility(manu.getAdd_user() == CameraApplication
							.getInstance().getCurrentUser().getUserid() ? View.VISIBLE : View.GONE);
		}

		// Here the whole comment area is hidden when there are no comments, not only the list.
		layoutComment.setVisibility((manu.getComments() == null || manu
				.getComments().size() == 0) ? View.GONE : View.VISIBLE);
		listComments.setDivider(null);

		Log.i(TAG, String.format("manu: %s", manu));
		Log.i(TAG, String.format("manu.getComments(): %s", manu.getComments()));

		// This is the inner adapter below, not the shared adapter class, and a new one is made on
		// each bind.
		adapter = new CommentsAdapter(context, manu.getComments());
		listComments.setAdapter(adapter);

		btnComment.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				EventBus.getDefault().post(new EventSendMsg(manu, 0));
			}
		});

		btnDelete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				CustomDialog dialog = new CustomDialog.Builder(context)
						.setMessage(R.string.manu_delete_confirm)
						.setPositiveButton(R.string.ensure,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// Runs only from the confirm button; the cancel button has
										// no listener.
										new ManuDeleteThread().execute(manu);
									}
								}).setNegativeButton(R.string.cancel, null)
						.create();
				dialog.show();
			}
		});
	}

	/**
	 * Deferred through a Handler until layout has measured imgLine and layoutRight, then the line
	 * takes the right column's height and is centred; it needs a Looper thread.
	 */
	private void resizeLine() {
		Handler handler = new Handler();
		handler.post(new Runnable() {
			@Override
			public void run() {
				RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
						imgLine.getWidth(), layoutRight.getHeight());
				param.addRule(RelativeLayout.CENTER_HORIZONTAL,
						RelativeLayout.TRUE);
				imgLine.setLayoutParams(param);
			}
		});
	}

	public void onEventMainThread(EventSendMsg eventSendMsg) {
		// Only the item holding this exact ManuBean reloads; action 0 events from the comment
		// buttons are ignored.
		if (eventSendMsg.action == 1 && eventSendMsg.getManu() == manu) {
			manu = eventSendMsg.getManu();
			adapter.setData(manu.getComments());
		}
	}

	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Makes one item_manu_comment row per comment, showing the commenter's username and the
	 * message.
	 */
	class CommentsAdapter extends BaseAdapter {

		private static final String TAG = "CommentsAdapter";
		private int resource = R.layout.item_manu_comment;
		private Context context;
		private ArrayList<CommentBean> data;

		public CommentsAdapter(Context context, ArrayList<CommentBean> data) {
			Log.i(TAG, String.format("comments data: %s", data));
			this.context = context;
			this.data = data;
		}

		/**
		 * Swaps the list and asks the ListView to redraw; null gives zero rows through getCount.
		 */
		public void setData(ArrayList<CommentBean> data) {
			this.data = data;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return data == null ? 0 : data.size();
		}

		@Override
		public Object getItem(int position) {
			// Unlike getCount, this expects non-null data and a position inside it.
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are positions, so they change when setData replaces the list.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled row already carries its ViewHolder in the tag, so findViewById runs only
			// when a row is first inflated.
			if (convertView != null) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				convertView = LayoutInflater.from(context).inflate(resource,
						null);
				holder = new ViewHolder();
				holder.txtUser = (TextView) convertView
						.findViewById(R.id.txt_user);
				holder.txtComment = (TextView) convertView
						.findViewById(R.id.txt_comment);
				convertView.setTag(holder);
			}
			Log.i(TAG, String.format("position: %s, data: %s", position,
					data.get(position)));
			CommentBean comment = null;
			try {
				comment = data.get(position);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Only a non-null comment overwrites the row's two TextViews.
			if (comment != null) {
				holder.txtUser.setText(comment.getUsername());
				holder.txtComment.setText(comment.getMessage());
			}
			return convertView;
		}

		/**
		 * Caches one row's two TextViews for reuse.
		 */
		class ViewHolder {
			TextView txtUser;
			TextView txtComment;
		}

	}

}
