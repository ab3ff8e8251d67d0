/*
 * Binds manuscript items to one inflated row layout. Each row shows date and time, a title or
 * author, a content block for the item's type and the item's saved comments, and the row's buttons
 * are wired on every bind. The buttons reach the rest of the app through the default EventBus: the
 * comment button posts reply and send-message events, the delete button asks for confirmation,
 * updates the local database and posts a delete event, and tapping the row posts a close-keyboard
 * event. Comparing the item's adder with the application's current user decides who sees the
 * delete and permission controls. The type string given at construction decides whether titles can
 * appear.
 */
package com.belbevik.camera.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belbevik.camera.CameraApplication;
import com.belbevik.camera.R;
import com.belbevik.camera.activity.SetPermissionActivity_;
import com.belbevik.camera.bean.CommentBean;
import com.belbevik.camera.bean.ManuBean;
import com.belbevik.camera.data.DbHelper;
import com.belbevik.camera.events.EventCloseKeyboard;
import com.belbevik.camera.events.EventReplyComment;
import com.belbevik.camera.events.EventSendMsg;
import com.belbevik.camera.events.EventWantDelManu;
import com.belbevik.camera.utils.DateTime;
import com.belbevik.camera.view.CustomDialog;
import com.belbevik.camera.view.ExpandedListView;
import com.belbevik.camera.view.comment.CommentSendView;
import com.belbevik.camera.view.task.edit.TaskAudiosView;
import com.belbevik.camera.view.task.edit.TaskPicturesView;
import com.belbevik.camera.view.task.edit.TaskVideosView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class ManuAdapter3 extends BaseAdapter {
	
	Context context = null;
	ArrayList<ManuBean> mList = new ArrayList<ManuBean>();
	boolean isDepartmentView = false;
	
	/**
	 * Read on every bind to get the current user's id for the ownership checks.
	 */
	CameraApplication mApplication = CameraApplication.getInstance();
	
	/**
	 * Compared with "manus" in getView by calling equals on this field, so it must not be null.
	 */
	private String type;
	
	public ManuAdapter3(Context context, String type){
		this.context = context;
		this.type = type;
	}
	
	public ManuAdapter3(Context context, boolean isDepartment, String type){
		this.context = context;
		this.isDepartmentView = isDepartment;
		this.type = type;
	}
	
	public void setData(ArrayList<ManuBean> mList) {
		this.mList = mList;
		// Makes the list redraw with the replaced data; addData below does not notify.
		this.notifyDataSetChanged();
	}
	
	public void addData(ArrayList<ManuBean> mList) {
		if (this.mList != null){
			this.mList.addAll(mList);
		}else{
			this.mList = mList;
		}
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public ManuBean getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Created once per inflated row and kept as its tag, so recycled rows skip the view lookups.
	 */
	class ViewHolder{
		private TextView txtDate;
		private TextView txtTime;
		private LinearLayout layoutContainer;
		private LinearLayout layoutUser;
		private TextView txtTitle;
		private TextView txtUser;
		private TextView txtMsg;
		private Button btnDelete;
		private ImageView btnComment;
		private ImageView imgSetPerson;
		ExpandedListView lvComment;
		private LinearLayout layoutComment;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
	
		if ( convertView == null ){
			vh = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_manu_base_department, null);
			
			vh.txtDate = (TextView)convertView.findViewById(R.id.txt_date);
			vh.txtTime = (TextView)convertView.findViewById(R.id.txt_time);
			vh.layoutContainer = (LinearLayout)convertView.findViewById(R.id.layout_container);
			vh.layoutUser = (LinearLayout)convertView.findViewById(R.id.layout_user);
			vh.txtTitle = (TextView)convertView.findViewById(R.id.txt_title);
			vh.txtUser = (TextView)convertView.findViewById(R.id.txt_user);
			vh.txtMsg = (TextView)convertView.findViewById(R.id.txt_msg);
			vh.btnDelete = (Button)convertView.findViewById(R.id.btn_delete);
			vh.btnComment = (ImageView)convertView.findViewById(R.id.btn_comment);
			vh.imgSetPerson = (ImageView)convertView.findViewById(R.id.img_set_person);
			vh.layoutComment = (LinearLayout)convertView.findViewById(R.id.layout_comment);
			convertView.setTag(vh);
		}else{
			vh = (ViewHolder)convertView.getTag();
		}
		
		final ManuBean manu = mList.get(position);
		
		// add_time is in seconds. Multiplying by 1000L keeps the product in long arithmetic, since
		// a value such as 1,500,000,000 times 1000 would overflow an int.
		vh.txtDate.setText(DateTime.getDateFormated("MM月dd日", manu.getAdd_time() * 1000L));
		vh.txtTime.setText(DateTime.getDateFormated("HH:mm", manu.getAdd_time() * 1000L));
		vh.txtMsg.setText(manu.getMessage());
		vh.txtMsg.setVisibility(TextUtils.isEmpty(manu.getMessage()) ? View.GONE : View.VISIBLE);
		
		// For the "manus" type the title is always hidden; for any other type it shows only when
		// non-empty. The author's real name is set in both cases.
		if ( type.equals("manus") ){
			vh.txtTitle.setVisibility(View.GONE);
			vh.txtUser.setText(manu.getRealname());
		}else{
			if (TextUtils.isEmpty(manu.getTitle())){
				vh.txtTitle.setVisibility(View.GONE);
			}else{
				vh.txtTitle.setVisibility(View.VISIBLE);
				vh.txtTitle.setText(manu.getTitle());
			}
			vh.txtUser.setText(manu.getRealname());
		}
		
		// The item's adder sees the delete button and the permission icon but not the author row.
		// Everyone else sees the author row and neither control.
		vh.layoutUser.setVisibility(manu.getAdd_user() == mApplication.getCurrentUser().getUserid() ? View.GONE : View.VISIBLE);
		vh.btnDelete.setVisibility(manu.getAdd_user() == mApplication.getCurrentUser().getUserid() ? View.VISIBLE : View.GONE );
		
		if ( manu.getAdd_user() == mApplication.getCurrentUser().getUserid() ){
			vh.imgSetPerson.setVisibility(View.VISIBLE);
			// A new listener on each bind captures this row's manu, so a recycled row never opens
			// the permission screen for a previous item.
			vh.imgSetPerson.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 设置谁可以看
					Intent intent = new Intent(context, SetPermissionActivity_.class);
					intent.putExtra("articleId", manu.getRid());
					context.startActivity(intent);
				}
			});
		}else{
			vh.imgSetPerson.setVisibility(View.GONE);
		}
		// A recycled row still holds the previous item's content views, so the container is
		// emptied before it is rebuilt. Type codes other than 1, 4, 5 and 6 leave it empty.
		vh.layoutContainer.removeAllViews();			
		switch (manu.getType()) {
			case 1:
				TextView textView = new TextView(context);
				textView.setText(manu.getMessage());
				vh.layoutContainer.addView(textView);
				break;
			case 4:
				TaskPicturesView picturesView = new TaskPicturesView(context, manu.getPictures(), false, 20);
				if (!TextUtils.isEmpty(manu.getMessage())) {
					TextView pic = new TextView(context);
					pic.setText(manu.getMessage());
					pic.setTextSize(14);
					pic.setPadding(0, 0, 0, 10);
					// When a message exists it goes in at index 0, above the media view at index
					// 1; the audio and video cases follow the same order.
					vh.layoutContainer.addView(pic,0);
					vh.layoutContainer.addView(picturesView,1);
				} else {
					vh.layoutContainer.addView(picturesView);
				}
				break;
			case 5:
				TaskAudiosView audiosView = new TaskAudiosView(context,manu.getAudios(), false);
				if(!TextUtils.isEmpty(manu.getMessage())){
					TextView audio = new TextView(context);
					audio.setText(manu.getMessage());
					audio.setTextSize(14);
					audio.setPadding(0, 0, 0, 10);
					vh.layoutContainer.addView(audio,0);
					vh.layoutContainer.addView(audiosView,1);
				}else{
					vh.layoutContainer.addView(audiosView);
				}
				break;
			case 6:
				TaskVideosView videosView = new TaskVideosView(context, manu.getVideos(), false, 20);
				if (!TextUtils.isEmpty(manu.getMessage())) {
					TextView video = new TextView(context);
					video.setText(manu.getMessage());
					video.setTextSize(14);
					video.setPadding(0, 0, 0, 10);
					vh.layoutContainer.addView(video,0);
					vh.layoutContainer.addView(videosView,1);
				} else {
					vh.layoutContainer.addView(videosView);
				}
				break;
		}

		// 加载评论内容 =========================================
		vh.layoutComment.removeAllViews();
		
		// Comments are read from the local database on every bind, and each one becomes a
		// CommentSendView. The comment area is hidden when there are none.
		ArrayList<CommentBean> commentList = DbHelper.getManuComment(manu);
		Log.i("saved comments", "==" + commentList);
		
		vh.layoutComment.setVisibility(commentList != null && commentList.size()>0 ? View.VISIBLE : View.GONE);
		
		if (commentList != null && commentList.size()>0){
			for (int i=0;i<commentList.size();i++){
				CommentBean bean = commentList.get(i);
				vh.layoutComment.addView(new CommentSendView(context, manu, bean));
			}
		}

		vh.btnComment.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The code treats a rid of 0 as an item not yet uploaded and shows only the
				// manu_no_upload message.
				if(manu.getRid() == 0){
					Toast.makeText(context, R.string.manu_no_upload, Toast.LENGTH_SHORT).show();
				}else{
					// The reply event is posted before the send-message event, which carries this
					// item and 0.
					EventBus.getDefault().post(new EventReplyComment(true, null));
					EventBus.getDefault().post(new EventSendMsg(manu, 0));
				}
			}
		});
		
		vh.btnDelete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CustomDialog dialog = new CustomDialog.Builder(context).setMessage(R.string.manu_delete_confirm)
						.setPositiveButton(R.string.ensure, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The item is removed from the in-memory list first. The database
								// record is then modified and read back, so the delete event
								// carries the stored version, and the list is redrawn last.
								mList.remove(manu);

								DbHelper.modifyOneManu(manu);
								EventBus.getDefault().post(new EventWantDelManu(DbHelper.getOneManu(manu)));
								notifyDataSetChanged();
							}
				}).setNegativeButton(R.string.cancel, null).create();
				dialog.show();
				
			}
		});
		
		// Tapping elsewhere on the row only posts an event asking for the keyboard to close.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				EventBus.getDefault().post(new EventCloseKeyboard());
			}
		});
		
		return convertView;
	}
	
	

}
