/*
 * Shows the user's message notices in a list with two modes. In view mode, tapping an item opens a
 * detail screen chosen by its action type and marks the item read on the server. In edit mode,
 * taps toggle items for batch deletion. Each resume starts LoadDataTask, which fetches the list in
 * the background and hands that same ArrayList to the adapter, so msgList and the adapter's list
 * are one object. Selection is kept as position keys in selectMap; countSelected rebuilds the
 * selected beans from it, and DelMsgTask removes them once the server confirms.
 */
package com.belbevik.camera.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.belbevik.camera.BaseActivity;
import com.belbevik.camera.R;
import com.belbevik.camera.bean.MsgNoticeBean;
import com.belbevik.camera.server.Server;
import com.belbevik.camera.view.CustomDialog;
import com.belbevik.camera.view.MessageItemView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class MessageActivity extends BaseActivity {

	@ViewById
	Button btSelectAll;
	@ViewById
	Button btSelect;
	@ViewById
	Button btnDelete;
	@ViewById
	Button btnBack;
	@ViewById
	ListView listView;
	@ViewById
	RelativeLayout layoutNoData;

	/**
	 * Filled by LoadDataTask on a background thread and used on the UI thread after onPostExecute;
	 * it is null until the first load finishes.
	 */
	private ArrayList<MsgNoticeBean> msgList;
	private MessageAdapter adapter;
	/**
	 * Beans behind the checked positions, rebuilt from selectMap by every countSelected call;
	 * btnDelete sends their ids.
	 */
	private ArrayList<MsgNoticeBean> selected = new ArrayList<>();
	// 当前页面是编辑模式还是查看模式
	private boolean isEditMode = false;
	// 当前状态是全选状态还是取消全选状态
	private boolean isSelected = true;

	/**
	 * Keys are list positions and only their presence matters, since every value put is true.
	 * Positions stop matching once the list changes, which is why loading and deleting clear the
	 * map.
	 */
	private Map<Integer, Boolean> selectMap = new HashMap<Integer, Boolean>();

	ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * The head drawable is shown while loading, for empty URIs and on failure, and images are
	 * cached both in memory and on disk.
	 */
	DisplayImageOptions imageOptions = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).showImageOnLoading(R.drawable.head).showImageForEmptyUri(R.drawable.head).showImageOnFail(R.drawable.head)
			.cacheInMemory(true).cacheOnDisk(true).build();

	public MessageActivity(){
		// Passes the title resource up to BaseActivity.
		super(R.string.main_title);
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		// init uses the injected views, so it must run after setContentView.
		init();
	}

	private void init() {
		adapter = new MessageAdapter();
		listView.setAdapter(adapter);
		// When the adapter has no items, the list is replaced on screen by layoutNoData.
		listView.setEmptyView(layoutNoData);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (isEditMode) {
					// A tap in edit mode toggles that position's key in selectMap.
					if (selectMap.get(position) == null) {
						selectMap.put(position, true);
					} else {
						selectMap.remove(position);
					}
					countSelected();
				} else {
					MsgNoticeBean msgNoticeBean = (MsgNoticeBean) parent.getItemAtPosition(position);
					// Types 1 and 5 both open the notice detail, 2 opens the news detail and 11
					// the task progress screen; any other type opens nothing.
					switch (msgNoticeBean.getAction_type()) {
					case 1:
						Intent intent1 = new Intent(context, NoticeDetailActivity_.class);
						intent1.putExtra("notice_id", msgNoticeBean.getSource_id());
						startActivity(intent1);
						break;
					case 2:
						Intent intent2 = new Intent(context, NewsDetailActivity_.class);
						intent2.putExtra("notice_id", msgNoticeBean.getSource_id());
						startActivity(intent2);
						break;
					case 5:
						Intent intent = new Intent(context, NoticeDetailActivity_.class);
						intent.putExtra("notice_id", msgNoticeBean.getSource_id());
						startActivity(intent);
						break;
					case 11:
						Intent intent3 = new Intent(context, TaskProgressActivity_.class);
						intent3.putExtra("rid", msgNoticeBean.getSource_id());
						intent3.putExtra("type", 4);
						intent3.putExtra("position", position);
						startActivity(intent3);
						break;
					default:
						break;
					}
					// Runs for every view-mode tap, whatever the action type.
					new MarkReadTask(msgNoticeBean.getMsgId()).execute();
				}
			}
		});
	}

	private void setButtonEnable() {
		// Select is enabled only when at least one message exists.
		if (msgList != null && msgList.size() > 0) {
			btSelect.setEnabled(true);
			btSelect.setTextColor(getResources().getColor(R.color.txt_orange));
		} else {
			btSelect.setEnabled(false);
			btSelect.setTextColor(getResources().getColor(R.color.black_3));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume refreshes the list after returning from a screen opened by a
		// tap.
		new LoadDataTask().execute();
	}

	@Click
	void btnBack() {
		this.finish();
	}

	/**
	 * 根据状态全选或取消全选
	 */
	@Click
	void btSelectAll() {
		// Does nothing on an empty list; otherwise isSelected says which way this press goes, with
		// true meaning select everything.
		if (adapter.getCount() > 0) {
			if (isSelected) {
				btSelectAll.setText(R.string.select_none);
				selectAll();
				isSelected = false;
			} else {
				btSelectAll.setText(R.string.select_all);
				selectNone();
				isSelected = true;
			}
		}
	}

	/**
	 * 开启编辑模式或进入查看模式
	 */
	@Click
	void btSelect() {
		if (!isEditMode) {
			toEditMode();
			btSelectAll.setVisibility(View.VISIBLE);
			btnBack.setVisibility(View.GONE);
		} else {
			toViewMode();
			btSelectAll.setVisibility(View.GONE);
			btnBack.setVisibility(View.VISIBLE);
			// Reset so the first select-all press in the next edit session selects every item.
			isSelected = true;
		}
	}

	/**
	 * 删除消息对话框
	 */
	@Click
	void btnDelete() {
		// Joins the selected ids with commas, e.g. ids 7 and 12 give "7,12,", and the trailing
		// comma is cut before sending to leave "7,12".
		final StringBuffer sb = new StringBuffer();
		for (int i = 0; i < selected.size(); i++) {
			sb.append(selected.get(i).getMsgId()).append(",");
		}
		CustomDialog dialog = new CustomDialog.Builder(context).setMessage(R.string.notice_delete_confirm).setPositiveButton(R.string.ensure, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// A length of one or less means nothing was selected, so no request is sent.
				if (sb.length() > 1) {
					new DelMsgTask(sb.toString().substring(0, sb.length() - 1)).execute();
				}
			}
		}).setNegativeButton(R.string.cancel, null).create();
		dialog.show();
	}

	private void toEditMode() {
		isEditMode = true;
		btSelect.setText(R.string.cancel);
		selectNone();
	}

	private void toViewMode() {
		isEditMode = false;
		btSelect.setText(R.string.select);
		btSelectAll.setText(R.string.select_all);
		selectNone();
	}

	/**
	 * 全选
	 */
	private void selectAll() {
		if (adapter.getCount() > 0) {
			for (int i = 0; i < adapter.getCount(); i++) {
				selectMap.put(i, true);
			}
		}
		countSelected();
	}

	/**
	 * 取消全选
	 */
	private void selectNone() {
		if (adapter.getCount() > 0) {
			for (int i = 0; i < adapter.getCount(); i++) {
				selectMap.clear();
			}
		}
		countSelected();
	}

	/**
	 * 计算选中项并设置“删除”按钮是否显示
	 */
	private void countSelected() {
		// Redraws the rows so their check marks follow selectMap before the selected list is
		// rebuilt.
		adapter.notifyDataSetChanged();
		if (selected.size() > 0) {
			selected.clear();
		}
		if (selectMap != null && selectMap.size() > 0) {
			for (Integer position : selectMap.keySet()) {
				log("map==" + selectMap.get(position));
				// Looks up each bean by position through the adapter, which holds the same list as
				// msgList.
				selected.add((MsgNoticeBean) adapter.getItem(position));
			}
		}
		if (selected.size() > 0) {
			btnDelete.setVisibility(View.VISIBLE);
			// For example, three checked items show the delete text followed by "(3)".
			btnDelete.setText(getString(R.string.delete) + "(" + selected.size() + ")");
		} else {
			btnDelete.setVisibility(View.GONE);
		}
	}

	class MessageAdapter extends BaseAdapter {
		private ArrayList<MsgNoticeBean> list;

		public void setData(ArrayList<MsgNoticeBean> list) {
			this.list = list;
			notifyDataSetChanged();
		}

		public int getCount() {
			// Reports zero before the first load has set a list.
			return list == null ? 0 : list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public  View getView(final int position, View convertView, ViewGroup parent) {
			MessageItemView view;
			if (convertView == null) {
				view = new MessageItemView(context);
			} else {
				view = (MessageItemView) convertView;
			}
			view.setData(list.get(position));

			// Rows are recycled, so edit-mode visibility and check state are set again on every
			// call.
			view.setCheckVisible(isEditMode);
			
			if (selectMap.get(position) != null) {
				view.setChecked(true);
			} else {
				view.setChecked(false);
			}
			return view;
		}
	}

	class MarkReadTask extends AsyncTask<Void, Integer, Void> {
		private int noticeId;
		private boolean result;

		public MarkReadTask(int noticeId) {
			this.noticeId = noticeId;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// The network call runs off the UI thread, and its result is read back in
			// onPostExecute.
			result = Server.readNotice(noticeId);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (this.result) {
				adapter.notifyDataSetChanged();
			}
		}

	}

	class DelMsgTask extends AsyncTask<Void, Integer, Void> {
		private String msgId;
		private boolean result;

		public DelMsgTask(String msgId) {
			this.msgId = msgId;
		}

		@Override
		protected Void doInBackground(Void... params) {
			result = Server.delMsgNotice(msgId);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (this.result) {
				// msgList is the adapter's list, so this also removes the rows from the screen.
				msgList.removeAll(selected);
				selectMap.clear();
				countSelected();
				// countSelected has just emptied selected, so this holds only when msgList is now
				// empty; the screen then returns to view mode with select disabled.
				if (msgList.size() == selected.size()) {
					toViewMode();
					toViewMode();
					btSelectAll.setVisibility(View.GONE);
					btnBack.setVisibility(View.VISIBLE);
					setButtonEnable();
				}
			}
		}
	}

	class LoadDataTask extends AsyncTask<Void, Integer, Void> {
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingView();
		};

		@Override
		protected Void doInBackground(Void... params) {
			// Assigned on the background thread; the adapter only receives the list in
			// onPostExecute.
			msgList = Server.getMsgNotice();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			hideLoadingView();
			adapter.setData(msgList);
			// Old positions no longer match the new data, so the selection is dropped and the
			// delete button hidden.
			selectMap.clear();
			countSelected();
			setButtonEnable();
		}

	}

}
