package com.belbevik.camera;

import android.app.Application;
import android.text.TextUtils;

import com.activeandroid.ActiveAndroid;
import com.belbevik.camera.bean.UserBean;
import com.belbevik.camera.data.Global;
import com.belbevik.camera.jobqueue.JobManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.path.android.jobqueue.config.Configuration;

/**
 * The app's Application: sets up the database, the image loader and the job queue once, and
 * holds the logged-in user.
 */
public class CameraApplication extends Application {

	private static CameraApplication instance;

	private UserBean currentUser;
	private JobManager jobManager;

	public static CameraApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;

		ActiveAndroid.initialize(this);

		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.defaultDisplayImageOptions(options).build();
		ImageLoader.getInstance().init(config);

		jobManager = new JobManager(this, new Configuration.Builder(this).build());
	}

	/**
	 * The API base, ending in "/": the pref "apiPre" that Server.checkBizcode stores, else
	 * R.string.base_url. Read on every call, never cached.
	 */
	public String getBaseUrl() {
		String apiPre = Global.getPref(this, "apiPre", "");
		if (!TextUtils.isEmpty(apiPre)) {
			return apiPre;
		}
		return getString(R.string.base_url);
	}

	public UserBean getCurrentUser() {
		return currentUser;
	}

	public void setCurrentUser(UserBean currentUser) {
		this.currentUser = currentUser;
	}

	public JobManager getJobManager() {
		return jobManager;
	}
}
