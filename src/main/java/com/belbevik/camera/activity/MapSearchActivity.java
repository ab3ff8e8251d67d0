package com.belbevik.camera.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.belbevik.camera.BaseActivity;
import com.belbevik.camera.R;
import com.belbevik.camera.utils.Utils;
import com.belbevik.camera.view.TitleBar;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * Shows a task's address (the "address" extra) on the map: the address is geocoded, as
 * MapSearchView does for a suggestion, and the map moves to a marker there.
 */
@EActivity
public class MapSearchActivity extends BaseActivity implements OnGetGeoCoderResultListener {

	@ViewById
	TitleBar titleBar;
	@ViewById
	MapView mapView;

	private GeoCoder mSearch;

	public MapSearchActivity() {
		super(R.string.main_title);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map_search);
		String address = getIntent().getStringExtra("address");
		titleBar.setLeftIcon(R.drawable.bt_shape_back);
		titleBar.setMiddleText(address);
		titleBar.setOnLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);
		mSearch.geocode(new GeoCodeOption().city("").address(address));
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			Utils.showToast(context, "未找到该地址");
			return;
		}
		LatLng position = result.getLocation();
		ImageView icon = new ImageView(context);
		icon.setImageResource(R.drawable.map_h);
		mapView.getMap().addOverlay(new MarkerOptions().position(position)
				.icon(BitmapDescriptorFactory.fromView(icon)));
		mapView.getMap().animateMapStatus(MapStatusUpdateFactory.newLatLng(position));
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mSearch.destroy();
		mapView.onDestroy();
	}
}
