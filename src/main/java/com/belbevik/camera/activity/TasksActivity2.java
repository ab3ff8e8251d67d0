/*
 * Shows a paged, pull-to-refresh expandable list of tasks, filtered by a type key taken from the
 * "type" intent extra and by the text in the keyword field. The type key defaults to "amount". It
 * picks the title resource and the timeline and type strings that LoadDataTask passes to
 * Server.getTasksByDepartment. Startup, pull-down and every keyword change request page 1, which
 * replaces the adapter; pull-up requests the next page, which is appended. Each LoadDataTask
 * snapshots the keyword and page on the UI thread before loading, which lets it drop stale results
 * and roll back a failed page advance.
 */
package com.belbevik.camera.activity;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.belbevik.camera.BaseActivity;
import com.belbevik.camera.R;
import com.belbevik.camera.adapter.TaskAdapter2;
import com.belbevik.camera.bean.TaskBean;
import com.belbevik.camera.server.Server;
import com.belbevik.camera.view.TitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.ViewById;

@EActivity
public class TasksActivity2 extends BaseActivity {
	/**
	 * Keys are the accepted values of the "type" extra; timeLine and typesMap use the same three
	 * keys, so all three maps must change together.
	 */
	private static final Map titlesMap = new HashMap(){{
		put("amount", R.string.task_title_default);
		put("finished", R.string.task_title_finished);
		put("recent", R.string.task_title_recent);
	}};

	/**
	 * Timeline string sent to the server for each type key, for example "recent" sends "week".
	 */
	private static final Map timeLine = new HashMap() {
		{
			put("amount", "all");
			put("finished", "month");
			put("recent", "week");
		}
	};
	
	private static final Map typesMap = new HashMap() {
		{
			put("amount", "all");
			put("finished", "finish");
			put("recent", "new");
		}
	};
	
    private ProgressDialog progressDialog;
    TaskAdapter2 adapter;
    /**
     * Page number of the latest request, starting at 1; it is shared with LoadDataTask, which
     * copies it before loading and may decrement it after a failed load.
     */
    int page = 1;
    @ViewById
	PullToRefreshExpandableListView listView;
    @ViewById
	TextView txtKeywords;
    @ViewById
    TitleBar titleBar;
    private ExpandableListView lv_tasks;

   
    String mType = "amount";
	
    public TasksActivity2() {
		super(R.string.main_title);
	}

	@Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tasks2);
        
        if (getIntent().hasExtra("type")) {
        	mType = getIntent().getStringExtra("type");
        } 
        init();
    }
    
    void init() {
		titleBar.setLeftIcon(R.drawable.bt_shape_back);
		titleBar.setMiddleText((Integer) titlesMap.get(mType));
		titleBar.setOnLeftClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listView.setMode(PullToRefreshBase.Mode.BOTH);
    	listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ExpandableListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ExpandableListView> refreshView) {
				page = 1;
				new LoadDataTask().execute();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ExpandableListView> refreshView) {
				// With no adapter yet (the first load failed or has not finished) there is nothing
				// to append to, so pull-up starts again at page 1.
				page = adapter == null ? 1 : page + 1;
				new LoadDataTask().execute();
			}
		});
    	lv_tasks = listView.getRefreshableView();
    	//去掉默认的箭头
    	lv_tasks.setGroupIndicator(null);
    	new LoadDataTask().execute();
    	
    	lv_tasks.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			
			@Override
			public void onGroupExpand(int groupPosition) {
				// Accordion behaviour: expanding one group collapses every other group, so at most
				// one stays open.
				for (int i = 0;i < lv_tasks.getExpandableListAdapter().getGroupCount();i++){
	                if (groupPosition != i) {
	                      lv_tasks.collapseGroup(i);
	                }
			    }
			}
		});
    }
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    }
    
    @Override
	protected void goBack() {
		// The first back press only clears the keyword, which reloads page 1 through txtKeywords;
		// a second press with an empty keyword closes the screen.
		if (!TextUtils.isEmpty(txtKeywords.getText())){
			txtKeywords.setText("");
		}else {
			finish();
		}
	}

	/**
	 * Each keyword change reloads from page 1.
	 */
	@TextChange
	void txtKeywords(TextView tv, CharSequence text) {
		page = 1;
		new LoadDataTask().execute();
	}
	
	
    private class LoadDataTask extends AsyncTask<Void, Integer, Void>{
    	private ArrayList<TaskBean> tasks;
    	private String keyword;
    	private int mPage;
		@Override
		protected void onPreExecute() {
			titleBar.showSync();
			// Keyword and page are captured here on the UI thread, so later edits or pulls do not
			// change this request.
			keyword = txtKeywords.getText().toString();
			mPage = page;
		};
		@Override
		protected Void doInBackground(Void... params) {
			String timeline = (String) timeLine.get(mType);
			String type = (String) typesMap.get(mType);
			tasks = Server.getTasksByDepartment(mPage, keyword, timeline, type);
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// Results are used only if the keyword has not changed since the request; for example,
			// if the user types "ab" and then "abc", a late "ab" response is dropped.
			if (tasks != null && keyword.equals(txtKeywords.getText().toString())){
				if (mPage == 1){
					// Page 1 always builds a new adapter and replaces the old list, while later
					// pages append to the existing one.
					adapter = new TaskAdapter2(context);
					adapter.setData(tasks);
					lv_tasks.setAdapter(adapter);
				}else {
					adapter.addData(tasks);
					adapter.notifyDataSetChanged();
				}
			} else if (tasks == null && mPage > 1 && page == mPage) {
				page--;
			}
			titleBar.hideSync();
			listView.onRefreshComplete();
		};
    }

}
