/*
 * Lets the user pick up to nine pictures from either the app's own media folder or several shared
 * storage folders, shown in a four-column grid grouped under date headers. LoadDataTask scans the
 * chosen source in the background and hands the list to MediasAdapter, which sorts it newest first
 * and builds the date groups. It then pre-checks items whose paths match the pictures passed in
 * the intent. Selection lives in selectMap, keyed by adapter position, and is shared by the click
 * listener, the adapter and the confirm button. Confirming posts the selected items on the
 * EventBus and closes; switching source clears the selection and reloads.
 */
package com.belbevik.camera.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belbevik.camera.BaseActivity;
import com.belbevik.camera.R;
import com.belbevik.camera.bean.MediaBean;
import com.belbevik.camera.bean.PictureBean;
import com.belbevik.camera.bean.TaskBean;
import com.belbevik.camera.constant.WordType;
import com.belbevik.camera.data.Global;
import com.belbevik.camera.events.EventPushPicture;
import com.belbevik.camera.utils.DateTime;
import com.belbevik.camera.view.Materials1ItemView;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersBaseAdapter;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class ChoosePictureActivity extends BaseActivity {

	@ViewById
	StickyGridHeadersGridView gridView;
	@ViewById
	RadioGroup manuRadioGroup;
	@ViewById
	RadioButton radioMobileAlbum;
	@ViewById
	RadioButton radioMyMaterial;

	@ViewById
	RelativeLayout layoutBottom;
	@ViewById
	TextView txtTitle;
	@ViewById
	Button btOk;

	private MediasAdapter adapter;

	private ProgressDialog progressDialog;

	/**
	 * Pictures already chosen by the caller, read from the "pictures" extra; after each load they
	 * are matched by path to pre-check grid items, and their count labels the confirm button.
	 */
	private ArrayList<PictureBean> pictures = new ArrayList<PictureBean>();

	private int chooseType = WordType.MY;
	/**
	 * Passed unchanged to every scanMediaFiles call.
	 */
	private int mediaType = 4;
	private boolean isEditMode = true;
	/**
	 * Selected grid positions; only the keys matter, and a present key means checked. Keys index
	 * the adapter's sorted list, so they lose meaning once the list is replaced.
	 */
	private Map<Integer, Boolean> selectMap = new HashMap<Integer, Boolean>();

	private static final String TAG = "ChooseMediasActivity";

	public ChoosePictureActivity() {
		super(R.string.main_title);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_medias);
		init();
	}

	private void init() {
		txtTitle.setVisibility(View.GONE);
		manuRadioGroup.setVisibility(View.VISIBLE);
		gridView.setNumColumns(4);
		// Null when the extra is absent; initMediaNum and the preselection loop both check for
		// that.
		pictures = (ArrayList<PictureBean>) getIntent()
				.getSerializableExtra("pictures");
		adapter = new MediasAdapter(context);

		// The adapter is attached to the grid only when this task finishes, in onPostExecute.
		new LoadDataTask().execute();

		gridView.setOnItemClickListener(onItemClickListener);
		gridView.setAreHeadersSticky(false);

		manuRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == radioMyMaterial.getId()) {
					chooseType = WordType.MY;
				} else if (checkedId == radioMobileAlbum.getId()) {
					chooseType = WordType.OTHER;
				}
				// Positions from the old list would point at different items in the new one, so
				// the selection is dropped before reloading.
				selectNone();
				new LoadDataTask().execute();
			}
		});
	}

	/**
	 * With three incoming pictures the button reads the ensure text followed by 3; with none, just
	 * the ensure text.
	 */
	private void initMediaNum() {
		if (pictures != null) {
			btOk.setText(getString(R.string.ensure) + pictures.size());
		} else {
			btOk.setText(getString(R.string.ensure));
		}
	}

	@Click
	void imgBack() {
		finish();
	}

	@Click
	void btOk() {
		// Null means nothing is selected, which selects the toast branch.
		Serializable selected = getSelectedPictures();
		if (selected == null) {
			toast(getString(R.string.materials_not_select));
		} else {
			handleResult(selected);
		}
	}

	/**
	 * The result reaches the caller only through EventBus, so it must be subscribed to
	 * EventPushPicture.
	 */
	private void handleResult(Serializable selected) {
		EventBus.getDefault().post(new EventPushPicture(selected));
		finish();
	}

	private PictureBean getSelectedPicture() {
		PictureBean selected = null;
		Set<Integer> key = selectMap.keySet();
		for (Integer id : key) {
			selected = (PictureBean) adapter.getItem(id);
			break;
		}
		return selected;
	}

	/**
	 * Order follows HashMap iteration over positions, not the order of taps.
	 */
	private ArrayList<PictureBean> getSelectedPictures() {
		ArrayList<PictureBean> selected = new ArrayList<PictureBean>();
		Set<Integer> key = selectMap.keySet();
		for (Integer id : key) {
			selected.add((PictureBean) adapter.getItem(id));
		}
		if (selected.size() <= 0) {
			selected = null;
		}
		return selected;
	}

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Toggle: an absent key is added, a present key is removed.
			if (selectMap.get(position) == null) {
				selectMap.put(position, true);
			} else {
				selectMap.remove(position);
			}
			// The add happens first and is undone if the count passes nine, so a tenth tap leaves
			// exactly nine selected and skips the refresh below.
			if (selectMap != null && selectMap.size() > 9) {
				selectMap.remove(position);
				toast("最多添加9张图片");
				return;
			}
			onSelectedChanged();
			adapter.notifyDataSetChanged();
		}
	};

	private void setToEditMode() {
		isEditMode = true;
		selectNone();
	}

	/**
	 * The button label is reset to the incoming count first; when the map was non-empty,
	 * onSelectedChanged afterwards sees zero and hides the bottom bar.
	 */
	private void selectNone() {
		initMediaNum();
		if (selectMap.size() > 0) {
			for (int i = 0; i < selectMap.size(); i++) {
				selectMap.remove(i);
			}
			selectMap.clear();
			adapter.notifyDataSetChanged();
			onSelectedChanged();
		}
	}

	/**
	 * With four selected the button reads the ensure text plus "(4/9)"; with none the bottom bar
	 * is hidden and the label is left as it was.
	 */
	private void onSelectedChanged() {
		int selectedCount = selectMap.size();
		if (selectedCount > 0) {
			layoutBottom.setVisibility(View.VISIBLE);
			btOk.setText(getString(R.string.ensure) + "(" + selectedCount
					+ "/9)");
		} else {
			layoutBottom.setVisibility(View.GONE);
		}
	}

	class MediasAdapter extends BaseAdapter implements
			StickyGridHeadersBaseAdapter {
		Context context;

		public MediasAdapter(Context context) {
			this.context = context;
		}

		/**
		 * countHeaders sorts the passed list in place, so afterwards the caller's own list is in
		 * display order too.
		 */
		public void setData(ArrayList<MediaBean> data) {
			this.data = data;
			notifyDataSetChanged();
			countHeaders();
		}

		public ArrayList<MediaBean> getData() {
			return data;
		}

		ArrayList<MediaBean> data;

		@Override
		public int getCount() {
			// A null list counts as empty, so the grid can ask for a count before the first load
			// completes.
			return data != null && data.size() > 0 ? data.size() : 0;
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
			final int index = position;
			Materials1ItemView itemView;
			if (convertView == null) {
				itemView = new Materials1ItemView(context);
			} else {
				itemView = (Materials1ItemView) convertView;
			}
			itemView.setData(data.get(position));
			itemView.showCheckBox(isEditMode);
			// The check state is read from selectMap on every bind, so recycled views never keep a
			// stale tick.
			itemView.setChecked(selectMap.get(index) != null);
			return itemView;
		}

		/**
		 * Newest first by modified time; equal times compare as 0.
		 */
		class ComparatorMediaBean implements Comparator {

			@Override
			public int compare(Object lhs, Object rhs) {

				MediaBean l = (MediaBean) lhs;
				MediaBean r = (MediaBean) rhs;

				// 时间倒序
				return l.getModifiedTime() > r.getModifiedTime() ? -1 : l
						.getModifiedTime() < r.getModifiedTime() ? 1 : 0;
			}

		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		/************************** StickyGridHeadersBaseAdapter *********************************/
		private class Header {
			String title;
			int itemCount;

			public Header(String title) {
				this.title = title;
			}
		}

		ArrayList<Header> headers = new ArrayList<Header>();

		/**
		 * Walks the sorted list and merges consecutive items whose formatted date text is equal
		 * into one header. For example, items formatting to A, A, B give headers A with 2 items
		 * and B with 1. Each item adds to exactly one header, so the header counts sum to
		 * getCount.
		 */
		private void countHeaders() {
			if (data == null || data.isEmpty()) {
				headers.clear();
				return;
			}
			Collections.sort(data, new ComparatorMediaBean());
			headers.clear();
			for (MediaBean md : data) {

				Header header = new Header(
						DateTime.getMediaTime(md.getModifiedTime()));
				Header lastHeader = headers.isEmpty() ? null : headers
						.get(headers.size() - 1);

				if (lastHeader != null
						&& TextUtils.equals(lastHeader.title, header.title)) {
					lastHeader.itemCount++;
				} else {
					header.itemCount = 1;
					headers.add(header);
				}
			}
		}

		@Override
		public int getCountForHeader(int header) {
			return headers.get(header).itemCount;
		}

		@Override
		public int getNumHeaders() {
			return headers.size();
		}

		@Override
		public View getHeaderView(int position, View convertView, ViewGroup parent) {
			// The padded TextView is created once per recycled view; its title and size are set on
			// every bind.
			if (convertView == null) {
				convertView = new TextView(context);
				convertView
						.setLayoutParams(new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.MATCH_PARENT,
								RelativeLayout.LayoutParams.WRAP_CONTENT));
				((TextView) convertView).setPadding(15, 5, 0, 5);
			}
			((TextView) convertView).setText(headers.get(position).title);
			((TextView) convertView).setTextSize(16);
			return convertView;
		}
	}

	/**
	 * Deletes the files behind the selected positions when the path ends in png, jpg, mp4 or amr,
	 * in any case, and the file exists. The removals go to a clone of the adapter's list, which is
	 * then set on the adapter. The result is true if at least one file was deleted.
	 */
	class DeleteMaterialsThread extends AsyncTask<TaskBean, Void, Boolean> {

		private static final String TAG = "DeleteMaterialsThread";

		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(context, null,
					getString(R.string.waiting), true, false);

		}

		@Override
		protected Boolean doInBackground(TaskBean... params) {
			boolean result = false;
			ArrayList<MediaBean> newData = (ArrayList<MediaBean>) adapter
					.getData().clone();
			Set<Integer> key = selectMap.keySet();
			for (Integer id : key) {
				MediaBean bean = (MediaBean) adapter.getItem(id);
				String path = bean.getPath();
				if (!TextUtils.isEmpty(path)
						&& path.matches("(?i).*\\.(png|jpg|mp4|amr)")) {
					File file = new File(path);
					if (file.exists()) {
						file.delete();
						newData.remove(bean);
						result = true;
					}
				}
			}
			if (result)
				adapter.setData(newData);

			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			progressDialog.dismiss();
			if (result) {
				toast(R.string.delete_success);
				selectNone();
			} else {
				toast(R.string.delete_fail);
			}
		}
	}

	private class LoadDataTask extends AsyncTask<Void, Integer, Void> {

		ArrayList<MediaBean> data = new ArrayList<MediaBean>();

		@Override
		protected void onPreExecute() {
			data.clear();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Own material is read from the app path that Global provides.
			String path = Global.getAppPath(context);
			data.clear();
			if (chooseType == WordType.MY) {
				ArrayList<MediaBean> list = Global.scanMediaFiles(context,
						path, mediaType);
				data.addAll(list);

			} else if (chooseType == WordType.OTHER) {
				String path2 = Environment.getExternalStorageDirectory()
						.toString()
						+ File.separator
						+ "DCIM";
				ArrayList<MediaBean> list2 = Global.scanMediaFiles(context,
						path2, mediaType);
				data.addAll(list2);
				Log.i(TAG, String.format("path2: %s, list2: %s", path2, list2));

				String path3 = Environment.getExternalStorageDirectory()
						.toString()
						+ File.separator
						+ Environment.DIRECTORY_PICTURES;
				ArrayList<MediaBean> list3 = Global.scanMediaFiles(context,
						path3, mediaType);
				data.addAll(list3);
				Log.i(TAG, String.format("path3: %s, list3: %s", path3, list3));

				String path4 = Environment.getExternalStorageDirectory()
						.toString()
						+ File.separator
						+ "tencent" + File.separator + "QQ_Images";
				ArrayList<MediaBean> list4 = Global.scanMediaFiles(context,
						path4, mediaType);
				data.addAll(list4);

				String path5 = Environment.getExternalStorageDirectory()
						.toString()
						+ File.separator
						+ "sina"
						+ File.separator
						+ "weibo" + File.separator + "weibo";
				ArrayList<MediaBean> list5 = Global.scanMediaFiles(context,
						path5, mediaType);
				data.addAll(list5);
			}

			Log.i(TAG, String.format("data: %s", data));

			return null;

		}

		@Override
		protected void onPostExecute(Void result) {

			// An empty result shows a placeholder background instead of a blank grid.
			if (data != null && !data.isEmpty()) {
				gridView.setBackgroundResource(0);
			} else {
				gridView.setBackgroundResource(R.drawable.bm_pic_no_data);
			}
			// setData sorts data in place, so the index j below is a position in display order,
			// matching what selectMap expects.
			adapter.setData(data);
			gridView.setAdapter(adapter);
			if (data != null && data.size() > 0) {
				// Compares every incoming picture with every loaded item by path, and each match
				// checks that position.
				if (pictures != null && pictures.size() > 0) {
					for (int i = 0; i < pictures.size(); i++) {
						for (int j = 0; j < data.size(); j++) {
							if (pictures.get(i).getPath()
									.equals(data.get(j).getPath())) {
								selectMap.put(j, true);
								adapter.notifyDataSetChanged();
							}
						}

					}
				}
				// Shows the bottom bar and the count when any preselected item matched.
				onSelectedChanged();
			}
		}
	}
}
