package com.belbevik.camera.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belbevik.camera.BaseActivity;
import com.belbevik.camera.R;
import com.belbevik.camera.bean.ContactBean;
import com.belbevik.camera.server.Server;
import com.belbevik.camera.utils.LoadViewHelper;
import com.belbevik.camera.view.TitleBar;

import java.util.ArrayList;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * Colleagues near the user (GET user/around), with busy/free state and distance. A tap opens the
 * colleague's info.
 */
@EActivity
public class NearbyActivity extends BaseActivity {

	@ViewById
	TitleBar titleBar;
	@ViewById
	ListView listView;

	private CluesDetailActivity.AroundAdapter adapter;
	private LoadViewHelper loadViewHelper;

	public NearbyActivity() {
		super(R.string.main_title);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nearby);
		loadViewHelper = new LoadViewHelper(listView);
		titleBar.setLeftIcon(R.drawable.bt_shape_back);
		titleBar.setMiddleText("附近");
		titleBar.setOnLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleBar.setRightText("地图");
		titleBar.setOnRightClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(context, MapActivity_.class));
			}
		});
		adapter = new CluesDetailActivity.AroundAdapter(context);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(context, UserInfoActivity_.class);
				intent.putExtra("contact", (ContactBean) parent.getItemAtPosition(position));
				startActivity(intent);
			}
		});
		new LoadDataTask().execute();
	}

	/** Null means the request failed (error view with retry); an empty list shows the empty view. */
	private class LoadDataTask extends AsyncTask<Void, Integer, Void> {
		private ArrayList<ContactBean> list;

		@Override
		protected void onPreExecute() {
			loadViewHelper.showLoading(context, getString(R.string.loading));
		}

		@Override
		protected Void doInBackground(Void... params) {
			list = Server.getNearContact();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (list == null) {
				loadViewHelper.showError(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						new LoadDataTask().execute();
					}
				});
			} else if (list.isEmpty()) {
				loadViewHelper.showEmpty(null);
			} else {
				loadViewHelper.restore();
				adapter.setData(list);
			}
		}
	}
}
