/*
 * Deletes one manu that is marked as locally deleted. It removes the manu's database row, then
 * tries the delete on the server. If there is no network or the server call fails, it writes a
 * type 2, action 2 LocalTaskInfo so that LocalTaskJob can call Server.deleteManu again later. A
 * manu with no rid but a positive local id is only removed from the database. It posts
 * EventDeleteManu 1 at the start, and 3 with the result at the end or on cancel.
 */
package com.belbevik.camera.jobs;

import android.content.Context;
import android.util.Log;

import com.belbevik.camera.bean.LocalTaskInfo;
import com.belbevik.camera.bean.ManuBean;
import com.belbevik.camera.data.DbHelper;
import com.belbevik.camera.data.Global;
import com.belbevik.camera.events.EventDeleteManu;
import com.belbevik.camera.jobqueue.Job;
import com.belbevik.camera.jobqueue.Priority;
import com.belbevik.camera.server.Server;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

public class DeleteManuJob extends Job {

	private static final String TAG = "DeleteManuJob";
	private boolean running = false;
	
	Context context;
	ManuBean manu;
	
	public DeleteManuJob(Context context, ManuBean manu) {
		super(new Params(Priority.MID).requireNetwork().groupBy("manu"));
		Log.i(TAG, "DeleteManuJob");
		this.context = context;
		this.manu = manu;
	}
	
	@Override
	public void onAdded() {
		Log.i(TAG, String.format("onAdded,  manu: %s",  manu));
	}

	@Override
	public void onRun() throws Throwable {
		Log.i(TAG, "onRun");
		running = true;
		EventBus.getDefault().post(new EventDeleteManu(1));
		boolean result = false;
		// Acts only when getIsdel() is 0 and getIsLocDel() is 1; a null manu or any other flags
		// fall through and post a false result.
		if (manu != null && manu.getIsdel() == 0 && manu.getIsLocDel() == 1) {
			if (manu.getRid() > 0) {
				// The local row is removed first, so it is gone even when the server call fails
				// and a retry task is queued instead.
				DbHelper.deleteManuByRid(manu.getRid());
				if (Global.isNetworkAvailable(context)) {
					// Server delete manu
					result = Server.deleteManu(manu.getRid());
					if (result == false) {
						saveToDb(manu);
					}
				}
				else {
					saveToDb(manu);
				}
			}
			else if (manu.getId() > 0L) {
				DbHelper.deleteManuById(manu.getId());
				result = true;
			}
		}
		running = false;
		EventBus.getDefault().post(new EventDeleteManu(3, result));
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
		EventBus.getDefault().post(new EventDeleteManu(3, false));
	}

	@Override
	public boolean isRunning() {
		return this.running;
	}
	
	private void saveToDb(ManuBean manu){
		LocalTaskInfo tast = new LocalTaskInfo();
		tast.setAction(2);
		tast.setType(2);
		tast.setRid(manu.getRid());
		tast.save();
	}

}
