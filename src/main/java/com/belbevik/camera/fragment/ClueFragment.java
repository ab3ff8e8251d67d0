/*
 * Shows a pull-to-refresh list of clues of one type, loaded from Server a page at a time. The type
 * comes from the "id" argument, and onCreateView starts the first LoadDataThread with lastid 0.
 * Pulling down reloads from 0; pulling up passes the id of the last loaded clue to fetch the next
 * page of 10. LoadDataThread fetches in the background, then on the main thread replaces or
 * extends data and hands it to CluesListAdapter. Tapping a row opens CluesDetailActivity_ with the
 * clue's content, id and status.
 */
package com.belbevik.camera.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.belbevik.camera.CameraApplication;
import com.belbevik.camera.R;
import com.belbevik.camera.activity.CluesDetailActivity_;
import com.belbevik.camera.adapter.CluesListAdapter;
import com.belbevik.camera.bean.CluesBean;
import com.belbevik.camera.server.Server;
import com.belbevik.camera.utils.LoadViewHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

/**
 * Class  线索列表fragment
 */
public class ClueFragment extends Fragment implements PullToRefreshBase.OnRefreshListener2<ListView> {

    private ListView listView;
    private PullToRefreshListView pullClue;
    private View view;

    private LoadViewHelper loadViewHelper;
    private CluesListAdapter cluesAdapter;//线索adapter
    private ArrayList<CluesBean> data = new ArrayList<CluesBean>();
    /**
     * Paging cursor for Server.getCluesList: 0 requests the first page, otherwise it is the id of
     * the last clue already shown.
     */
    private int lastid = 0;//最后一条索引ID
    private CameraApplication mApplication;

    private int type;
    /**
     * True until the first pull; only loads started while it is true show the full loading view.
     */
    private boolean isFirst = true;//首次加载

    ImageLoader imageLoader = ImageLoader.getInstance();
    DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
            .showImageOnLoading(R.drawable.pic_default)
            .showImageForEmptyUri(R.drawable.pic_empty)
            .showImageOnFail(R.drawable.pic_empty)
            .cacheInMemory(true).cacheOnDisk(true).build();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.fragment_clue, container, false);
        mApplication = CameraApplication.getInstance();
        pullClue = (PullToRefreshListView) view.findViewById(R.id.pull_clue);
        loadViewHelper = new LoadViewHelper(pullClue);
        // Requires an arguments Bundle; a missing one throws here.
        type = getArguments().getInt("id", 0);

        Log.i("id-", ">>" + type);
        pullClue.setMode(PullToRefreshBase.Mode.BOTH);
        pullClue.setOnRefreshListener(this);//刷新监听（头部和尾部）

        listView = pullClue.getRefreshableView();
        listView.setDivider(null);//line not show
        cluesAdapter = new CluesListAdapter(getActivity());
        // Starting the load before setAdapter works because onPostExecute runs on the main thread,
        // after this method returns.
        new LoadDataThread(lastid).execute();

        listView.setAdapter(cluesAdapter);

        //线索item点击
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reading through the parent lets the list's own adapter map the position,
                // including any header rows it adds.
                CluesBean clueItem = (CluesBean) parent.getItemAtPosition(position);//获取点击的条目对象
                Intent intent = new Intent(getActivity(), CluesDetailActivity_.class);
                intent.putExtra("content", clueItem.getContent());
                intent.putExtra("clueid", clueItem.getId());
                intent.putExtra("status", clueItem.getStatus());
                startActivity(intent);
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        isFirst = false;
        // Resetting lastid to 0 makes onPostExecute replace data rather than append to it.
        lastid = 0;
        new LoadDataThread(lastid).execute();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        isFirst = false;
        // If the last clue has id 57, the next request passes 57; with no data it falls back to 0,
        // which is a full reload.
        if (data != null && data.size() > 0) {
            lastid = data.get(data.size() - 1).getId();
        } else lastid = 0;
        new LoadDataThread(lastid).execute();
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        if (this.getView() != null)
            getView().setVisibility(menuVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private class LoadDataThread extends AsyncTask<Void, Integer, Void> {
        private ArrayList<CluesBean> list;
        /**
         * Copied at construction so each request keeps its own cursor even if the fragment's
         * lastid changes later.
         */
        private int lastid;//下一条索引ID

        public LoadDataThread(int lastid) {
            this.lastid = lastid;
        }

        @Override
        protected void onPreExecute() {//do thing before run method
            super.onPreExecute();
            if (isFirst) {
                loadViewHelper.showLoading(getActivity(), getString(R.string.loading));
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Requests a page of 10 clues after the cursor.
            list = Server.getCluesList(type, lastid, 10);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {//after run function ,you can do thing on Main thread!
            super.onPostExecute(aVoid);
            // The pull indicator is stopped on every result, including failures.
            pullClue.onRefreshComplete();
            // A first-page result replaces data even when it is null; later pages are appended
            // only when non-empty, so an empty page leaves the list unchanged.
            if (lastid == 0) {//如果是下拉刷新就直接赋值
                data = list;
            } else if (list != null && list.size() > 0) {//判断不为空
                data.addAll(list);//否则追加数据
            }
            cluesAdapter.setData(data);//适配当前数据，以及新增数据

            // data can only be null after a first-page request returned null; the retry reuses
            // this task's lastid, here 0, so it repeats that request.
            if (data == null) {
                loadViewHelper.showError(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new LoadDataThread(lastid).execute();
                    }
                });
            } else if (data.isEmpty()) {
                loadViewHelper.showEmpty(null);
            } else {
                loadViewHelper.restore();
            }
        }
    }
}
