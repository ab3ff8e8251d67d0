/*
 * Lets the user pick one contact as the receiver of the task passed in the "task" extra.
 * LoadDataTask reads contacts off the UI thread, either filtered by the keyword text or all of
 * them, and sortContacts gives each one a sort letter and orders them. onPostExecute then hands
 * the list to ReceiverAdapter. The SideBar jumps the list to the first row of the touched letter.
 * Tapping a row asks for confirmation, then saves the receiver, queues a PostTaskJob, opens
 * MainActivity_ and posts EventReceiveTask.
 */
package com.belbevik.camera.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.belbevik.camera.BaseActivity;
import com.belbevik.camera.CameraApplication;
import com.belbevik.camera.R;
import com.belbevik.camera.bean.ContactBean;
import com.belbevik.camera.bean.TaskBean;
import com.belbevik.camera.data.DbHelper;
import com.belbevik.camera.events.EventReceiveTask;
import com.belbevik.camera.jobqueue.JobManager;
import com.belbevik.camera.jobs.PostTaskJob;
import com.belbevik.camera.utils.CharacterParser;
import com.belbevik.camera.utils.PinyinComparator;
import com.belbevik.camera.view.CustomDialog;
import com.belbevik.camera.view.SideBar;
import com.belbevik.camera.view.TitleBar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import de.greenrobot.event.EventBus;
import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Collections;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.ViewById;

/**
 * 选择联系人
 * 
 */
@EActivity
public class SelectReceiverFromAllActivity extends BaseActivity {

	private static String TAG = "ReceiverActivity";
	@ViewById
	TitleBar titleBar;
	@ViewById
	SideBar sidebar;
	@ViewById
	TextView dialog;
	@ViewById
	TextView txtKeywords;
	@ViewById
	ListView listView;
	/**
	 * Taken from the application in init and used only when a receiver is confirmed, to queue the
	 * post.
	 */
	private JobManager jobManager;
	ReceiverAdapter adapter;
	ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Every avatar shows the head drawable while loading, for an empty URI and on failure, and is
	 * cached in memory and on disk.
	 */
	DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
			.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
			.showImageOnLoading(R.drawable.head)
			.showImageForEmptyUri(R.drawable.head)
			.showImageOnFail(R.drawable.head).cacheInMemory(true)
			.cacheOnDisk(true).build();
	/**
	 * 汉字转换成拼音的类
	 */
	private CharacterParser characterParser;
	/**
	 * 根据拼音来排列ListView里面的数据类
	 */
	private PinyinComparator pinyinComparator;
	/**
	 * Holds the list of whichever load finished last; only onPostExecute writes it, on the UI
	 * thread.
	 */
	ArrayList<ContactBean> contacts;
	/**
	 * Read from the "task" extra in init; it gets the chosen user id before it is saved and
	 * posted.
	 */
	private TaskBean taskBean;
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// getItemAtPosition goes through ReceiverAdapter.getItem, so this is the row's bean
			// from the adapter's current data.
			ContactBean contactBean = (ContactBean) parent
					.getItemAtPosition(position);
			showDialog(contactBean);
		}
	};

	public SelectReceiverFromAllActivity() {
		super(R.string.main_title);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contacts_select);
		// init runs after setContentView because it works on the views that the layout supplies.
		init();
	}

	void init() {
		jobManager = CameraApplication.getInstance().getJobManager();
		taskBean = (TaskBean) getIntent().getSerializableExtra("task");
		titleBar.setLeftIcon(R.drawable.bt_shape_back);
		titleBar.setMiddleText(R.string.select_receiver);
		titleBar.setOnLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showExitDialog();
			}
		});
		// 1.设置sidebar的文字显示dialog
		sidebar.setTextView(dialog);
		// 2.设置sidebar触碰监听器
		sidebar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
					@Override
					public void onTouchingLetterChanged(String s) {
						if (adapter != null) {
							// The touched letter's char code is used as the section, and
							// getPositionForSection matches it against each row's uppercased sort
							// letter: touching "B" passes 66 and returns the first B row, while -1
							// means no contact has that letter and the list stays put.
							int position = adapter.getPositionForSection(s
									.charAt(0));
							if (position != -1) {
								listView.setSelection(position);
							}
						}
					}
				});
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
		// The adapter starts with no data, so getCount returns 0 until the first load finishes.
		adapter = new ReceiverAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(onItemClickListener);
		// First load, using the current keyword text; empty text loads all contacts.
		new LoadDataTask().execute();
	}

	@Override
	protected void goBack() {
		// With a search typed, back only clears it, which starts a reload through the text-change
		// handler; only a second back asks to exit.
		if (!TextUtils.isEmpty(txtKeywords.getText())) {
			txtKeywords.setText("");
		} else {
			showExitDialog();
		}
	}

	@TextChange
	void txtKeywords(TextView tv, CharSequence text) {
		// Every text change starts a new load with the text of that moment. Each load builds its
		// own list and writes it to the shared contacts field when its onPostExecute runs.
		new LoadDataTask().execute();
	}

	private void showDialog(final ContactBean contactBean) {
		// The positive slot carries the cancel label and has no listener, so it just closes; the
		// negative slot carries ensure and does the send.
		CustomDialog dialog = new CustomDialog.Builder(context)
				.setMessage(
						getString(R.string.send_or_not) + " "
								+ contactBean.getRealname())
				.setPositiveButton(R.string.cancel, null)
				.setNegativeButton(R.string.ensure, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The receiver is stored as the user id in text form, so id 42 becomes
						// "42".
						taskBean.setReceiver(contactBean.getUserid() + "");
						log("contact==" + String.valueOf(contactBean));
						// The task is written to the database first and only then queued for
						// posting.
						DbHelper.modifyTask2(taskBean);
						jobManager.addJob(new PostTaskJob(context, taskBean));
						Intent it = new Intent(context, MainActivity_.class);
						startActivity(it);
						EventBus.getDefault().post(new EventReceiveTask());
						finish();
					}
				}).create();
		dialog.show();
	}

	private void showExitDialog() {
		CustomDialog dialog = new CustomDialog.Builder(context)
				.setMessage(getString(R.string.manu_exit_edit))
				.setPositiveButton(R.string.ensure, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).setNegativeButton(R.string.cancel, null).create();
		dialog.show();
	}

	class ViewHolder {
		CircleImageView imgAvatar;
		TextView catalog; // 排序的字母
		TextView txtName;
		TextView txtDepartment;
		ImageView imgArrow;
	}

	/**
	 * Section indexes here are char codes of sort letters rather than positions in getSections,
	 * which returns null.
	 */
	class ReceiverAdapter extends BaseAdapter implements SectionIndexer {
		ArrayList<ContactBean> data;

		public void setData(ArrayList<ContactBean> data) {
			this.data = data;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// data stays null until the first setData, so the list shows zero rows.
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
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_contact, null);
				holder.imgAvatar = (CircleImageView) convertView
						.findViewById(R.id.img_avatar);
				holder.catalog = (TextView) convertView
						.findViewById(R.id.catalog);
				holder.txtName = (TextView) convertView
						.findViewById(R.id.txt_name);
				holder.txtDepartment = (TextView) convertView
						.findViewById(R.id.txt_department);
				holder.imgArrow = (ImageView) convertView
						.findViewById(R.id.img_arrow);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.imgArrow.setVisibility(View.GONE);
			// 根据position获取分类的首字母的char ascii值
			int section = getSectionForPosition(position);
			// 如果当前位置等于该分类首字母的Char的位置 ，则认为是第一次出现
			int catalog = getPositionForSection(section);
			// The letter header shows only on the first row of its group. With rows A, A, B, row 2
			// has section 'B' and getPositionForSection returns 2, so its header shows; row 1 gets
			// 0, so its header is hidden. This relies on the list being sorted so that each
			// letter's rows sit together.
			if (position == catalog) {
				holder.catalog.setVisibility(View.VISIBLE);
				holder.catalog.setText(data.get(position).getSortLetters());
			} else {
				holder.catalog.setVisibility(View.GONE);
			}
			ContactBean contactBean = data.get(position);
			imageLoader.displayImage(contactBean.getAvatar(), holder.imgAvatar,
					imageOptions);
			holder.txtName.setText(contactBean.getRealname());
			holder.txtDepartment.setText(contactBean.getDepartmentName());
			return convertView;
		}

		@Override
		public Object[] getSections() {
			return null;
		}

		@Override
		public int getPositionForSection(int sectionIndex) {
			// A linear scan over all rows; getView calls it once per row it draws.
			for (int i = 0; i < getCount(); i++) {
				String sortStr = data.get(i).getSortLetters();
				char firstChar = sortStr.toUpperCase().charAt(0);
				if (firstChar == sectionIndex) {
					return i;
				}
			}
			return -1;
		}

		@Override
		public int getSectionForPosition(int position) {
			// Returns the char code of the sort letter as it is stored, so "B" gives 66.
			return data.get(position).getSortLetters().charAt(0);
		}

		private String getAlpha(String str) {
			// Takes the first non-blank character uppercased, so " bob" gives "B"; any character
			// outside A–Z gives "#".
			String sortStr = str.trim().substring(0, 1).toUpperCase();
			// 正则表达式，判断首字母是否是英文字母
			if (sortStr.matches("[A-Z]")) {
				return sortStr;
			} else {
				return "#";
			}
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}
	}

	/**
	 * 设置联系人的排序字母并按拼音排序，去掉没有姓名的联系人
	 * 
	 * @param contacts
	 * @return
	 */
	private ArrayList<ContactBean> sortContacts(ArrayList<ContactBean> contacts) {
		Log.i(TAG, String.format("contacts==" + contacts));
		// A null or empty list is returned unchanged.
		if (contacts == null || contacts.size() == 0)
			return contacts;
		for (int i = 0; i < contacts.size(); i++) {
			String realname = contacts.get(i).getRealname();
			if (!TextUtils.isEmpty(realname)) {
				String pinyin = characterParser.getSelling(realname);
				// The sort letter is the uppercased first pinyin character, so pinyin "zhangsan"
				// gives "Z"; anything outside A–Z becomes "#".
				String sortString = pinyin.substring(0, 1).toUpperCase();
				if (sortString.matches("[A-Z]")) {
					contacts.get(i).setSortLetters(sortString);
				} else {
					contacts.get(i).setSortLetters("#");
				}
			} else {
				// The list is changed in place. Removing an element shifts the later ones down, so
				// i-- makes the loop check the same index again instead of skipping the next
				// contact.
				contacts.remove(i);
				i--;
			}
		}
		Log.i(TAG, String.format("contacts==" + contacts));
		// 根据a-z进行排序源数据
		Collections.sort(contacts, pinyinComparator);
		return contacts;
	}

	private class LoadDataTask extends AsyncTask<Void, Integer, Void> {
		String keywords;
		ArrayList<ContactBean> loaded;
		public LoadDataTask() {
			// The keyword is read in the constructor on the UI thread, so the background work uses
			// the text as it was when this task was created.
			this.keywords = txtKeywords.getText().toString();
		}

		@Override
		protected void onPreExecute() {
			titleBar.showSync();
		}

		@Override
		protected Void doInBackground(Void... params) {
			ArrayList<ContactBean> list;
			if (!TextUtils.isEmpty(keywords)) {
				// Non-empty text filters through DbHelper.getContacts; empty text loads every
				// contact.
				list = DbHelper.getContacts(keywords);
			} else
				list = DbHelper.getAllContacts();
			loaded = sortContacts(list);
			Log.i(TAG, String.format("contacts: %s", loaded));
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			contacts = loaded;
			log("contacts(onPostExecute): %s", contacts);
			adapter.setData(contacts);
			titleBar.hideSync();
		}
	}
}
