/*
 * Uploads a progress manu in two steps: first its media through a nested UploadMediaThread, then
 * the manu itself via Server.addProgressManu. That call gets the manu's progress type, its task
 * id, the media list and a fresh UUID. Only manus with upload status 0 or 4 are sent, and a
 * positive rid sets status 2 and saves the manu. Afterwards a toast is shown and EventPostManu is
 * posted, whatever the outcome.
 */
package com.belbevik.camera.server;

import android.content.Context;
import android.os.AsyncTask;

import com.belbevik.camera.bean.ManuBean;
import com.belbevik.camera.bean.ManuMediasBean;
import com.belbevik.camera.events.EventPostManu;
import com.belbevik.camera.utils.Utils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

public class UploadProgressManuThread extends AsyncTask<Void, Integer, Void> {

	private ArrayList<ManuMediasBean> list;
	private Context context;
	private int taskRid;
	private int fromType;

	private ManuBean manu;

	public UploadProgressManuThread(Context context, int taskRid, int fromType, ManuBean manu) {
		super();
		this.context = context;
		this.taskRid = taskRid;
		this.fromType = fromType;
		this.manu = manu;
	}

	@Override
	protected Void doInBackground(Void... arg0) {
		if (manu != null) {
			list = new ArrayList<ManuMediasBean>();
			if (manu.getUploadStatus() == 0 || manu.getUploadStatus() == 4) {
				try {
					// The get() call blocks this worker thread until the media upload ends. The
					// inner task goes on the thread pool because, if this task runs on the serial
					// default executor, a second task queued there would wait behind this one
					// forever. If get() throws, list stays the empty list made above, and the manu
					// is submitted without media.
					list = new UploadMediaThread(context, manu).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR).get();
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (ExecutionException e) {
					e.printStackTrace();
				}
				String uuid = Utils.getUUID();
				int rid = Server.addProgressManu(manu.getProgressType(), manu.getTaskId(), manu, list, uuid);
				if (rid > 0) {
					manu.setRid(rid);
					manu.setUploadStatus(2);
					manu.save();
				}
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);

		Utils.showToast(context, "hello");
		EventBus.getDefault().post(new EventPostManu(2, 3, false));
	}

}
