/*
 * Lists the picture, audio or video files found on the device in a date-grouped grid, lets the
 * user tick some, and forwards the ticks to the editing screen. onCreate reads the intent extras,
 * then init sets up the grid for the media type and starts LoadDataTask. The task's list goes to
 * MediasAdapter, which sorts it newest first and splits it into headers. Taps toggle adapter
 * positions in selectMap, which getView, the button label and the getSelected* methods all read,
 * and btOk turns those positions back into beans for handleResult. Because selectMap stores
 * positions rather than beans, a reload must clear it first, as the radio listener does.
 */
package com.belbevik.camera.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belbevik.camera.BaseActivity;
import com.belbevik.camera.R;
import com.belbevik.camera.bean.AudioBean;
import com.belbevik.camera.bean.MediaBean;
import com.belbevik.camera.bean.PictureBean;
import com.belbevik.camera.bean.TaskBean;
import com.belbevik.camera.bean.VideoBean;
import com.belbevik.camera.constant.WordType;
import com.belbevik.camera.data.Global;
import com.belbevik.camera.events.EventFinishChooseMediasActivity;
import com.belbevik.camera.events.EventReleasePlayer;
import com.belbevik.camera.utils.DateTime;
import com.belbevik.camera.view.Materials1ItemView;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersBaseAdapter;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import de.greenrobot.event.EventBus;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 选择媒体文件，并将选中的媒体交给编辑页面
 */
@EActivity
public class ChooseMediasActivity extends BaseActivity {
	private final static String TAG = "ChooseMediasActivity";
	@ViewById
	ImageView imgBack;
	@ViewById
	Button btOk;
	@ViewById
	TextView txtTitle;
	@ViewById
	StickyGridHeadersGridView gridView;
	@ViewById
	RelativeLayout layoutBottom;

	@ViewById
	RadioGroup manuRadioGroup;
	@ViewById
	RadioButton radioMyMaterial;
	@ViewById
	RadioButton radioMobileAlbum;

	private ProgressDialog progressDialog;
	private ArrayList<PictureBean> pictures = new ArrayList<PictureBean>();	// 已选的图片（此次编辑之初就有的）
	private ArrayList<MediaBean> medias = new ArrayList<MediaBean>();
	private MediasAdapter adapter;
	/**
	 * 4 picks pictures, 5 audios and 6 videos, as the casts in the getSelected* methods and the
	 * extras in handleResult show; it defaults to 4 when the intent carries no "type".
	 */
	private int mediaType = 4;
	/**
	 * Chooses which folders LoadDataTask scans: WordType.MY for the app's own folder,
	 * WordType.OTHER for the shared album folders.
	 */
	private int chooseType = WordType.OTHER;
	private String action;
	private boolean multiSelectMode = true;
	private String target;
	private String from;
	/**
	 * taskId and fromType come from "rid" and "progress_type" and are only passed on by
	 * handleResult.
	 */
	private int taskId;
	private int fromType;

	public ChooseMediasActivity() {
		super(R.string.main_title);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_medias);
		// The extras must be read before init, which branches on mediaType, action and from.
		action = getIntent().getStringExtra("action");
		mediaType = getIntent().getIntExtra("type", 4);
		from = getIntent().getStringExtra("from");
		taskId = getIntent().getIntExtra("rid", 0);
		fromType = getIntent().getIntExtra("progress_type", 0);
 
		init();
	}

	private void init() {
		// 类型
		if (mediaType == 5) {
			txtTitle.setVisibility(View.VISIBLE);
			manuRadioGroup.setVisibility(View.GONE);
			gridView.setNumColumns(3);
			chooseType = WordType.MY;
		} else {
			txtTitle.setVisibility(View.GONE);
			manuRadioGroup.setVisibility(View.VISIBLE);
			// Pictures and videos start on the phone album, so its radio shows checked.
			radioMobileAlbum.setChecked(true);
			gridView.setNumColumns(4);
		}
		// 行为
		if (!TextUtils.isEmpty(action)) {
			if (action.equals("select")) {
				multiSelectMode = getIntent().getBooleanExtra("multiSelectMode", true);
				target = getIntent().getStringExtra("target");
				// pictures becomes null when the caller gives no "pictures" extra; initMediaNum
				// checks for that.
				pictures = (ArrayList<PictureBean>) getIntent().getSerializableExtra("pictures");
			}
		}

		// Loading runs off the UI thread and the adapter is built only when it finishes, so
		// adapter stays null until then.
		new LoadDataTask().execute();
		gridView.setOnItemClickListener(onItemClickListener);
		gridView.setAreHeadersSticky(false);

		// setToEditMode calls selectNone, which reaches the adapter only when selectMap is
		// non-empty; here it is still empty, so the null adapter is not touched.
		if (!TextUtils.isEmpty(from) && from.equals("ManuscriptActivity")) {
			setToEditMode();
			layoutBottom.setVisibility(View.VISIBLE);
			initMediaNum();
		}

		manuRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == radioMyMaterial.getId()) {
					chooseType = WordType.MY;
				} else if (checkedId == radioMobileAlbum.getId()) {
					chooseType = WordType.OTHER;
				}
				// Positions in selectMap belong to the old list, so they are cleared before the
				// new scan replaces it.
				selectNone();

				new LoadDataTask().execute();

			}
		});
	}

	private void initMediaNum() {
		// For pictures the label shows how many pictures the caller passed in, e.g. three passed
		// pictures give the ensure text followed by 3; other types show the plain text.
		// onSelectedChanged later replaces this label with the live count.
		switch (mediaType) {
			case 4:
				if (pictures != null) {
					btOk.setText(getString(R.string.ensure) + pictures.size());
				} else {
					btOk.setText(getString(R.string.ensure));
				}
				break;
			case 5:
				btOk.setText(getString(R.string.ensure));
				break;
			case 6:
				btOk.setText(getString(R.string.ensure));
				break;
		}

	}

	/**
	 * 返回
	 */
	@Click
	void imgBack() {
		finish();
	}

	@Click
	void btOk() {
		// Each getSelected* method returns null when nothing is ticked, and a mediaType outside 4
		// to 6 leaves result null too, so the toast shows instead of leaving the screen.
		Serializable result = null;
		switch (mediaType) {
			case 4:
				if (multiSelectMode) {
					result = getSelectedPictures();
				} else {
					result = getSelectedPicture();
				}
				break;
			case 5:
				result = getSelectedAudios();
				break;
			case 6:
				result = getSelectedVideos();
				break;
		}
		if (result == null) {
			toast(getString(R.string.materials_not_select));
		} else {
			handleResult(result);
		}
	}

	/**
	 * 将选中的媒体交给编辑页面
	 * 
	 * @param result
	 */
	private void handleResult(Serializable result) {
		Intent intent = new Intent(context, EditMediasActivity_.class);
		// Every incoming extra is copied first, so the puts below overwrite keys of the same name;
		// "type" now carries fromType, which is why the media type travels as "manutype".
		intent.putExtras(getIntent());
		if (mediaType == 4) {
			intent.putExtra("addPictures", result);
		} else if (mediaType == 6) {
			intent.putExtra("addVideos", result);
		} else if (mediaType == 5) {
			intent.putExtra("addAudios", result);
		}
		intent.putExtra("manutype", mediaType);
		intent.putExtra("from", from);
		intent.putExtra("rid", taskId);
		intent.putExtra("type", fromType);
		// As in Materials1Activity, the "AddMediasActivity" target hands the picks on to
		// AddMediasToTaskActivity_ and closes this screen.
		if ("AddMediasActivity".equals(target)) {
			intent.setClass(context, AddMediasToTaskActivity_.class);
			finish();
		}

		startActivity(intent);
	}

	/**
	 * Returns the bean at the first key the HashMap iterator yields, or null when nothing is
	 * selected; used when multiSelectMode is false.
	 */
	private PictureBean getSelectedPicture() {
		PictureBean picture = null;
		Set<Integer> key = selectMap.keySet();
		for (Iterator it = key.iterator(); it.hasNext();) {
			Integer id = (Integer) it.next();
			picture = (PictureBean) adapter.getItem(id);
			break;
		}
		return picture;
	}

	/**
	 * Keys are adapter positions, so each is mapped back to its bean through getItem; an empty
	 * selection returns null rather than an empty list so btOk can detect it.
	 */
	private ArrayList<PictureBean> getSelectedPictures() {
		ArrayList<PictureBean> list = new ArrayList<PictureBean>();
		Set<Integer> key = selectMap.keySet();
		for (Iterator it = key.iterator(); it.hasNext();) {
			Integer id = (Integer) it.next();
			PictureBean p = (PictureBean) adapter.getItem(id);
			list.add(p);
		}
		int listCount = list.size();
		if (listCount <= 0) {
			list = null;
		}
		return list;
	}

	private ArrayList<VideoBean> getSelectedVideos() {
		ArrayList<VideoBean> list = new ArrayList<VideoBean>();
		Set<Integer> key = selectMap.keySet();
		for (Iterator it = key.iterator(); it.hasNext();) {
			Integer id = (Integer) it.next();
			VideoBean p = (VideoBean) adapter.getItem(id);
			list.add(p);
		}
		int listCount = list.size();
		if (listCount <= 0) {
			list = null;
		}
		return list;
	}

	private ArrayList<AudioBean> getSelectedAudios() {
		ArrayList<AudioBean> list = new ArrayList<AudioBean>();
		Set<Integer> key = selectMap.keySet();
		for (Iterator it = key.iterator(); it.hasNext();) {
			Integer id = (Integer) it.next();
			AudioBean p = (AudioBean) adapter.getItem(id);
			list.add(p);
		}
		int listCount = list.size();
		if (listCount <= 0) {
			list = null;
		}
		return list;
	}

	private void setToEditMode() {
		isEditMode = true;
		selectNone();
	}

	/**
	 * 取消所有选择
	 */
	private void selectNone() {
		// The button label is reset even when nothing is selected.
		initMediaNum();
		if (selectMap.size() > 0) {
			for (int i = 0; i < selectMap.size(); i++) {
				selectMap.remove(i);
			}
			// clear() empties the map whatever the loop removed; the grid then redraws its
			// checkboxes and onSelectedChanged hides the bottom bar.
			selectMap.clear();
			adapter.notifyDataSetChanged();
			onSelectedChanged();
		}
	}

	/**
	 * Only ever set to true, here and in setToEditMode; getView reads it to show a checkbox on
	 * every cell.
	 */
	private boolean isEditMode = true;

	/**
	 * 选中项发生改变
	 */
	private void onSelectedChanged() {
		int selectedCount = selectMap.size();
		// With n ticks the button reads the ensure text plus "(n)", e.g. "(2)" for two ticks.
		if (selectedCount > 0) {
			layoutBottom.setVisibility(View.VISIBLE);
			btOk.setText(getString(R.string.ensure) + "(" + selectedCount + ")");
		} else {
			layoutBottom.setVisibility(View.GONE);
		}
	}

	/**
	 * Keys are grid positions and a present key means ticked; the Boolean value is never read,
	 * since getView and onItemClick test only for presence.
	 */
	private Map<Integer, Boolean> selectMap = new HashMap<Integer, Boolean>(); // true为选中态

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
			// A tap toggles: an absent position is added, a present one removed.
			if (selectMap.get(position) == null) {
				selectMap.put(position, true);
			} else {
				selectMap.remove(position);
			}
			// Video and audio allow one pick. With position 2 ticked, tapping 7 makes the size 2,
			// so 7 is removed again and only 2 stays; tapping 2 first unticks it, so switching
			// needs an untick.
			if (mediaType == 6) {
				if (selectMap.size() > 1) {
					toast("最多选择1个视频");
					selectMap.remove(position);
				}
			} else if (mediaType == 5) {
				if (selectMap.size() > 1) {
					toast("最多选择1个音频");
					selectMap.remove(position);
				}
			}
			onSelectedChanged();
			adapter.notifyDataSetChanged();
		}
	};

	/**
	 * Serves the list to the sticky-header grid: the BaseAdapter methods address items by flat
	 * position, and the header methods tell how those positions split into date groups.
	 */
	class MediasAdapter extends BaseAdapter implements
				StickyGridHeadersBaseAdapter {
		Context context;
		ArrayList<MediaBean> data;

		public MediasAdapter(Context context, ArrayList<MediaBean> data) {
			super();
			this.context = context;
			this.data = data;
			// countHeaders sorts data in place, so the caller's list, which is also held in
			// medias, is reordered too.
			countHeaders(); // 计算分组与组内项目数量
		}

		public void setData(ArrayList<MediaBean> data) {
			this.data = data;
			countHeaders(); // 计算分组与组内项目数量
		}

		public ArrayList<MediaBean> getData() {
			return this.data;
		}

		@Override
		public int getCount() {
			// Null and empty data both report zero items.
			return (data != null && data.size() > 0) ? data.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return (data != null && !data.isEmpty()) ? data.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Materials1ItemView itemView = null;
			if (convertView == null) {
				itemView = new Materials1ItemView(context);
			} else {
				itemView = (Materials1ItemView) convertView;
			}
			itemView.setData(data.get(position));
			itemView.showCheckBox(isEditMode);
			// The checkbox is driven by selectMap rather than by the view, because a recycled
			// convertView still carries the state of another position.
			itemView.setChecked(selectMap.get(position) != null);
			return itemView;
		}

		@Override
		public boolean hasStableIds() {
			// Ids equal positions, as getItemId returns.
			return true;
		}

		// -----------------------------分组相关
		ArrayList<Header> headers = new ArrayList<Header>();

		/**
		 * Orders by modified time, descending, so the newest file comes first; equal times compare
		 * as 0.
		 */
		class ComparatorMediaBean implements Comparator {

			@Override
			public int compare(Object arg0, Object arg1) {
				MediaBean bean0 = (MediaBean) arg0;
				MediaBean bean1 = (MediaBean) arg1;
				return (bean0.getModifiedTime() > bean1.getModifiedTime()) ? -1
						: ((bean0.getModifiedTime() < bean1.getModifiedTime()) ? 1
								: 0);
			}

		}

		/**
		 * 分组标题
		 */
		private class Header {
			String title;
			int itemCount;

			public Header(String title) {
				super();
				this.title = title;
			}
		}

		/**
		 * 计算分组，以及组中项目数目
		 */
		private void countHeaders() {
			// Example: three sorted items whose date titles are A, A, B give header A with 2 items
			// and B with 1. The counts add up to getCount, which lets the grid map positions to
			// groups. Only adjacent equal titles merge, so the grouping relies on the sort placing
			// same-title items together.
			if (data != null && !data.isEmpty()) {
				// 排序
				Collections.sort(data, new ComparatorMediaBean());
				// 分组
				headers.clear();
				Header header = null;
				for (MediaBean item : data) {
					String sDate = DateTime.getMediaTime(item.getModifiedTime());
					header = new Header(sDate);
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
			} else {
				headers.clear();
			}
		}

		@Override
		public int getCountForHeader(int header) {
			// header is an index into headers as built by countHeaders.
			return headers.get(header).itemCount;
		}

		@Override
		public int getNumHeaders() {
			return headers.size();
		}

		@Override
		public View getHeaderView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = new TextView(context);
				convertView
						.setLayoutParams(new RelativeLayout.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.WRAP_CONTENT));
				// Header views are plain TextViews made in code, with padding in pixels.
				convertView.setPadding(15, 5, 0, 5);
			}
			((TextView) convertView).setText(headers.get(position).title);
			((TextView) convertView).setTextSize(16);
			return convertView;
		}
	}

	/**
	 * Deletes the files behind the ticked positions on a background thread and shows a
	 * non-cancelable dialog meanwhile.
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
			boolean rst = false;
			// Removal happens on a clone, so the selected positions still index the adapter's
			// current list while the loop runs.
			ArrayList<MediaBean> newData = (ArrayList<MediaBean>) adapter
					.getData().clone();
			Set<Integer> key = selectMap.keySet();
			for (Iterator it = key.iterator(); it.hasNext();) {
				Integer id = (Integer) it.next();
				MediaBean p = (MediaBean) adapter.getItem(id);
				String path = p.getPath();
				// Only paths ending in png, jpg, mp4 or amr, in any letter case, are deleted, and
				// a bean is dropped from the list only if its file existed.
				if (!TextUtils.isEmpty(path)
						&& path.matches("(?i).*\\.(png|jpg|mp4|amr)")) {
					File f = new File(path);
					if (f.exists()) {
						f.delete();
						newData.remove(p);
						rst = true;
					}
				}
			}
			// The adapter's data is replaced only when at least one file went; rst false leads to
			// the failure toast.
			if (rst) {
				adapter.setData(newData);
			}
			return rst;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			progressDialog.dismiss();
			if (result) {
				toast(R.string.delete_success);
				// Positions no longer match the shortened list, so the selection is cleared.
				ChooseMediasActivity.this.selectNone();
			} else {
				toast(R.string.delete_fail);
			}
		}
	}

	/**
	 * Builds a newline-separated list of mount points by running the mount command and taking the
	 * second space-separated column of each line that mentions fat or fuse, skipping lines with
	 * secure or asec. For example, the line "/dev/x /storage/sdcard1 vfat rw" adds
	 * "/storage/sdcard1\n". Returns an empty string when nothing matches or reading fails.
	 */
	public static String getExternalStorageDirectory() {
		Process process = null;
		BufferedReader br = null;
		String path = new String();
		try {
			process = Runtime.getRuntime().exec("mount");
			InputStream is = process.getInputStream();
			InputStreamReader isr = new InputStreamReader(is);
			br = new BufferedReader(isr);
			String line = null;
			while (null != (line = br.readLine())) {
				if ((line.contains("secure")) || (line.contains("asec"))) {
					continue;
				} else if (line.contains("fat")) {
					String columns[] = line.split(" ");
					if (columns != null && columns.length > 1) {
						path = path.concat(columns[1] + "\n");
					}
				} else if (line.contains("fuse")) {
					String columns[] = line.split(" ");
					if (columns != null && columns.length > 1) {
						path = path.concat(columns[1] + "\n");
					}
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// The reader and process are released in finally, so they go even when readLine
			// throws.
			if (process != null) {
				process.destroy();
			}
		}
		return path;
	}

	/**
	 * Scans folders for mediaType files in the background and hands the list to the adapter on the
	 * UI thread.
	 */
	private class LoadDataTask extends AsyncTask<Void, Integer, Void> {
		ArrayList<MediaBean> data = new ArrayList<MediaBean>();

		@Override
		protected void onPreExecute() {
			data.clear();
		}

		@Override
		protected Void doInBackground(Void... params) {

			// path is used only in the WordType.MY branch.
			String path = Global.getAppPath(context);
			data.clear();

			ArrayList<MediaBean> list1;

			if (chooseType == WordType.MY) {

				list1 = Global.scanMediaFiles(context, path, mediaType);
				data.addAll(list1);

			} else if (chooseType == WordType.OTHER) {
				// The album source merges the DCIM and Pictures folders with three app-specific
				// folders under external storage, scanning each path in turn; the adapter later
				// re-sorts the merged list by time.
				String path2 = Environment.getExternalStorageDirectory().toString()
						+ File.separator + "DCIM";
				ArrayList<MediaBean> list2 = Global.scanMediaFiles(context, path2,
						mediaType);
				data.addAll(list2);
				Log.i(TAG, String.format("path2: %s, list2: %s", path2, list2));

				String path3 = Environment.getExternalStorageDirectory().toString()
						+ File.separator + "Pictures";
				ArrayList<MediaBean> list3 = Global.scanMediaFiles(context, path3,
						mediaType);
				data.addAll(list3);
				Log.i(TAG, String.format("path3: %s, list3: %s", path3, list3));

				String path4 = Environment.getExternalStorageDirectory().toString()
						+ File.separator
						+ "tencent"
						+ File.separator
						+"QQ_Images";
				ArrayList<MediaBean> list4 = Global.scanMediaFiles(context, path4,
						mediaType);
				data.addAll(list4);

				String path6 = Environment.getExternalStorageDirectory().toString()
						+ File.separator
						+ "tencent"
						+ File.separator
						+ "MicroMsg"
						+ File.separator
						+ "WeiXin";
				ArrayList<MediaBean> list6 = Global.scanMediaFiles(context, path6,
						mediaType);
				data.addAll(list6);

				String path5 = Environment.getExternalStorageDirectory().toString()
						+ File.separator
						+ "sina"
						+ File.separator
						+"weibo"
						+ File.separator
						+ "weibo";
				ArrayList<MediaBean> list5 = Global.scanMediaFiles(context, path5,
						mediaType);
				data.addAll(list5);

			}
			Log.i(TAG, String.format("data: %s", data));
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			log("data(onPostExecute): %s", data);
			// The same list object goes to medias and to the adapter.
			medias = data;
			if (adapter == null) {
				adapter = new MediasAdapter(context, data);
				gridView.setAdapter(adapter);
			} else {
				adapter.setData(data);
				adapter.notifyDataSetChanged();
			}

			// An empty result shows a placeholder background, and resource 0 removes it again.
			if (data == null || data.isEmpty()) {
				gridView.setBackgroundResource(R.drawable.bm_pic_no_data);
			} else {
				gridView.setBackgroundResource(0);
			}
		}
	}

	/**
	 * Closes the screen when an EventFinishChooseMediasActivity is delivered on the main thread.
	 */
	public void onEventMainThread(EventFinishChooseMediasActivity event) {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Every destroy posts EventReleasePlayer; the back-key path below posts it as well, so a
		// back press sends it twice.
		EventBus.getDefault().post(new EventReleasePlayer());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back posts the release event and finishes, returning true so the default back
			// handling does not run too.
			EventBus.getDefault().post(new EventReleasePlayer());
			finish();
			return true;
		}
		// Other keys go to the default handling.
		return super.onKeyDown(keyCode, event);
	}
}
