/*
 * Shows a paged list of items, fetched from a server into a local database, and lets the user
 * comment on an item or reply to a comment. Pull-to-zoom, load-more, resume and event callbacks
 * set the shared page counter and start a LoadDataTask. That task fetches, stores and rereads the
 * page in the background, then replaces the adapter data for page 1 or appends later pages. Events
 * from the list open the comment box and choose between a plain comment and a reply. btSend saves
 * the comment locally with upload status 0 and queues a PostCommentJob, and network changes either
 * reload stored rows or queue another post job.
 */
package com.belbevik.camera.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ecloud.pulltozoomview.PullToZoomBase;
import com.belbevik.camera.BaseActivity;
import com.belbevik.camera.R;
import com.belbevik.camera.adapter.ManuAdapter3;
import com.belbevik.camera.bean.CommentBean;
import com.belbevik.camera.bean.ContactBean;
import com.belbevik.camera.bean.ManuBean;
import com.belbevik.camera.data.DbHelper;
import com.belbevik.camera.data.Global;
import com.belbevik.camera.events.EventCommentFinished;
import com.belbevik.camera.events.EventNetworkState;
import com.belbevik.camera.events.EventReplyComment;
import com.belbevik.camera.events.EventSendMsg;
import com.belbevik.camera.jobqueue.JobManager;
import com.belbevik.camera.jobs.PostCommentJob;
import com.belbevik.camera.listview.PullToZoomAndLoadMoreListView;
import com.belbevik.camera.listview.XListView;
import com.belbevik.camera.server.Server;
import com.belbevik.camera.view.ManageHeaderView;
import com.belbevik.camera.view.TitleBar;

import java.util.ArrayList;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class ManageActivity extends BaseActivity {

    private static String TAG = "ManageActivity";
    /**
     * Page number the next LoadDataTask copies; 1 makes the result replace the list, higher values
     * append to it.
     */
    int page = 1;

    @ViewById
    PullToZoomAndLoadMoreListView listView;
    @ViewById
    TitleBar titleBar;

    @ViewById
    RelativeLayout layoutComments;
    @ViewById
    EditText txtMessage;

    ManuAdapter3 adapter;
    ManageHeaderView headerView;

    ManuBean manu;
    /**
     * True posts a plain comment on manu, false posts a reply to the author of mCommentBean;
     * hideComments sets it back to true.
     */
    private boolean isMe = true;
    private CommentBean mCommentBean;
    private JobManager jobManager;

    public ManageActivity() {
        super(R.string.main_title);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage);

        init();
    }

    private void init() {
        titleBar.setLeftIcon(R.drawable.bt_shape_back);
        titleBar.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        titleBar.setMiddleText(R.string.interviewer_state);

        // Shared queue that both btSend and the network handler add comment post jobs to.
        jobManager = application.getJobManager();
        listView.setParallax(false);

        headerView = new ManageHeaderView(context);
        listView.setHeaderView(headerView);

        // header height is half the screen width
        DisplayMetrics localDisplayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(localDisplayMetrics);
        int mScreenWidth = localDisplayMetrics.widthPixels;
        // Height is 8 * (width / 16.0f) truncated to int, so a width of 1080 gives 540 and a width
        // of 1081 gives 540 as well.
        AbsListView.LayoutParams localObject = new AbsListView.LayoutParams(mScreenWidth, (int) (8 * (mScreenWidth / 16.0f)));
        listView.setHeaderLayoutParams(localObject);

        listView.setOnPullZoomListener(new PullToZoomBase.OnPullZoomListener() {

            @Override
            public void onPullZooming(int newScrollValue) {
                Log.i(TAG, String.format("onPullZooming, newScrollValue: %s", newScrollValue));
                // Any pull on the header closes an open comment box and its keyboard.
                hideComments();
            }

            @Override
            public void onPullZoomEnd() {
                Log.i(TAG, String.format("onPullZoomEnd"));
                // Releasing the pull restarts from page 1, so the loaded rows replace the list
                // instead of being appended.
                page = 1;
                new LoadDataTask().execute();
            }

        });

        listView.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {
                Log.i(TAG, String.format("onRefresh"));
            }

            @Override
            public void onLoadMore() {
                // Page is raised before the task is built because the task copies page when
                // constructed; after page 1, this loads page 2 and appends it.
                page++;
                new LoadDataTask().execute();
            }
        });

        adapter = new ManuAdapter3(context, true, "");
        listView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Page is reset here, so resuming reloads the list from the first page and replaces it.
        page = 1;
        new LoadDataTask().execute();
    }

    /**
     * Copies the shared page field when created, so a later page change does not decide whether
     * results replace or extend the list.
     */
    private class LoadDataTask extends AsyncTask<Void, Integer, Void> {

        private static final int PROGRESS_READ = 30;
        private ArrayList<ManuBean> manus;
        private boolean localOnly = false;
        /**
         * Field initializers run inside the constructor, so this holds page as it was at new
         * LoadDataTask(), not when doInBackground runs; a page 3 task still appends even if
         * onResume resets page to 1 before it finishes.
         */
        private final int taskPage = page;

        public LoadDataTask() {
        }

        public LoadDataTask(boolean localOnly) {
            this.localOnly = localOnly;
        }

        @Override
        protected void onPreExecute() {
            // Only a first-page load shows the header spinner, while onPostExecute hides it for
            // every page.
            if (taskPage == 1) headerView.showLoading();
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            // Stored rows are read first; with localOnly set this is the only read.
            manus = DbHelper.getDongtaiManus(taskPage);

            // When localOnly is set, only rows already stored are shown. Otherwise the page is
            // fetched, saved and then read back.
            if (!localOnly) {
                // Server rows are saved and the same page is read back, so online and offline
                // loads both show rows in their database form.
                manus = Server.getDepartmentManus(taskPage);
                DbHelper.saveDongtaiManus(manus);
                manus = DbHelper.getDongtaiManus(taskPage);
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            if (values[0] == PROGRESS_READ) {
                Log.i(TAG, String.format("manus(PROGRESS_READ): %s", manus));
                adapter.setData(manus);
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            Log.i(TAG, String.format("manus(onPostExecute): %s", manus));
            // Page 1 replaces the adapter data; any later page is added to it and the list is told
            // to redraw.
            if (taskPage == 1) {
                adapter.setData(manus);
            } else {
                adapter.addData(manus);
                adapter.notifyDataSetChanged();
            }

            listView.stopLoadMore();
            headerView.hideLoading();

            // Stores the finish time in whole seconds, so 12345678 ms is saved as 12345.
            Global.setPrefForLong(context, "dynamic_leader_update_timestamp", System.currentTimeMillis() / 1000);
        }
    }

    @Click
    void btSend() {

        String message = txtMessage.getText().toString();
        // Empty text shows a toast and posts nothing; text made only of spaces is not empty here
        // and is posted.
        if (TextUtils.isEmpty(message)) {
            Toast.makeText(context, R.string.manu_comment_empty, Toast.LENGTH_SHORT).show();
            return;
        }

        // Both branches build the same comment on manu; the reply branch also sets the target user
        // from mCommentBean.
        if (isMe) {
            CommentBean bean = new CommentBean();
            bean.setMessage(message);
            ContactBean addUser = new ContactBean();
            addUser.setRealname(application.getCurrentUser().getRealname());
            addUser.setUserid(application.getCurrentUser().getUserid());
            bean.setAddUser(addUser);
            bean.setArticleid(manu.getRid());
            bean.setAdd_time(System.currentTimeMillis() / 1000);
            bean.setUploadStatus(0);
            bean.save();
        } else {
            CommentBean bean = new CommentBean();
            bean.setMessage(message);
            ContactBean addUser = new ContactBean();
            addUser.setRealname(application.getCurrentUser().getRealname());
            addUser.setUserid(application.getCurrentUser().getUserid());
            bean.setAddUser(addUser);
            // The reply target comes from the comment set by the last EventReplyComment, and its
            // user id is turned into a string by concatenation.
            bean.setToUserid(mCommentBean.getAddUser().getUserid() + "");
            bean.setToRealname(mCommentBean.getAddUser().getRealname());
            bean.setArticleid(manu.getRid());
            bean.setAdd_time(System.currentTimeMillis() / 1000);
            bean.setUploadStatus(0);
            bean.save();
        }
        // The comment is saved before the job is queued, and the job is given manu, the item the
        // box was last opened for.
        jobManager.addJob(new PostCommentJob(context, manu));
        adapter.notifyDataSetChanged();

        txtMessage.setText("");
        // Closing the box also resets isMe, so the next opening defaults to a plain comment unless
        // another reply event arrives first.
        hideComments();
    }

    public void hideComments() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View focused = this.getCurrentFocus();
        if (focused != null) {
            imm.hideSoftInputFromWindow(focused.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        if (layoutComments.getVisibility() == View.VISIBLE) {
            layoutComments.setVisibility(View.GONE);
        }
        isMe = true;
    }

    public void onEventMainThread(EventSendMsg eventSendMsg) {
        // Only action 0 opens the box; manu set here is what btSend and the online network handler
        // post against.
        if (eventSendMsg.action == 0) {
            manu = eventSendMsg.getManu();

            layoutComments.setVisibility(View.VISIBLE);
            txtMessage.requestFocus();
            // The hint uses isMe and mCommentBean as last set by EventReplyComment; when isMe is
            // false, the reply hint shows that comment author's name.
            if (isMe) {
                txtMessage.setHint("我也说一句");
            } else {
                txtMessage.setHint("回复 " + mCommentBean.getAddUser().getRealname());
            }
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // Toggles the soft keyboard after the field takes focus.
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public void onEventMainThread(EventReplyComment event) {
        // The reply choice takes effect on the next opening of the box and in btSend, until
        // hideComments resets isMe.
        isMe = event.isMe();
        mCommentBean = event.getCommentBean();
    }

    public void onEventMainThread(EventCommentFinished event) {
        // Only state 3 triggers a reload, from page 1.
        if (event.getCommentState() == 3) {
            page = 1;
            new LoadDataTask().execute();
        }
    }

    @Override
    public void onEventMainThread(EventNetworkState event) {
        // Offline reloads page 1 from stored rows only, skipping the server; online queues a post
        // job for the current manu.
        if (!Global.isNetworkAvailable(context)) {
            page = 1;
            new LoadDataTask(true).execute();
        } else {
            jobManager.addJob(new PostCommentJob(context, manu));
        }
    }
}
