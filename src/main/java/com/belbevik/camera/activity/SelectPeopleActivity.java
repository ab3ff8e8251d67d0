package com.belbevik.camera.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.belbevik.camera.BaseActivity;
import com.belbevik.camera.R;
import com.belbevik.camera.bean.ContactBean;
import com.belbevik.camera.data.DbHelper;
import com.belbevik.camera.view.ContactSelectItemView;
import com.belbevik.camera.view.TitleBar;

import java.util.ArrayList;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * Picks the colleagues who may use an article, from the local contacts. Those in the "contacts"
 * extra start checked; the title's right button returns the checked ones as "contacts".
 */
@EActivity
public class SelectPeopleActivity extends BaseActivity {

	@ViewById
	TitleBar titleBar;
	@ViewById
	ListView listView;

	private ArrayList<ContactBean> contacts;

	public SelectPeopleActivity() {
		super(R.string.main_title);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_people);
		titleBar.setLeftIcon(R.drawable.bt_shape_back);
		titleBar.setMiddleText("选择人员");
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
				// Ids are positions: getItemId returns the position and ids are stable.
				for (long id : listView.getCheckedItemIds()) {
					selected.add(contacts.get((int) id));
				}
				Intent intent = new Intent();
				intent.putExtra("contacts", selected);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		new LoadDataTask().execute();
	}

	private class LoadDataTask extends AsyncTask<Void, Integer, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			contacts = DbHelper.getAllContacts();
			return null;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Void result) {
			listView.setAdapter(new PeopleAdapter());
			// Checks the contacts the caller passed in, matched by user id.
			ArrayList<ContactBean> checked = (ArrayList<ContactBean>) getIntent().getSerializableExtra("contacts");
			if (checked == null || contacts == null) {
				return;
			}
			for (ContactBean contact : checked) {
				for (int i = 0; i < contacts.size(); i++) {
					if (contact != null && contact.getUserid() == contacts.get(i).getUserid()) {
						listView.setItemChecked(i, true);
					}
				}
			}
		}
	}

	class PeopleAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return contacts == null ? 0 : contacts.size();
		}

		@Override
		public Object getItem(int position) {
			return contacts.get(position);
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
			if (convertView == null) {
				convertView = new ContactSelectItemView(context);
				// No letter headers here.
				convertView.findViewById(R.id.catalog).setVisibility(View.GONE);
			}
			((ContactSelectItemView) convertView).setData(contacts.get(position));
			return convertView;
		}
	}
}
