/*
 * Shows a tabbed pager of ClueFragment pages, one per category stored as JSON in the "clue_type"
 * preference. The JSON is parsed into a CommonBean list in onCreate; FramentAdapter builds each
 * page from an entry's id and labels its tab with the entry's name. Leaving by the title-bar back
 * icon or the back key posts an EventPushTime with code 100 and the current Unix time in seconds,
 * then finishes.
 */
package com.belbevik.camera.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.fasterxml.jackson.core.type.TypeReference;
import com.belbevik.camera.R;
import com.belbevik.camera.bean.CommonBean;
import com.belbevik.camera.data.Global;
import com.belbevik.camera.events.EventPushTime;
import com.belbevik.camera.fragment.ClueFragment;
import com.belbevik.camera.utils.JacksonMapper;
import com.belbevik.camera.view.TitleBar;
import com.viewpagerindicator.TabPageIndicator;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class ClueActivity extends FragmentActivity {

	@ViewById
	TitleBar titleBar;
	@ViewById
	TabPageIndicator tabIndicator;
	@ViewById
	ViewPager viewPager;

	private String localData;

	/**
	 * Stays null when the preference is empty or parsing fails; getCount then returns 0, so no
	 * pages or titles are requested.
	 */
	private ArrayList<CommonBean> columnList;
	private FramentAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clue);
		titleBar.setLeftIcon(R.drawable.bt_shape_back);
		titleBar.setOnLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Dividing milliseconds by 1000 gives whole seconds.
				EventBus.getDefault().post(
						new EventPushTime(100, System.currentTimeMillis() / 1000));
				finish();
			}
		});
		titleBar.setMiddleText("线索库");
		localData = Global.getPref(getApplicationContext(),
				"clue_type", "");

		if (!TextUtils.isEmpty(localData)) {
			try {
				columnList = JacksonMapper.getInstance().readValue(localData,
						new TypeReference<ArrayList<CommonBean>>() {
						});
			} catch (IOException e) {
				// A parse failure only prints the trace, leaving columnList null and the pager
				// empty.
				e.printStackTrace();
			}

		}
		adapter = new FramentAdapter(getSupportFragmentManager());
		viewPager.setAdapter(adapter);
		// Attached after the pager has its adapter, so the indicator can read the page titles.
		tabIndicator.setViewPager(viewPager);
		tabIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The key is still passed to super after finishing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			EventBus.getDefault().post(
					new EventPushTime(100, System.currentTimeMillis() / 1000));
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	class FramentAdapter extends FragmentStatePagerAdapter {

		public FramentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			ClueFragment f = new ClueFragment();
			Bundle args = new Bundle();
			// Each page receives its category id under "id" in the fragment arguments.
			args.putInt("id", columnList.get(position).getId());
			f.setArguments(args);
			return f;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Fragment f = (Fragment) super
					.instantiateItem(container, position);
			// Every fragment the pager instantiates or reattaches has onResume called directly,
			// not only when the activity resumes.
			f.onResume();
			return f;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Only reachable while getCount is above zero, so the modulo never divides by zero.
			return columnList.get(position % columnList.size()).getName();
		}

		@Override
		public int getCount() {
			return columnList != null && columnList.size() > 0 ? columnList
					.size() : 0;
		}
	}
}
