/*
 * Shows the locally stored contacts in a list sorted by the first letter of each name, filtered by
 * a search box and jumpable through a letter side bar. Each load runs in LoadDataTask: the
 * keywords are captured on the UI thread, contacts are read and sorted in the background, then
 * bound to a ContactsAdapter that the first load creates and later loads reuse. With an empty
 * search and update set, the task also asks the server for changes since a stored timestamp, saves
 * any returned users and re-reads the database. refresh() forces such a sync and reports new and
 * changed users in toasts.
 */
package com.belbevik.camera.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.belbevik.camera.R;
import com.belbevik.camera.activity.UserInfoActivity_;
import com.belbevik.camera.adapter.ContactsAdapter;
import com.belbevik.camera.bean.ContactBean;
import com.belbevik.camera.data.DbHelper;
import com.belbevik.camera.data.Global;
import com.belbevik.camera.events.EventGetContacts;
import com.belbevik.camera.server.Server;
import com.belbevik.camera.utils.CharacterParser;
import com.belbevik.camera.utils.JSONUtils;
import com.belbevik.camera.utils.JacksonMapper;
import com.belbevik.camera.utils.PinyinComparator;
import com.belbevik.camera.view.SideBar;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContactsFragment extends Fragment {
	
	private static final String TAG = "ContactsFragment";

	TextView txtKeywords;
	ListView listView;
	SideBar sidebar;
	TextView dialog;

	
	ContactsAdapter adapter;
    /**
     * 汉字转换成拼音的类
     */
    private CharacterParser characterParser;
    /**
     * 根据拼音来排列ListView里面的数据类
     */
    private PinyinComparator pinyinComparator;

	/**
	 * Captured in onCreateView and used by the tasks, the adapter, the toasts and the detail
	 * intent, so loads must start only after onCreateView has set it.
	 */
	private Context context;
	
	View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		context = this.getActivity();
		rootView = inflater.inflate(R.layout.fragment_contacts, null, true);
		txtKeywords = (TextView) rootView.findViewById(R.id.txt_keywords);
		listView = (ListView) rootView.findViewById(R.id.listView);
		sidebar = (SideBar) rootView.findViewById(R.id.sidebar);
		dialog = (TextView) rootView.findViewById(R.id.dialog);
		// Runs only after all four views are found, since it attaches listeners to them and starts
		// the first load.
		init();
		return rootView;
	}
	
	void init() {

		listView.setOnItemClickListener(onItemClickListener);
		txtKeywords.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Every keystroke starts a new non-updating load; the task reads the box text in
				// onPreExecute, so it filters by the current keywords without contacting the
				// server.
				new LoadDataTask(false).execute();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) { 
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		

		sidebar.setTextView(dialog);

		sidebar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				if(adapter != null) {
					// The adapter maps the touched letter to the first row of that section; -1
					// means no contact has that letter, so the list stays where it is.
					int position = adapter.getPositionForSection(s.charAt(0));
					if (position != -1) {
						listView.setSelection(position);
					}
				}
			}
		});

		characterParser = CharacterParser.getInstance();

		pinyinComparator = new PinyinComparator();
		
		// Started last because the task's sortContacts uses the characterParser and
		// pinyinComparator set just above; update=true also syncs with the server when the box is
		// empty.
		new LoadDataTask(true).execute();
	}

	
	/**
	 * 打开联系人详情
	 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> paramAdapterView, View paramView,
				int paramInt, long paramLong) {
			// Reads from the adapter's current data, so the position matches the filtered and
			// sorted rows being shown.
			ContactBean contact = adapter.getData().get(paramInt);
	        Intent intent = new Intent(context, UserInfoActivity_.class);
	        intent.putExtra("contact", contact);
	        startActivity(intent);
		}
	};
	
	public void refresh(){
		// Clearing the box also fires the text watcher, which starts a plain local load; the
		// second task then syncs and, with toast set, reports the result.
		txtKeywords.setText("");
		new LoadDataTask(true,true).execute();
	}
	
	
	private class LoadDataTask extends AsyncTask<Void, Integer, Void> {

		private static final int PROGRESS_READ = 30;

		private String timestamp;
		/**
		 * contacts is what gets displayed; oldContacts is the sorted local list from before the
		 * sync, and updateContacts is the server's change list; onPostExecute compares the two to
		 * tell changed users from new ones.
		 */
		private ArrayList<ContactBean> contacts,updateContacts,oldContacts;
		boolean update = false;
		boolean toast = false;
		/**
		 * Set true only when the server returned at least one user in value.userlist.
		 */
		boolean updateStatus = false;
		String keywords;

		public LoadDataTask(boolean update) {
			this.update = update;
		}

		public LoadDataTask(boolean update,boolean toast) {
			this.update = update;
			this.toast = toast;
		}

		@Override
		protected void onPreExecute() {
			// The keywords are read here on the UI thread so that doInBackground does not touch
			// the view.
			keywords = txtKeywords.getText().toString();
			EventBus.getDefault().post(new EventGetContacts(1));
		}

		@Override
		protected Void doInBackground(Void... params) {
			// A non-empty search only queries the database by keywords; no server call happens
			// then, even if update is set.
			if(!TextUtils.isEmpty(keywords)) {
				contacts = sortContacts(DbHelper.getContacts(keywords));
			}else{
				if (update) {
					contacts = sortContacts(DbHelper.getAllContacts());
					oldContacts = contacts;
					Log.i(TAG, String.format("contacts(1): %s", contacts));
					// The stored timestamp goes to Server.getContactsJson, and the reply's
					// value.timestamp is stored in its place for the next sync.
					timestamp = Global.getPref(context, "contactsTimestamp", "");
					JSONObject jsonObject = Server.getContactsJson(timestamp);
					ArrayList<ContactBean> remoteContacts = getContacts(jsonObject, "value.userlist");
					updateContacts = getContacts(jsonObject,"value.updates");
					timestamp = JSONUtils.filterString(jsonObject, "value.timestamp");
					Global.setPref(context, "contactsTimestamp", timestamp);
					Log.i(TAG, String.format("remoteContacts: %s", remoteContacts));
					// An empty or unparsable user list leaves the database unchanged and later
					// shows the failure toast.
					if(remoteContacts == null || remoteContacts.size() == 0) {
						updateStatus = false;
					}else {
						updateStatus = true;
						DbHelper.saveContacts(remoteContacts);
					}
				}
				// Re-read after any save so the list shows the merged local data; this also runs
				// when update is false.
				contacts = sortContacts(DbHelper
						.getAllContacts());
				Log.i(TAG, String.format("contacts(2): %s", contacts));
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			
			Log.i(TAG, String.format("contacts(onPostExecute): %s", contacts));
			String newAddUser = "" ,updateUser = "";
			int updateCount = 0,newAddCount = 0;
			// The first finished load creates the adapter and sets it on the list; later loads
			// only swap its data.
			if (adapter == null) {
				adapter = new ContactsAdapter(context, contacts);
				listView.setAdapter(adapter);
			} else {
				adapter.setData(contacts);
				adapter.notifyDataSetChanged();
			}
	        
	    	// EventGetContacts is posted with 1 before loading and with 3 here, once the list is
	    	// bound.
	    	EventBus.getDefault().post(new EventGetContacts(3));
	        
	        
	        // Only the update path fills updateContacts and oldContacts, so names are collected
	        // only after a sync that had a non-empty local list.
	        if(updateContacts != null && updateContacts.size()  > 0 && oldContacts != null && oldContacts.size() > 0){
	        	for(int i = 0; i < updateContacts.size(); i++){
	        		boolean isUpdate = false;
	        		for(int j = 0; j < oldContacts.size(); j++){
	        			// A change whose userid matches a contact from before the sync counts as
	        			// an update; otherwise it counts as a newly added user. Each kind keeps at
	        			// most five names, each followed by a full-width comma.
	        			if(updateContacts.get(i).getUserid() == oldContacts.get(j).getUserid()){
	        				isUpdate = true;
	        				if(updateCount < 5){
	        					updateUser = updateUser + updateContacts.get(i).getRealname();
	        					updateUser = updateUser +"，";
	        					updateCount += 1;
	        				}
	        				break;
	        			}
	        		}
	        		if(!isUpdate && newAddCount  < 5){
	        			newAddUser = newAddUser + updateContacts.get(i).getRealname();
	        			newAddUser = newAddUser +"，";
	        			newAddCount += 1;
	        		}
	        	}
	        }
	        
	        // Only refresh() sets toast, so plain loads and searches never show these messages.
	        if(toast){
	        	if(newAddUser != ""){
	        		// The trailing comma is cut off before the names are shown.
	        		String tips_add =  newAddUser.substring(0, newAddUser.length() - 1);
	        		Log.i(TAG , "newAddUser:"+ tips_add);
	        		// The counters stop at 5, so a count above 4 means the cap was reached and the
	        		// contacts_more text is appended; for example, seven new users show five names
	        		// plus that text.
	        		if (newAddCount > 4) {
	        			Toast.makeText(context, getResources().getString(R.string.contacts_welcome)+tips_add + getResources().getString(R.string.contacts_more),Toast.LENGTH_SHORT).show();
		        	} else {
		        		Toast.makeText(context, getResources().getString(R.string.contacts_welcome)+tips_add,Toast.LENGTH_SHORT).show();
		        	}
	        	}
	        	
	        	if(updateUser != ""){
	        		String tips_update = updateUser.substring(0, updateUser.length() - 1);
	        		Log.i(TAG , "newAddUser:"+ tips_update);
	        		if (updateCount > 4) {
	        			Toast.makeText(context, tips_update +getResources().getString(R.string.contacts_more) +getResources().getString(R.string.contacts_updateinfo),Toast.LENGTH_SHORT).show();
	        		} else {
	        			Toast.makeText(context, tips_update +getResources().getString(R.string.contacts_updateinfo),Toast.LENGTH_SHORT).show();
	        		}
	        	}

	        	// After the per-user toasts, one more toast reports whether the server returned
	        	// any users.
	        	if(updateStatus){
	        		Toast.makeText(context, R.string.contacts_update_success,Toast.LENGTH_SHORT).show();
	        	}else{
	        		Toast.makeText(context, R.string.contacts_update_fail,Toast.LENGTH_SHORT).show();
	        	}
	        }
	        
		}

		/**
		 * 为联系人设置首字母并排序
		 * 
		 * @param contacts
		 * @return
		 */
		private ArrayList<ContactBean> sortContacts(
				ArrayList<ContactBean> contacts) {
			Log.i(TAG, String.format("contacts==" + contacts));
			// Null or empty input is returned unchanged.
			if (contacts == null || contacts.size() == 0) {
				return contacts;
			}

			for (int i = 0; i < contacts.size(); i++) {
				String realname = contacts.get(i).getRealname();
				// The first letter of the name's pinyin becomes its section. For example, a pinyin
				// of zhang gives Z, and anything outside A-Z gives #.
				if (!TextUtils.isEmpty(realname)) {
					// 汉字转换成拼音
					String pinyin = characterParser.getSelling(realname);
					String sortString = pinyin.substring(0, 1).toUpperCase();
	
					// 正则表达式，判断首字母是否是英文字母
					if (sortString.matches("[A-Z]")) {
						contacts.get(i).setSortLetters(sortString.toUpperCase());
					} else {
						contacts.get(i).setSortLetters("#");
					}
				} else {
					// Contacts without a real name are removed from the passed list itself, and i
					// is stepped back so the element that shifted into this index is checked too.
					contacts.remove(i);
					i--;
				}
			}
			Log.i(TAG, String.format("contacts==" + contacts));
			// 根据a-z进行排序源数据
			Collections.sort(contacts, pinyinComparator);
			return contacts;
		}
		
		private ArrayList<ContactBean> getContacts(JSONObject jsonObject, String target) {
			ObjectMapper mapper = JacksonMapper.getInstance();
			// Reads the JSON array at the dotted path target and maps it to ContactBean objects
			// with the shared Jackson mapper.
			JSONArray rows = JSONUtils.filterArray(jsonObject, target);
			ArrayList<ContactBean> contacts = null;
			try {
				contacts = mapper.readValue(rows.toString(), new TypeReference<ArrayList<ContactBean>>() {});
			} catch (Exception e){
				e.printStackTrace();
			}
			return contacts;
		}

	}

}
