/*
 * Shows a pull-to-refresh list of notices fetched with Server.getNotices(0, cursor), each row
 * showing the sender's avatar and real name. onCreateView only inflates and finds views;
 * onActivityCreated wires the list and starts a LoadDataTask with cursor 0. Pulling down reloads
 * from cursor 0 and replaces data, pulling up passes the last row's notice_id and appends. Each
 * task fetches in the background, then on the first load only switches loadViewHelper between
 * loading, error, empty and list states before updating NoticeAdapter. setIsFirst lets callers
 * bring those status views back for the next load.
 */
package com.belbevik.camera.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.belbevik.camera.R;
import com.belbevik.camera.activity.NoticeDetailActivity_;
import com.belbevik.camera.bean.ContactBean;
import com.belbevik.camera.bean.NoticeBean;
import com.belbevik.camera.server.Server;
import com.belbevik.camera.utils.DateTime;
import com.belbevik.camera.utils.LoadViewHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

/**
 * 已接收通知消息
 * 
 */

public class MyReceivedNoticeFragment extends Fragment implements
		PullToRefreshBase.OnRefreshListener2<ListView> {

	/**
	 * Lazily created by getInstance and kept for the process, so one object may build its view
	 * several times and keeps its field values between them.
	 */
	private static MyReceivedNoticeFragment instance = null;
	

	/**
	 * Rows currently shown, shared with the adapter; replaced on a cursor-0 load and appended to
	 * otherwise, and null if a fresh load returns null.
	 */
	private ArrayList<NoticeBean> data;
	private ArrayList<NoticeBean> list;
	private NoticeAdapter noticeAdapter;
	private ListView lvNotices;
	/**
	 * Paging cursor: 0 asks for the newest notices, any other value is the notice_id of the last
	 * row held.
	 */
	private int lastid;
	private PullToRefreshListView listView;
	private LinearLayout layoutEmpty;
	private int page;
	
	/**
	 * Set by the field initializer, so the constructor leaves it alone; a load clears it once it
	 * reaches a final state.
	 */
	private boolean isFirst = true;
	
	private LoadViewHelper loadViewHelper;

	public MyReceivedNoticeFragment() {
		data = new ArrayList<NoticeBean>();
		lastid = 0;
		page = 1;
	}

	public static MyReceivedNoticeFragment getInstance() {
		if (instance == null) {

			instance = new MyReceivedNoticeFragment();

		}

		return instance;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanctState) {
		View view = inflater.inflate(R.layout.fragment_notice1, null, true);
		
		listView = (PullToRefreshListView) view
				.findViewById(R.id.pull_notice);
		layoutEmpty = (LinearLayout) view.findViewById(R.id.layout_empty);
		listView.setEmptyView(layoutEmpty);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The framework calls onActivityCreated after onCreateView, so listView is already found
		// here; BOTH enables pull-down and pull-up.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(this);
		
		loadViewHelper = new LoadViewHelper(listView);

		lvNotices = listView.getRefreshableView();
		lvNotices.setCacheColorHint(getResources().getColor(R.color.lv_cache));
		lvNotices
				.setSelector(getResources().getDrawable(R.drawable.list_selector));

		noticeAdapter = new NoticeAdapter();

		lastid = 0;
		page = 1;
		// Each new view starts from cursor 0, replacing data kept from an earlier view.
		new LoadDataTask(lastid).execute();

		lvNotices.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				NoticeBean noticeBean = (NoticeBean) parent
						.getItemAtPosition(position);
				Intent intent = new Intent(getActivity(),
						NoticeDetailActivity_.class);
				intent.putExtra("notice", noticeBean);
				// The list position counts the pull-to-refresh header row, so one less gives the
				// row's index in data.
				intent.putExtra("position", position - 1);
				startActivity(intent);
			}
		});

		lvNotices.setAdapter(noticeAdapter);

	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		lastid = 0;
		new LoadDataTask(lastid).execute();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		if (data != null && data.size() > 0) {
			// Example: a last row with notice_id 57 sends 57 and appends the result; with no rows
			// the request becomes a fresh load.
			lastid = data.get(data.size() - 1).getNotice_id();
			page++;
		} else {
			lastid = 0;
			page = 1;
		}
		new LoadDataTask(lastid).execute();

	}
	
	/**
	 * Passing true makes the next LoadDataTask show the loading view and then the error, empty or
	 * list state.
	 */
	public void setIsFirst(boolean isFirst) {
		this.isFirst = isFirst;
		
	}

	/**
	 * Fetches one page in the background and merges it on the main thread; its own lastid chooses
	 * replacing (0) or appending.
	 */
	class LoadDataTask extends AsyncTask<Void, Integer, Void> {
		private int lastid;
		private ArrayList<NoticeBean> list;

		public LoadDataTask(int lastid) {
			this.lastid = lastid;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			// 只有第一次加载的时候才会显示加载对话框
			if (isFirst) {
				loadViewHelper.showLoading(getActivity(), getString(R.string.loading));
			}
		}

		@Override
		protected Void doInBackground(Void... params) {

			list = Server.getNotices(0, lastid);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			listView.onRefreshComplete();

			// A fresh load takes the result as is, even null; a null page on append is ignored.
			if (lastid == 0) {

				data = this.list;
			} else {
				if (list != null) {
					data.addAll(list);
				}
			}

			// The retry sets isFirst again so the loading view returns, then reruns with this
			// task's cursor.
			if (null == data) {
				if (isFirst) {

					isFirst = false;
					loadViewHelper.showError(new android.view.View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							isFirst = true;
							new LoadDataTask(lastid).execute();
						}
					});
				}
			} else if (data.isEmpty()) {
				if (isFirst) {

					loadViewHelper.showEmpty(null);
					isFirst = false;
				} 
			} else {
				if (isFirst) {

					loadViewHelper.restore();
					isFirst = false;
				}
			}

			// Runs after the status views are set, so a null result hands the adapter null, which
			// it counts as zero rows.
			noticeAdapter.setData(data);

		}
	}

	// ListView适配器
	class NoticeAdapter extends BaseAdapter {
		private ArrayList<NoticeBean> noticeList;

		/**
		 * Universal Image Loader with the head drawable shown while loading, for empty addresses
		 * and on failure; images are cached in memory and on disk and downsampled by powers of
		 * two.
		 */
		ImageLoader imageLoader = ImageLoader.getInstance();
		DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.showImageOnLoading(R.drawable.head)
				.showImageForEmptyUri(R.drawable.head)
				.showImageOnFail(R.drawable.head).cacheInMemory(true)
				.cacheOnDisk(true).build();

		public void setData(ArrayList<NoticeBean> data) {
			this.noticeList = data;

			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// data may be null after a failed fresh load, which shows as no rows.
			if (noticeList == null) {
				return 0;
			}

			return noticeList.size();
		}

		@Override
		public Object getItem(int position) {
			return noticeList.get(position);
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
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.lv_item_notice, null);

				holder.imgHead = (CircleImageView) convertView
						.findViewById(R.id.img_head);

				holder.txtTitle = (TextView) convertView
						.findViewById(R.id.txt_title);

				holder.txtContent = (TextView) convertView
						.findViewById(R.id.txt_content);

				holder.txtTime = (TextView) convertView
						.findViewById(R.id.txt_time);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			NoticeBean noticeBean = noticeList.get(position);

			String title = noticeBean.getTitle();

			holder.txtTitle.setText(title);
			holder.txtTime.setText(DateTime.clueslistTime(noticeBean
					.getAddtime()));

			// The sender from getDistribute fills the avatar and the second line; imgHead is set
			// visible on every bind because the same row layout is inflated here.
			ContactBean user = noticeBean.getDistribute();
			holder.imgHead.setVisibility(View.VISIBLE);
			imageLoader.displayImage(user.getAvatar(), holder.imgHead,
					imageOptions);
			holder.txtContent.setText(user.getRealname());

			return convertView;
		}

	}

	class ViewHolder {

		private CircleImageView imgHead;

		private TextView txtTitle;

		private TextView txtContent;

		private TextView txtTime;

	}

}
