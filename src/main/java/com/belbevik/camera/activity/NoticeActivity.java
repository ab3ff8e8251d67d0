/*
 * Shows two notice lists, received and sent, in one container and switches between them with a
 * radio group. The received fragment is placed first with a replace. Later switches hide the shown
 * fragment and then add or show the target, and the `fragment` field always names the one on
 * screen. The send button opens a popup whose two entries start SendNoticeActivity_ with type 0 or
 * 1, and the button rotates one way on open and back on close. The activity registers on EventBus
 * in onCreate and unregisters in onDestroy, and a send event moves the view to the sent tab.
 */
package com.belbevik.camera.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.belbevik.camera.R;
import com.belbevik.camera.bean.ContactBean;
import com.belbevik.camera.bean.NoticeBean;
import com.belbevik.camera.events.EventSendNotice;
import com.belbevik.camera.fragment.MyNoticeFragment;
import com.belbevik.camera.fragment.MyReceivedNoticeFragment;
import com.belbevik.camera.utils.DateTime;
import com.belbevik.camera.view.CustomDialog;
import com.belbevik.camera.widget.TopWindow;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import de.greenrobot.event.EventBus;
import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 通知界面
 * 
 */
@EActivity
public class NoticeActivity extends FragmentActivity{

	@ViewById RadioGroup manuRadioGroup;
	@ViewById RadioButton radioSend;
	@ViewById RadioButton radioReceive;
	@ViewById Button btSendNotice;
    @ViewById View view;
    
    /**
     * leftAnimation plays on the send button when the popup opens, and rightAnimation plays from
     * the popup's dismiss listener.
     */
    private Animation leftAnimation;
   	private Animation rightAnimation;   	
   	private Context context;
   	/**
   	 * fragment is the fragment currently shown in the container; switchContent compares against it
   	 * and updates it. currentfragment only holds the target chosen by the radio listener.
   	 */
   	Fragment fragment = null;
   	Fragment currentfragment = null;	
   	private ArrayList<NoticeBean> data = new ArrayList<>();
   	/**
   	 * 0 means the received tab and 1 the sent tab; NoticeAdapter.getView reads it to choose how
   	 * each row is drawn.
   	 */
   	private int type = 0;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice);
		context = this;
	    // Registration must match the unregister in onDestroy; while registered, EventSendNotice
	    // posts reach onEventMainThread.
	    EventBus.getDefault().register(this);	
		init();		
	}
		
	/**
	 * The notice is removed from the local data list only by the button labelled R.string.ensure;
	 * the button labelled cancel has a null listener and only closes the dialog.
	 */
	private void showDelDialog(final NoticeBean NoticeBean) {
		CustomDialog dialog = new CustomDialog.Builder(context)
				.setMessage(getString(R.string.words_delete_confirm))
				.setPositiveButton(R.string.cancel, null)
				.setNegativeButton(R.string.ensure, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						data.remove(NoticeBean);
					}
				}).create();
		dialog.show();
	}
	
	private void init() {
		leftAnimation = AnimationUtils.loadAnimation(context, R.anim.rotate_left_45);
		rightAnimation = AnimationUtils.loadAnimation(context, R.anim.rotate_right_45);
			
		// Maps the checked id to a type and a target fragment; if neither id matches,
		// currentfragment keeps its previous value.
		manuRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {	
				if(checkedId== radioReceive.getId()){ 
					type = 0;	
					currentfragment = MyReceivedNoticeFragment.getInstance();
                }else if (checkedId== radioSend.getId()) {
                	type = 1;	
                	currentfragment = MyNoticeFragment.getInstance();	
                }
				switchContent(fragment,currentfragment);				
			}
		});
		// Runs after the listener is set up, so the screen opens on the received list, which
		// matches the default type 0.
		addFragment();	
	}
		
	@Click
	void imgBack(){
		finish();
	}
	
	@Click
	void btSendNotice(){
		btSendNotice.startAnimation(leftAnimation);
		showAddWindow();
	}
	
	/**
	 * Uses replace rather than add so the container starts with only this fragment;
	 * commitAllowingStateLoss avoids an exception if the state has already been saved.
	 */
	private void addFragment() {
	  	fragment =MyReceivedNoticeFragment.getInstance();
	  	FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
	  	transaction.replace(R.id.layout_container, fragment);
	  	transaction.commitAllowingStateLoss();		 			  	
	}

	private void switchContent(Fragment from, Fragment to) {
		// Does nothing when the target is already shown, so a repeat request causes no
		// transaction.
		if (fragment != to) {
            fragment = to;
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // A fragment is added the first time it is needed and only shown after that. The
            // previous one is hidden, not removed, so both stay in the manager with their views.
            if (!to.isAdded()) {  
            	transaction.hide(from).add(R.id.layout_container, to).commitAllowingStateLoss();
            } else {
            	transaction.hide(from).show(to).commitAllowingStateLoss();
            }
       }	
	}

	class ViewHolder {
	    private CircleImageView imgHead;
		private TextView txtTitle;
		private TextView txtContent;
		private TextView txtTime;
	}	
	
    /**
     * 显示+号的弹出界面  选择发通知  还是发会议通知
     */
    private void showAddWindow() {
    	// Each of the two buttons dismisses the window and then starts SendNoticeActivity_, the
    	// first with type 0 and the second with type 1.
    	TopWindow topWindow = new TopWindow(context,view);
    	topWindow.addButton(R.string.notice_title, new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				topWindow.dismiss();
				Intent intent = new Intent(context, SendNoticeActivity_.class);
				intent.putExtra("type", 0);
				startActivity(intent);
			}
		}).addButton(R.string.meeting_notice_title, new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				topWindow.dismiss();
				Intent intent = new Intent(context, SendNoticeActivity_.class);
				intent.putExtra("type", 1);
				startActivity(intent);
			}
		});
    	topWindow.removeLastChild();
    	topWindow.showAsDropDown(view);
    	// Because the reverse rotation runs on dismiss, it follows the dismiss call in either
    	// button as well.
    	topWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			public void onDismiss() {
				btSendNotice.startAnimation(rightAnimation);	
			}
		});
    	
    }  	
  	
  		
    /** 
     * 发完通知后切换到我发的通知
     * 
     * */
    public void onEventMainThread(EventSendNotice event) {
    	 // Checking the radio button fires the group listener, which sets type to 1 and switches.
    	 // The explicit call that follows does nothing whenever fragment already equals the
    	 // target.
    	 radioSend.setChecked(true);
		 switchContent(fragment, MyNoticeFragment.getInstance());
    }	
    
    @Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}	
	
	/**
	 * Draws notice rows from noticeList; a null list reports a count of 0.
	 */
	class NoticeAdapter extends BaseAdapter{
		
		private ArrayList<NoticeBean> noticeList;
		
		public NoticeAdapter(){
		}
		
		/**
		 * Keeps the caller's list reference and refreshes the rows.
		 */
		public void setData(ArrayList<NoticeBean> list){
			noticeList = list;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return noticeList == null ? 0 : noticeList.size();
		}

		@Override
		public Object getItem(int position) {
			return noticeList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates and caches the row views only for a new row; a recycled row reuses the
			// ViewHolder stored in its tag.
			if(convertView == null){
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.lv_item_notice, null);
				holder.imgHead = (CircleImageView) convertView.findViewById(R.id.img_head);
				holder.txtTitle = (TextView) convertView.findViewById(R.id.txt_title);
				holder.txtContent = (TextView) convertView.findViewById(R.id.txt_content);
				holder.txtTime = (TextView) convertView.findViewById(R.id.txt_time);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			NoticeBean noticeBean = noticeList.get(position);
			holder.txtTitle.setText(noticeBean.getTitle());
			holder.txtTime.setText(DateTime.clueslistTime(noticeBean.getAddtime()));
			ContactBean user= noticeBean.getDistribute();
			// On the sent tab, the avatar is hidden and the number still unconfirmed is shown.
			// count 0 shows total; for example, total 10 and count 3 shows 7; count equal to total
			// shows the all-confirmed text. Any other count leaves the recycled row's old text.
			if(type == 1){
					holder.imgHead.setVisibility(View.GONE);
					if(noticeBean.getCount() == 0){
						holder.txtContent.setText(noticeBean.getTotal() +getString(R.string.notice_num_confirm));
					}else if( noticeBean.getCount() >0 && noticeBean.getCount() < noticeBean.getTotal()){
						holder.txtContent.setText(noticeBean.getTotal() - noticeBean.getCount() +getString(R.string.notice_num_confirm));
					}else if(noticeBean.getCount() == noticeBean.getTotal()){
						holder.txtContent.setText(R.string.notice_all_confirm);
					}
				}else{
					// On the received tab, the row shows the distributor's avatar and real name.
					holder.imgHead.setVisibility(View.VISIBLE);
					imageLoader.displayImage(user.getAvatar(), holder.imgHead, imageOptions);
					holder.txtContent.setText(user.getRealname());
				}
			return convertView;
		}
		
	}
	
	ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Uses the head drawable while loading, for an empty URI and on failure, and caches images in
	 * memory and on disk.
	 */
	DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
			.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).showImageOnLoading(R.drawable.head)
			.showImageForEmptyUri(R.drawable.head).showImageOnFail(R.drawable.head).cacheInMemory(true)
			.cacheOnDisk(true).build();

    
}
