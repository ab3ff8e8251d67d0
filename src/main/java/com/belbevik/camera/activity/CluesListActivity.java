/*
 * Shows the clue list in a pull-to-refresh ListView. init first displays the copy cached in
 * preferences under "CluesList", then, if a network is available, fetches the first page, which
 * replaces both the list and the cache. A pull-down reloads from the start and also runs
 * LoadClueNumThread; a pull-up appends the next page after the last loaded clue's id. The list
 * data is shared by the load task, the adapter and the item click handler. onEventMainThread shows
 * a toast with the count carried by EventGetCluesNum.
 */
package com.belbevik.camera.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.belbevik.camera.BaseActivity;
import com.belbevik.camera.R;
import com.belbevik.camera.adapter.CluesListAdapter;
import com.belbevik.camera.bean.CluesBean;
import com.belbevik.camera.data.Global;
import com.belbevik.camera.events.EventGetCluesNum;
import com.belbevik.camera.server.LoadClueNumThread;
import com.belbevik.camera.server.Server;
import com.belbevik.camera.utils.JacksonMapper;
import com.belbevik.camera.view.TitleBar;

import java.io.IOException;
import java.util.ArrayList;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class CluesListActivity extends BaseActivity {

    @ViewById
    TitleBar titleBar;

    private String localData;
    private PullToRefreshListView listView;
    private ArrayList<CluesBean> data;
    private CluesListAdapter adapter;
    /**
     * Page size sent with each list request.
     */
    private int perPage = 20;

    public CluesListActivity() {
        super(R.string.clues_list_title);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clueslist);
        init();
    }

    public void init() {
        titleBar.setLeftIcon(R.drawable.bt_shape_back);
        titleBar.setMiddleText(R.string.clues_list_title);
        titleBar.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        adapter = new CluesListAdapter(this);

        listView = (PullToRefreshListView) findViewById(R.id.listView);
        // BOTH enables pull-down to refresh and pull-up to load more.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                new LoadDataThread().execute();
                new LoadClueNumThread(context).execute();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                new LoadDataThread(true).execute();
            }
        });
        //get data from local
        localData = Global.getPref(context, "CluesList", "");
        if (!TextUtils.isEmpty(localData)) {
            try {
                data = JacksonMapper.getInstance().readValue(localData, new TypeReference<ArrayList<CluesBean>>() {});
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (data != null) {
            showList();
        }
        //load data from remote, and save to local
        if (Global.isNetworkAvailable(context)) {
            // Shows the refreshing indicator; LoadDataThread.onPostExecute clears it with
            // onRefreshComplete.
            listView.setRefreshing(true);
            new LoadDataThread().execute();
        } else {
            Toast.makeText(context, R.string.clues_no_internet, Toast.LENGTH_SHORT).show();
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, CluesDetailActivity_.class);
                // The pull-to-refresh list puts its header at position 0, so tapped row 1 maps to
                // data index 0, hence position - 1.
                intent.putExtra("content", data.get(position - 1).getContent());
                intent.putExtra("clueid", data.get(position - 1).getId());
                intent.putExtra("status", data.get(position -1).getStatus());
                context.startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-queries the clue count on every resume; the result comes back as EventGetCluesNum.
        new LoadClueNumThread(context).execute();
    }

    /**
     * Re-attaching the adapter redraws the whole list, so it is used for the first display and for
     * full replacements, not for appends.
     */
    public void showList() {
        adapter.setData(data);
        listView.setAdapter(adapter);
    }

    /**
     * If serialization fails, "" is stored, and the next init treats that as no cache.
     */
    public void save2Local() {
        String str = "";
        try {
            str = JacksonMapper.getInstance().writeValueAsString(data);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
        Global.setPref(context, "CluesList", str);
    }

    public void onEventMainThread(EventGetCluesNum event) {
        // Only a positive count produces a toast; the count is formatted into clues_count.
        if (event.getCount() > 0) {
            String toast = String.format(getResources().getString(R.string.clues_count), event.getCount());
            Toast.makeText(context, toast, Toast.LENGTH_SHORT).show();
        }
    }

    private class LoadDataThread extends AsyncTask<Void, Integer, Void> {

        ArrayList<CluesBean> mData;
        ArrayList<CluesBean> remoteData;
        Boolean loadMore = false;

        public LoadDataThread(){}

        public LoadDataThread(boolean loadMore) {
            this.loadMore = loadMore;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // lastid stays 0 for a refresh or an empty list; a load-more after a list ending in id
            // 57 passes 57.
            int lastid = 0;
            if (loadMore && data != null && !data.isEmpty()) {
                lastid = data.get(data.size() - 1).getId();
            }
            mData = Server.getCluesList(0, lastid, perPage);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Ends the refreshing indicator whether or not the fetch returned data.
            listView.onRefreshComplete();
            if (mData != null) {
                // An append changes only the in-memory list: it is not cached and returns before
                // the timestamp update. With loadMore set but data null, the replace path runs
                // instead.
                if (loadMore && data != null) {
                    data.addAll(mData);
                    adapter.setData(data);
                    adapter.notifyDataSetChanged();
                    return;
                } else {
                    data = mData;
                    showList();
                    save2Local();
                }
            }
            // Stored in seconds. Reached after a replace and also when mData is null; only the
            // append path skips it.
            Global.setPrefForLong(context, "clues_timestamp", System.currentTimeMillis() / 1000L);
        }
    }
}
