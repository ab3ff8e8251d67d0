package com.belbevik.camera.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.belbevik.camera.BaseActivity;
import com.belbevik.camera.R;
import com.belbevik.camera.bean.ManuBean;
import com.belbevik.camera.data.DbHelper;
import com.belbevik.camera.data.Global;
import com.belbevik.camera.events.EventDeleteManu;
import com.belbevik.camera.server.Server;
import com.belbevik.camera.view.BackMediaView;
import com.belbevik.camera.view.TitleBar;

import java.util.ArrayList;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * My uploads: the back manuscripts kept locally (uploading, failed with a retry button, or done),
 * refreshed from the server's list when the network is available. Each row is a BackMediaView.
 */
@EActivity
public class MyUploadActivity extends BaseActivity {

	@ViewById
	TitleBar titleBar;
	@ViewById
	ListView listView;

	private UploadAdapter adapter;

	public MyUploadActivity() {
		super(R.string.main_title);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_upload);
		titleBar.setLeftIcon(R.drawable.bt_shape_back);
		titleBar.setMiddleText("我的上传");
		titleBar.setOnLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		adapter = new UploadAdapter();
		listView.setAdapter(adapter);
		new LoadDataTask().execute();
	}

	/** A finished delete (state 3) reloads the list from the database. */
	public void onEventMainThread(EventDeleteManu event) {
		if (event.getState() == 3) {
			new LoadDataTask().execute();
		}
	}

	private class LoadDataTask extends AsyncTask<Void, Integer, Void> {
		private ArrayList<ManuBean> list;

		@Override
		protected Void doInBackground(Void... params) {
			if (Global.isNetworkAvailable(context)) {
				DbHelper.saveBackManus(Server.getUploadList(0, 20));
			}
			list = DbHelper.getBackManus(1);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			adapter.setData(list);
		}
	}

	class UploadAdapter extends BaseAdapter {
		private ArrayList<ManuBean> data;

		public void setData(ArrayList<ManuBean> data) {
			this.data = data;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return data == null ? 0 : data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = new BackMediaView(context);
			}
			((BackMediaView) convertView).bindData(data.get(position));
			return convertView;
		}
	}
}
