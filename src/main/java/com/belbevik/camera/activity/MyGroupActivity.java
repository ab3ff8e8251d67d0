/*
 * Shows the user's groups in a list and lets them open, pick or delete a group. Every onResume
 * runs LoadDataTask, which fetches the groups from Server and hands them to ContactAdapter, whose
 * getView draws each group's avatars through setHeadImage. The "from" intent extra sets the mode:
 * with "fromTaskNotice" the screen acts as a picker that passes a group's members on and closes;
 * otherwise taps open the group's details and an Add button is shown. A long press confirms and
 * runs DelGroupTask, which starts a fresh LoadDataTask when the server reports success. The
 * isFirst flag means only the first load after launch or retry switches the loading, error and
 * empty views.
 */
package com.belbevik.camera.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belbevik.camera.BaseActivity;
import com.belbevik.camera.R;
import com.belbevik.camera.bean.ContactBean;
import com.belbevik.camera.bean.MyGroupBean;
import com.belbevik.camera.data.Global;
import com.belbevik.camera.server.Server;
import com.belbevik.camera.utils.LoadViewHelper;
import com.belbevik.camera.view.CustomDialog;
import com.belbevik.camera.view.TitleBar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 我的群组
 * 
 */
@EActivity
public class MyGroupActivity extends BaseActivity {
	/**
	 * Swaps the list area for loading, error and empty views; it wraps listView, which init reads
	 * after setContentView has run.
	 */
	private LoadViewHelper loadViewHelper;
	
	@ViewById	TitleBar titleBar;
	@ViewById	TextView txtNoResult;
	@ViewById	ListView listView;
	private ContactAdapter contactAdapter;
	private Animation rotateBottomAnimation, rotateTopAnimation, animLoading;
	/**
	 * True until the first LoadDataTask finishes, so reloads from onResume or a deletion update
	 * the list without the loading overlay; the error view's retry sets it back to true.
	 */
	private boolean isFirst =true;
	
	ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Every avatar shows the head drawable while loading, for an empty URI and on failure, and is
	 * cached in memory and on disk.
	 */
	DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
	.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
	.showImageOnLoading(R.drawable.head).showImageForEmptyUri(R.drawable.head)
	.showImageOnFail(R.drawable.head).cacheInMemory(true).cacheOnDisk(true)
	.build();

	private ArrayList<ContactBean> existed;
	/**
	 * Origin tag from the "from" extra; "fromTaskNotice" turns the screen into a picker. It is
	 * dereferenced with equals in several places, so callers must supply it.
	 */
	private String from;
	public MyGroupActivity() {
		super(R.string.main_title);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_my_group);
		init();
		setListener();
	}
	private Map<Integer,Boolean> selectedMap = new Hashtable<Integer, Boolean>();

	private boolean isMultiplyMode;
	private void init() {
		loadViewHelper = new LoadViewHelper(listView);
		from = getIntent().getStringExtra("from");
		isMultiplyMode = getIntent().getBooleanExtra("editMode", false);
		existed = (ArrayList<ContactBean>) getIntent().getSerializableExtra("contacts");
		
		// With the "editMode" extra the left button reads Cancel instead of showing a back icon;
		// either way it just finishes.
		if(isMultiplyMode){
			titleBar.setLeftText(R.string.cancel);
		}else{
			titleBar.setLeftIcon(R.drawable.bt_shape_back);
		}
		
		titleBar.setMiddleText(R.string.contacts_my_group);
		
		titleBar.setOnLeftClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// The Add button appears only outside picker mode and opens ContactsActivity_ in edit mode
		// tagged "fromGroup"; a group created there shows up through the onResume reload.
		if(!from.equals("fromTaskNotice")){
			titleBar.setRightText(R.string.add);
			titleBar.setOnRightClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, ContactsActivity_.class);
					intent.putExtra("editMode", true);
					intent.putExtra("from", "fromGroup");
					startActivity(intent);
				}
			});
		}
		

		rotateTopAnimation = AnimationUtils.loadAnimation(context, R.anim.rotate_to_top);
		rotateBottomAnimation = AnimationUtils.loadAnimation(context, R.anim.rotate_to_bottom);
		animLoading = AnimationUtils.loadAnimation(context, R.anim.round_loading);
		
		contactAdapter = new ContactAdapter();
		listView.setAdapter(contactAdapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every resume, so changes made in the screens this one starts are visible on
		// return.
		new LoadDataTask().execute();
	}

	private void setListener() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
					
				final MyGroupBean groupBean = (MyGroupBean) parent.getItemAtPosition(position);
				if(!from.equals("fromTaskNotice")){
					Intent it = new Intent(context,GroupDetailActivity_.class);
					it.putExtra("group", groupBean);
					startActivity(it);
				}else{
						ArrayList<ContactBean> list = new ArrayList<ContactBean>();
						for (int i = 0; i < groupBean.getUsers().size(); i++) {
							if(groupBean.getUsers().get(i).getUserid() != application.getCurrentUser().getUserid() ){
								list.add(groupBean.getUsers().get(i));
							}
						}
						
						
						Intent it = new Intent(context,HandleContactActivity_.class);
						it.putExtra("from", from);
						it.putExtra("selected", list);
						startActivity(it);
						finish();
				}
			}
		});
		
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent,
					View view, int position, long id) {
				final MyGroupBean groupBean = (MyGroupBean) parent.getItemAtPosition(position);
				CustomDialog dialog = new CustomDialog.Builder(context).setMessage(R.string.confirm_delete_group).setPositiveButton(R.string.ensure, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						new DelGroupTask(groupBean.getGroupid()).execute();
					}
				}).setNegativeButton(R.string.cancel, null).create();
				dialog.show();
				// Returning true consumes the long press, so the item click listener does not also
				// fire.
				return true;
			}
		});
	}

	/**
	 * 添加头像 最多四个头像
	 * @param layout
	 * @param num
	 * @param path
	 * @param flag  flag=1  一个头像的时候 width*1/8 否则 width*1/16
	 */
	private void setHeadImage(LinearLayout layout,int num,String[] path,int flag){
		// Sizes come from the stored "width" pref: at width 1080 a lone avatar is 135 px square,
		// and others are 67 px (1080/16 truncated) with 5 px top, right and bottom margins; a
		// missing pref gives size 0. Only the first num entries of path are read.
		for(int j=0;j<num;j++){
			CircleImageView imgHeader = new CircleImageView(context);
			LinearLayout.LayoutParams lp ;
			if(flag==1){
				 lp = new LinearLayout.LayoutParams(Global.getPref(context, "width", 0)/8,Global.getPref(context, "width", 0)/8);
	
			}else{
				 lp = new LinearLayout.LayoutParams(Global.getPref(context, "width", 0)/16, Global.getPref(context, "width", 0)/16);
				lp.setMargins(0, 5, 5, 5);
			}
			imgHeader.setLayoutParams(lp);
			imageLoader.displayImage(path[j], imgHeader, imageOptions);
			layout.addView(imgHeader);
		}
	}
	/**
	 * 获取我的群组列表
	 * 
	 */
	class LoadDataTask extends AsyncTask<Void, Integer, Void> {
		/**
		 * Null is treated as a failed fetch and an empty list as no groups.
		 */
		ArrayList<MyGroupBean> groupList = null;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(isFirst){
				loadViewHelper.showLoading(context, getString(R.string.loading));
			}
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			groupList = Server.getMyGroup(10000);
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			// Set before branching, so a null result empties the list because getCount then
			// returns 0.
			contactAdapter.setData(groupList);
			if(groupList==null){
				if(isFirst){
					isFirst = false;
					// The retry listener resets isFirst so the new task shows the loading view
					// again.
					loadViewHelper.showError( new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							isFirst=true;
							new LoadDataTask().execute();
						}
					});
					txtNoResult.setVisibility(View.GONE);
				}
			}else if(groupList.isEmpty()){
				if(isFirst){
					isFirst = false;
					// With no groups, normal mode shows the txtNoResult hint over the restored
					// list, while picker mode shows the helper's empty view instead.
					if(!from.equals("fromTaskNotice")){
						txtNoResult.setVisibility(View.VISIBLE);
						loadViewHelper.restore();
					}else{
						txtNoResult.setVisibility(View.GONE);
						loadViewHelper.showEmpty(null);
					}
				}
			}else{
				if(isFirst){
					isFirst = false;
					loadViewHelper.restore();
					txtNoResult.setVisibility(View.GONE);
				}
			}
		}
	}

	class ContactAdapter extends BaseAdapter {
		private ArrayList<MyGroupBean> groupList;
		/**
		 * Replaces the list reference, so the adapter shares the list it is given, and redraws.
		 */
		public void setData(ArrayList<MyGroupBean> taskList) {
			this.groupList = taskList;
			notifyDataSetChanged();
		}
		
		public void addData(ArrayList<MyGroupBean> list) {
			if (this.groupList != null)
				this.groupList.addAll(list);
			else
				this.groupList = list;
		}

		@Override
		public int getCount() {
			return groupList == null ? 0 : groupList.size();
		}

		@Override
		public Object getItem(int position) {
			return groupList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are reused; the holder keeps the three looked-up views on the row's tag so
			// findViewById runs only once per inflated row.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.lv_item_my_group, null);
				holder.layoutHeader = (LinearLayout)convertView.findViewById(R.id.layout_header);
				holder.txtName = (TextView) convertView.findViewById(R.id.txt_name);
				holder.txtNumber = (TextView) convertView.findViewById(R.id.txt_number);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final MyGroupBean groupBean = groupList.get(position);
			ArrayList<ContactBean> users = groupBean.getUsers();
			String[] headPath = new String[4];
			// A reused row still holds the previous group's avatars, so they are cleared before
			// new ones are added.
			holder.layoutHeader.removeAllViews();
			if(users!=null&& users.size()>0){
				holder.txtName.setText(groupBean.getTitle());

				LinearLayout llChild1 = new LinearLayout(context);
				llChild1.setOrientation(LinearLayout.HORIZONTAL);
				llChild1.setGravity(Gravity.CENTER);
				llChild1.removeAllViews();
				
				LinearLayout llChild2 = new LinearLayout(context);
				llChild2.setOrientation(LinearLayout.HORIZONTAL);
				llChild2.removeAllViews();
				// The layout depends on member count: 1 gives one large avatar; 2 give one row of
				// two; 3 give one above two; 4 or more give a 2x2 grid of the first four. For
				// example, a group of 6 shows users 0 to 3 and "6人".
				switch (users.size()) {
				case 1:
					headPath[0]=users.get(0).getAvatar();
					setHeadImage(llChild1,1,headPath,1);
					holder.layoutHeader.addView(llChild1);
					break;
				case 2:
					for (int i=0;i<2;i++) {
						headPath[i]=users.get(i).getAvatar();
					}
					setHeadImage(llChild1,2,headPath,0);
					holder.layoutHeader.addView(llChild1);
					break;
				case 3:
					// headPath is reused: slot 0 is overwritten for the second row only after the
					// first row has already passed it to the image loader.
					headPath[0]=users.get(0).getAvatar();
					setHeadImage(llChild1,1,headPath,0);
					for (int i=1;i<3;i++) {
						headPath[i-1]=users.get(i).getAvatar();
					}
					setHeadImage(llChild2,2,headPath,0);
					holder.layoutHeader.addView(llChild1);
					holder.layoutHeader.addView(llChild2);
					break;
				default:
					for (int i=0;i<2;i++) {
						headPath[i]=users.get(i).getAvatar();
					}
					setHeadImage(llChild1,2,headPath,0);
					for (int i=2;i<4;i++) {
						headPath[i-2]=users.get(i).getAvatar();
					}
					setHeadImage(llChild2,2,headPath,0);
					holder.layoutHeader.addView(llChild1);
					holder.layoutHeader.addView(llChild2);
					break;
				}
				holder.txtNumber.setText(users.size()+"人");
			}else{
				// A group with no users shows a blank name and count and no avatars.
				holder.txtName.setText("");
				holder.txtNumber.setText("");
			
			}

			return convertView;
		}
		
	}
	
	/**
	 * Holds a row's child views so getView can reuse them.
	 */
	static class ViewHolder {
		private TextView txtName;
		private TextView txtNumber;
		private LinearLayout layoutHeader;
	}

	class DelGroupTask extends AsyncTask<Void, Integer, Void> {

		/**
		 * rid is the group id sent to the server; result holds the server's reply.
		 */
		int rid,result;
		
		public DelGroupTask(int rid) {
			this.rid = rid;
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			result = Server.delGroup(rid);
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			// The list reloads only on a positive reply; otherwise it stays unchanged and no
			// message is shown.
			if(this.result>0){
				new LoadDataTask().execute();
			}
		}
	}
}
