/*
 * Lets the user pick task receivers from a server-loaded contact list and then either confirms
 * them on the task or hands the choice on to a wider picker. onCreate reads the task, any existing
 * partners and the calling screen from the intent, sets the list's choice mode by the current
 * user's leader flag, and starts LoadDataTask. When the load finishes, rows matching existing
 * partners are checked and the selection badge is refreshed. Checked rows are read back through
 * getCheckedItemIds, which works because ReceiverAdapter reports each row's position as its stable
 * id.
 */
package com.belbevik.camera.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belbevik.camera.BaseActivity;
import com.belbevik.camera.CameraApplication;
import com.belbevik.camera.R;
import com.belbevik.camera.adapter.PartnerAdapter;
import com.belbevik.camera.bean.ContactBean;
import com.belbevik.camera.bean.PartnerBean;
import com.belbevik.camera.bean.TaskBean;
import com.belbevik.camera.data.DbHelper;
import com.belbevik.camera.data.Global;
import com.belbevik.camera.events.EventReceiveTask;
import com.belbevik.camera.jobqueue.JobManager;
import com.belbevik.camera.jobs.PostTaskJob;
import com.belbevik.camera.server.Server;
import com.belbevik.camera.utils.Utils;
import com.belbevik.camera.view.CustomDialog;
import com.belbevik.camera.view.ReceiverItemView;
import com.belbevik.camera.view.TitleBar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class SelectCommonReceiverActivity extends BaseActivity{

	@ViewById TitleBar titleBar;
	@ViewById ListView listView;
	@ViewById ImageView imgClose;
	@ViewById RelativeLayout layoutNumber;
	@ViewById TextView txtNumber;
	
	/**
	 * Replaced wholesale by LoadDataTask with the server result, which may be null. Checked ids
	 * index straight into this list.
	 */
	private ArrayList<ContactBean> receiverList = new ArrayList<ContactBean>();
	private ReceiverAdapter madapter;
	ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Shared display settings: the head drawable stands in while loading, for an empty URI and on
	 * failure, and images are cached in memory and on disk.
	 */
	DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
	.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
	.showImageOnLoading(R.drawable.head)
	.showImageForEmptyUri(R.drawable.head)
	.showImageOnFail(R.drawable.head)
	.cacheInMemory(true)
	.cacheOnDisk(true)	.build();
	
	JobManager jobManager;
	TaskBean taskBean;
	/**
	 * Name of the calling screen. ReceiverAdapter.isEnabled compares it with "SeeTaskActivity".
	 */
	private String from;
	/**
	 * Partners already on the task, taken from the intent; may be null.
	 */
	private ArrayList<PartnerBean> partners;
	
	public SelectCommonReceiverActivity() {
		super(R.string.main_title);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_task_receiver);
		jobManager = CameraApplication.getInstance().getJobManager();
		
		titleBar.setLeftIcon(R.drawable.bt_shape_back);
		titleBar.setOnLeftClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		titleBar.setMiddleText(R.string.select_receiver);
		
		taskBean = (TaskBean) getIntent().getSerializableExtra("task");
		partners = (ArrayList<PartnerBean>) getIntent().getSerializableExtra("partners");
		from = getIntent().getStringExtra("from");
		log("task=="+taskBean);
		listView.setDivider(null);
		
		// Leaders can check many rows and confirm them with the right title-bar button. Other
		// users pick one row, and a tap opens the confirm dialog at once.
		if(application.getCurrentUser().getIsleader() == 1){
			listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			titleBar.setRightText(R.string.ensure);
			titleBar.setOnRightClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					ArrayList<ContactBean> selected = new ArrayList<ContactBean>();
					// Because getItemId returns the position, each id is a row index. Checking
					// rows 0 and 3 gives ids {0, 3}, so receiverList entries 0 and 3 are selected.
					long[] ids = listView.getCheckedItemIds();
					for(int i = 0; i < ids.length; i++){
						selected.add(receiverList.get((int)ids[i]));
					}
					if(selected.size() <= 0) selected = null;
					showDialog(selected);
				}
			});
		}else{
			listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		}

		// Created before the load starts, so onPostExecute can bind it.
		madapter = new ReceiverAdapter();
		new LoadDataTask().execute();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// For leaders a tap only toggles the check, so just the badge count is refreshed.
				if(application.getCurrentUser().getIsleader() == 1){
					countSelected();
				}else{
					ContactBean contactBean = (ContactBean) parent.getItemAtPosition(position);
					ArrayList<ContactBean> selected = new ArrayList<ContactBean>();
					selected.add(contactBean);
					showDialog(selected);
				}
			}
		});
	}
	
	private void showDialog(final ArrayList<ContactBean> contacts) {
		// nothing selected: no receivers to confirm
		if(contacts == null || contacts.isEmpty()) return;
		// Ids and names are joined with trailing commas, and the last comma is cut off by
		// substring. Ids 5 and 9 build "5,9," and become "5,9".
		final StringBuffer username = new StringBuffer();
		final StringBuffer userid = new StringBuffer();
		for(int i= 0; i< contacts.size(); i++){
			userid.append(contacts.get(i).getUserid()).append(",");
			username.append(contacts.get(i).getRealname()).append(",");
		}
		CustomDialog dialog = new CustomDialog.Builder(context)
		.setMessage(getString(R.string.send_or_not) + username.toString().substring(0, username.length()-1))
		.setPositiveButton(R.string.cancel, null)
		.setNegativeButton(R.string.ensure, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// On confirm the receiver string is stored on the task and saved locally. A
				// PostTaskJob is then queued, the main screen is opened, EventReceiveTask is
				// posted and this screen closes.
				taskBean.setReceiver(userid.toString().substring(0, userid.length()-1));
				DbHelper.modifyTask2(taskBean);
				
				jobManager.addJob(new PostTaskJob(context, taskBean));
				Intent it = new Intent(context, MainActivity_.class);
				startActivity(it);
				EventBus.getDefault().post(new EventReceiveTask());
				finish();
			}
		}).create();
		dialog.show();
	}

	
	/**
	 * Moves to a wider picker, passing the current task along. Leaders also pass the checked
	 * contacts wrapped as PartnerBeans, together with "from" and type "receiver".
	 */
	@Click
	void layoutContact(){
		ArrayList<ContactBean> selected = new ArrayList<ContactBean>();
		long[] ids = listView.getCheckedItemIds();
		for(int i = 0; i < ids.length; i++){
			selected.add(receiverList.get((int)ids[i]));
		}
		if(selected.size() <= 0) selected = null;
		
		ArrayList<PartnerBean> partners = new ArrayList<PartnerBean>();
		if(selected != null){
			for(ContactBean contact : selected){
				partners.add(new PartnerBean(contact));
			}
		}
		
		Intent it = new Intent();
		if(application.getCurrentUser().getIsleader() == 1){
			it.setClass(context, MorePartnerReceiverActivity_.class);
			it.putExtra("from", from);
			it.putExtra("partners", partners);
			it.putExtra("type", "receiver");
		}else{
			it.setClass(context, SelectReceiverFromAllActivity_.class);
		}
		it.putExtra("task", taskBean);
		
		startActivity(it);
		finish();
		
	}
	
	@Click
	void layoutNumber(){
		// Tile width is a quarter of what is left after taking Utils.dp2px(context, 90) from the
		// screen width. If that call returns 270 on a 1080-pixel screen, imgWidth = 810/4 = 202 by
		// integer division.
		int imgWidth = (Global.gScreenWidth - Utils.dp2px(context, 30*3))/4;
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_parnter, null);
		GridView gvPartner = (GridView) view.findViewById(R.id.gv_partner);
		Dialog dialog = new Dialog(context, R.style.transparent_dialog);
		dialog.setContentView(view);
		dialog.show();

		ArrayList<ContactBean> selected = new ArrayList<ContactBean>();
		long[] ids = listView.getCheckedItemIds();
		for(int i = 0; i < ids.length; i++){
			selected.add(receiverList.get((int)ids[i]));
		}
		if(selected.size() <= 0) selected = null;

		PartnerAdapter adapter = new PartnerAdapter(context);
		adapter.setData(selected);
		gvPartner.setAdapter(adapter);
		
		// Grid shape follows the count. One partner uses one column a quarter of the screen wide.
		// Two or four use two columns with one 10dp gap. Any other count uses three columns with
		// two gaps.
		if(selected.size() == 1){
			gvPartner.setNumColumns(1);
			gvPartner.setLayoutParams(new LinearLayout.LayoutParams(Global.gScreenWidth/4, LinearLayout.LayoutParams.WRAP_CONTENT));
		}else if(selected.size() == 2 || selected.size() == 4){
			gvPartner.setNumColumns(2);
			gvPartner.setLayoutParams(new LinearLayout.LayoutParams(imgWidth*2 + Utils.dp2px(context, 10), LinearLayout.LayoutParams.WRAP_CONTENT));
		}else{
			gvPartner.setNumColumns(3);
			gvPartner.setLayoutParams(new LinearLayout.LayoutParams(imgWidth*3 + Utils.dp2px(context, 10)*2, LinearLayout.LayoutParams.WRAP_CONTENT));
		}
	}
	
	/**
	 * Shows the checked-row count in the number badge and hides the close icon. With nothing
	 * checked, the whole badge layout is hidden.
	 */
	private void countSelected(){
		long[] ids = listView.getCheckedItemIds();
		log("length="+ids.length);
		if(ids.length > 0){
			layoutNumber.setVisibility(View.VISIBLE);
			txtNumber.setVisibility(View.VISIBLE);
			imgClose.setVisibility(View.GONE);
			txtNumber.setText(""+ids.length);
		}else{
			layoutNumber.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Shows the title-bar sync indicator while receivers load off the main thread. Leaders get
	 * their own common contacts and other users get the common user list.
	 */
	class LoadDataTask extends AsyncTask<Void, Integer, Void>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			titleBar.showSync();
		}

		@Override
		protected Void doInBackground(Void... params) {
			if(application.getCurrentUser().getIsleader() == 1){
				receiverList = Server.getCommonContact(application.getCurrentUser().getUserid());
			}else{
				receiverList = Server.getCommonUsers();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			titleBar.hideSync();
			// A null result leaves the list without an adapter and shows the no-news background
			// instead.
			if(receiverList == null){
				listView.setBackgroundResource(R.drawable.bm_pic_no_news);
			}else{
				listView.setBackgroundColor(getResources().getColor(R.color.white));
				madapter.setList(receiverList);
				listView.setAdapter(madapter);
			}
			
			// Runs even after a failed load. It then only refreshes the badge, because
			// selectExists skips a null list.
			selectExists();
		}
		
	}
	
	/**
	 * Backs the list with receiverList. Ids equal positions and are declared stable, which
	 * getCheckedItemIds needs to return them.
	 */
	class ReceiverAdapter extends BaseAdapter{
		private ArrayList<ContactBean> list;
		
		public void setList(ArrayList<ContactBean> list) {
			this.list = list;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// A null list counts as zero rows.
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
		public boolean hasStableIds() {
			return true;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ReceiverItemView itemView = null;
			// New rows are built in leader or non-leader form by the same leader flag that set the
			// choice mode. Recycled rows are reused as they are.
			if(convertView == null){
				if(application.getCurrentUser().getIsleader() == 1){
					itemView = new ReceiverItemView(context, true);
				}else{
					itemView = new ReceiverItemView(context, false);
				}
			}else{
				itemView = (ReceiverItemView)convertView;
			}
			
			itemView.setData(list.get(position));
			
			// Rows for existing partners get the not-selectable checkbox look, and all others get
			// the default one.
			if(!isEnabled(position)){
				itemView.setCheckBoxNotSelect();
			}else{
				itemView.setDefaultCheckBox();
			}
			return itemView;
		}
		
		@Override
		public boolean isEnabled(int position) {
			// Only when opened from "SeeTaskActivity" with partners present, a row is disabled if
			// its user id equals a partner uid above zero. Every other row is enabled.
			if(!TextUtils.isEmpty(from) && from.equals("SeeTaskActivity") && partners != null){
				for(PartnerBean partner : partners){
					if(partner.getUid() > 0 && partner.getUid() == list.get(position).getUserid()){
						return false;
					}
				}
				return true;
			}
            return true;
        }
	}
	
	class ViewHolder{
		private ImageView imgHead;
		private TextView txtName;
		private TextView txtDepartment;
		private TextView txtAddress;
		private TextView txtStatus;
	}
	
	/**
	 * Pre-checks every list row whose user id matches an existing partner uid above zero, then
	 * updates the badge. With null partners only the badge update runs.
	 */
	private void selectExists(){
		if(partners != null){
			for(PartnerBean partner : partners){
				if(receiverList != null && !receiverList.isEmpty()){
					for(int i = 0; i < receiverList.size(); i++){
						ContactBean contactBean = receiverList.get(i);
						if(partner.getUid() > 0 && partner.getUid() == contactBean.getUserid()){
							listView.setItemChecked(i, true);
						}
					}
				}
			}
		}
		countSelected();
	}

}
