/*
 * Shows a searchable, letter-indexed list of contacts from DbHelper in which the user checks rows,
 * and returns the checked ContactBean list as the activity result under "contacts". init wires the
 * title bar, side bar and row clicks, then starts a LoadDataTask, and every edit of the search box
 * starts another one. Each task reads the keywords on the UI thread, queries and sorts off it,
 * then swaps the list into the field contacts and the adapter together and re-checks rows matching
 * the "partners" extra. Checked item ids index straight into contacts, so that field and the
 * adapter must always hold the same list.
 */
package com.belbevik.camera.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.belbevik.camera.BaseActivity;
import com.belbevik.camera.R;
import com.belbevik.camera.bean.ContactBean;
import com.belbevik.camera.bean.PartnerBean;
import com.belbevik.camera.data.DbHelper;
import com.belbevik.camera.utils.CharacterParser;
import com.belbevik.camera.utils.PinyinComparator;
import com.belbevik.camera.view.ContactSelectItemView;
import com.belbevik.camera.view.SideBar;
import com.belbevik.camera.view.TitleBar;

import java.util.ArrayList;
import java.util.Collections;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.ViewById;

@EActivity
public class ContactsSelectActivity extends BaseActivity {

	@ViewById
	TitleBar titleBar;
	@ViewById
	ListView listView;
	@ViewById
	TextView txtKeywords;

	SideBar sidebar;
	TextView dialog;
	ContactsSelectAdapter adapter;
	ArrayList<ContactBean> contacts;

	private CharacterParser characterParser;
	private PinyinComparator pinyinComparator;

	public ContactsSelectActivity() {
		super(R.string.main_title);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contacts_select);

		init();
	}

	void init() {
		titleBar.setLeftIcon(R.drawable.bt_shape_back);
		titleBar.setMiddleText(R.string.contacts_selete_title);
		titleBar.setRightText(R.string.ensure);
		titleBar.setOnLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleBar.setOnRightClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<ContactBean> selected = new ArrayList<ContactBean>();
				// Each checked id equals the row position, because getItemId returns the position,
				// so it indexes contacts directly.
				long[] ids = listView.getCheckedItemIds();
				for (int i = 0; i < ids.length; i++) {
					selected.add(contacts.get((int) ids[i]));
				}
				// An empty selection is sent as a null extra rather than an empty list.
				if (selected.size() <= 0)
					selected = null;
				Log.i(TAG, String.format("selected: %s", selected));
				Intent intent = new Intent();
				intent.putExtra("contacts", selected);

				setResult(RESULT_OK, intent);
				finish();
			}
		});

		sidebar = (SideBar) findViewById(R.id.sidebar);
		dialog = (TextView) findViewById(R.id.dialog);
		sidebar.setTextView(dialog);

		// The touched letter's character code is the section index, so touching "B" passes 66, and
		// the list jumps to the first row sorted under B. A result of -1 means no row has that
		// letter and the list stays put.
		sidebar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				if (adapter != null) {
					int position = adapter.getPositionForSection(s.charAt(0));
					if (position != -1) {
						listView.setSelection(position);
					}
				}
			}
		});

		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();

		listView.setOnItemClickListener(onItemClickListener);

		new LoadDataTask().execute();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void goBack() {
		// Back first clears a non-empty search instead of leaving; that text change also reloads
		// the full list.
		if (!TextUtils.isEmpty(txtKeywords.getText())) {
			txtKeywords.setText("");
		} else {
			finish();
		}
	}

	/**
	 * Tasks are never cancelled, so overlapping searches each overwrite contacts and the adapter
	 * in the order they finish.
	 */
	@TextChange
	void txtKeywords(TextView tv, CharSequence text) {
		new LoadDataTask().execute();
	}

	/**
	 * Checks every row whose userid equals the uid of a partner passed in the "partners" extra,
	 * then refreshes the count on the title button.
	 */
	private void selectExists() {
		@SuppressWarnings("unchecked")
		ArrayList<PartnerBean> partners = (ArrayList<PartnerBean>) getIntent().getSerializableExtra("partners");
		if (partners != null) {
			for (PartnerBean partner : partners) {
				if ((contacts == null) || contacts.isEmpty())
					continue;

				for (int i = 0; i < contacts.size(); i++) {
					ContactBean contactBean = contacts.get(i);
					// A uid of 0 or less never matches, so such partners check nothing.
					if (partner.getUid() > 0 && partner.getUid() == contactBean.getUserid()) {
						listView.setItemChecked(i, true);
					}
				}
			}
		}

		countSelected();
	}

	/**
	 * Shows the number of checked rows on the confirm button, for example the ensure text followed
	 * by "(3)" for three rows.
	 */
	private void countSelected() {
		long[] ids = listView.getCheckedItemIds();
		if (ids.length > 0) {
			titleBar.setRightText(getString(R.string.ensure) + "(" + ids.length + ")");
		} else {
			titleBar.setRightText(R.string.ensure);
		}
	}

	/**
	 * Works in place on the given list and returns it, null or empty unchanged. It runs on the
	 * background thread. Each named contact gets the upper-cased first letter of its pinyin as its
	 * sort letter, for example pinyin "zhang" gives "Z", and anything outside A–Z gives "#".
	 */
	private ArrayList<ContactBean> sortContacts(ArrayList<ContactBean> contacts) {

		Log.i(TAG, String.format("contacts==" + contacts));

		if ((contacts == null) || (contacts.size() == 0))
			return contacts;

		for (int i = 0; i < contacts.size(); i++) {

			String realname = contacts.get(i).getRealname();
			if (!TextUtils.isEmpty(realname)) {

				String pinyin = characterParser.getSelling(realname);
				String sortString = pinyin.substring(0, 1).toUpperCase();

				if (sortString.matches("[A-Z]")) {
					contacts.get(i).setSortLetters(sortString);
				} else {
					contacts.get(i).setSortLetters("#");
				}
			} else {
				// contacts without a name are dropped; stay on this index for the next one
				contacts.remove(i);
				i--;
			}

		}

		Log.i(TAG, String.format("contacts==" + contacts));

		Collections.sort(contacts, pinyinComparator);
		return contacts;

	}

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			countSelected();
		};
	};

	/**
	 * Section indexes are the character codes of the sort letters, which lets the side bar and the
	 * catalog headers share one lookup.
	 */
	class ContactsSelectAdapter extends BaseAdapter implements SectionIndexer {

		Context context;
		ArrayList<ContactBean> data;
		TextView catalog;

		public ContactsSelectAdapter(Context context, ArrayList<ContactBean> data) {
			this.context = context;
			this.data = data;
		}

		public void setData(ArrayList<ContactBean> data) {
			this.data = data;
		}

		public ArrayList<ContactBean> getData() {
			return data;
		}

		public int getCount() {
			return data == null ? 0 : data.size();
		}

		public Object getItem(int position) {
			return position;
		}

		/**
		 * Positions as ids, with hasStableIds true, are what make getCheckedItemIds return row
		 * positions.
		 */
		public long getItemId(int position) {
			return position;
		}

		public boolean hasStableIds() {
			return true;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				convertView = new ContactSelectItemView(context);
			}

			catalog = (TextView) convertView.findViewById(R.id.catalog);

			// The letter header shows only on the first row of each letter group: with letters A,
			// A, B the header shows on rows 0 and 2.
			int section = getSectionForPosition(position);
			if (position == getPositionForSection(section)) {
				catalog.setVisibility(View.VISIBLE);
				catalog.setText(this.data.get(position).getSortLetters());
			} else {
				catalog.setVisibility(View.GONE);
			}

			((ContactSelectItemView) convertView).setData(data.get(position));

			return convertView;
		}

		@Override
		public Object[] getSections() {
			return null;
		}

		@Override
		public int getPositionForSection(int sectionIndex) {
			for (int i = 0; i < getCount(); i++) {
				String sortStr = data.get(i).getSortLetters();
				char firstChar = sortStr.toUpperCase().charAt(0);
				if (firstChar == sectionIndex) {
					return i;
				}
			}

			return -1;
		}

		@Override
		public int getSectionForPosition(int position) {
			return data.get(position).getSortLetters().charAt(0);
		}

		private String getAlpha(String str) {
			String sortStr = str.trim().substring(0, 1).toUpperCase();
			if (sortStr.matches("[A-Z]")) {
				return sortStr;
			} else {
				return "#";
			}
		}

	}

	private class LoadDataTask extends AsyncTask<Void, Integer, Void> {

		String keywords;
		ArrayList<ContactBean> loaded;

		@Override
		protected void onPreExecute() {
			titleBar.showSync();
			// The search text is read here on the UI thread, because doInBackground must not touch
			// views.
			keywords = txtKeywords.getText().toString();
		}

		@Override
		protected Void doInBackground(Void... params) {
			ArrayList<ContactBean> list;
			// Non-empty keywords run the filtered query, and an empty box loads all contacts.
			if (!TextUtils.isEmpty(keywords)) {
				list = DbHelper.getContacts(keywords);
			} else {
				list = DbHelper.getAllContacts();
			}
			loaded = sortContacts(list);
			Log.i(TAG, String.format("contacts: %s", loaded));
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The field and the adapter data are switched together on the UI thread, so checked
			// ids and the confirm handler index the same list.
			contacts = loaded;
			log("contacts(onPostExecute): %s", contacts);
			if (adapter == null) {
				adapter = new ContactsSelectAdapter(context, contacts);
				listView.setAdapter(adapter);
			} else {
				adapter.setData(contacts);
				adapter.notifyDataSetChanged();
			}
			// Runs after the new data is set, so checked positions refer to the rows now shown.
			selectExists();
			titleBar.hideSync();
		}

	}

	private static String TAG = "ContactsSelectActivity";
}
