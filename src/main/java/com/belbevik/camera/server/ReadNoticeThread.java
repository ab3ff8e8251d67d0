/*
 * Marks a notice read and removes it from the local database, then tells the server by notice id,
 * posting pre and finish events around the work. The finish event carries the Boolean from the
 * server call; the local changes are made first and remain even when that call returns false.
 */
package com.belbevik.camera.server;

import android.os.AsyncTask;

import com.belbevik.camera.bean.NoticeBean;
import com.belbevik.camera.data.DbHelper;
import com.belbevik.camera.events.EventReadNoticeFinish;
import com.belbevik.camera.events.EventReadNoticePre;

import de.greenrobot.event.EventBus;

public class ReadNoticeThread extends AsyncTask<NoticeBean, Void, Boolean> {

	@SuppressWarnings("unused")
	private static final String TAG = "ReadNoticeThread";

	@Override
	protected void onPreExecute() {
		EventBus.getDefault().post(new EventReadNoticePre());
	}

	@Override
	protected Boolean doInBackground(NoticeBean... params) {
		NoticeBean noticeBean = params[0];
		DbHelper.setReadNotice(noticeBean);
		DbHelper.deleteNotice(noticeBean);
		return Server.readNotice(noticeBean.getNotice_id());
	}

	@Override
	protected void onPostExecute(Boolean result) {
		EventBus.getDefault().post(new EventReadNoticeFinish(result));
	}

}
