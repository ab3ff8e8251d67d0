package com.belbevik.camera.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.belbevik.camera.view.ParnterInfoView;

import java.util.ArrayList;

/**
 * Pages of the partner dialog, one ParnterInfoView each.
 */
public class PartnerPagerAdapter extends PagerAdapter {

	private ArrayList<ParnterInfoView> views;

	public PartnerPagerAdapter(ArrayList<ParnterInfoView> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(views.get(position));
		return views.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
