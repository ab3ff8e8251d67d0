/*
 * Provides a popup search box that looks up typed text first among local contacts and, when none
 * match, among Baidu map place suggestions. Each edit runs a SearchTask against DbHelper. A hit or
 * empty text fills the list with contacts; otherwise adapter is set to null and at most one
 * suggestion request is kept in flight through mRequestedKeyword. Replies for stale text are
 * dropped and re-asked, and fresh replies fill the list through a SimpleAdapter. Picking a contact
 * hands it to the OnSelectListener directly; picking a suggestion geocodes it and hands over a
 * ContactBean carrying only the location.
 */
package com.belbevik.camera.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.trinea.android.common.util.StringUtils;

import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.belbevik.camera.R;
import com.belbevik.camera.bean.ContactBean;
import com.belbevik.camera.data.DbHelper;
import com.belbevik.camera.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MapSearchView extends PopupWindow implements OnGetSuggestionResultListener ,OnGetGeoCoderResultListener{
	Context context;
	private static final String TAG = "MapSearchView";

	EditText txtKeywords;
	Button btnCancel;
	ListView listView;
	/**
	 * The contact adapter currently shown; null means the list is in suggestion mode, which the
	 * suggestion callback checks before touching the list.
	 */
	SimpleContactAdapter adapter;
	OnSelectListener listener;
	TextView txtNoResult;
	private SimpleAdapter mAdapter;
	private SuggestionSearch mSuggestionSearch = null;
	/** Keyword of the suggestion request in flight, or null when none is pending. */
	private String mRequestedKeyword;
	/**
	 * Rows for the suggestion adapter: "key" is the place name, "mcity" the bare city used for
	 * geocoding, and "city" the city and district shown.
	 */
	private List<Map<String, Object>> mlist = new ArrayList<Map<String, Object>>();
	private double mLatitude;
	private double mLongitude;
	private GeoCoder mSearch = null;//地址搜索
	/** 搜索联系人 */
	TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			Log.i(TAG, "onTextChanged");
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			Log.i(TAG, "beforeTextChanged");
		}

		@Override
		public void afterTextChanged(Editable s) {
			Log.i(TAG, "beforeTextChanged");
			// Every edit starts its own background contact query with the full current text.
			new SearchTask(s.toString()).execute();
		}
	};

	private class SearchTask extends AsyncTask<Void, Integer, Void> {
		String keywords;
		ArrayList<ContactBean> mContacts;

		public SearchTask(String keywords) {
			this.keywords = keywords;
		}

		@Override
		protected Void doInBackground(Void... params) {
			mContacts = DbHelper.getContacts(keywords);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// && binds tighter than ||, so contacts are shown when the query found some, or when
			// the text is empty. A null result then gives zero rows through getCount. E.g. ""
			// shows contacts, while "zz" with no match falls to suggestions.
			if (mContacts != null && mContacts.size() != 0 || StringUtils.isEmpty(keywords)) {
				txtNoResult.setVisibility(View.GONE);
				adapter = new SimpleContactAdapter(context, mContacts);
				listView.setAdapter(adapter);
			} else {
				// Switches to suggestion mode, so a later suggestion reply may replace the list.
				adapter = null;
				// One request at a time; text typed meanwhile is asked for when the reply comes.
				if (mRequestedKeyword == null) {
					requestSuggestion(keywords);
				}
			}
		}
	};

	private void requestSuggestion(String keyword) {
		// The keyword is recorded before sending; if the SDK reports the request was not sent, it
		// is cleared so the next edit can ask again.
		mRequestedKeyword = keyword;
		if (!mSuggestionSearch.requestSuggestion((new SuggestionSearchOption()).keyword(keyword).city(""))) {
			mRequestedKeyword = null;
		}
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			dismiss();
		}
	};
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The popup closes before the selection is handled; a suggestion pick reports its
			// result later, from onGetGeoCodeResult.
			dismiss();
			if (listener != null) {
				if(parent.getAdapter() instanceof SimpleContactAdapter){
					// SimpleContactAdapter.getItem returns the position, so the contact is read
					// from its list instead.
					ContactBean contact=((SimpleContactAdapter) parent.getAdapter()).getData().get(position);
					listener.onSelect(contact);
				}else{
					@SuppressWarnings("unchecked")
					Map<String, String> map=(Map<String, String>) mAdapter.getItem(position);
					String s=map.get("key");
					mSearch.geocode(new GeoCodeOption()
					.city(map.get("mcity").toString()).address(s.toString()));
				
				}
			}
		}
	};

	public MapSearchView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	private void init() {
		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View mView = mInflater.inflate(R.layout.view_map_search, null);
		setContentView(mView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable is needed for the popup's EditText to take keyboard input.
		setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		setBackgroundDrawable(dw);

		txtKeywords = (EditText) mView.findViewById(R.id.txt_keywords);
		btnCancel = (Button) mView.findViewById(R.id.btn_cancel);
		listView = (ListView) mView.findViewById(R.id.listView);
		txtNoResult = (TextView) mView.findViewById(R.id.txt_no_result);

		txtKeywords.addTextChangedListener(textWatcher);
		btnCancel.setOnClickListener(onClickListener);
		listView.setOnItemClickListener(onItemClickListener);
		Utils.showSoftInput(context, txtKeywords);
		// Both Baidu search objects report back to this popup and are released only by onDestroy.
		mSuggestionSearch = SuggestionSearch.newInstance();// 创建搜索类
		mSuggestionSearch.setOnGetSuggestionResultListener(this);

		mSearch=GeoCoder.newInstance();// 创建搜索类
		mSearch.setOnGetGeoCodeResultListener(this);
	}

	public void setOnSelectListener(OnSelectListener listener) {
		this.listener = listener;
	}

	class SimpleContactAdapter extends BaseAdapter {
		private static final String TAG = "SimpleContactAdapter";
		private Context context;
		private ArrayList<ContactBean> data;
		private int resource = R.layout.item_contact;
		ImageLoader imageLoader = ImageLoader.getInstance();
		DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.showImageOnLoading(R.drawable.head)
				.showImageForEmptyUri(R.drawable.head)
				.showImageOnFail(R.drawable.head).cacheInMemory(true)
				.cacheOnDisk(true).build();

		public SimpleContactAdapter(Context context, ArrayList<ContactBean> data) {
			this.context = context;
			this.data = data;
		}

		public void setData(ArrayList<ContactBean> data) {
			this.data = data;
		}

		public ArrayList<ContactBean> getData() {
			return data;
		}

		@Override
		public int getCount() {
			return data == null ? 0 : data.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycled rows reuse their ViewHolder, so every field is set again below.
			if (convertView != null) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				convertView = LayoutInflater.from(context).inflate(resource,
						null);
				holder = new ViewHolder();
				holder.imgAvatar = (ImageView) convertView
						.findViewById(R.id.img_avatar);
				holder.txtName = (TextView) convertView
						.findViewById(R.id.txt_name);
				holder.txtDepartment = (TextView) convertView
						.findViewById(R.id.txt_department);
				convertView.setTag(holder);
			}
			ContactBean contact = data.get(position);
			holder.txtName.setText(contact.getRealname());
			holder.txtName.setBackgroundDrawable(null);
			holder.txtDepartment.setText(contact.getDepartmentName());

			imageLoader.displayImage(contact.getAvatar(), holder.imgAvatar,
					imageOptions);

			return convertView;
		}

		class ViewHolder {
			ImageView imgAvatar;
			TextView txtName, txtDepartment;
		}
	}

	public interface OnSelectListener {
		void onSelect(ContactBean contact);
	}

	@Override
	public void onGetSuggestionResult(SuggestionResult res) {
		// The pending slot is freed first, so a follow-up request can be sent from this callback.
		// E.g. "ab" is in flight and "abc" is typed, so its SearchTask skips sending; when the
		// "ab" reply arrives it is dropped and "abc" is requested.
		String requested = mRequestedKeyword;
		mRequestedKeyword = null;
		String current = txtKeywords.getText().toString();
		if (!current.equals(requested)) {
			// A reply for earlier text is dropped; the current text is asked for instead.
			if (adapter == null && !StringUtils.isEmpty(current)) {
				requestSuggestion(current);
			}
			return;
		}
		// 获取在线建议检索结果
		if (adapter == null) {
			mlist.clear();
			// A reply with no data shows an empty list with the no-result label. Suggestions with
			// a null key are skipped below, which can also leave the list empty.
			if (res == null || res.getAllSuggestions() == null) {
				mAdapter = new SimpleAdapter(context, mlist,
						R.layout.item_contact, new String[] { "img_avatar",
								"key", "city" }, new int[] {
								R.id.img_avatar, R.id.txt_name,
								R.id.txt_department });
				listView.setAdapter(mAdapter);
				txtNoResult.setVisibility(View.VISIBLE);
				return;
			}
			for (SuggestionResult.SuggestionInfo info : res.getAllSuggestions()) {
				if (info.key != null) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("img_avatar", R.drawable.map_h);
					map.put("key", info.key);
					map.put("mcity", info.city);
					map.put("city", info.city + " " + info.district);
					mlist.add(map);
				}
			}
			txtNoResult.setVisibility(View.GONE);
			mAdapter = new SimpleAdapter(context, mlist, R.layout.item_contact,
					new String[] { "img_avatar", "key", "city" }, new int[] {
							R.id.img_avatar, R.id.txt_name,
							R.id.txt_department });
			listView.setAdapter(mAdapter);
		}
	}
	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		// Failed or null geocode results are dropped and the listener is not called.
		if (result == null
				|| result.error != SearchResult.ERRORNO.NO_ERROR) {
			return;
		}
		mLatitude=result.getLocation().latitude;
		mLongitude=result.getLocation().longitude;
		if(listener!=null){
			// The listener gets a new ContactBean with only latitude and longitude set.
			ContactBean contact = new ContactBean();
			contact.setLat(mLatitude);
			contact.setLng(mLongitude);
			listener.onSelect(contact);
		}
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
	}

	/**
	 * This is not a PopupWindow callback, so it runs only when called; afterwards neither search
	 * object may be used.
	 */
	protected void onDestroy() {
		mSuggestionSearch.destroy();
		mSearch.destroy();
	}
}
