/*
 * Feeds a ListView with manuscript entries, each drawn as a row with date, time, title, author
 * name, message, a media block chosen by the entry type, and the entry's comments. setData
 * replaces the list and addData appends to it, and both trigger a redraw. getView reuses inflated
 * rows through a ViewHolder tag and clears the media and comment containers before filling them,
 * so a recycled row never keeps another entry's views. The current user, read from the application
 * singleton, decides whether the author line shows.
 */
package com.belbevik.camera.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belbevik.camera.CameraApplication;
import com.belbevik.camera.R;
import com.belbevik.camera.bean.CommentBean;
import com.belbevik.camera.bean.ManuBean;
import com.belbevik.camera.utils.DateTime;
import com.belbevik.camera.view.comment.CommentSendView;
import com.belbevik.camera.view.task.edit.TaskAudiosView;
import com.belbevik.camera.view.task.edit.TaskPicturesView;
import com.belbevik.camera.view.task.edit.TaskVideosView;

import java.util.ArrayList;

public class SeeManuAdapter extends BaseAdapter {
	Context context = null;
	/**
	 * Starts empty rather than null, so getCount returns 0 before any data arrives; setData may
	 * still put null here, which getCount also treats as 0.
	 */
	ArrayList<ManuBean> mList = new ArrayList<ManuBean>();
	CameraApplication mApplication = CameraApplication.getInstance();

	public SeeManuAdapter(Context context) {
		super();
		this.context = context;
	}

	/**
	 * Keeps the caller's list reference rather than copying it, so later changes to that list
	 * appear at the next redraw.
	 */
	public void setData(ArrayList<ManuBean> list) {
		this.mList = list;
		notifyDataSetChanged();
	}

	/**
	 * Appends, or adopts the list if none is held yet, and redraws.
	 */
	public void addData(ArrayList<ManuBean> list) {
		// Appending mutates the held list, which may be the very object the caller passed to
		// setData.
		if (mList != null) {
			mList.addAll(list);
		} else {
			mList = list;
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList != null && mList.size() > 0 ? mList.size() : 0;
	}

	@Override
	public ManuBean getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means there is no row to recycle: inflate one and keep its child
		// views in a ViewHolder stored as the tag, so later reuses skip findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.lv_item_manu, null);
			holder.txtDate = (TextView) convertView.findViewById(R.id.txt_date);
			holder.txtTime = (TextView) convertView.findViewById(R.id.txt_time);
			holder.layoutContainer = (LinearLayout) convertView
					.findViewById(R.id.layout_container);
			holder.layoutUser = (LinearLayout) convertView
					.findViewById(R.id.layout_user);
			holder.txtTitle = (TextView) convertView
					.findViewById(R.id.txt_title);
			holder.txtUser = (TextView) convertView.findViewById(R.id.txt_user);
			holder.txtMsg = (TextView) convertView.findViewById(R.id.txt_msg);
			holder.layoutComment = (LinearLayout) convertView
					.findViewById(R.id.layout_comment);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final ManuBean manu = mList.get(position);

		// Recycled rows still hold the previous entry's media views; clearing first keeps them
		// from stacking up.
		holder.layoutContainer.removeAllViews();
		// The L suffix makes the product long, so large add_time values cannot overflow int; e.g.
		// 1,700,000,000 × 1000 is far above the int maximum of about 2.1 billion.
		holder.txtDate.setText(DateTime.getDateFormated("MM月dd日",
				manu.getAdd_time() * 1000L));
		holder.txtTime.setText(DateTime.getDateFormated("HH:mm",
				manu.getAdd_time() * 1000L));
		// Both branches set visibility because a recycled row may carry the state left by an
		// earlier entry.
		if (TextUtils.isEmpty(manu.getMessage())) {
			holder.txtMsg.setVisibility(View.GONE);
		} else {
			holder.txtMsg.setVisibility(View.VISIBLE);
			holder.txtMsg.setText(manu.getMessage());
		}

		holder.txtTitle.setText(manu.getTitle());
		holder.txtUser.setText(manu.getRealname());
		// Only types 1, 4, 5 and 6 add a view; any other type leaves the container empty. For 4, 5
		// and 6 a non-empty message goes in at index 0, above the media view at index 1.
		switch (manu.getType()) {
		case 1:// 文字
			final TextView text = new TextView(context);
			text.setText(manu.getMessage());
			holder.layoutContainer.addView(text);
			break;
		case 4:// 图片
			final TaskPicturesView pictureView = new TaskPicturesView(context,
					manu.getPictures(), false, 20);
			if (!TextUtils.isEmpty(manu.getMessage())) {
				TextView txt = new TextView(context);
				txt.setText(manu.getMessage());
				txt.setTextSize(14);
				holder.layoutContainer.addView(txt, 0);
				holder.layoutContainer.addView(pictureView, 1);
			} else {
				holder.layoutContainer.addView(pictureView);
			}

			break;
		case 5:// 音频
			final TaskAudiosView audioView = new TaskAudiosView(context,
					manu.getAudios(), false);
			if (!TextUtils.isEmpty(manu.getMessage())) {
				TextView txt = new TextView(context);
				txt.setText(manu.getMessage());
				txt.setTextSize(14);
				holder.layoutContainer.addView(txt, 0);
				holder.layoutContainer.addView(audioView, 1);
			} else {
				holder.layoutContainer.addView(audioView);
			}

			break;
		case 6:// 视频
			final TaskVideosView videoView = new TaskVideosView(context,
					manu.getVideos(), false, 20);
			if (!TextUtils.isEmpty(manu.getMessage())) {
				TextView txt = new TextView(context);
				txt.setText(manu.getMessage());
				txt.setTextSize(14);
				holder.layoutContainer.addView(txt, 0);
				holder.layoutContainer.addView(videoView, 1);
			} else {
				holder.layoutContainer.addView(videoView);
			}

			break;

		}
		// Hides the author line when the entry was added by the current user, comparing add_user
		// with that user's id.
		holder.layoutUser
				.setVisibility(manu.getAdd_user() == mApplication
						.getCurrentUser().getUserid() ? View.GONE
						: View.VISIBLE);

		// Shown only when at least one comment exists; a null list counts as none.
		holder.layoutComment
				.setVisibility(manu.getComments() != null
						&& manu.getComments().size() > 0 ? View.VISIBLE
						: View.GONE);
		holder.layoutComment.removeAllViews();
		ArrayList<CommentBean> commentList = manu.getComments();
		if (commentList != null && commentList.size() > 0) {
			for (int i = 0; i < commentList.size(); i++) {
				CommentBean comment = commentList.get(i);
				// Each comment gets its own CommentSendView, built with the entry as well,
				// appended in list order.
				holder.layoutComment.addView(new CommentSendView(context, manu, comment));
			}
		}

		return convertView;
	}

	static class ViewHolder {
		private TextView txtDate;
		private TextView txtTime;
		private LinearLayout layoutContainer;
		private LinearLayout layoutUser;
		private TextView txtTitle;
		private TextView txtUser;
		private TextView txtMsg;
		private LinearLayout layoutComment;

	}
}
