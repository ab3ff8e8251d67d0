/*
 * Shows a map with the device's live position and one marker per stored contact whose coordinates
 * are both positive. onCreate loads contacts from DbHelper, then init configures the map, starts a
 * LocationClient that reports every 1000 ms, and draws markers through addOverlay. Each location
 * fix updates the position dot, recenters the map only while isFirstLoc is set, and saves lat/lon
 * to preferences. The refresh button runs UpdateTask, which fetches and saves contacts off the UI
 * thread, then redraws markers and recenters on the saved position. Tapping a marker opens a popup
 * for the contact stored in that marker's extra bundle.
 */
package com.belbevik.camera.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.belbevik.camera.R;
import com.belbevik.camera.bean.ContactBean;
import com.belbevik.camera.data.DbHelper;
import com.belbevik.camera.data.Global;
import com.belbevik.camera.server.Server;
import com.belbevik.camera.utils.Utils;
import com.belbevik.camera.view.MapSearchView;
import com.belbevik.camera.view.map.ContactInfoWindowView;
import com.belbevik.camera.view.map.ContactOverlayView;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class MapActivity extends Activity {
	private static final String TAG = MapActivity.class.getSimpleName();

	Context context;
	
	@ViewById
	Button btnRefresh, btnSearch;
	
	BitmapDescriptor mCurrentMarker;
	
	// location
	private BaiduMap mBaiduMap;
	private MapView mMapView;
	private InfoWindow mInfoWindow;
	
	LocationClient mLocClient;
	private MyLocationConfiguration.LocationMode mCurrentMode;
	
	/**
	 * True means the next fix recenters the map; the listener clears it, and UpdateTask sets it
	 * again after a refresh.
	 */
	boolean isFirstLoc = true; // 是否首次定位
	
	/**
	 * Markers currently on the map; addOverlay replaces the list, and image callbacks check
	 * membership in it to skip markers from an earlier pass.
	 */
	ArrayList<Marker> markers;
	/**
	 * Assigned in onCreate on the UI thread and in UpdateTask.doInBackground on a worker thread;
	 * read by addOverlay.
	 */
	ArrayList<ContactBean> mContacts;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_map);
		
		context = this;
		
		mMapView = (MapView) findViewById(R.id.mapView);
		mBaiduMap = mMapView.getMap();
		
		// Must be loaded before init, because init ends with addOverlay, which reads this list.
		mContacts = DbHelper.getAllContacts();
		
		init();
	}

	void init() {
		mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
		mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
				mCurrentMode, true, mCurrentMarker));
		
		// hide zoom control
		int count = mMapView.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = mMapView.getChildAt(i);
            if (child instanceof ZoomControls) {
                child.setVisibility(View.INVISIBLE);
                break;
            }
        }
		
		mBaiduMap.setMyLocationEnabled(true);
		
		mBaiduMap.setOnMarkerClickListener(onMarkerClickListener);
		mBaiduMap.setOnMapClickListener(onMapClickListener);
		mBaiduMap.setOnMapStatusChangeListener(onMapStatusChangeListener);
		
		// The 0 default means nothing is saved yet, so only a pair with both values above zero
		// recenters the map before the first fix arrives.
		double lat = Global.getPref(context, "lat", 0f);
		double lon = Global.getPref(context, "lon", 0f);
		if(lat > 0 && lon > 0) {
			moveTo(lat, lon);
		}
		
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(locationListener);
		
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setCoorType("bd09ll");
		// A 1000 ms span makes onReceiveLocation fire repeatedly, so preferences are rewritten on
		// every fix, not just the first.
		option.setScanSpan(1000);
		mLocClient.setLocOption(option);
		mLocClient.start();
		
		addOverlay();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The listener is detached and the client stopped before the map view is destroyed, so no
		// fix is delivered to a torn-down map.
		mLocClient.unRegisterLocationListener(locationListener);
		mLocClient.stop();
		mMapView.onDestroy();
	}
	
	@Click
	void btnBack() {
		finish();
	}
	
	@Click
	void btnRefresh() {
		new UpdateTask().execute();
	}
	
	@Click
	void btnSearch() {
		MapSearchView mapSearchView = new MapSearchView(context);
		mapSearchView.setOnSelectListener(new MapSearchView.OnSelectListener() {
			
			@Override
			public void onSelect(ContactBean contact) {
				moveTo(contact.getLat(), contact.getLng());
			}
		});
		mapSearchView.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				// The keyboard is hidden 100 ms after dismissal, posted to the current thread's
				// Handler instead of being run inside the dismiss callback.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						Utils.hideSoftInput(MapActivity.this);
					}
				}, 100);
			}
		});
		mapSearchView.showAtLocation((View) findViewById(R.id.main), Gravity.TOP, 0, 0);
	}
	
	/**
	 * 定位SDK监听函数
	 */
	private BDLocationListener locationListener = new BDLocationListener() {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if(location == null || mMapView == null) {
				return;
			}
			Log.i(TAG, String.format("onReceiveLocation, latitude: %s, longitude: %s", location.getLatitude(), location.getLongitude()));
			
			double lat = location.getLatitude();
			double lng = location.getLongitude();
			
			// Accuracy is the fix's radius; the heading is a fixed 100 rather than one taken from
			// the fix.
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					.direction(100).latitude(lat)
					.longitude(lng).build();
			mBaiduMap.setMyLocationData(locData);
			if (isFirstLoc) {
				isFirstLoc = false;
				
				moveTo(lat, lng);
			}
			
			// The values are narrowed to float, so near latitude 40 the step between storable
			// values is about 0.000004 degrees.
			Global.setPref(context, "lat", (float)lat);
			Global.setPref(context, "lon", (float)lng);
		}
		
		public void onReceivePoi(BDLocation poiLocation) {
		}
	};
	
	/**
	 * Animates only the map center; zoom and rotation stay as they are.
	 */
	private void moveTo(double lat, double lng) {
		LatLng ll = new LatLng(lat, lng);
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
		mBaiduMap.animateMapStatus(u);
	}
	
	private BaiduMap.OnMarkerClickListener onMarkerClickListener = new BaiduMap.OnMarkerClickListener() {
		
		@Override
		public boolean onMarkerClick(final Marker marker) {
			// Relies on addOverlay having attached a Bundle under the key "contact" to every
			// marker, including replacement markers.
			ContactBean contact = (ContactBean) marker.getExtraInfo().getSerializable("contact");
			
			final ContactInfoWindowView popupView = new ContactInfoWindowView(context, contact);
			// The geographic position is projected to screen pixels so the popup appears at the
			// marker; returning true consumes the tap.
			Point p = mBaiduMap.getProjection().toScreenLocation(marker.getPosition());
			popupView.show(mMapView, 0, p.x, p.y);
			
			return true;
		}
	};
	
	private BaiduMap.OnMapClickListener onMapClickListener = new BaiduMap.OnMapClickListener() {
		
		@Override
		public boolean onMapPoiClick(MapPoi mapPoi) {
			Log.i(TAG, String.format("onMapPoiClick, mapPoi: %s, name: %s", mapPoi, mapPoi.getName()));
			mBaiduMap.hideInfoWindow();
			// Returning false leaves the POI tap unconsumed after the info window is hidden.
			return false;
		}
		
		@Override
		public void onMapClick(LatLng latLng) {
			Log.i(TAG, "onMapClick");
			mBaiduMap.hideInfoWindow();
		}
	};
	
	private BaiduMap.OnMapStatusChangeListener onMapStatusChangeListener = new BaiduMap.OnMapStatusChangeListener() {
		/**
		 * 手势操作地图，设置地图状态等操作导致地图状态开始改变。
		 * @param status 地图状态改变开始时的地图状态
		 */
		public void onMapStatusChangeStart(MapStatus status) {
			Log.i(TAG, "onMapStatusChangeStart");
			mBaiduMap.hideInfoWindow();
		}
		/**
		 * 地图状态变化中
		 * @param status 当前地图状态
		 */
		public void onMapStatusChange(MapStatus status) {
			Log.i(TAG, "onMapStatusChange");
		}
		/**
		 * 地图状态改变结束
		 * @param status 地图状态改变结束后的地图状态
		 */
		public void onMapStatusChangeFinish(MapStatus status) {
			Log.i(TAG, "onMapStatusChangeFinish");
		}
		};
	
	/**
	 * Shows a blocking dialog, fetches contacts from Server and stores them on a worker thread,
	 * then redraws markers on the UI thread.
	 */
	private class UpdateTask extends AsyncTask<Void, Integer, Void> {
		private ProgressDialog progressDialog;
		
		@Override
        protected void onPreExecute() {
            // Indeterminate and not cancelable, so the user waits until onPostExecute dismisses
            // it.
            progressDialog = ProgressDialog.show(context, null, getString(R.string.loading), true, false);
        }
		
		@Override
		protected Void doInBackground(Void... params) {
			
			ArrayList<ContactBean> remoteContacts = Server.getContacts();
			Log.i(TAG, String.format("remoteContacts: %s", remoteContacts));
			
			DbHelper.saveContacts(remoteContacts);
			
			mContacts = DbHelper.getAllContacts();
			
			return null;
		}
		
		@Override
		protected void onPostExecute(final Void result) {
			progressDialog.dismiss();
			
			// Lets the next location fix recenter the map again after the refresh.
			isFirstLoc = true;
			
			addOverlay();
			
			double lat = Global.getPref(context, "lat", 0f);
			double lon = Global.getPref(context, "lon", 0f);
			if(lat > 0 && lon > 0) {
				moveTo(lat, lon);
			}
			
			// A null or empty list after the refresh is reported as failure, even if the server
			// call itself returned.
			if(mContacts != null && mContacts.size() > 0) {
				Toast.makeText(context, R.string.contacts_update_success, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(context, R.string.contacts_update_fail, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Z-index for new markers; it grows by one per placed marker and is never reset, so later
	 * markers, including those from later refreshes, draw above earlier ones.
	 */
	int z = 1;
	/**
	 * 添加view来作为覆盖物
	 */
	private void addOverlay() {
		// With no contact list the old markers are left untouched.
		if(mContacts == null) {
			return;
		}
		// Old markers are removed from the map before a new list is built, so a refresh does not
		// stack duplicates.
		if(markers != null && markers.size() > 0) {
			for(Marker marker : markers) {
				marker.remove();
			}
		}
		
		markers = new ArrayList<Marker>();

		for(ContactBean contact : mContacts) {
			// Contacts with a zero or negative latitude or longitude get no marker; 0 also stands
			// for an unknown coordinate.
			if(contact.getLat() <= 0 || contact.getLng() <= 0) {
				continue;
			}
			
			final ContactOverlayView overlayView = new ContactOverlayView(context, contact);
			
			
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			overlayView.setLayoutParams(params);
			
			final LatLng position = new LatLng(contact.getLat(), contact.getLng());
			// fromView captures the view as it is now, before its image has loaded, so the icon
			// must be rebuilt once loading completes.
			BitmapDescriptor bd1 = BitmapDescriptorFactory.fromView(overlayView);
			OverlayOptions oo1 = new MarkerOptions().position(position).icon(bd1).zIndex(z).draggable(true);
			
			// The first marker is draggable; the replacement built in onLoadingComplete is not.
			final Marker marker = (Marker) mBaiduMap.addOverlay(oo1);
			final Bundle bundle = new Bundle();
			bundle.putSerializable("contact", contact);
			marker.setExtraInfo(bundle);
			
			markers.add(marker);
			
			ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {
				
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					
				}
				
				@Override
				public void onLoadingFailed(String imageUri, View view,
						FailReason failReason) {
					
				}
				
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					try {
						// If addOverlay has run again, this marker is absent from the new list and
						// the late image is ignored.
						if(!markers.contains(marker)) {
							return;
						}
						BitmapDescriptor bd1 = BitmapDescriptorFactory.fromView(overlayView);
						// z is read when the callback runs, not when the marker was made: with
						// three placed contacts the loop leaves z at 4, so each replacement made
						// after the loop gets zIndex 4 or higher.
						OverlayOptions oo1 = new MarkerOptions().position(position).icon(bd1).zIndex(z);
						
						// The replacement reuses the same position and bundle so marker taps still
						// find the contact; the old marker is then removed from the map.
						Marker marker2 = (Marker) mBaiduMap.addOverlay(oo1);
						marker2.setExtraInfo(bundle);
						
						marker.remove();
						
						// Adding the replacement lets the next addOverlay pass remove it as well.
						markers.add(marker2);
					} catch(Exception e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					
				}
			};
			// Starts the contact's image load; onLoadingComplete above swaps the placeholder
			// marker for one built from the updated view.
			overlayView.displayImage(imageLoadingListener);
			
			
			z++;
		}
	}

}
