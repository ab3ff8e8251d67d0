/*
 * Uploads one news item. It reloads the bean from the database by id and, when its status is 0 or
 * 4, uploads its media and then adds the item on the server. Success stores the returned news id
 * and status 2. Failure stores status 4, which this job's status check accepts again on a later
 * run. EventPostManu reports 1 when the job is added, and 3 with the posted flag when it finishes
 * or is cancelled.
 */
package com.belbevik.camera.jobs;

import android.content.Context;
import android.util.Log;

import com.belbevik.camera.CameraApplication;
import com.belbevik.camera.bean.ManuMediasBean;
import com.belbevik.camera.bean.NewsBean;
import com.belbevik.camera.data.DbHelper;
import com.belbevik.camera.data.Global;
import com.belbevik.camera.events.EventPostManu;
import com.belbevik.camera.jobqueue.Job;
import com.belbevik.camera.jobqueue.Priority;
import com.belbevik.camera.server.Server;
import com.belbevik.camera.server.UploadNewsMediaThread;
import com.belbevik.camera.utils.Utils;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class PostNewsJob extends Job {

	private static final String TAG = "PostNewsJob";
	private boolean running = false;
	private Context context;
	private NewsBean newsBean;
	private ArrayList<ManuMediasBean> list;
	private ManuMediasBean medias;

	public PostNewsJob(Context context, NewsBean newsBean) {
		super(new Params(Priority.MID).requireNetwork().groupBy("news"));
		Log.i(TAG, "PostNewsJob");
		this.context = context;
		this.newsBean = newsBean;
	}

	@Override
	public void onAdded() {
		Log.i(TAG, String.format("onAdded, news: %s", newsBean));
		EventBus.getDefault().post(
				new EventPostManu(1,
						1, false));
		// If there is no network when the job is added, every job in the application's job manager
		// is cleared.
		if (!Global.isNetworkAvailable(context))
			CameraApplication.getInstance().getJobManager()
					.clear();
	}

	@Override
	public void onRun() throws Throwable {
		Log.i(TAG, "onRun");
		running = true;
		boolean posted = false;
		// Reloading picks up the stored status, so an item already posted with status 2 is
		// skipped. If the lookup returns null, only the final event is posted, with posted false.
		newsBean=DbHelper.getOneNewById(newsBean.getId());
		Log.i(TAG, "newsbean:" + newsBean);
		if(null != newsBean ){
			list = new ArrayList<ManuMediasBean>();
			if(newsBean.getUploadStatus() == 0 || 
					newsBean.getUploadStatus() == 4){
				list = new UploadNewsMediaThread(context, newsBean).execute().get();
				String batchno = Utils.getUUID();
				int num = Server.addNews(newsBean, list,
						batchno);
				if (num > 0) {
					newsBean.setNewsId(num);
					newsBean.setUploadStatus(2);
					posted = true;
					newsBean.save();
				} else {
					newsBean.setUploadStatus(4);
					newsBean.save();
				}
			}
		}
		running = false;
		EventBus.getDefault().post(
				new EventPostManu(1,
						3, posted));
	}

	@Override
	protected boolean shouldReRunOnThrowable(Throwable throwable) {
		Log.i(TAG, "shouldReRunOnThrowable");
		return false;
	}

	@Override
	protected void onCancel() {
		Log.i(TAG, "onCancel");
		this.running = false;
		EventBus.getDefault().post(
				new EventPostManu(1,
						3, false));
	}

	@Override
	public boolean isRunning() {
		return this.running;
	}

}
