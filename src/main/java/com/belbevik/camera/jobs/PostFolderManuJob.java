/*
 * Sends each folder manu in the list whose upload status is 0 through Server.uploadFolder. On
 * success the manu is marked status 2. On failure a type 2, action 3 LocalTaskInfo holding its
 * local id is saved. Manus with any other status are only logged. No events are posted, so the
 * running flag is the only outside sign of progress.
 */
package com.belbevik.camera.jobs;

import android.util.Log;

import com.belbevik.camera.bean.FolderManuBean;
import com.belbevik.camera.bean.LocalTaskInfo;
import com.belbevik.camera.bean.ManuMediasBean;
import com.belbevik.camera.jobqueue.Job;
import com.belbevik.camera.jobqueue.Priority;
import com.belbevik.camera.server.Server;
import com.path.android.jobqueue.Params;

import java.util.ArrayList;

public class PostFolderManuJob extends Job {

	private static final String TAG = "PostFolderManuJob";
	private boolean running = false;
	private ArrayList<FolderManuBean>manus;
	
	public PostFolderManuJob(ArrayList<FolderManuBean> manus) {
		super(new Params(Priority.MID).requireNetwork().groupBy("foldermanu"));
		this.manus = manus;
	}
	
	@Override
	public void onAdded() {
		Log.i(TAG,String.format("onAdded,foldermanus: %s",  manus));
	}

	@Override
	public void onRun() throws Throwable {
		Log.i(TAG, "onRun");
		running = true;
		Log.i(TAG, "foldermanus>>>"+manus);
		if(null != manus ){
			// The loop runs over a shallow copy, so changes made elsewhere to the list itself do
			// not disturb it. The beans are still shared with the original list.
			ArrayList<FolderManuBean> clonedManus = 
					(ArrayList<FolderManuBean>) manus.clone();
			for(FolderManuBean manu:clonedManus){
				Log.i(TAG,String.format("save, manu.getId(): %s, manu: %s", manu.getId(), manu));
				if(manu.getUploadStatus() == 0){
					ManuMediasBean mediasBean = Server.uploadFolder(manu);					
					if (null != mediasBean) {
						manu.setUploadStatus(2);
						manu.save();
					} else {
						LocalTaskInfo task = new LocalTaskInfo();
						task.setRid(manu.getId().intValue());
						task.setType(2);
						task.setAction(3);
						task.save();
					}
				}else{
					// Logged only; the two messages tell apart a bean with no local id and one
					// that has one.
					if(manu.getId() == null){
						Log.i(TAG,"save, [ 2 ]");
					}else{
						Log.i(TAG,"save, [ 3 ]");
					}
				}
				
			}
		}
		running = false;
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
	}

	@Override
	public boolean isRunning() {
		return this.running;
	}

}
