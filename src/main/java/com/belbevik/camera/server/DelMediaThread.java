/*
 * Deletes one manuscript on the server while a loading dialog is shown. onPreExecute shows the
 * dialog and posts a state 1 event. doInBackground calls Server.delOneNewsData with the
 * manuscript's rid. onPostExecute dismisses the dialog, posts the outcome with the manuscript and
 * shows a short toast. On success it also removes the local copy by rid.
 */
package com.belbevik.camera.server;

import android.content.Context;
import android.os.AsyncTask;

import com.belbevik.camera.R;
import com.belbevik.camera.bean.ManuBean;
import com.belbevik.camera.data.DbHelper;
import com.belbevik.camera.events.EventDeleteManu;
import com.belbevik.camera.utils.Utils;
import com.belbevik.camera.view.LoadingDialog;

import de.greenrobot.event.EventBus;

public class DelMediaThread extends AsyncTask<Void, Integer, Void> {
    private Context context;
    private ManuBean manuBean;
    private boolean result;
    private LoadingDialog loadingDialog;

    public DelMediaThread(Context context, ManuBean manuBean) {
        this.context = context;
        this.manuBean = manuBean;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        loadingDialog = LoadingDialog.createDialog(context);
        loadingDialog.setMessage(context.getString(R.string.deleting));
        loadingDialog.show();

        EventBus.getDefault().post(new EventDeleteManu(1));
    }

    @Override
    protected Void doInBackground(Void... params) {
        // The outcome is kept in a field because the task's result type is Void; onPostExecute
        // reads it on the UI thread.
        result = Server.delOneNewsData(manuBean.getRid());

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        loadingDialog.dismiss();
        EventBus.getDefault().post(new EventDeleteManu(3, result, manuBean));

        if (result) {
            Utils.showToastTime(context, R.string.delete_success, 500);
            // The local row is removed only after the server confirms; on failure it stays.
            DbHelper.delProgressManuByRid(manuBean.getRid());
        } else {
            Utils.showToastTime(context, R.string.delete_fail, 500);
        }
    }
}
