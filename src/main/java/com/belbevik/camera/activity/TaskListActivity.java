/*
 * Shows a paged, pull-to-refresh list of tasks filtered by a selectable column, plus popups for
 * switching the column and for starting task creation. onCreate runs init to wire the views,
 * attaches TaskAdapter3, then starts LoadColumnThread and LoadDataTask. The column popup and the
 * refresh listeners share the fields type, lastid and page, which every LoadDataTask reads.
 * LoadDataTask.showList replaces the list when lastid is 0 and appends to it otherwise. The
 * isFirst flag decides whether LoadViewHelper's full-screen loading, error and empty views cover
 * the list. Posting-task and network events bus in to show a dialog or reload.
 */
package com.belbevik.camera.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.belbevik.camera.BaseActivity;
import com.belbevik.camera.CameraApplication;
import com.belbevik.camera.R;
import com.belbevik.camera.adapter.TaskAdapter3;
import com.belbevik.camera.bean.CommonBean;
import com.belbevik.camera.bean.TaskBean;
import com.belbevik.camera.data.Global;
import com.belbevik.camera.events.EventNetworkState;
import com.belbevik.camera.events.EventPostTask;
import com.belbevik.camera.events.EventWantDelManu;
import com.belbevik.camera.jobqueue.JobManager;
import com.belbevik.camera.server.Server;
import com.belbevik.camera.utils.LoadViewHelper;
import com.belbevik.camera.view.LoadingDialog;

import java.util.ArrayList;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class TaskListActivity extends BaseActivity {

    @ViewById
    Button btTitle;
    @ViewById
    ImageView imgArrow;
    @ViewById
    PullToRefreshListView plv_dongtai;
    @ViewById
    View view;
    /**
     * The list inside plv_dongtai, assigned in init; it stays null until init runs.
     */
    ListView lvTask;
    private LoadingDialog loadingDialog;
    private TaskBean task;
    private TaskAdapter3 adapter;
    private Animation rotateTopAnimation;
    private Animation rotateBottomAnimation;
    private Animation animLoading;

    /**
     * On a first-page load this field is replaced by the server's list itself, so it can become
     * null; later pages are appended to it.
     */
    private ArrayList<TaskBean> tasks = new ArrayList<TaskBean>();
    /**
     * Id of the selected column: 0 to 2 for the built-in columns, or a server-supplied id. Each
     * new LoadDataTask copies it at construction.
     */
    private int type = 0;
    /**
     * Paging cursor passed to Server.getTasksByType: 0 requests the first page and makes showList
     * replace the list, and any other value is the rid of the last loaded task and makes showList
     * append.
     */
    private int lastid = 0;
    private int page = 1;
    /**
     * Starts with the three built-in columns built in init; LoadColumnThread appends the server's
     * columns after them.
     */
    private ArrayList<CommonBean> columnList = new ArrayList<CommonBean>();
    /**
     * Labels for the built-in columns; each label's array index becomes its column id.
     */
    private String[] columns = new String[]{"全部", "我的", "待审"};
    private JobManager jobManager;
    private LoadViewHelper loadViewHelper;
    /**
     * The full-screen loading, error and empty views are used only until the first non-empty
     * result arrives, and again after a null result.
     */
    private boolean isFirst = true;
    private String title;

    public TaskListActivity() {
        super(R.string.main_title);
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_home);
        init();

        // init must run first, because it is what assigns lvTask.
        adapter = new TaskAdapter3(context);
        lvTask.setAdapter(adapter);

        // The column load runs independently of the task load. A column popup opened before it
        // finishes lists only the built-in columns.
        new LoadColumnThread().execute();
        new LoadDataTask(type).execute();

    }

    @Override protected void onResume() {
        super.onResume();
    }

    private void init() {
        loadViewHelper = new LoadViewHelper(plv_dongtai);
        rotateTopAnimation = AnimationUtils.loadAnimation(context, R.anim.rotate_to_top);
        rotateBottomAnimation = AnimationUtils.loadAnimation(context, R.anim.rotate_to_bottom);
        animLoading = AnimationUtils.loadAnimation(context, R.anim.round_loading);
        jobManager = CameraApplication.getInstance().getJobManager();

        // BOTH enables pull-down and pull-up. showList switches to DISABLED after a null or empty
        // result and back to BOTH after a non-empty one.
        plv_dongtai.setMode(PullToRefreshBase.Mode.BOTH);

        lvTask = plv_dongtai.getRefreshableView();
        lvTask.setSelector(R.drawable.list_selector);

        for (int i = 0; i < columns.length; i++) {
            CommonBean commonBean = new CommonBean();
            commonBean.setId(i);
            commonBean.setName(columns[i]);
            columnList.add(commonBean);
        }

        plv_dongtai.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            // Resetting lastid to 0 makes showList replace the list with the fresh first page.
            @Override public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                page = 1;
                lastid = 0;
                new LoadDataTask(type).execute();
            }

            // For example, if the last loaded task has rid 57, the request passes 57 and the
            // results are appended. With no tasks loaded, lastid becomes 0 and the load replaces
            // the list instead.
            @Override public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                page++;
                if (tasks != null && tasks.size() > 0) {
                    lastid = tasks.get(tasks.size() - 1).getRid();
                } else {
                    lastid = 0;
                }
                new LoadDataTask(type).execute();
            }
        });

        lvTask.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            // Tasks whose creator has the current user's id open in SeeMyTaskActivity_, and all
            // others open in SeeOtherTaskActivity_. Either way the task is passed as the "task"
            // extra.
            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TaskBean task = (TaskBean) parent.getItemAtPosition(position);
                Intent intent;
                if (task.getCreater().getUserid() == application.getCurrentUser().getUserid()) {
                    intent = new Intent(context, SeeMyTaskActivity_.class);
                } else {
                    intent = new Intent(context, SeeOtherTaskActivity_.class);
                }
                intent.putExtra("task", task);
                startActivity(intent);
            }
        });
    }

    @Click void btnBack() {
        finish();
    }

    /**
     * The title button and the arrow do the same thing: rotate the arrow up and open the column
     * popup; dismissing the popup rotates it back.
     */
    @Click void btTitle() {
        imgArrow.startAnimation(rotateTopAnimation);
        showColumnList();
    }

    @Click void imgArrow() {
        imgArrow.startAnimation(rotateTopAnimation);
        showColumnList();
    }

    @Click void btAdd() {
        showAddWindow();
    }

    /**
     * Clears and redraws the list before reloading, so items from the previous column vanish at
     * once. The null check covers a tasks field left null by an earlier failed load.
     */
    private void initData() {
        lastid = 0;
        page = 1;
        if (tasks != null) {
            tasks.clear();
            adapter.notifyDataSetChanged();
        }
        new LoadDataTask(type).execute();
    }

    /**
     * Builds a new full-screen popup on each call and drops it below the view named view. Picking
     * a column sets the title and type, then reloads from the first page via initData.
     */
    private void showColumnList() {
        View pwView = LayoutInflater.from(context).inflate(R.layout.pw_task_column, null);
        ListView listView = (ListView) pwView.findViewById(R.id.listView);
        final PopupWindow popupWindow = new PopupWindow(pwView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        // 0x30000000 is black at low alpha, dimming the screen behind the popup.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x30000000));
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override public void onDismiss() {
                imgArrow.startAnimation(rotateBottomAnimation);
                popupWindow.dismiss();
            }
        });
        popupWindow.showAsDropDown(view);

        // Touches that reach the popup's root view dismiss it; returning false leaves the event
        // unconsumed.
        pwView.setOnTouchListener(new View.OnTouchListener() {

            @Override public boolean onTouch(View v, MotionEvent event) {
                popupWindow.dismiss();
                return false;
            }
        });

        ColumnAdapter adapter = new ColumnAdapter();
        adapter.setData(columnList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                popupWindow.dismiss();

                CommonBean columnItem = (CommonBean) parent.getItemAtPosition(position);

                // The first column shows the task_title string in the title instead of its own
                // label.
                if (position == 0) {
                    btTitle.setText(R.string.task_title);
                } else {
                    btTitle.setText(columnItem.getName());
                }
                type = columnItem.getId();
                initData();
            }
        });
    }

    /**
     * Opens a full-screen popup whose two images start CreateTaskActivity_ with extra "type" 1
     * (img_report_topic) or 2 (img_distribute_topic), closing the popup after starting it.
     */
    private void showAddWindow() {
        View pwView = LayoutInflater.from(context).inflate(R.layout.pw_add_task, null);
        ImageView imgReport = (ImageView) pwView.findViewById(R.id.img_report_topic);
        ImageView imgDistribute = (ImageView) pwView.findViewById(R.id.img_distribute_topic);

        final PopupWindow popupWindow = new PopupWindow(pwView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.showAsDropDown(view);

        pwView.setOnTouchListener(new View.OnTouchListener() {

            @Override public boolean onTouch(View v, MotionEvent event) {
                popupWindow.dismiss();
                return false;
            }
        });
        imgReport.setOnClickListener(new View.OnClickListener() {

            @Override public void onClick(View v) {
                Intent it = new Intent(context, CreateTaskActivity_.class);
                it.putExtra("type", 1);
                startActivity(it);
                popupWindow.dismiss();

            }
        });
        imgDistribute.setOnClickListener(new View.OnClickListener() {

            @Override public void onClick(View v) {
                Intent it = new Intent(context, CreateTaskActivity_.class);
                it.putExtra("type", 2);
                startActivity(it);
                popupWindow.dismiss();
            }
        });
    }

    public void onEventMainThread(EventWantDelManu event) {

    }

    /**
     * State 1 shows a loading dialog; state 3 dismisses it and reloads the first page of the
     * current column; other states are ignored. loadingDialog is only created on state 1, so a
     * state 3 event relies on a state 1 event having come first.
     */
    public void onEventMainThread(EventPostTask event) {
        if (event.getState() == 1) {
            loadingDialog = LoadingDialog.createDialog(context);
            loadingDialog.setMessage(getString(R.string.loading));
            loadingDialog.show();
        } else if (event.getState() == 3) {
            loadingDialog.dismiss();
            page = 1;
            lastid = 0;
            new LoadDataTask(type).execute();
        }
    }


    /**
     * When the network is unavailable this runs a local-only load. That load never calls the
     * server, so taskList stays null. With lastid 0, showList then sets tasks to null and shows
     * the error view; lastid is not reset here, so with lastid above 0 the current list is kept.
     */
    @Override public void onEventMainThread(EventNetworkState event) {
        if (!Global.isNetworkAvailable(context)) {
            page = 1;
            new LoadDataTask(true).execute();
        }
    }

    /**
     * Holds the same columnList reference that setData receives, so columns appended to it appear
     * after the next notify. A null list counts as zero rows.
     */
    class ColumnAdapter extends BaseAdapter {
        private ArrayList<CommonBean> list;

        public void setData(ArrayList<CommonBean> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        @Override public int getCount() {
            return list != null && list.size() > 0 ? list.size() : 0;
        }

        @Override public Object getItem(int position) {
            return list.get(position);
        }

        @Override public long getItemId(int position) {
            return position;
        }

        /**
         * A recycled convertView can be cast to TextView because every row this adapter builds is
         * one. Styling is applied again on each bind.
         */
        @Override public View getView(int position, View convertView, ViewGroup parent) {
            TextView txtName;
            if (convertView == null) {
                txtName = new TextView(context);
            } else {
                txtName = (TextView) convertView;
            }
            CommonBean columnItem = list.get(position);
            txtName.setText(columnItem.getName());
            txtName.setTextSize(18);
            txtName.setPadding(0, 25, 0, 25);
            txtName.setGravity(Gravity.CENTER);
            txtName.setTextColor(getResources().getColor(R.color.black));
            txtName.setBackgroundResource(R.drawable.list_selector);
            return txtName;
        }
    }

    /**
     * Fetches the server's columns on a background thread and appends them on the UI thread in
     * onPostExecute. A null result leaves only the built-in columns.
     */
    class LoadColumnThread extends AsyncTask<Void, Integer, Void> {
        ArrayList<CommonBean> list;

        @Override protected Void doInBackground(Void... params) {
            list = Server.getColumns();
            return null;
        }

        @Override protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (list != null) {
                columnList.addAll(list);
            }
        }
    }

    /**
     * The int constructor fixes the column to load. The boolean constructor skips the server fetch
     * and leaves type at 0.
     */
    private class LoadDataTask extends AsyncTask<Void, Integer, Void> {
        private static final int PROGRESS_READ = 30;
        private ArrayList<TaskBean> taskList;
        private boolean localOnly = false;
        private int type;

        public LoadDataTask(int type) {
            this.type = type;
        }

        public LoadDataTask(boolean localOnly) {
            this.localOnly = localOnly;
        }

        /**
         * Later reloads rely on the pull-to-refresh header instead of the full-screen overlay.
         */
        @Override protected void onPreExecute() {
            super.onPreExecute();
            if (isFirst) {
                loadViewHelper.showLoading(context, getString(R.string.loading));
            }
        }

        @Override protected Void doInBackground(Void... params) {
            if (!localOnly) {
                // lastid is read when the background work runs, not when the task is constructed,
                // so it holds whatever the caller set just before execute.
                taskList = Server.getTasksByType(type, lastid);
            }
            return null;
        }

        @Override protected void onProgressUpdate(Integer... values) {
            //阅读数据
            if (values[0] == PROGRESS_READ) {
                showList();
            }

        }

        @Override protected void onPostExecute(Void result) {
            // Ends the pull animation before showList may change the refresh mode.
            plv_dongtai.onRefreshComplete();
            showList();
        }

        /**
         * For example, with lastid 0 and 20 returned tasks, tasks becomes that list. With lastid
         * 57 and 10 returned, it grows to 30. A null or empty result on an append leaves the list
         * unchanged.
         */
        private void showList() {

            if (lastid == 0) {
                tasks = taskList;

            } else {
                if (taskList != null && taskList.size() > 0) {
                    tasks.addAll(taskList);
                }
            }
            // The adapter receives the same reference each time, including null.
            adapter.setData(tasks);

            if (tasks == null) {
                // With pulling disabled, the only way to reload is the retry view, so a null
                // result returns to the first-load state to show it.
                plv_dongtai.setMode(PullToRefreshBase.Mode.DISABLED);
                isFirst = true;
                if (isFirst) {
                    loadViewHelper.showError(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            isFirst = true;
                            new LoadDataTask(TaskListActivity.this.type).execute();
                        }
                    });
                }
            } else if (tasks.isEmpty()) {
                plv_dongtai.setMode(PullToRefreshBase.Mode.DISABLED);
                if (isFirst) {
                    loadViewHelper.showEmpty(null);
                }
            } else {
                plv_dongtai.setMode(PullToRefreshBase.Mode.BOTH);
                if (isFirst) {
                    // Cleared only after a non-empty result, so a later empty result no longer
                    // shows an overlay.
                    isFirst = false;
                    loadViewHelper.restore();
                }
            }
        }
    }

}
