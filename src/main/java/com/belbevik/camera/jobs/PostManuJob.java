/*
 * Walks the task's manus; for each one still at upload status 0, it uploads the media and then
 * adds the manu on the server with a fresh batch number. Success stores the returned rid and
 * status 2. Failure saves a type 2, action 3 LocalTaskInfo. The task is saved after the loop
 * whatever happens, and result ends up true if at least one manu was added.
 */
package com.belbevik.camera.jobs;

import android.content.Context;
import android.util.Log;

import com.belbevik.camera.bean.LocalTaskInfo;
import com.belbevik.camera.bean.ManuBean;
import com.belbevik.camera.bean.ManuMediasBean;
import com.belbevik.camera.bean.TaskBean;
import com.belbevik.camera.events.EventPostManu;
import com.belbevik.camera.jobqueue.Job;
import com.belbevik.camera.jobqueue.Priority;
import com.belbevik.camera.server.Server;
import com.belbevik.camera.server.UploadMediaThread;
import com.belbevik.camera.utils.Utils;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * Uploads each manu's media, then creates the manu on the server under the task's rid. Posts
 * state 1 at the start and state 3 with the result at the end.
 */
public class PostManuJob extends Job {

	private static final String TAG = "PostManuJob";
	private boolean running = false;
	private Context context;
	private TaskBean task;
	private ArrayList<ManuBean>manus;
	private ArrayList<ManuMediasBean> list;
	private ManuMediasBean medias;
	
	public PostManuJob(Context context, TaskBean task, ArrayList<ManuBean> manus) {
		super(new Params(Priority.MID).requireNetwork().groupBy("manu"));
		Log.i(TAG, "PostManuJob");
		this.context = context;
		this.task = task;
		this.manus = manus;
	}
	
	@Override
	public void onAdded() {
		Log.i(TAG, String.format("onAdded, task: %s, manus: %s",  task, manus));
	}

	@Override
	public void onRun() throws Throwable {
		Log.i(TAG, "onRun");
		running = true;
		EventBus.getDefault().post(new EventPostManu(1));
		boolean result = false;
		Log.i(TAG, "manus>>>"+manus);
		if(null != manus ){
			// The loop runs over a shallow copy, so changes made elsewhere to the list itself do
			// not disturb it.
			ArrayList<ManuBean> clonedManus = 
					(ArrayList<ManuBean>) manus.clone();
			for(ManuBean manu:clonedManus){
				list = new ArrayList<ManuMediasBean>();
				Log.i(TAG,String.format("save, manu.getId(): %s, manu: %s", manu.getId(), manu));
				if(manu.getUploadStatus() == 0){
					// get() waits for the media upload to finish, so addManu receives the uploaded
					// media list for this manu.
					list = new UploadMediaThread(context, manu).execute().get();
					String batchno = Utils.getUUID();
					int manuRid = Server.addManu(task.getRid(), manu, 
							list, batchno);
					Log.i(TAG,String.format("manu.getId(): %s, manu.getRid(): %s, manuRid: %s", manu.getId(), manu.getRid(), manuRid));
					// A positive id from addManu means the manu was created; 0 or less is handled
					// as a failure.
					if(manuRid > 0){
						manu.setRid(manuRid);// Post successed
						result = true;
						manu.setUploadStatus(2);
						manu.save();
					}else{
						LocalTaskInfo taskInfo = new LocalTaskInfo();
						// Here rid holds the task's local id.
						taskInfo.setRid(task.getId().intValue());
						taskInfo.setType(2);
						taskInfo.setAction(3);
						taskInfo.save();
					}
				}else{
					if(manu.getId() == null){
						Log.i(TAG,"save, [ 2 ]");
					}else{
						Log.i(TAG,"save, [ 3 ]");
					}
				}
				
			}
		}
		// Runs even when manus is null or every upload failed.
		task.save();
		running = false;
		EventBus.getDefault().post(new EventPostManu(1, 3, result));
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
		EventBus.getDefault().post(new EventPostManu(1, 3, false));
	}

	@Override
	public boolean isRunning() {
		return this.running;
	}

}
