package com.belbevik.camera.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belbevik.camera.BaseActivity;
import com.belbevik.camera.R;
import com.belbevik.camera.bean.ContactBean;
import com.belbevik.camera.server.Server;
import com.belbevik.camera.utils.LoadViewHelper;
import com.belbevik.camera.view.TitleBar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import de.hdodenhof.circleimageview.CircleImageView;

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

	private NearbyAdapter adapter;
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
		adapter = new NearbyAdapter();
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

	class ViewHolder {
		CircleImageView imgAvatar;
		TextView txtName;
		TextView txtState;
		TextView txtDistance;
	}

	class NearbyAdapter extends BaseAdapter {
		private ArrayList<ContactBean> list;

		ImageLoader imageLoader = ImageLoader.getInstance();
		DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.showImageOnLoading(R.drawable.head)
				.showImageForEmptyUri(R.drawable.head)
				.showImageOnFail(R.drawable.head)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();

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
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.lv_item_nearby, null);
				holder.imgAvatar = (CircleImageView) convertView.findViewById(R.id.img_avatar);
				holder.txtName = (TextView) convertView.findViewById(R.id.txt_name);
				holder.txtState = (TextView) convertView.findViewById(R.id.txt_state);
				holder.txtDistance = (TextView) convertView.findViewById(R.id.txt_distance);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ContactBean user = list.get(position);
			imageLoader.displayImage(user.getAvatar(), holder.imgAvatar, imageOptions);
			holder.txtName.setText(user.getRealname());
			holder.txtDistance.setText(user.getDistance());
			holder.txtState.setText(user.getIsbusy() == 1 ? R.string.busy : R.string.free);
			return convertView;
		}
	}
}
