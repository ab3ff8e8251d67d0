/*
 * Shows a two-row home list inside a pull-to-refresh list: one row for notices and one for topics,
 * each with a count and a stack of TopicView items. LoadDataTask fetches the day's data from
 * Server.getNoticeAndTopic in the background and hands the reply to LeaderDataAdapter, which saves
 * the parsed lists through DbHelper and reads them back for display. Loads start on every resume,
 * on a pull from the top, and on each EventNetworkState posted while the network is available. The
 * fragment is registered with EventBus from onCreateView until onDestroyView.
 */
package com.belbevik.camera.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.belbevik.camera.R;
import com.belbevik.camera.activity.LeaderActivity_;
import com.belbevik.camera.activity.MyTaskActivity_;
import com.belbevik.camera.bean.TaskBean;
import com.belbevik.camera.data.DbHelper;
import com.belbevik.camera.data.Global;
import com.belbevik.camera.events.EventNetworkState;
import com.belbevik.camera.server.Server;
import com.belbevik.camera.utils.DateTime;
import com.belbevik.camera.utils.JSONUtils;
import com.belbevik.camera.utils.JacksonMapper;
import com.belbevik.camera.view.TopicView;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONObject;

public class ManageFragment extends Fragment {
	private static String TAG=ManageFragment.class.getSimpleName();
	
	private ListView listView;
	private PullToRefreshListView pullToRefreshListView;
	private ProgressDialog progressDialog;
	private ObjectMapper mapper;
	private LeaderDataAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View rootView = inflater.inflate(R.layout.fragment_manage, null, true);
		mapper = JacksonMapper.getInstance();
		pullToRefreshListView = (PullToRefreshListView) rootView
				.findViewById(R.id.pull_listView);
		// Only pulling down from the top of the list starts a refresh.
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		listView = pullToRefreshListView.getRefreshableView();
		
		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				new LoadDataTask().execute();
			}
		});
		
		// Created once per view; it gets data only when a LoadDataTask finishes.
		adapter = new LeaderDataAdapter();
		// Registration pairs with the unregister in onDestroyView, so network events are received
		// only while the view exists.
		EventBus.getDefault().register(this);

		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		EventBus.getDefault().unregister(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		new LoadDataTask().execute();
	}
	
	/**
	 * Rebuilds the block from scratch on every bind, adding one TopicView per task and calling
	 * setVisible on the last one. A null or empty list gets a single TopicView built with null,
	 * and setVisible is called on it.
	 */
	private void setLayoutData(ArrayList<TaskBean> list,LinearLayout linearLayout){
		linearLayout.removeAllViews();
		if(list != null && list.size()>0){
			for (int i = 0; i < list.size(); i++) {
				TopicView topicView = new TopicView(getActivity(),list.get(i));
				linearLayout.addView(topicView);
				if(i==list.size()-1){
					topicView.setVisible();
				}
			}
		}else{
			TopicView topicView = new TopicView(getActivity(),null);
			linearLayout.addView(topicView);
			topicView.setVisible();
		}
	}

	/**
	 * Has exactly two rows, 0 for notices and 1 for topics; getItem returns null, so rows are
	 * bound from the adapter's own lists.
	 */
	class LeaderDataAdapter extends BaseAdapter {
		/**
		 * Kept so that noticeNum and topicNum can be read when rows are bound; it is set to null
		 * when parsing fails.
		 */
		private JSONObject joroot;
		private ArrayList<TaskBean> noticeList = null;
		private ArrayList<TaskBean> topicList = null;
		/**
		 * With a response, both lists are parsed and saved, then read back from DbHelper. A null
		 * response falls back to what DbHelper already holds, and so does an IOException.
		 */
		public void setData(JSONObject joroot) {
			this.joroot = joroot;
			if(joroot != null){
				try {
					noticeList = mapper.readValue(
							JSONUtils.filterArray(joroot, "value.noticeList")
									.toString(),
							new TypeReference<ArrayList<TaskBean>>() {
							});
					topicList = mapper.readValue(
							JSONUtils.filterArray(joroot, "value.topicList")
									.toString(),
							new TypeReference<ArrayList<TaskBean>>() {
							});
					DbHelper.saveLeaderTasks(noticeList);
					DbHelper.saveLeaderTasks(topicList);
					// The parsed lists are replaced by what DbHelper returns, so in every path the
					// rows show database contents rather than the raw reply.
					noticeList = DbHelper.getLeaderThreeNoitces();
					topicList = DbHelper.getLeaderThreeTasks();
				} catch (IOException e) {
					e.printStackTrace();
					this.joroot = null;
					noticeList = DbHelper.getLeaderThreeNoitces();
					topicList = DbHelper.getLeaderThreeTasks();
				}
			} else {
				noticeList = DbHelper.getLeaderThreeNoitces();
				topicList = DbHelper.getLeaderThreeTasks();
			}
			
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// Fixed at two: the notices row and the topics row.
			return 2;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			// Each row view is inflated once and then reused through the ViewHolder stored in its
			// tag.
			if (null == convertView) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.lv_item_leader_home, null);
				holder.layoutTop = (RelativeLayout) convertView
						.findViewById(R.id.layout_top);
				holder.txtType = (TextView) convertView
						.findViewById(R.id.txt_type);
				holder.txtNum = (TextView) convertView.findViewById(R.id.txt_num);
				holder.layoutContent = (LinearLayout) convertView
						.findViewById(R.id.layout_content);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			switch (position) {
			case 0:
				holder.txtType.setBackgroundResource(R.drawable.shape_circle_yellow);
				holder.txtType.setText(R.string.remind);
				holder.txtNum.setText(JSONUtils.filterString(joroot, "value.noticeNum"));
				setLayoutData(noticeList, holder.layoutContent);
				break;
			case 1:
				holder.txtType.setBackgroundResource(R.drawable.shape_circle_purple);
				holder.txtType.setText(R.string.task_title);
				holder.txtNum.setText(JSONUtils.filterString(joroot, "value.topicNum"));
				setLayoutData(topicList, holder.layoutContent);
				break;
			}

			// The listener is reset on each bind because a recycled view may be reused for the
			// other position; position is final so that the click sees the row the view was bound
			// for.
			holder.layoutTop.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = null;
					if (position == 0) {
						intent = new Intent(getActivity(),
								MyTaskActivity_.class);
					} else if (position == 1) {
						intent = new Intent(getActivity(),
								LeaderActivity_.class);

					}
					startActivity(intent);
				}
			});
			return convertView;
		}

	}

	private class LoadDataTask extends AsyncTask<Void, Integer, Void> {
		
		private String date;
		private JSONObject joroot;

		public LoadDataTask() {
		}
		
		@Override
		protected void onPreExecute() {
			// Today's date, formatted as yyyy-MM-dd, is taken on the UI thread and passed to the
			// server call.
			date = DateTime.getDateFormated("yyyy-MM-dd");
		}

		@Override
		protected Void doInBackground(Void... voids) {
			joroot = Server.getNoticeAndTopic(date);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The pull indicator is stopped first, whether or not the request returned data; a
			// null reply makes setData fall back to the stored tasks.
			pullToRefreshListView.onRefreshComplete();
			adapter.setData(joroot);
			// Setting the adapter again after each load rebinds both rows from the new lists.
			listView.setAdapter(adapter);
		}

	}
	
	class ViewHolder {
		private RelativeLayout layoutTop;
		private TextView txtType,txtNum;
		private LinearLayout layoutContent;
	}

	/**
	 * 事件联动更新UI
	 * 
	 * @param event
	 */
	public void onEventMainThread(EventNetworkState event) {
		// Loads again only when the network is available after the state change.
		if(Global.isNetworkAvailable(getActivity())){
			new LoadDataTask().execute();
		}
	}

	@Override
	public void setMenuVisibility(boolean menuVisible) {
		super.setMenuVisibility(menuVisible);
		// Hides the root view while the fragment's menu is not visible and shows it again when it
		// is; before the view exists, nothing happens.
		if (this.getView() != null)
			this.getView().setVisibility(menuVisible ? View.VISIBLE : View.GONE);
	}
	
}
