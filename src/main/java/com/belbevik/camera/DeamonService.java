package com.belbevik.camera;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.belbevik.camera.server.UploadPositionThread;

/**
 * Background service started by MainActivity after login: keeps sending the reporter's position
 * (bd09ll, as the map uses) to the server with UploadPositionThread.
 */
public class DeamonService extends Service {

	/** Time between two location fixes, in ms. */
	private static final int SCAN_SPAN = 5 * 60 * 1000;

	private LocationClient mLocClient;

	@Override
	public void onCreate() {
		super.onCreate();
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(locationListener);

		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setCoorType("bd09ll");
		option.setScanSpan(SCAN_SPAN);
		mLocClient.setLocOption(option);
		mLocClient.start();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private BDLocationListener locationListener = new BDLocationListener() {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null) {
				return;
			}
			new UploadPositionThread(String.valueOf(location.getLatitude()),
					String.valueOf(location.getLongitude())).execute();
		}
	};
}
