/*
 * Lists recent contacts fetched from Server and lets the user pick one contact, which is returned
 * as the activity result, or, in edit mode, tick several and forward them to
 * HandleContactActivity_. Typing keywords runs a server search shown in lvSearch, and clearing the
 * text returns to the recent list. Ticks are kept in selectedMap (positions in recentlist) and
 * searchSelectedMap (positions in the search result), and both are mirrored into finalContact.
 * finalContact is also handed to each group ContactTextView. Views are bound by
 * AndroidAnnotations, so setContentView must precede init, which must precede the tasks.
 */
package com.belbevik.camera.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belbevik.camera.BaseActivity;
import com.belbevik.camera.R;
import com.belbevik.camera.bean.ContactBean;
import com.belbevik.camera.events.EventFinishActivity;
import com.belbevik.camera.server.Server;
import com.belbevik.camera.utils.LoadViewHelper;
import com.belbevik.camera.view.ContactTextView;
import com.belbevik.camera.view.ExpandedListView;
import com.belbevik.camera.view.LoadingDialog;
import com.belbevik.camera.view.TitleBar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.ViewById;

@EActivity
public class ContactsActivity extends BaseActivity {
	private static String TAG = ContactsActivity.class.getSimpleName();

	@ViewById
	TitleBar titleBar;
	@ViewById
	RelativeLayout layoutFinish;
	@ViewById
	ExpandedListView listView;
	@ViewById
	LinearLayout layoutTop;
	@ViewById
	Button btFinish;
	@ViewById
	TextView txtRecent;
	@ViewById
	EditText txtKeywords;
	@ViewById
	ListView lvSearch;

	// 全局变量
	private ContactsAdapter contactsAdapter;
	private SearchContactsAdapter searchAdapter;
	/**
	 * Read from the "editMode" extra; it decides whether checkboxes show and whether a row click
	 * toggles a tick or returns that single contact.
	 */
	private boolean isEditMode = false; // 编辑模式
	/**
	 * Keyed by row position in recentlist, true meaning ticked; every position must hold an entry
	 * before getView or a click reads it, because the Boolean is unboxed.
	 */
	private Map<Integer, Boolean> selectedMap = new HashMap<>();
	/**
	 * Same rule for lvSearch rows; it is refilled with false for each new search result before
	 * matching.
	 */
	private Map<Integer, Boolean> searchSelectedMap = new HashMap<>();

	private String[] groups;
	/**
	 * Contacts passed in as the "selected" extra; may be null, and countSelected removes entries
	 * from it.
	 */
	private ArrayList<ContactBean> selectedContacts;// 传递过来的已选人员
	/**
	 * Shared instance: the group ContactTextViews receive this same list, and btFinish sends it as
	 * "selected".
	 */
	private ArrayList<ContactBean> finalContact = new ArrayList<>();// 最后要传递给list界面的list
	// 最近联系人
	private ArrayList<ContactBean> recentlist;

	private ArrayList<ContactBean> searches = new ArrayList<ContactBean>();
	/** 布局切换用 */
	private LoadViewHelper loadViewHelper;
	/** 判断时是否是第一次加载 */
	private boolean isFirst = true;

	/**
	 * The "from" extra; "fromGroup" and "fromGroupAddUser" drop the third group view, and the
	 * value is passed on to the group views and HandleContactActivity_.
	 */
	private String from;

	/**
	 * Kept so onDestroy can cancel the load and close its dialog.
	 */
	private LoadRecentTask loadRecentTask;

	public ContactsActivity() {
		super(R.string.main_title);
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Views are injected when the layout is set, so init, which uses them, must run after
		// this.
		setContentView(R.layout.activity_contacts);
		init();
		loadRecentTask = new LoadRecentTask();
		loadRecentTask.execute();

		// Runs before LoadRecentTask can post its result, so selectedMap is still empty here and
		// finalContact becomes a copy of the passed-in contacts.
		countSelected();
	}

	@Override
	public void onDestroy() {
		if (loadRecentTask != null) {
			// A cancelled AsyncTask gets onCancelled instead of onPostExecute, so the task would
			// never dismiss its own dialog; it is closed here instead.
			loadRecentTask.cancel(false);
			if (loadRecentTask.loadingDialog != null
					&& loadRecentTask.loadingDialog.isShowing()) {
				loadRecentTask.loadingDialog.dismiss();
			}
		}
		super.onDestroy();
	}

	private void init() {
		// Swaps lvSearch for loading, error or empty views and puts it back with restore.
		loadViewHelper = new LoadViewHelper(lvSearch);
		groups = getResources().getStringArray(R.array.myGroup);

		isEditMode = getIntent().getBooleanExtra("editMode", false);
		selectedContacts = (ArrayList<ContactBean>) getIntent()
				.getSerializableExtra("selected");
		from = getIntent().getStringExtra("from");
		titleBar.setLeftText(R.string.cancel);
		titleBar.setMiddleText(R.string.contacts_title);

		// 左边按钮触发事件
		titleBar.setOnLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With search text present, the first press only clears it, which fires the
				// text-change handler and returns to the recent list; only an empty box closes the
				// screen.
				if (TextUtils.isEmpty(txtKeywords.getText().toString())) {
					finish();
				} else {
					txtKeywords.setText("");
				}
			}
		});

		// One view per group entry, each given its index, the edit mode, from and the shared
		// finalContact.
		for (int i = 0; i < groups.length; i++) {
			ContactTextView txt = new ContactTextView(context);
			txt.setTxtName(groups[i], i);
			txt.setIsEditMode(isEditMode);
			txt.setFrom(from);
			txt.setList(finalContact);
			layoutTop.addView(txt);
		}

		if (!TextUtils.isEmpty(from)
				&& (from.equals("fromGroup") || from.equals("fromGroupAddUser"))) {
			// Removes the third group view, so groups must hold at least three entries for these
			// two sources.
			layoutTop.removeViewAt(2);
		}

		contactsAdapter = new ContactsAdapter();
		searchAdapter = new SearchContactsAdapter();
		listView.setDivider(null);
		listView.setOnItemClickListener(onItemClickListener);
		lvSearch.setOnItemClickListener(onSearchItemClickListener);
	}

	/**
	 * Fires on every edit, and each non-empty text starts its own SearchUserTask.
	 */
	@TextChange
	void txtKeywords(TextView tv, CharSequence text) {
		// 当字符为空是使用原来的数据,不为空时查询数据
		if (TextUtils.isEmpty(text.toString())) {
			// The search list stands again in place of an empty or error view, and is hidden.
			loadViewHelper.restore();
			lvSearch.setVisibility(View.GONE);
			// Rebuilt so that ticks made in the search list show in the recent list; e.g. recent
			// ids [5,7,9] with 7 in finalContact gives {0:false,1:true,2:false}.
			selectedMap.clear();
			if (recentlist != null && recentlist.size() > 0) {
				for (int i = 0; i < recentlist.size(); i++) {
					selectedMap.put(i, false);
				}
			}
			compareUser(finalContact, recentlist);
			contactsAdapter.notifyDataSetChanged();
			countFinalUser(); // 计算最终人数
		} else {
			new SearchUserTask(text.toString()).execute();
		}
	}

	/**
	 * 完成
	 */
	@Click
	void btFinish() {
		// Hands the whole finalContact list and from to the next screen, then closes this one.
		Intent it = new Intent(context, HandleContactActivity_.class);
		it.putExtra("selected", finalContact);
		it.putExtra("from", from);
		startActivity(it);
		finish();
	}

	/**
	 * 全部 的listview事件触发
	 */
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (isEditMode) {
				ContactBean user = (ContactBean) parent
						.getItemAtPosition(position);
				// The map and finalContact are changed together, so a row's tick always says
				// whether its contact is in finalContact.
				if (selectedMap.get(position)) {
					selectedMap.put(position, false);
					deleteSameUser(user);
				} else {
					selectedMap.put(position, true);
					addOneUser(user);
				}
				contactsAdapter.notifyDataSetChanged();
				countFinalUser(); // 计算最终人数
			} else {
				ContactBean contact = (ContactBean) parent
						.getItemAtPosition(position);
				Intent it = new Intent();
				// Single-pick result: "uid" is the id plus a trailing space, "name" is "@" + real
				// name plus a space, and the bean itself goes under "contacts".
				it.putExtra("uid", contact.getUserid() + " ");
				it.putExtra("name", "@" + contact.getRealname() + " ");
				it.putExtra("contacts", contact);
				setResult(Activity.RESULT_OK, it);
				finish();
			}
		}
	};
	/**
	 * 搜索 的listview事件触发
	 */
	AdapterView.OnItemClickListener onSearchItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (isEditMode) {
				ContactBean user = (ContactBean) parent
						.getItemAtPosition(position);
				// Same toggle as the recent list, but driven by searchSelectedMap.
				if (searchSelectedMap.get(position)) {
					searchSelectedMap.put(position, false);
					deleteSearchUser(user);
				} else {
					searchSelectedMap.put(position, true);
					addSearchUser(user);
				}
				searchAdapter.notifyDataSetChanged();
				countFinalUser(); // 计算最终人数
			} else {
				ContactBean contact = (ContactBean) parent
						.getItemAtPosition(position);
				Intent it = new Intent();
				it.putExtra("uid", contact.getUserid() + " ");
				it.putExtra("name", "@" + contact.getRealname() + " ");
				it.putExtra("contacts", contact);
				setResult(Activity.RESULT_OK, it);
				finish();
			}
		}
	};

	/**
	 * 添加用户,增加到最后选择的list里
	 */
	private void addOneUser(ContactBean user) {
		// Appends without looking for an existing entry; the tick state read before this call
		// decides that the contact is not yet in the list.
		finalContact.add(user);
	}

	/**
	 * 删除用户, 查询最后要传递的list是否包含此用户,有则删除
	 */
	private void deleteSameUser(ContactBean user) {
		if (finalContact != null && finalContact.size() > 0) {
			for (int i = 0; i < finalContact.size(); i++) {
				// Matches on getUserid with == and removes only the first match.
				if (user.getUserid() == finalContact.get(i).getUserid()) {
					finalContact.remove(i);
					return;
				}
			}
		}
	}

	/**
	 * 添加用户, 从搜索中添加
	 */
	private void addSearchUser(ContactBean user) {
		finalContact.add(user);
	}

	/**
	 * 删除用户, 从搜索中移除
	 */
	private void deleteSearchUser(ContactBean user) {
		if (finalContact != null && finalContact.size() > 0) {
			for (int i = 0; i < finalContact.size(); i++) {
				// Same removal rule as deleteSameUser, used for ticks made in the search list.
				if (user.getUserid() == finalContact.get(i).getUserid()) {
					finalContact.remove(i);
					return;
				}
			}
		}
	}

	// 开始加载人数数据
	private void countSelected() {
		// selectedMap为key是item,boolean为是否选中的list, 遍历selectedMap的为true的bean添加至新的list
		// 对比传递过来的selectedContacts,将两者中相同uid的数据都删除
		// 将recent和selectedContacts合成一个list为finalContact

		ArrayList<ContactBean> recentSelected = new ArrayList<>();
		// Walks keys 0..size-1, so the map keys must be consecutive row positions.
		if (selectedMap.size() > 0) {
			for (int i = 0; i < selectedMap.size(); i++) {
				if (selectedMap.get(i)) {
					recentSelected
							.add((ContactBean) contactsAdapter.getItem(i));
				}
			}
		}

		log("recent---" + recentSelected);

		// Drops from the passed-in list every contact also ticked in the recent list, so the merge
		// below adds it once; e.g. passed [3,4] with recent tick 4 leaves [3], and the merge gives
		// [3,4].
		if (selectedContacts != null && selectedContacts.size() > 0) {
			if (recentSelected != null && recentSelected.size() > 0) {
				for (int i = 0; i < recentSelected.size(); i++) {
					for (int j = 0; j < selectedContacts.size(); j++) {
						if (recentSelected.get(i).getUserid() == selectedContacts
								.get(j).getUserid()) {
							selectedContacts.remove(j);
							break;
						}
					}
				}
			}
		}

		log("selectedContacts--" + selectedContacts);

		if (finalContact.size() > 0) {
			finalContact.clear();
		}

		// Passed-in contacts come first, then the recent-list ticks.
		if (selectedContacts != null && selectedContacts.size() > 0) {
			finalContact.addAll(selectedContacts);
			if (recentSelected != null && recentSelected.size() > 0) {
				finalContact.addAll(recentSelected);
			}
		} else {
			if (recentSelected != null && recentSelected.size() > 0) {
				finalContact.addAll(recentSelected);
			}
		}

		log("finalContact--" + finalContact);

		// The finish bar shows only with at least one contact, labelled with the count, e.g. the
		// ensure text followed by "(3)" for three contacts.
		if (finalContact.size() <= 0) {
			layoutFinish.setVisibility(View.GONE);
		} else {
			layoutFinish.setVisibility(View.VISIBLE);
			btFinish.setText(getString(R.string.ensure) + "("
					+ finalContact.size() + ")");
		}
	}

	/**
	 * 对比最近联系人的数据
	 */
	private void compareUser(ArrayList<ContactBean> selected,
			ArrayList<ContactBean> recentUser) {
		// Only sets matches to true and leaves other entries alone, so callers fill the map with
		// false first; with nothing selected, every row is reset to false.
		if (recentUser != null && recentUser.size() > 0) {
			if (selected != null && selected.size() > 0) {
				for (int i = 0; i < recentUser.size(); i++) {
					for (int j = 0; j < selected.size(); j++) {
						if (recentUser.get(i).getUserid() == selected.get(j)
								.getUserid()) {
							selectedMap.put(i, true);
							break;
						}
					}
				}
			} else {
				for (int i = 0; i < recentUser.size(); i++) {
					selectedMap.put(i, false);
				}
			}
		}
	}

	/**
	 * 对比搜索出来的数据
	 */
	private void compareSearchUser(ArrayList<ContactBean> selected,
			ArrayList<ContactBean> searchedUser) {
		// Has no reset branch; onPostExecute fills searchSelectedMap with false before calling
		// this.
		if (searchedUser != null && searchedUser.size() > 0) {
			if (selected != null && selected.size() > 0) {
				for (int i = 0; i < searchedUser.size(); i++) {
					for (int j = 0; j < selected.size(); j++) {
						if (searchedUser.get(i).getUserid() == selected.get(j)
								.getUserid()) {
							searchSelectedMap.put(i, true);
							break;
						}
					}
				}
			}
		}
	}

	/**
	 * 计算最终人数,通过finalContact的size来判断
	 */
	private void countFinalUser() {
		// Same bar logic as the end of countSelected, rerun after every toggle.
		if (finalContact.size() <= 0) {
			layoutFinish.setVisibility(View.GONE);
		} else {
			layoutFinish.setVisibility(View.VISIBLE);
			btFinish.setText(getString(R.string.ensure) + "("
					+ finalContact.size() + ")");
		}

		log("finalContact2--" + finalContact);
	}

	/*
	 * 人员对象ViewHolder
	 */
	class ViewHolder {
		private View view;
		private CheckBox checkBox;
		private CircleImageView imgHead;
		private TextView txtName;
		private TextView txtJobPosition;
	}

	/**
	 * 搜索人员对象ViewHolder
	 */
	class SearchViewHolder {
		private CheckBox checkBox;
		private CircleImageView imgHead;
		private TextView txtName;
		private TextView txtJobPosition;
	}

	// 图片加载缓存
	ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Every row shows the head drawable while loading, for an empty URI and on failure; images are
	 * downsampled by powers of two and cached in memory and on disk.
	 */
	DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
			.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
			.showImageOnLoading(R.drawable.head)
			.showImageForEmptyUri(R.drawable.head)
			.showImageOnFail(R.drawable.head).cacheInMemory(true)
			.cacheOnDisk(true).build();

	class ContactsAdapter extends BaseAdapter {
		private ArrayList<ContactBean> list;

		public void setData(ArrayList<ContactBean> list) {
			this.list = list;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// A null list counts as empty, which is what a failed load or search leaves behind.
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled: a new row is inflated only when no old one is offered, and the
			// holder stored in its tag spares repeated lookups.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.lv_item_contact, null);
				holder.checkBox = (CheckBox) convertView
						.findViewById(R.id.checkBox);
				holder.imgHead = (CircleImageView) convertView
						.findViewById(R.id.img_head);
				holder.txtName = (TextView) convertView
						.findViewById(R.id.txt_name);
				holder.txtJobPosition = (TextView) convertView
						.findViewById(R.id.txt_job_position);
				holder.view = convertView.findViewById(R.id.view);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			ContactBean user = list.get(position);
			imageLoader.displayImage(user.getAvatar(), holder.imgHead,
					imageOptions);
			holder.txtName.setText(user.getRealname());
			holder.txtJobPosition.setText(user.getPosition());

			if (isEditMode) {
				holder.checkBox.setVisibility(View.VISIBLE);
				// Reads the tick for this position, so selectedMap needs an entry for every row in
				// edit mode.
				holder.checkBox.setChecked(selectedMap.get(position));
			} else {
				holder.checkBox.setVisibility(View.GONE);
			}
			return convertView;
		}
	}

	class SearchContactsAdapter extends BaseAdapter {
		private ArrayList<ContactBean> list;

		/**
		 * Replacing the list also refreshes the view; null gives zero rows.
		 */
		public void setData(ArrayList<ContactBean> list) {
			this.list = list;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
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
		public View getView(int position, View convertView, ViewGroup parent) {
			SearchViewHolder holder;
			if (convertView == null) {
				holder = new SearchViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.lv_item_contact, null);
				holder.checkBox = (CheckBox) convertView
						.findViewById(R.id.checkBox);
				holder.imgHead = (CircleImageView) convertView
						.findViewById(R.id.img_head);
				holder.txtName = (TextView) convertView
						.findViewById(R.id.txt_name);
				holder.txtJobPosition = (TextView) convertView
						.findViewById(R.id.txt_job_position);
				convertView.setTag(holder);
			} else {
				holder = (SearchViewHolder) convertView.getTag();
			}

			ContactBean user = list.get(position);
			imageLoader.displayImage(user.getAvatar(), holder.imgHead,
					imageOptions);
			holder.txtName.setText(user.getRealname());
			holder.txtJobPosition.setText(user.getPosition());

			if (isEditMode) {
				holder.checkBox.setVisibility(View.VISIBLE);
				// Reads the search tick for this position from searchSelectedMap.
				holder.checkBox.setChecked(searchSelectedMap.get(position));
			} else {
				holder.checkBox.setVisibility(View.GONE);
			}
			return convertView;
		}
	}

	/**
	 * 查询用户
	 */
	private class SearchUserTask extends AsyncTask<Void, Integer, Void> {

		String keywords;
		ArrayList<ContactBean> data;

		private SearchUserTask(String keywords) {
			super();
			this.keywords = keywords;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The loading view shows only until the first result arrives; later searches update
			// the list without it until a retry sets isFirst again.
			if (isFirst)
				loadViewHelper.showLoading(context,
						getString(R.string.loading));
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Runs on a worker thread; a null result is treated as a failure and an empty one as
			// no match.
			data = Server.searchUser(keywords);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (data == null) {
				lvSearch.setVisibility(View.VISIBLE);
				searchAdapter.setData(null);
				if (isFirst) {
					isFirst = false;
					// The error view's retry sets isFirst again and searches the text now in the
					// box.
					loadViewHelper.showError(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							isFirst = true;
							new SearchUserTask(txtKeywords.getText()
									.toString()).execute();
						}
					});
				}
			} else {
				if (data.isEmpty()) {
					lvSearch.setVisibility(View.VISIBLE);
					searchAdapter.setData(data);
					if (isFirst) {
						isFirst = false;
						loadViewHelper.showEmpty(null);
					}

				} else {
					if (isFirst) {
						isFirst = false;
					}
					// lvSearch gets the adapter only in this branch, i.e. only once a search has
					// returned at least one contact.
					loadViewHelper.restore();
					lvSearch.setVisibility(View.VISIBLE);
					searchAdapter.setData(data);
					lvSearch.setAdapter(searchAdapter);
				}
			}

			// In edit mode, every result row starts unticked, and then rows already in
			// finalContact are ticked, so the checkboxes match the current choice.
			if (isEditMode) {
				// 改变界面的checkbox状态
				if (data != null && data.size() > 0) {
					for (int i = 0; i < data.size(); i++) {
						searchSelectedMap.put(i, false);
					}
				}

				// 对比两者中的数据uid
				compareSearchUser(finalContact, data);
				// 计算最终人数
				countFinalUser();
			}
		}
	}

	class LoadRecentTask extends AsyncTask<Void, Integer, Void> {
		private LoadingDialog loadingDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Created on the main thread before the fetch and closed in onPostExecute or in
			// onDestroy.
			loadingDialog = LoadingDialog.createDialog(context);
			loadingDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Writes straight into the activity's recentlist field on the worker thread; it is
			// read only after this method returns.
			recentlist = Server.getRecentUser(10001);
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			loadingDialog.dismiss();

			// Setting the adapter here means listView stays empty until the fetch ends.
			contactsAdapter.setData(recentlist);
			listView.setAdapter(contactsAdapter);

			if (isEditMode) {
				if (recentlist != null && recentlist.size() > 0) {
					for (int i = 0; i < recentlist.size(); i++) {
						selectedMap.put(i, false);
					}
				}
				// Matches against the passed-in contacts, not against finalContact, to tick the
				// recent rows that were already chosen.
				compareUser(selectedContacts, recentlist);
			}

			// The "recent" heading shows only when at least one contact came back.
			if (recentlist != null && recentlist.size() > 0) {
				txtRecent.setVisibility(View.VISIBLE);
			} else {
				txtRecent.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Event-bus handler: delivery of an EventFinishActivity closes this screen.
	 */
	public void onEventMainThread(EventFinishActivity event) {
		finish();
	}
}
