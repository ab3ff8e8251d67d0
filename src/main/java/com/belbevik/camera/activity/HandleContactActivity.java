/*
 * Shows a list of contacts passed in through the intent and lets the user tick or untick each one.
 * The confirm action depends on the "from" extra: it creates a group chat, posts the selection on
 * the EventBus, or does nothing. Every incoming contact starts ticked. selectedMap records which
 * rows are ticked, and countSelected rebuilds contacts from it after each change. The confirm
 * handlers and btAdd then read the selection from contacts.
 */
package com.belbevik.camera.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.belbevik.camera.BaseActivity;
import com.belbevik.camera.R;
import com.belbevik.camera.bean.ContactBean;
import com.belbevik.camera.events.EventPushPartner;
import com.belbevik.camera.server.CreateGroupThread;
import com.belbevik.camera.view.TitleBar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import de.greenrobot.event.EventBus;
import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class HandleContactActivity extends BaseActivity {
	@ViewById TitleBar titleBar;
	@ViewById ListView listView;
	/**
	 * The current selection, rebuilt from scratch by countSelected. save, returnSelectedUsers, the
	 * "fromGroupAddUser" branch and btAdd send or read it.
	 */
	private ArrayList<ContactBean> contacts = new ArrayList<ContactBean>();
	/**
	 * Keys are row positions in the adapter's list. A key is present only while that row is
	 * ticked, and only true is ever stored, so presence alone means ticked.
	 */
	private Map<Integer, Boolean> selectedMap = new Hashtable<Integer, Boolean>();

	private String from;
	/**
	 * The list the adapter displays. If the extra is absent this is null, and the screen shows no
	 * rows and nothing is selected.
	 */
	private ArrayList<ContactBean> selected;

	ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
			.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
			.showImageOnLoading(R.drawable.head)
			.showImageForEmptyUri(R.drawable.head)
			.showImageOnFail(R.drawable.head)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.build();
	
	private ContactsAdapter adapter;

	public HandleContactActivity() {
        super(R.string.main_title);
    }

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_handle_contact);

        // Picks the confirm action in the right title-bar listener. A null, empty or unmatched
        // value makes confirm do nothing.
        from = getIntent().getStringExtra("from");
		selected = (ArrayList<ContactBean>)getIntent().getSerializableExtra("selected");

		titleBar.setLeftText(R.string.cancel);
		titleBar.setRightTextColor(R.color.bg_orange);
		
		titleBar.setOnLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		titleBar.setOnRightClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(TextUtils.isEmpty(from)) return ;

				if(from.equals("fromGroup")){
					save();
				}
				else if(from.equals("fromTaskNotice")){
					returnSelectedUsers();
				}
				else if(from.equals("fromGroupAddUser")){
					// Unlike the other two branches, this posts and closes even when nothing is
					// selected.
					EventBus.getDefault().post(new EventPushPartner(contacts));
					finish();
				}
			}
		});

		adapter = new ContactsAdapter();
		// The adapter shows the incoming list itself, so selectedMap keys index straight into it.
		adapter.setData(selected);
		listView.setAdapter(adapter);

		// Every incoming contact starts ticked. For example, three contacts give keys 0, 1 and 2,
		// and the title shows a count of 3.
		if(selected != null && selected.size() > 0){
			for(int i=0;i < selected.size(); i++){
				selectedMap.put(i, true);
			}
		}
		// Must run after setData, because countSelected reads rows through the adapter.
		countSelected();

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Toggles the row: an absent key is added and a present key is removed.
				if (selectedMap.get(position) == null) {
					selectedMap.put(position, true);
				} else {
					selectedMap.remove(position);
				}

				// Redraws the checkboxes, then refreshes the title count and the contacts list.
				adapter.notifyDataSetChanged();
				countSelected();
			}
		});
    }
	
	@Click
	void btAdd(){
		// Hands the current selection to the contacts screen in edit mode, with the same "from"
		// value, and closes this screen.
		Intent intent = new Intent(context, ContactsActivity_.class);
		intent.putExtra("selected", contacts);
		intent.putExtra("editMode", true);
		intent.putExtra("from", from);
		startActivity(intent);
		finish();
	}
	
	/**
	 * Sets the confirm label to the ensure string followed by the count in brackets, or to the
	 * plain ensure string when nothing is ticked. It then refills contacts from the ticked
	 * positions.
	 */
	private void countSelected() {
		if (selectedMap.size() > 0) {
			titleBar.setRightText(getString(R.string.ensure) + "(" + selectedMap.size() + ")");
		} else {
			titleBar.setRightText(R.string.ensure);
		}

		contacts.clear();
		Set<Integer> key = selectedMap.keySet();
		// Order follows the Hashtable's key iteration, not row order, so contacts may not be in
		// list order.
		for(Integer id : key){
			contacts.add((ContactBean)adapter.getItem(id));
		}
	}

	/*
	 * 创建群聊
	 */
	private void save() {
		// Joins names with "、" for the group title and user ids with commas for the receiver list.
		// For example, names A and B with ids 3 and 7 give "A、B" and "3,7".
		if(contacts != null && contacts.size() > 0){
			String title = "";
			String receiver = "";
			for(int i = 0; i < contacts.size(); i++) {
				if (!TextUtils.isEmpty(title)) {
					title += "、";
				}
				title += contacts.get(i).getRealname();

				if (!TextUtils.isEmpty(receiver)) {
					receiver += ",";
				}
				receiver += contacts.get(i).getUserid();
			}
			new CreateGroupThread(title, receiver).execute();
			finish();
		} else {
			// Shown when nothing is ticked; the screen stays open.
			toast("请选择要添加的同事");
		}
	}

	private void returnSelectedUsers(){
		if(contacts != null && contacts.size() > 0){
			EventBus.getDefault().post(new EventPushPartner(contacts));
			finish();
		} else {
			toast("请选择要添加的同事");
		}
	}

	/**
	 * Adapter over the contact list. getItem has no null guard, but countSelected only asks for
	 * keys that came from existing rows.
	 */
	class ContactsAdapter extends BaseAdapter{
		private ArrayList<ContactBean> list;

		public void setData(ArrayList<ContactBean> list){
			this.list = list;
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return list==null?0:list.size();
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;

			// Inflates the row once and caches its views in a ViewHolder stored as the view's tag,
			// so recycled rows skip findViewById.
			if(convertView == null){
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.lv_item_contact, null);
				holder.checkBox = (CheckBox)convertView.findViewById(R.id.checkBox);
				holder.imgHead = (CircleImageView)convertView.findViewById(R.id.img_head);
				holder.txtName = (TextView)convertView.findViewById(R.id.txt_name);
				holder.txtJobPosition = (TextView)convertView.findViewById(R.id.txt_job_position);
				convertView.setTag(holder);
			}
			else{
				holder = (ViewHolder)convertView.getTag();
			}

			ContactBean user = list.get(position);
			imageLoader.displayImage(user.getAvatar(), holder.imgHead, imageOptions);
			holder.txtName.setText(user.getRealname());
			holder.txtJobPosition.setText(user.getPosition());
			
			holder.checkBox.setVisibility(View.VISIBLE);
			// Set on every bind, because a recycled row still carries the ticked state of
			// whichever row used it before.
			holder.checkBox.setChecked(selectedMap.get(position) != null);

			return convertView;
		}
	}

	/**
	 * Holds one row's child views so getView can rebind them without looking them up again.
	 */
	class ViewHolder{
		private CircleImageView imgHead;
		private TextView txtName;
		private TextView txtJobPosition;
		private CheckBox checkBox;
	}
}
