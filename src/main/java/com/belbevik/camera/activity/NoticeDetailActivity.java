/*
 * Shows one notice in detail. The notice is loaded by id on a background thread, and bindData then
 * fills the title, content, time, meeting fields, confirmation count and comment count. The id
 * comes from a notice_id extra or from a serialized notice extra. When the current user is the
 * distributor, the title bar opens a popup to forward or delete; other users get a forward button.
 * Deletion asks for confirmation, calls the server in a background task, reports the result with a
 * toast and closes the page on success. Clicks open the partner list, the add-comment screen and
 * the comment list, and two event handlers close the page or update the comment count.
 */
package com.belbevik.camera.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belbevik.camera.BaseActivity;
import com.belbevik.camera.R;
import com.belbevik.camera.bean.CommentBean;
import com.belbevik.camera.bean.NoticeBean;
import com.belbevik.camera.events.EventSendNotice;
import com.belbevik.camera.events.EventSubmitMessage;
import com.belbevik.camera.server.Server;
import com.belbevik.camera.utils.DateTime;
import com.belbevik.camera.view.CustomDialog;
import com.belbevik.camera.view.LoadingDialog;
import com.belbevik.camera.view.TitleBar;
import com.belbevik.camera.widget.TopMenu;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class NoticeDetailActivity extends BaseActivity {
	private static String TAG = NoticeDetailActivity.class.getSimpleName();

	@ViewById TitleBar titleBar;
	
	@ViewById TextView txtTitle;
	@ViewById TextView txtContent;
	@ViewById TextView txtTime;
	@ViewById TextView txtReceiveNumber;
	@ViewById TextView txtMeetingTime;
	@ViewById TextView txtAddress;
	@ViewById TextView txtNumber;
	@ViewById TextView txtHint;

	private int noticeId;
	/**
	 * Stays null until it is set from the intent's notice extra or from a loaded result; the
	 * comment click handlers return early while it is null.
	 */
	private NoticeBean noticeBean;
	/**
	 * Defaults to 0 and is passed on unchanged to the comment screens.
	 */
	private int position;
	private MessageAdapter messageAdapter;
	
	public NoticeDetailActivity() {
		super(R.string.main_title);
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice_detail);
		init();
	}

	private void init() {
		position = getIntent().getIntExtra("position", 0);		
		txtHint.setHint(R.string.say_what);
		titleBar.setLeftIcon(R.drawable.bt_shape_back);
		titleBar.setMiddleText(R.string.notice_title);
		titleBar.setOnLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		messageAdapter = new MessageAdapter();	
		//只传了id时按id加载详情; 传了整个通知时取它的id加载详情
		if (getIntent().hasExtra("notice_id")) {
			// notice_id is checked first, so it wins when both extras are present. If neither is
			// present nothing is loaded, noticeBean stays null, and bindData never fills the
			// screen.
			noticeId =getIntent().getIntExtra("notice_id", 0);
			new NoticeDetailThread(noticeId).execute();
		}else if (getIntent().hasExtra("notice")) {
			noticeBean =(NoticeBean)getIntent().getSerializableExtra("notice");
			// Setting noticeBean from the intent right away lets the comment clicks work before
			// the fetch returns.
			noticeId =noticeBean.getNotice_id();
			new NoticeDetailThread(noticeId).execute();
		}
	}
	
	/**
	 * Every step sits inside the null check, so a failed load with no notice from the intent
	 * leaves the layout's defaults in place.
	 */
	private void bindData(){
		
		if(noticeBean != null){
			//判断通知是不是自己发的 自己发的显示转发和删除菜单
					if(noticeBean.getDistribute().getUserid() == application.getCurrentUser().getUserid()){
						titleBar.setRightIcon(R.drawable.bt_notice_menu);
						titleBar.setOnRightClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								showAddWindow();	
							}
						});	
					}else{
						// A user who is not the distributor gets a text button that forwards this
						// notice, passing along its type.
						titleBar.setRightText(R.string.notice_send_to);
						titleBar.setOnRightClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
                              Intent intent = new Intent(context,SendNoticeActivity_.class);
                              intent.putExtra("notice", noticeBean);
                              intent.putExtra("type", noticeBean.getType());
                              startActivity(intent);								
							}
						});
					}
	
	   txtTitle.setText(noticeBean.getTitle());
	   // Empty or null content hides the view, so no blank gap is left.
	   if(TextUtils.isEmpty(noticeBean.getContent())){
		   txtContent.setVisibility(View.GONE);
	   }else{
		   txtContent.setVisibility(View.VISIBLE);
		   txtContent.setText(noticeBean.getContent());
	   }
	   txtTime.setText(DateTime.clueslistTime(noticeBean.getAddtime()));
		 // Type 0 is a plain notice. Any other value is treated as a meeting, and start is taken
		 // as seconds. The 1000L makes the multiply long, so a start of 2,000,000 becomes
		 // 2,000,000,000 ms without int overflow.
		 if(noticeBean.getType() == 0){
			 titleBar.setMiddleText(R.string.notice_title);
			 txtMeetingTime.setVisibility(View.GONE);
			 txtAddress.setVisibility(View.GONE);
		 }else{
			 titleBar.setMiddleText(R.string.meeting_notice_title);
			 txtMeetingTime.setVisibility(View.VISIBLE);
			 txtAddress.setVisibility(View.VISIBLE);
			 txtMeetingTime.setText("时间："+DateTime.getDateFormated("yyyy年MM月dd日 HH:mm",noticeBean.getStart()*1000L));
			 txtAddress.setText("地点："+noticeBean.getAddress());
		 }
		 
		 // Same count rule as the list rows, with the total added. For example, total 10 and count
		 // 4 shows 6 plus the label and the total 10; a count above total or below 0 sets no text.
		 if(noticeBean.getCount() == 0){
			 txtReceiveNumber.setText(noticeBean.getTotal() +getString(R.string.notice_num_confirm) + "(共" + noticeBean.getTotal() +"人)");
		 }else if( noticeBean.getCount() >0 && noticeBean.getCount() < noticeBean.getTotal()){
			 txtReceiveNumber.setText(noticeBean.getTotal() - noticeBean.getCount() +getString(R.string.notice_num_confirm)+ "(共" + noticeBean.getTotal() +"人)");
		 }else if(noticeBean.getCount() == noticeBean.getTotal()){
			 txtReceiveNumber.setText(R.string.notice_all_confirm);
		 }

		 // The comment count shown here is the size of the notice's comment list at the time of
		 // loading; later submissions update it through EventSubmitMessage.
		 txtNumber.setText(noticeBean.getComments().size()+"");
	   }
	}
	
	static class ViewHolder {
		private CircleImageView imgHead;
		private TextView txtName,txtTime,txtContent;
	}

	/**
	 * Draws comment rows, each with the author's avatar, real name, message and formatted time.
	 */
	class MessageAdapter extends BaseAdapter {

		private ArrayList<CommentBean> list;

		public void setList(ArrayList<CommentBean> list) {
			this.list = list;
			notifyDataSetChanged();
		}

		public int getCount() {
			return list == null ? 0 : list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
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
			// With no avatar, any pending load for this recycled view is cancelled first, so an
			// earlier request cannot overwrite the default head image.
			if(!TextUtils.isEmpty(messageBean.getAvatar())){
				imageLoader.displayImage(messageBean.getAvatar(), holder.imgHead, imageOptions);
			} else {
				imageLoader.cancelDisplayTask(holder.imgHead);
				holder.imgHead.setImageResource(R.drawable.head);
			}
			holder.txtName.setText(messageBean.getAddUser().getRealname());
			holder.txtContent.setText(messageBean.getMessage());
			holder.txtTime.setText(DateTime.clueslistTime(messageBean.getAdd_time()));
			return convertView;
		}

	}
	
	 /**
	  * Builds a TopMenu under the title bar with orange forward and delete buttons; forward starts
	  * SendNoticeActivity_ with the notice and its type.
	  */
	 private void showPopupWindow() {
		 TopMenu topMenu = new TopMenu(context, titleBar);
			topMenu.addButton(R.string.notice_send_to, new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
                    Intent intent = new Intent(context,SendNoticeActivity_.class);
					intent.putExtra("notice", noticeBean);
					intent.putExtra("type", noticeBean.getType());
					startActivity(intent);
				}
			
			}, TopMenu.ButtonStyle.ORANGE).addButton(R.string.delete, new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				}
			}, TopMenu.ButtonStyle.ORANGE);
			
			topMenu.showAsDropDown(titleBar);
		}

	 
	 /**
	  * Reuses the pw_add_notice layout and relabels its two buttons as forward and delete. It is
	  * shown full screen and focusable below the title bar.
	  */
	 private void showAddWindow() {
			View view = LayoutInflater.from(context).inflate(R.layout.pw_add_notice, null);
			Button btSend = (Button) view.findViewById(R.id.bt_notice);
			Button btDelete = (Button) view.findViewById(R.id.bt_meeting_notice);
			btSend.setText(R.string.notice_send_to);
			btDelete.setText(R.string.delete);
			final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			popupWindow.setOutsideTouchable(true);
			popupWindow.setFocusable(true);
			popupWindow.showAsDropDown(titleBar);
			// Any touch on the root view closes the popup; returning false leaves the event
			// unconsumed.
			view.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					popupWindow.dismiss();
					return false;
				}
			});
			btSend.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popupWindow.dismiss();
					Intent intent = new Intent(context, SendNoticeActivity_.class);
                    intent.putExtra("notice", noticeBean);
                    intent.putExtra("type", noticeBean.getType());
                    startActivity(intent);
				}
			});
			btDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popupWindow.dismiss();
					// Only the ensure button starts DeleteNoticeThread with this notice's id;
					// cancel has no listener and just closes the dialog.
					CustomDialog customDialog = new CustomDialog.Builder(context).setMessage(R.string.notice_delete_confirm)
							.setPositiveButton(R.string.ensure, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									new DeleteNoticeThread(noticeBean.getNotice_id()).execute();
								}
							}).setNegativeButton(R.string.cancel, null).create();
					customDialog.show();
				}
			});

		}
	
	ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Comment avatars use pic_default while loading and pic_empty for an empty URI or a failure,
	 * cached in memory and on disk.
	 */
	DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
			.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).showImageOnLoading(R.drawable.pic_default)
			.showImageForEmptyUri(R.drawable.pic_empty).showImageOnFail(R.drawable.pic_empty).cacheInMemory(true)
			.cacheOnDisk(true).build();

    @Click
    void layoutPartner(){
    	Intent intent = new Intent(context,NoticePartnerActivity_.class);
    	intent.putExtra("notice", noticeBean);
    	startActivity(intent);
    }
    
    
    @Click
    void txtHint(){		
		// Returns until a notice is known, since the comment screen needs its id and title.
		if(noticeBean == null){
			return;
		}
		// type 1 with the notice id as ownerid; position and from "List" are passed through for
		// the add-comment screen.
		Intent it = new Intent(context, AddCommentActivity_.class);
		it.putExtra("type", 1);
		it.putExtra("ownerid", noticeBean.getNotice_id());
		it.putExtra("title", noticeBean.getTitle());
		it.putExtra("position", position);
		it.putExtra("from", "List");
		startActivity(it);		
	}
    
    @Click
    void layoutComment(){
    	 if(noticeBean == null){
    		 return;
    	 }
    	 // Same extras as txtHint except "from", but opens the full comment list.
    	 Intent it = new Intent();
 		 it.setClass(context, CommentActivity_.class);
 		 it.putExtra("type", 1);
 		 it.putExtra("ownerid", noticeBean.getNotice_id());
 		 it.putExtra("title", noticeBean.getTitle());
 		 it.putExtra("position", position);
 		 startActivity(it);	
    }

    
    /** 
     * 发完通知后关闭页面
     * 
     * */
    public void onEventMainThread(EventSendNotice event) {
    	finish();
	}
    
    /** 
     * 提交评论后更新评论数
     * 
     * */
    public void onEventMainThread(EventSubmitMessage event) {
    	// Only a positive count replaces the number, so a count of 0 leaves the earlier value on
    	// screen.
    	if(event.getCount() > 0){
    		txtNumber.setText(""+event.getCount());
    	}
	}
    
	/**
	 * onPreExecute and onPostExecute run on the UI thread around the server call, so the loading
	 * view always brackets the fetch.
	 */
	class NoticeDetailThread extends AsyncTask<Void, Integer, Void> {
		private NoticeBean notice;
		private int rid;
		
		public NoticeDetailThread(int rid) {
			this.rid = rid;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingView();
		}

		@Override
		protected Void doInBackground(Void... params) {
			notice = Server.getNoticeDetail(this.rid);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			hideLoadingView();
			// A fetched notice replaces any notice taken from the intent; a null result keeps it.
			if(notice != null){
				noticeBean = notice;
			}
			// Called even when the fetch returned null, so a notice taken from the intent is still
			// drawn.
			bindData();
		}
	}
	
	/**
	 * Shows a loading dialog, calls Server.deleteNotice off the UI thread, and then toasts the
	 * outcome; the page closes only when the server reports success.
	 */
	class DeleteNoticeThread extends AsyncTask<Void, Integer, Void> {
		private int noticeRid;
		private LoadingDialog loadingDialog;
		private boolean result;

		public DeleteNoticeThread(int noticeRid) {
			this.noticeRid = noticeRid;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is created in onPreExecute on the UI thread and dismissed in
			// onPostExecute, so it stays up for the whole server call.
			loadingDialog = LoadingDialog.createDialog(context);
			loadingDialog.setMessage(getString(R.string.deleting));
			loadingDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			result =Server.deleteNotice(noticeRid);
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			loadingDialog.dismiss();
			if(result){
				toast(R.string.delete_success);
				finish();
			}else{
				toast(R.string.delete_fail);
			}		
		}
	}

}
