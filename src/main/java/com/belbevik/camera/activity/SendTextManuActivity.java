/*
 * Publishes a word item passed in through the intent and lets the user tick which programs it
 * should also go to. On start a background task fetches a related task and a program list from the
 * server. The list fills the adapter and seeds selectedMap with one false entry per position, and
 * taps flip those entries. The confirm button starts a second task that joins the ticked ids and
 * sends them with type and related_id. It then saves the returned id locally and uses delayed
 * handler messages to show a toast and close the screen.
 */
package com.belbevik.camera.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.belbevik.camera.BaseActivity;
import com.belbevik.camera.R;
import com.belbevik.camera.bean.CommonBean;
import com.belbevik.camera.bean.RelatedBean;
import com.belbevik.camera.bean.WordBean;
import com.belbevik.camera.constant.WordRelatedType;
import com.belbevik.camera.data.DbHelper;
import com.belbevik.camera.data.Global;
import com.belbevik.camera.events.EventFinishActivity;
import com.belbevik.camera.server.Server;
import com.belbevik.camera.utils.JSONUtils;
import com.belbevik.camera.utils.JacksonMapper;
import com.belbevik.camera.utils.Utils;
import com.belbevik.camera.view.LoadingDialog;
import com.belbevik.camera.view.TitleBar;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EActivity
public class SendTextManuActivity extends BaseActivity {
	private static String TAG = "AddTextManuActivity";

	@ViewById
	TitleBar titleBar;
	@ViewById
	TextView txtRelated;
	@ViewById
	ListView listView;

	/**
	 * Read from the "words" extra; after a successful send it receives the returned id and is
	 * saved to the local database.
	 */
	private WordBean wordBean;
	/**
	 * type and related_id describe the item the publish is tied to. They come from the server's
	 * task object, are replaced when the user picks another item in onActivityResult, and are sent
	 * as they stand by PublishTextTask.
	 */
	private int type = 0;
	private int related_id;
	private ArrayList<CommonBean> list;
	private ProgramAdapter programAdapter;
	/**
	 * Keyed by list position, with true when that row is ticked. getView and the click listener
	 * unbox get(position) directly, so every shown position needs an entry, which GetPublishTask
	 * adds as false right after setting the adapter.
	 */
	private Map<Integer, Boolean> selectedMap = new HashMap<Integer, Boolean>();
	private ObjectMapper jacksonMapper;
	private RelatedBean relatedBean;
	/**
	 * Kept so the handler's second message and onDestroy can cancel the toast before the screen
	 * closes.
	 */
	private Toast timeToast;
	private LoadingDialog loadingDialog;

	/**
	 * Runs on the main thread. Message 0, sent 2 s after a successful publish, closes the loading
	 * dialog and shows the success toast. Message 1, sent at 4 s, hides the toast, waits one more
	 * second, tells other screens to finish through the event bus and closes this one.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				loadingDialog.dismiss();
				showToastTime(R.string.send_success, 10);
			} else if (msg.what == 1) {
				try {
					timeToast.cancel();
					// Sleeping here holds the main thread for one second before the finish event
					// is posted.
					Thread.sleep(1000);
					EventBus.getDefault().post(new EventFinishActivity());
					finish();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

		}
	};

	public SendTextManuActivity() {
		super(R.string.main_title);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_text_manu);
		init();
	}

	private void init() {
		jacksonMapper = JacksonMapper.getInstance();
		// PublishTextTask reads and updates this bean without a null check, so the extra has to be
		// present.
		wordBean = (WordBean) getIntent().getSerializableExtra("words");
		log("word==" + wordBean);
		programAdapter = new ProgramAdapter();

		titleBar.setLeftIcon(R.drawable.bt_shape_back);
		titleBar.setMiddleText("发快讯");
		titleBar.setRightText(R.string.ensure);
		titleBar.setRightTextColor(R.color.txt_orange);
		titleBar.setOnLeftClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleBar.setOnRightClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				save();
			}
		});

		// Until this task finishes selectedMap is empty, so a publish started earlier sends an
		// empty program list along with the defaults of 0 for type and related_id.
		new GetPublishTask().execute();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Flips the tick for the tapped row; notifyDataSetChanged then redraws the
				// checkbox from selectedMap.
				if (selectedMap.get(position)) {
					selectedMap.put(position, false);
				} else {
					selectedMap.put(position, true);
				}
				programAdapter.notifyDataSetChanged();
			}
		});
	}

	private void save() {
		new PublishTextTask().execute();
	}

	private void showSaveDialog() {
		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_save, null);
		Dialog dialog = Utils.createTransparentDialog(context, view);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		// Dialog width is four fifths of the screen, e.g. a 1080 px wide screen gives 864 px.
		params.width = Global.gScreenWidth * 4 / 5;
		dialog.onWindowAttributesChanged(params);
		dialog.show();
	}

	@Click
	void layoutWords() {
		Intent intent = new Intent(context, RelatedTaskNewsActivity_.class);
		// The chosen item comes back in onActivityResult under this same request code.
		startActivityForResult(intent, WordRelatedType.NEWS.intValue());
	}

	class PublishTextTask extends AsyncTask<Void, Integer, Void> {
		String publish = "";
		String rid;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Shown before the background call and dismissed either by handler message 0 or
			// directly on failure; it cannot be cancelled by the user meanwhile.
			loadingDialog = LoadingDialog.createDialog(context);
			loadingDialog.setMessage(getString(R.string.sending));
			loadingDialog.setCancelable(false);
			loadingDialog.show();

			// comma-separated ids of the checked programs
			if (selectedMap.size() > 0) {
				StringBuffer sb = new StringBuffer();
				// Keys are the positions 0 to size-1, so iterating by index visits every row.
				// Example: rows 0 and 2 ticked with ids 5 and 9 give "5,9," and the trailing comma
				// is cut to "5,9"; with nothing ticked publish stays empty.
				for (int i = 0; i < selectedMap.size(); i++) {
					if (selectedMap.get(i)) {
						CommonBean item = (CommonBean) programAdapter
								.getItem(i);
						sb.append(item.getId()).append(",");
					}
				}
				if (sb.length() > 1) {
					publish = sb
							.toString()
							.substring(0, sb.length() - 1);
				}
			}
		}

		@Override
		protected Void doInBackground(Void... params) {

			// A null or empty rid is treated as failure in onPostExecute.
			rid = Server.quickPublishText(wordBean, type, related_id, publish);
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			if (!TextUtils.isEmpty(rid)) {
				// The loading dialog stays up 2 s before the success toast, while the local save
				// below runs at once.
				handler.sendEmptyMessageDelayed(0, 2000);
				wordBean.setPublish(rid);
				DbHelper.saveRemoteWords(wordBean);
				handler.sendEmptyMessageDelayed(1, 4000);
			} else {
				loadingDialog.dismiss();
				toast(R.string.send_fail, 100);
			}
		}
	}

	class GetPublishTask extends AsyncTask<Void, Integer, Void> {
		private JSONObject jsonObject;

		@Override
		protected Void doInBackground(Void... params) {
			jsonObject = Server.getEssayPublish();
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			if (jsonObject != null) {
				try {
					// The two parses are independent, so a task object that fails to parse still
					// lets the program list load, and the reverse.
					relatedBean = jacksonMapper.readValue(
							JSONUtils.filterObject(jsonObject, "value.task").toString(),
							RelatedBean.class);
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					list = jacksonMapper
							.readValue(
									JSONUtils.filterArray(jsonObject, "value.publish")
											.toString(),
									new TypeReference<ArrayList<CommonBean>>() {
									});
				} catch (IOException e) {
					e.printStackTrace();
				}

				if (relatedBean != null) {
					txtRelated.setText(relatedBean.getTitle());
					type = relatedBean.getFiletype();
					related_id = relatedBean.getRelatedId();
				}
				if (list != null) {
					programAdapter.setData(list);
					listView.setAdapter(programAdapter);
					if (list.size() > 0) {
						for (int i = 0; i < list.size(); i++) {
							// Every row starts unticked.
							selectedMap.put(i, false);
						}
					}
				}
			}
		}
	}

	class ProgramAdapter extends BaseAdapter {
		private ArrayList<CommonBean> data;

		public void setData(ArrayList<CommonBean> data) {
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;

			// Rows are reused: the holder kept in the view's tag avoids looking up the child views
			// again.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.lv_item_program, null);
				holder.checkBox = (CheckBox) convertView
						.findViewById(R.id.checkBox);
				holder.txtName = (TextView) convertView
						.findViewById(R.id.txt_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			CommonBean item = data.get(position);
			holder.txtName.setText(item.getName());

			// The checkbox is set from selectedMap on every bind, so a recycled row does not keep
			// a previous row's tick.
			if (selectedMap.get(position)) {
				holder.checkBox.setChecked(true);
			} else {
				holder.checkBox.setChecked(false);
			}

			return convertView;
		}
	}

	class ViewHolder {
		private CheckBox checkBox;
		private TextView txtName;
	}

	private void showToastTime(int resid, int time) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.layout_toast, null);
		TextView txtToast = (TextView) view.findViewById(R.id.txt_toast);
		// A new toast is built on each call and replaces the one held in timeToast.
		timeToast = new Toast(context);
		timeToast.setView(view);
		txtToast.setText(resid);
		timeToast.setDuration(time);
		timeToast.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data == null) {
			return;
		}

		if (requestCode == WordRelatedType.NEWS.intValue()
				&& resultCode == -1) {
			RelatedBean related = (RelatedBean) data
					.getSerializableExtra("related");
			txtRelated.setText(related.getTitle());
			related_id = related.getRelatedId();
			type = related.getFiletype();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops pending handler messages so neither the dialog dismissal nor the delayed finish
		// runs after the activity is gone.
		handler.removeCallbacksAndMessages(null);
		if (timeToast != null) {
			timeToast.cancel();
		}
	}
}
