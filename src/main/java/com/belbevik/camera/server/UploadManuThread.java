/*
 * Submits a manu with its already uploaded media under a task, then either stores the server rid
 * on the manu or queues a retry entry. Online, Server.addManu gets the task's server rid, the
 * manu, the media list and a UUID made once in the constructor. A positive rid is stored on the
 * manu with upload status 2 and saved. A non-positive rid or no network queues a LocalTaskInfo of
 * type 2, action 3 instead.
 */
package com.belbevik.camera.server;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.belbevik.camera.bean.LocalTaskInfo;
import com.belbevik.camera.bean.ManuBean;
import com.belbevik.camera.bean.ManuMediasBean;
import com.belbevik.camera.bean.TaskBean;
import com.belbevik.camera.data.Global;
import com.belbevik.camera.utils.Utils;

import java.util.ArrayList;

public class UploadManuThread extends AsyncTask<Void, Integer, Integer> {

	private Context context;

	private TaskBean taskBean;

	private ManuBean manu;

	private ArrayList<ManuMediasBean> list;

	private String uuid;

	private static final String TAG = "UploadManuThread";

	private int rid = 0;

	public UploadManuThread(Context context, TaskBean taskBean, ManuBean manu, ArrayList<ManuMediasBean> list) {
		this.context = context;
		this.taskBean = taskBean;
		this.manu = manu;
		this.list = list;
		this.uuid = Utils.getUUID();
	}

	@Override
	protected Integer doInBackground(Void... arg0) {
		if (Global.isNetworkAvailable(context)) {
			rid = Server.addManu(taskBean.getRid(), manu, list, uuid);
			Log.i(TAG, String.format("taskRid: %s", taskBean.getRid()));
			Log.i(TAG, String.format("manu.getId(): %s, manu.getRid(): %s, manuRid: %s", manu.getId(), manu.getRid(),
					rid));
			// A non-positive rid means failure and is also what doInBackground returns; offline
			// the field keeps its initial 0.
			if (rid > 0) {
				manu.setRid(rid);
				manu.setUploadStatus(2);
				manu.save();
			} else {
				saveToDb();
			}
		} else {
			saveToDb();
		}
		return rid;
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
	}

	private void saveToDb() {
		LocalTaskInfo localTaskInfo = new LocalTaskInfo();
		// The queued entry stores the task's local id, not its server rid, in its rid field.
		localTaskInfo.setRid(taskBean.getId().intValue());
		localTaskInfo.setType(2);
		localTaskInfo.setAction(3);
		localTaskInfo.save();
	}
}
