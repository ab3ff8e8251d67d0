/*
 * Shows one kind of media (type 4 pictures, 6 videos, 5 audios) in a grid grouped under date
 * headers, newest first, after scanning the app directory plus DCIM and Pictures in external
 * storage. The screen either browses and deletes, or, when started with action "select", acts as a
 * picker that returns the checked items to the caller or forwards them to
 * AddMediasToTaskActivity_. LoadDataTask fills NewMaterialsAdapter, which sorts the list and
 * counts the headers. Because getItemId returns the position, the grid's checked ids are list
 * indexes, so every selection helper maps them straight back through adapter.getItem.
 * DeleteMaterialsThread removes files and pushes the shortened list back into the adapter.
 */
package com.belbevik.camera.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belbevik.camera.BaseActivity;
import com.belbevik.camera.R;
import com.belbevik.camera.bean.AudioBean;
import com.belbevik.camera.bean.MediaBean;
import com.belbevik.camera.bean.PictureBean;
import com.belbevik.camera.bean.TaskBean;
import com.belbevik.camera.bean.VideoBean;
import com.belbevik.camera.data.Global;
import com.belbevik.camera.events.EventStopAudio;
import com.belbevik.camera.events.EventStopVoice;
import com.belbevik.camera.utils.DateTime;
import com.belbevik.camera.view.CustomDialog;
import com.belbevik.camera.view.Materials1ItemView;
import com.belbevik.camera.view.TitleBar;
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

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class Materials1Activity extends BaseActivity {

	private static final String TAG = "Materials1Activity";

	@ViewById
	TitleBar titleBar;
	@ViewById
	StickyGridHeadersGridView gridView;
	@ViewById
	RelativeLayout layoutBottom;
	@ViewById
	Button btnDelete;
	@ViewById
	CheckBox chkSelectAll;
	NewMaterialsAdapter adapter;

	/**
	 * Maps the type code to the title string resource; mType must be one of these keys, since init
	 * unboxes the looked-up value.
	 */
	public static final Map titles = new HashMap() {
		{
			this.put(4, R.string.materials_pictures);
			this.put(6, R.string.materials_videos);
			this.put(5, R.string.materials_audios);
		}
	};

	/**
	 * Type code shared by the scan, the result switch and the item-click switch; it stays pictures
	 * when the intent has no "type" extra.
	 */
	int mType = 4;
	String target;
	private ProgressDialog progressDialog;
	/**
	 * Only read from the intent in select mode; it sets the grid choice mode and, for pictures,
	 * whether a list or a single bean is returned.
	 */
	boolean multiSelectMode = true;

	public Materials1Activity() {
		super(R.string.main_title);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_medias);
		String action = this.getIntent().getStringExtra("action");
		mType = this.getIntent().getIntExtra("type", 4);
		// Select mode starts already in edit mode, so taps check items instead of opening or
		// playing them; target later decides where handleResult sends the selection.
		if ("select".equals(action)) {
			forSelect = true;
			isEditMode = true;
			multiSelectMode = this.getIntent().getBooleanExtra(
					"multiSelectMode", true);
			target = this.getIntent().getStringExtra("target");
		}

		init();
	}

	/**
	 * Switches the right title button to finishing the selection and makes onSelectedChanged put
	 * the count on that button instead of on Delete.
	 */
	boolean forSelect = false;

	@SuppressLint("NewApi")
	void init() {
		titleBar.setLeftIcon(R.drawable.bt_shape_back);
		titleBar.setMiddleText((Integer) titles.get(mType));
		titleBar.setRightText(forSelect ? R.string.select : R.string.edit);
		titleBar.setOnLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				goBack();
			}
		});

		titleBar.setOnRightClickListener(forSelect ? selectFinishClickListener
				: editOrCancelClickListener);

		gridView.setOnItemClickListener(this.onItemClickListener);
		gridView.setAreHeadersSticky(false);
		// In single choice mode checking one item unchecks the previous one, so getSelectedPicture
		// sees at most one id.
		gridView.setChoiceMode(multiSelectMode ? GridView.CHOICE_MODE_MULTIPLE
				: GridView.CHOICE_MODE_SINGLE);
		// 加载所有媒体文件
		new LoadDataTask().execute();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * When true, taps toggle checks and getView shows each item's check box; when false, taps open
	 * the gallery or play the item.
	 */
	boolean isEditMode = false;

	View.OnClickListener editOrCancelClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Leaving edit mode hides the delete bar; entering it first clears earlier checks
			// through setToEditMode.
			if (isEditMode) {
				// 进入查看模式
				setToViewMode();
				layoutBottom.setVisibility(View.GONE);
				titleBar.setRightText(R.string.edit);
			} else {
				// 进入选择模式
				setToEditMode();
				layoutBottom.setVisibility(View.VISIBLE);
				titleBar.setRightText(R.string.cancel);
			}
		}
	};

	View.OnClickListener selectFinishClickListener = new View.OnClickListener() {
		@SuppressLint("NewApi")
		@Override
		public void onClick(View view) {
			// rv stays null for a type outside 4, 5 and 6, and the list getters also return null
			// when nothing is checked, so the result can carry null.
			Serializable rv = null;
			switch (mType) {
			case 4:
				rv = multiSelectMode ? getSelectedPictures()
						: getSelectedPicture();
				break;
			case 5:
				rv = getSelectedAudios();
				break;
			case 6:
				rv = getSelectedVideos();
				break;
			}
			handleResult(rv);
		}
	};

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view,
				int position, long id) {
			// the sticky-header grid hands on the cell that holds the item's view
			Materials1ItemView itemView = (Materials1ItemView) ((ViewGroup) view).getChildAt(0);
			// The grid has already toggled this position's check before the listener runs, so only
			// the counters and labels need refreshing.
			if (isEditMode) {
				log("position== " + position);
				log("id=" + gridView.getCheckedItemCount());
				log("checked id===" + gridView.getCheckedItemIds());
				onSelectedChanged();
			} else {
				Intent intent;
				switch (mType) {
				case 4:
					// The gallery receives every loaded picture and the tapped position as its
					// start index.
					ArrayList<PictureBean> data = new ArrayList<PictureBean>();
					if (adapter.getData() != null) {
						for (MediaBean media : adapter.getData()) {
							data.add((PictureBean) media);
						}
					}
					intent = new Intent(context, GalleryActivity_.class);
					intent.putExtra("data", data);
					intent.putExtra("startPosition", position);
					startActivity(intent);
					break;
				case 5:
					// Audio
					// 暂停其它所有正在播放的语音
					EventBus.getDefault().post(new EventStopAudio(itemView));
					itemView.playOrPause();
					break;
				case 6:
					itemView.playOrPause();
					break;
				}
			}
		}
	};

	@Override
	protected void goBack() {
		super.goBack();
		// Posts EventStopVoice after leaving so audio still playing from this screen is stopped.
		EventBus.getDefault().post(new EventStopVoice(true));
	}

	@Click
	void chkSelectAll() {
		// With no items the box toggles without touching any selection.
		if (adapter.getCount() > 0) {
			if (chkSelectAll.isChecked()) {
				selectAll();
			} else {
				selectNone();
			}
		}
	}

	@Click
	void btnDelete() {
		if (getSelectedCount() == 0) {
			toast(R.string.materials_not_select);
		} else {
			// The confirm text gets the checked count, e.g. 3 checked items fill its placeholder
			// with 3.
			String msg = String.format(getResources().getString(
					R.string.materials_delete_confirm), getSelectedCount());
			CustomDialog dialog = new CustomDialog.Builder(context)
					.setMessage(msg)
					.setPositiveButton(R.string.ensure,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialogInterface,
										int which) {
									// Deletion starts only on confirmation; the cancel button has
									// no listener and just closes the dialog.
									new DeleteMaterialsThread().execute();
								}
							}).setNegativeButton(R.string.cancel, null)
					.create();
			dialog.show();
		}
	}

	private void handleResult(Serializable result) {
		// With no target the selection goes back to the caller with all original extras plus
		// "medias"; with "AddMediasActivity" it is forwarded under a type-specific key; any other
		// target does nothing and the screen stays open.
		if (TextUtils.isEmpty(target)) {
			Intent intent = new Intent();
			intent.putExtras(this.getIntent());
			intent.putExtra("medias", result);
			this.setResult(Activity.RESULT_OK, intent);
			this.finish();
		} else if ("AddMediasActivity".equals(target)) {
			Intent intent = new Intent(context, AddMediasToTaskActivity_.class);
			intent.putExtras(this.getIntent());
			if (mType == 4) {
				intent.putExtra("addPictures", result);
			} else if (mType == 6) {
				intent.putExtra("addVideos", result);
			} else if (mType == 5) {
				intent.putExtra("addAudios", result);
			}
			startActivity(intent);
			this.finish();
		}
	}

	private PictureBean getSelectedPicture() {
		PictureBean picture = null;
		// Takes the item for the first checked id and stops; null when nothing is checked.
		long[] ids = gridView.getCheckedItemIds();
		for (long id : ids) {
			picture = (PictureBean) adapter.getItem((int) id);
			break;
		}
		return picture;
	}

	private ArrayList<PictureBean> getSelectedPictures() {
		ArrayList<PictureBean> pictures = new ArrayList<PictureBean>();
		// Ids are positions, so the int cast indexes the adapter list directly; an empty selection
		// comes back as null, not an empty list.
		long[] ids = gridView.getCheckedItemIds();
		for (long id : ids) {
			pictures.add((PictureBean) adapter.getItem((int) id));
		}
		if (pictures.size() > 0) {
		} else {
			pictures = null;
		}
		return pictures;
	}

	private ArrayList<VideoBean> getSelectedVideos() {
		ArrayList<VideoBean> videos = new ArrayList<VideoBean>();
		long[] ids = gridView.getCheckedItemIds();
		for (long id : ids) {
			videos.add((VideoBean) adapter.getItem((int) id));
		}
		if (videos.size() > 0) {
		} else {
			videos = null;
		}
		return videos;
	}

	private ArrayList<AudioBean> getSelectedAudios() {
		ArrayList<AudioBean> audios = new ArrayList<AudioBean>();
		long[] ids = gridView.getCheckedItemIds();
		for (long id : ids) {
			audios.add((AudioBean) adapter.getItem((int) id));
		}
		if (audios.size() > 0) {
		} else {
			audios = null;
		}
		return audios;
	}

	/**
	 * 
	 * 设置为编辑状态, 左边的选择列显示
	 */
	private void setToEditMode() {
		this.isEditMode = true;
		// Clears old checks and redraws so each item now shows its check box.
		selectNone();
	}

	/**
	 * 
	 * 设置为查看状态, 左边的选择列隐藏
	 */
	private void setToViewMode() {
		this.isEditMode = false;
		// The redraw hides the check boxes; the grid keeps its checked state.
		adapter.notifyDataSetChanged();
	}

	@SuppressLint("NewApi")
	private void selectAll() {
		// Walks positions from 0, checking each one whose id is non-negative, and stops once the
		// id reaches the last item index or the position passes 10000; with 3 items at positions 0
		// to 2 it checks all three and breaks at position 2.
		for (int i = 0;; i++) {
			if (gridView.getItemIdAtPosition(i) >= 0) {
				gridView.setItemChecked(i, true);
			}
			if (gridView.getItemIdAtPosition(i) >= adapter.getCount() - 1
					|| i > 10000) {
				break;
			}
		}
		onSelectedChanged();
	}

	@SuppressLint("NewApi")
	private void selectNone() {
		gridView.clearChoices();
		adapter.notifyDataSetChanged();
		onSelectedChanged();
	}

	@SuppressLint("NewApi")
	private int getSelectedCount() {
		int count = 0;
		long[] ids = gridView.getCheckedItemIds();
		for (long id : ids) {
			// Only non-negative ids are counted.
			if (id >= 0) {
				count++;
			}
		}
		return count;
	}

	// 选择状态改变后
	private void onSelectedChanged() {
		int selected = getSelectedCount();
		// The select-all box ticks only when every item is checked and at least one exists: 5 of 5
		// ticks it, 4 of 5 or 0 of 0 clears it.
		if (selected > 0 && selected == adapter.getCount()) {
			chkSelectAll.setChecked(true);
		} else {
			chkSelectAll.setChecked(false);
		}
		if (forSelect) {
			// E.g. 3 checked shows the select label followed by "(3)"; with none checked the bare
			// label returns.
			titleBar.setRightText(getString(R.string.select)
					+ (selected > 0 ? "(" + selected + ")" : ""));
		} else {
			btnDelete.setText(getString(R.string.delete)
					+ (selected > 0 ? "(" + selected + ")" : ""));
		}
	}

	// 加载数据
	private class LoadDataTask extends AsyncTask<Void, Integer, Void> {

		/**
		 * Collects the three scan results in order; entries found by more than one scan are kept
		 * each time.
		 */
		ArrayList<MediaBean> data = new ArrayList<MediaBean>();

		@Override
		protected void onPreExecute() {
			titleBar.showSync();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Scans the app directory first, then DCIM and Pictures under external storage, all
			// filtered by mType.
			String path = Global.getAppPath(context);
			ArrayList<MediaBean> list = Global.scanMediaFiles(context, path,
					mType);
			data.addAll(list);
			Log.i(TAG, String.format("path1: %s, list1: %s", path, list));
			path = Environment.getExternalStorageDirectory().toString()
					+ File.separator + "DCIM";
			list = Global.scanMediaFiles(context, path, mType);
			data.addAll(list);
			Log.i(TAG, String.format("path2: %s, list2: %s", path, list));
			path = Environment.getExternalStorageDirectory().toString()
					+ File.separator + "Pictures";
			list = Global.scanMediaFiles(context, path, mType);
			data.addAll(list);
			Log.i(TAG, String.format("path3: %s, list3: %s", path, list));
			Log.i(TAG, String.format("data: %s", data));
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			log("data(onPostExecute): %s", data);

			// The first load creates and attaches the adapter; later loads replace its list, which
			// also re-sorts it and recounts headers.
			if (adapter == null) {
				adapter = new NewMaterialsAdapter(context, data);
				gridView.setAdapter(adapter);
			} else {
				adapter.setData(data);
				adapter.notifyDataSetChanged();
			}

			// An empty result shows the no-data background; resource 0 removes it.
			if (data == null || data.isEmpty()) {
				gridView.setBackgroundResource(R.drawable.bm_pic_no_data);
			} else {
				gridView.setBackgroundResource(0);
			}
			titleBar.hideSync();
		}

	}

	/**
	 * Serves the items and the date headers of one sorted list; each header counts a run of
	 * consecutive items, so the header counts add up to getCount.
	 */
	class NewMaterialsAdapter extends BaseAdapter implements
			StickyGridHeadersBaseAdapter {

		ArrayList<MediaBean> data;
		Context context;
		ArrayList<Header> headers = new ArrayList<Header>();

		public NewMaterialsAdapter(Context context, ArrayList<MediaBean> data) {
			super();
			this.context = context;
			this.data = data;
			countHeaders();
		}

		/**
		 * Replacing the list must go through here so headers are recounted; the caller still has
		 * to trigger a redraw.
		 */
		public void setData(ArrayList<MediaBean> data) {
			this.data = data;
			countHeaders();
		}

		public ArrayList<MediaBean> getData() {
			return this.data;
		}

		@Override
		public int getCount() {
			return data == null ? 0 : data.size();
		}

		@Override
		public Object getItem(int position) {
			// Null for a missing or empty list; otherwise a plain index lookup, so the position
			// must be below getCount.
			return data == null || data.isEmpty() ? null : data.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Id equals position; the activity's selection and delete code depend on this.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Builds a fresh item view each time instead of reusing convertView, with its check
			// box following isEditMode.
			Materials1ItemView itemView = new Materials1ItemView(context);
			itemView.setData(data.get(position));
			itemView.showCheckBox(isEditMode);
			return itemView;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		private class Header {
			String title;
			int itemCount;

			public Header(String title) {
				this.title = title;
			}
		}

		/**
		 * Sorts the list in place, newest first, then groups consecutive items whose formatted
		 * modified date matches; dates D1, D1, D2 give headers D1 with 2 items and D2 with 1.
		 */
		private void countHeaders() {
			if (this.data == null || data.isEmpty()) {
				headers.clear();
			} else {
				Collections.sort(this.data, new ComparatorMediaBean());
				headers.clear();
				for (MediaBean media : this.data) {
					String sDate = DateTime.getDateFormated(media
							.getModifiedTime());
					Header header = new Header(sDate);
					Header lastHeader = headers.isEmpty() ? null : headers
							.get(headers.size() - 1);
					if (lastHeader != null
							&& TextUtils.equals(lastHeader.title, header.title)) {
						lastHeader.itemCount++; // 数量加1
					} else {
						header.itemCount = 1;
						headers.add(header);
					}
				}
			}
		}

		class ComparatorMediaBean implements Comparator {

			@Override
			public int compare(Object object1, Object object2) {
				MediaBean bean1 = (MediaBean) object1, bean2 = (MediaBean) object2;
				// Larger modified time sorts first; equal times compare as 0.
				return bean1.getModifiedTime() > bean2.getModifiedTime() ? -1
						: (bean1.getModifiedTime() < bean2.getModifiedTime() ? 1
								: 0);
			}
		}

		@Override
		public int getCountForHeader(int header) {
			// The header index must be below getNumHeaders.
			return headers.get(header).itemCount;
		}

		@Override
		public int getNumHeaders() {
			return headers.size();
		}

		@Override
		public View getHeaderView(int position, View convertView,
				ViewGroup parent) {
			// Header views are reused when offered; a new one gets full width and 15 pixels of
			// left padding.
			if (convertView == null) {
				convertView = new TextView(context);
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				convertView.setLayoutParams(layoutParams);
				((TextView) convertView).setPadding(15, 0, 0, 0);
			}
			((TextView) convertView).setText(headers.get(position).title);
			return convertView;
		}

	}

	class DeleteMaterialsThread extends
			AsyncTask<TaskBean, Void, Boolean> {

		private static final String TAG = "DeleteMaterialsThread";

		private ArrayList<MediaBean> newData;

		@Override
		protected void onPreExecute() {

			progressDialog = ProgressDialog.show(context, null,
					getString(R.string.waiting), true, false);

		}

		@Override
		protected Boolean doInBackground(TaskBean... params) {
			boolean success = false;
			// Works on a clone of the adapter list so the shown list stays unchanged until
			// onPostExecute swaps it in.
			long[] ids = gridView.getCheckedItemIds();
			newData = (ArrayList<MediaBean>) (adapter
					.getData().clone());
			for (Long id : ids) {
				MediaBean bean = (MediaBean) adapter.getItem(id.intValue());
				String path = bean.getPath();
				// Only paths ending in png, jpg, mp4 or amr (any case) whose file exists are
				// deleted, and only files actually deleted are dropped from the list. One such
				// delete is enough to report success.
				if (!TextUtils.isEmpty(path)
						&& path.matches("(?i).*\\.(png|jpg|mp4|amr)")) {
					File file = new File(path);
					if (file.exists()) {
						if (file.delete()) {
							newData.remove(bean);
							success = true;
						}
					}

				}
			}
			return success;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			progressDialog.dismiss();
			if (result) {
				// setData re-sorts and recounts headers; the redraw happens through selectNone
				// below.
				adapter.setData(newData);
				toast(R.string.delete_success);
				selectNone();
			} else {
				// On failure the list and the checks stay as they were.
				toast(R.string.delete_fail);
			}
		}
	}
}
