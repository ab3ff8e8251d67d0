/*
 * Shows a contact screen with a row of group chips, a list of recent contacts loaded on open, and
 * a search list filled as the keyword box changes. Both loads run as AsyncTasks and apply their
 * results on the main thread through the same ContactsAdapter, whose list field is the state they
 * overwrite. Tapping a row in either list opens the user info screen for that contact. The back
 * icon clears a non-empty keyword box first, and closes the screen only when the box is already
 * empty.
 */
package com.belbevik.camera.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belbevik.camera.BaseActivity;
import com.belbevik.camera.R;
import com.belbevik.camera.bean.ContactBean;
import com.belbevik.camera.server.Server;
import com.belbevik.camera.view.ContactTextView;
import com.belbevik.camera.view.ExpandedListView;
import com.belbevik.camera.view.TitleBar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.ViewById;

@EActivity
public class SeeContactsActivity extends BaseActivity {
	private static String TAG = SeeContactsActivity.class.getSimpleName();
	@ViewById
	ExpandedListView listView;
	@ViewById
	TitleBar titleBar;
	@ViewById
	EditText txtKeywords;
	@ViewById
	ListView lvSearch; // 查询结果
	@ViewById
	LinearLayout layoutTop;// 用户组那一栏
	@ViewById
	TextView txtRecent;// 最近常用的联系人
	ContactsAdapter contactsAdapter;

	ImageLoader imageLoader = ImageLoader.getInstance();
	private String[] groups; // 最上面快速删选用户组

	// 显示图片
	DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
			.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
			.showImageOnLoading(R.drawable.head)
			.showImageForEmptyUri(R.drawable.head).showImageOnFail(R.drawable.head)
			.cacheInMemory(true).cacheOnDisk(true).build();

	/**
	 * Passes the main title resource to BaseActivity's constructor; init later replaces the
	 * visible title with the contacts title.
	 */
	public SeeContactsActivity() {
		super(R.string.main_title);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// init reads the @ViewById fields, which AndroidAnnotations binds once the layout is set,
		// so it has to run after setContentView.
		setContentView(R.layout.activity_contacts);

		init();
	}

	void init() {
		groups = getResources().getStringArray(R.array.myGroup);
		titleBar.setLeftIcon(R.drawable.bt_shape_back);
		titleBar.setMiddleText(R.string.contacts_title);
		titleBar.setOnLeftClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Clearing the box fires the txtKeywords change handler, which hides lvSearch and
				// reloads the recent list, so one tap returns to the recent view and a second tap
				// closes.
				if (TextUtils.isEmpty(txtKeywords.getText().toString())) {
					finish();
				} else {
					txtKeywords.setText("");
				}
			}
		});
		// One chip is added per entry of the myGroup array, and each chip gets its array index; an
		// empty array adds no chips.
		for (int i = 0; i < groups.length; i++) {
			ContactTextView txt = new ContactTextView(context);
			txt.setTxtName(groups[i], i);
			txt.setIsEditMode(false);
			// 从通讯录点进的
			txt.setFrom("fromContact");
			layoutTop.addView(txt);
		}

		// One adapter backs both listView and lvSearch, so each setData call changes the rows of
		// both lists. Whichever applied task finishes last decides what they show.
		contactsAdapter = new ContactsAdapter();
		listView.setDivider(null);
		listView.setOnItemClickListener(onItemClickListener);
		// Fills listView on open; the same load runs again whenever the keyword box becomes empty.
		new LoadRecentTask().execute();
		lvSearch.setOnItemClickListener(onItemClickListener);
	}

	/**
	 * Bound to the txtKeywords field by method name. Every change starts its own task, and results
	 * are applied in the order the tasks finish; a search result whose keyword no longer matches
	 * the box is dropped.
	 */
	@TextChange
	void txtKeywords(TextView tv, CharSequence text) {
		// Empty text means the search was cleared, so the search list is hidden instead of
		// searching for an empty keyword.
		if (TextUtils.isEmpty(text.toString())) {
			// 关键字已清空
			lvSearch.setVisibility(View.GONE);
			new LoadRecentTask().execute();
		} else {
			// Typing "ab" starts searches for "a" and then "ab"; if the "a" search finishes last,
			// its keyword differs from the box and its result is ignored.
			new SearchUserTask(text.toString()).execute();
		}
	}

	/** 查询用户 */
	private class SearchUserTask extends AsyncTask<Void, Integer, Void> {
		/**
		 * Keyword captured when the task is created, so onPostExecute can compare it with the
		 * box's text at the time the result arrives.
		 */
		String keywords;
		ArrayList<ContactBean> data;

		private SearchUserTask(String keywords) {
			this.keywords = keywords;
		}

		@Override
		protected Void doInBackground(Void... params) {
			data = Server.searchUser(keywords);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Exact string comparison, so even a change that gets undone (type then delete one
			// character) still matches and is shown.
			if (!keywords.equals(txtKeywords.getText().toString())) {
				return;
			}
			// A null result hides the search list; a non-null empty list keeps it visible with
			// zero rows.
			if (data != null) {
				lvSearch.setVisibility(View.VISIBLE);
				contactsAdapter.setData(data);
				lvSearch.setAdapter(contactsAdapter);
			} else {
				lvSearch.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Caches a row's subviews on the row through setTag, so a recycled row skips the findViewById
	 * lookups.
	 */
	class ViewHolder {
		private CheckBox checkBox;
		private CircleImageView imgHead;
		private TextView txtName, txtJobPosition;
	}

	class ContactsAdapter extends BaseAdapter {
		private ArrayList<ContactBean> list;

		/**
		 * Stores the given list reference as is and notifies observers, so every list using this
		 * adapter redraws with the new rows.
		 */
		public void setData(ArrayList<ContactBean> list) {
			this.list = list;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// A null list counts as zero rows, so the lists show nothing before the first load and
			// after a load that returned null.
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			// The item click listener reads rows through this via getItemAtPosition and casts them
			// to ContactBean.
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row is inflated without a parent and gets a holder; a recycled row reuses the
			// holder stored in its tag.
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
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ContactBean user = list.get(position);
			// With imageOptions, the head drawable shows while loading, when the avatar URI is
			// empty and when loading fails; results are cached in memory and on disk.
			imageLoader.displayImage(user.getAvatar(), holder.imgHead,
					imageOptions);
			holder.txtName.setText(user.getRealname());
			holder.txtJobPosition.setText(user.getPosition());
			return convertView;
		}
	}

	/** 加载最近常用联系人 */
	class LoadRecentTask extends AsyncTask<Void, Integer, Void> {
		ArrayList<ContactBean> list;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Matched by hideLoadingView in onPostExecute.
			showLoadingView();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Runs off the main thread; the result may be null, which onPostExecute passes on as
			// an empty list.
			list = Server.getRecentUser(10001);
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			hideLoadingView();
			// A null list is also set, leaving zero rows in both lists.
			contactsAdapter.setData(list);
			listView.setAdapter(contactsAdapter);
			// The recent label shows only when at least one recent contact came back.
			if (list != null && list.size() > 0) {
				txtRecent.setVisibility(View.VISIBLE);
			} else {
				txtRecent.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Shared by listView and lvSearch, so a tap in either opens the same screen for the
	 * ContactBean at that position.
	 */
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view,
				int position, long id) {
			ContactBean contact = (ContactBean) adapterView
					.getItemAtPosition(position);
			Intent it = new Intent(context, UserInfoActivity_.class);
			// putExtra compiles only if ContactBean is Serializable or Parcelable;
			// UserInfoActivity_ reads it under the "contact" key.
			it.putExtra("contact", contact);
			startActivity(it);
		}
	};
}
