/*
 * Shows a pull-to-refresh list of news items, each page read from the local database and, when the
 * network is up, first refreshed by saving a batch of 10 records from the server keyed by lastid.
 * LoadDataTask does the fetching on a pool thread. Its showList either replaces newsList (lastid
 * 0) or appends to it, hands the list to NewsAdapter, and starts one UpdateProgressState per
 * loaded item to ask the server whether that item has progress since a stored time. The shared
 * fields page, lastid and newsList decide what is asked for and shown: pull-down resets them to
 * page 1 and lastid 0, and pull-up advances page and takes the last row's news id. Event handlers
 * on the main thread reload the list, remove a row, or patch a row by its list position.
 */
package com.belbevik.camera.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.belbevik.camera.BaseActivity;
import com.belbevik.camera.R;
import com.belbevik.camera.bean.ContactBean;
import com.belbevik.camera.bean.NewsBean;
import com.belbevik.camera.bean.NewsTimeBean;
import com.belbevik.camera.data.DbHelper;
import com.belbevik.camera.data.Global;
import com.belbevik.camera.events.EventAddMessageNum;
import com.belbevik.camera.events.EventDelOneNews;
import com.belbevik.camera.events.EventPostManu;
import com.belbevik.camera.events.EventUpdateProgress;
import com.belbevik.camera.jobqueue.JobManager;
import com.belbevik.camera.jobs.PostNewsJob;
import com.belbevik.camera.server.Server;
import com.belbevik.camera.utils.DateTime;
import com.belbevik.camera.utils.LoadViewHelper;
import com.belbevik.camera.view.TitleBar;
import com.belbevik.camera.view.task.edit.TaskPicturesView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class BreakingNewsActivity extends BaseActivity {
    @ViewById
    TitleBar titleBar;
    @ViewById
    PullToRefreshListView plvNews;
    /**
     * The inner ListView of plvNews, assigned in init; it is null until init runs, so onCreate
     * sets its adapter only afterwards.
     */
    ListView lvNews;
    private NewsAdapter newsAdapter;
    /**
     * Rows the adapter shows; showList replaces it outright on a load with lastid 0, and the
     * replacement can be null, and appends to it otherwise.
     */
    private ArrayList<NewsBean> newsList = new ArrayList<NewsBean>();
    /**
     * Key for the next server batch: 0 means start over and replace the list, otherwise it is the
     * news id of the last shown row, which makes the load append.
     */
    private int lastid = 0;
    /**
     * Page number for the local database query, starting at 1; LoadDataTask reads it when its
     * background step runs, not when the task is created.
     */
    private int page = 1;
    /**
     * Stays true until the first non-empty result; while it is true, loadHelper draws the loading,
     * error and empty states over the list.
     */
    private boolean isFirst = true;

    private LoadViewHelper loadHelper;
    private JobManager jobManager;

    public BreakingNewsActivity() {
        super(R.string.main_title);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_breaking_news);
        // init comes after setContentView because it uses titleBar and plvNews from that layout
        // and assigns lvNews.
        init();
        jobManager = application.getJobManager();
        loadHelper = new LoadViewHelper(plvNews);
        // The adapter exists before the first load starts so that showList can feed it. Setting it
        // on lvNews after the task starts is fine because the task's results are posted to the
        // main thread and arrive only after onCreate returns.
        newsAdapter = new NewsAdapter();
        new LoadDataTask(lastid).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        lvNews.setAdapter(newsAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void init() {
        titleBar.setLeftIcon(R.drawable.bt_shape_back);
        titleBar.setMiddleText(R.string.main_news);
        titleBar.setRightIcon(R.drawable.bt_add);
        titleBar.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.setOnRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(context, AddNewsActivity_.class);
                startActivity(it);
            }
        });
        // BOTH enables pull-down (reload) and pull-up (next page); showList switches to DISABLED
        // when there is nothing to show.
        plvNews.setMode(PullToRefreshBase.Mode.BOTH);
        lvNews = plvNews.getRefreshableView();
        lvNews.setSelector(R.drawable.list_selector2);
        plvNews.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down starts over: page 1 with lastid 0 makes showList replace newsList.
                page = 1;
                lastid = 0;
                new LoadDataTask(lastid).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // For example, after a first load whose last row has news id 57, page becomes 2,
                // the server batch is keyed by 57, and showList appends because lastid is
                // non-zero.
                page += 1;
                if (newsList != null && newsList.size() > 0) {
                    lastid = newsList.get(newsList.size() - 1).getNewsId();
                } else {
                    // With no rows, lastid 0 makes this a full replace even though page was
                    // advanced.
                    lastid = 0;
                }
                new LoadDataTask(lastid).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
    }

    private void initData() {
        lastid = 0;
        page = 1;
        if (newsList != null) {
            newsList.clear();
            newsAdapter.notifyDataSetChanged();
        }
        new LoadDataTask(lastid).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Starts one UpdateProgressState per loaded item on the thread pool, so N items mean N server
     * calls running concurrently; a null or empty list starts nothing.
     */
    private void updateProgress(ArrayList<NewsBean> list) {
        if (list != null && list.size() > 0) {
           for (int i = 0; i < list.size(); i++) {
               new UpdateProgressState(list.get(i)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
           }
        }
    }
    public void onEventMainThread(EventPostManu event) {
        // Reloads from page 1 with a lastid of 0 only when the event type is 1 and its state is 1
        // or 3. The activity's own lastid field is left unchanged, and the next pull-up recomputes
        // it from the new list.
        if (event.getType() == 1) {
            if (event.getState() == 1) {
                page = 1;
                new LoadDataTask(0).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else if (event.getState() == 3) {
                page = 1;
                new LoadDataTask(0).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }
    public void onEventMainThread(EventDelOneNews event) {
        // Removal uses the bean's equals method, so it depends on the event carrying the same or
        // an equal object; the adapter sees the change because its list is this same object.
        newsList.remove(event.getNewsBean());
        newsAdapter.notifyDataSetChanged();
    }
    public void onEventMainThread(EventAddMessageNum event) {
        // Patches the comment count of the row at the event's position and sets the adapter data
        // again to redraw; the position must still be a valid index into newsList.
        int position = event.getPosition();
        int count = event.getCount();
        log("count---" + count);
        newsList.get(position).setCommentCount(count);
        newsAdapter.setData(newsList);
    }
    private long lasttime;

    /**
     * Saves the event's time as this item's last-seen time in the database, then asks the server
     * again. Saving first matters because UpdateProgressState reads that stored time in
     * onPreExecute. Here execute() uses the serial executor, unlike the pool used elsewhere.
     */
    public void onEventMainThread(EventUpdateProgress event) {
        int position = event.getPosition();
        lasttime = event.getTime();
        log("time=====" + lasttime);
        NewsTimeBean newsTimeBean = new NewsTimeBean();
        newsTimeBean.setNewsId(newsList.get(position).getNewsId());
        newsTimeBean.setUpdateTime(lasttime);
        DbHelper.saveOneNewsTime(newsTimeBean);
        new UpdateProgressState(newsList.get(position)).execute();
    }
    private void updataView(ListView listView) {
        int first = listView.getFirstVisiblePosition();
        int last = listView.getLastVisiblePosition();
        log("first--" + first + ",last==" + last);
    }

    /**
     * Asks the server whether one news item has progress since a reference time and stores the
     * answer in the bean for the adapter to show.
     */
    class UpdateProgressState extends AsyncTask<Void, Integer, Void> {
        private NewsBean newsBean;
        private long updatetime;
        private int result;

        public UpdateProgressState(NewsBean newsBean) {
            this.newsBean = newsBean;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before the background call. The per-item time saved by
            // EventUpdateProgress wins; without one, the shared "time" preference is used,
            // defaulting to 0.
            NewsTimeBean newsTimeBean = DbHelper.getOneNewsTime(newsBean);
            if (newsTimeBean == null) {
                updatetime = Global.getPrefLong(context, "time", 0L);
            } else {
                updatetime = newsTimeBean.getUpdateTime();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The result is kept in a field and applied in onPostExecute, so the bean and the
            // adapter are touched only on the main thread.
            result = Server.getBurstProgressValue(newsBean.getNewsId(), updatetime);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Any non-zero value makes getView show txtState; zero hides it.
            newsBean.setHavePorgress(result);
            newsAdapter.notifyDataSetChanged();

        }
    }
    /**
     * Caches a row's child views in the row's tag so that reused rows skip the findViewById
     * lookups.
     */
    class ViewHolder {
        private CircleImageView imgHead;
        private TextView txtName;
        private TextView txtTime;
        private TextView txtStatus;
        private TextView txtTitle;
        private TextView txtNumber;
        private TextView txtLocation;
        private TextView txtState;
        private TextView txtProgressHint;
        private RelativeLayout layoutTop;
        private LinearLayout layoutContainer;
        private RelativeLayout layoutProgress;
        private LinearLayout layoutComment;
    }
    /**
     * Binds NewsBean rows. After setData, list is the same object as the activity's newsList, so
     * changes made to newsList appear after notifyDataSetChanged.
     */
    class NewsAdapter extends BaseAdapter {
        private ArrayList<NewsBean> list;
        ImageLoader imageLoader = ImageLoader.getInstance();
        /**
         * Avatars fall back to R.drawable.head while loading, for a null or empty URI, and on
         * failure; they are cached in memory and on disk.
         */
        DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).showImageOnLoading(R.drawable.head)
                .showImageForEmptyUri(R.drawable.head).showImageOnFail(R.drawable.head).cacheInMemory(true)
                .cacheOnDisk(true).build();

        public void setData(ArrayList<NewsBean> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Null and empty both count as zero rows.
            return list != null && list.size() > 0 ? list.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids change when rows are added or removed above.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // The ListView reuses rows, so every view state set below must also be reset in the
            // other branch, or a reused row keeps the previous item's look.
            if (convertView == null) {
                holder = new ViewHolder();
                // Inflating with a null parent means the root layout params from the item layout
                // are not applied.
                convertView = LayoutInflater.from(context).inflate(R.layout.lv_item_breaking_news, null);
                holder.imgHead =  (CircleImageView) convertView.findViewById(R.id.img_head);
                holder.txtName = (TextView) convertView.findViewById(R.id.txt_name);
                holder.txtTime = (TextView) convertView.findViewById(R.id.txt_time);
                holder.txtStatus = (TextView) convertView.findViewById(R.id.txt_status);
                holder.txtTitle = (TextView) convertView.findViewById(R.id.txt_title);
                holder.txtLocation = (TextView) convertView.findViewById(R.id.txt_location);
                holder.txtNumber = (TextView) convertView.findViewById(R.id.txt_number);
                holder.txtState = (TextView) convertView.findViewById(R.id.txt_state);
                holder.txtProgressHint = (TextView) convertView.findViewById(R.id.txt_progress_hint);
                holder.layoutTop = (RelativeLayout) convertView.findViewById(R.id.layout_top);
                holder.layoutContainer = (LinearLayout) convertView.findViewById(R.id.layout_container);
                holder.layoutProgress = (RelativeLayout) convertView.findViewById(R.id.layout_progress);
                holder.layoutComment = (LinearLayout) convertView.findViewById(R.id.layout_comment);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final NewsBean item = list.get(position);
            ContactBean user = item.getAdduser();
            if (user != null) {
                imageLoader.displayImage(user.getAvatar(), holder.imgHead, imageOptions);
                holder.txtName.setText(user.getRealname());
            } else {
                // Passing null shows the placeholder and replaces whatever avatar the reused row
                // had.
                imageLoader.displayImage(null, holder.imgHead, imageOptions);
                holder.txtName.setText("");
            }
            holder.txtTitle.setText(item.getTitle());
            if (!TextUtils.isEmpty(item.getAddress())) {
                holder.txtLocation.setVisibility(View.VISIBLE);
                holder.txtLocation.setText(item.getAddress());
            } else {
                holder.txtLocation.setVisibility(View.GONE);
            }
            holder.txtTime.setText(DateTime.clueslistTime(item.getAddtime()));

            // Clears any publish listener left on a reused row before the status is chosen.
            holder.txtStatus.setOnClickListener(null);
            holder.txtStatus.setClickable(false);
            // Status 2 shows nothing, status 4 shows a publish button that retries the upload, and
            // any other value shows the sending text.
            if (item.getUploadStatus() == 2) {
                holder.txtStatus.setText("");
                holder.txtStatus.setBackground(null);
            } else if (item.getUploadStatus() == 4) {
                holder.txtStatus.setText("");
                holder.txtStatus.setBackgroundResource(R.drawable.bt_publish);
                final ViewHolder finalHolder = holder;
                holder.txtStatus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finalHolder.txtStatus.setBackground(null);
                        finalHolder.txtStatus.setText(R.string.manu_sending);
                        // Marking the bean 0 before queuing PostNewsJob means a later redraw shows
                        // the sending text instead of the button.
                        item.setUploadStatus(0);
                        jobManager.addJob(new PostNewsJob(context, item));
                    }
                });
            } else {
                holder.txtStatus.setBackground(null);
                holder.txtStatus.setText(R.string.manu_sending);
            }

            // havePorgress is filled by UpdateProgressState after the row first appears, so the
            // label can show up a moment later.
            if (item.getHavePorgress() == 0) {
                 holder.txtState.setVisibility(View.GONE);
            } else {
                 holder.txtState.setVisibility(View.VISIBLE);
                holder.txtState.setText("有新进展");
            }
            // A tip of 0 colours the progress hint orange; any other value uses the darker text
            // colour.
            if (item.getTip() == 0) {
                holder.txtProgressHint.setTextColor(getResources().getColor(R.color.txt_orange));
            } else {
                holder.txtProgressHint.setTextColor(getResources().getColor(R.color.black_3));
            }
            // Only a positive count makes the comment area visible and shows the number; otherwise
            // the number is blanked.
            if (item.getCommentCount() > 0) {
                holder.layoutComment.setVisibility(View.VISIBLE);
                holder.txtNumber.setText(""  + item.getCommentCount());
            } else {
                holder.txtNumber.setText("");
            }

            // Cleared first because a reused row may still hold another item's picture strip.
            holder.layoutContainer.removeAllViews();
            if (item.getPicture() != null && item.getPicture().size() > 0) {
                TaskPicturesView picturesView = new TaskPicturesView(context, item.getPicture(), false, 40);
                holder.layoutContainer.addView(picturesView);
            }
            // The row position goes along with the news id. The event handlers above look rows up
            // by position, so it only points at the right row while newsList keeps the same order.
            holder.layoutProgress.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent it = new Intent(context, TaskProgressActivity_.class);
                    it.putExtra("rid", item.getNewsId());
                    it.putExtra("type", 2);
                    it.putExtra("position", position);
                    startActivity(it);
                }
            });
            holder.layoutComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A news id of 0 or less means the item has no server id yet, so the comment
                    // screen is not opened and the sending text is shown as a toast.
                    if (item.getNewsId() > 0) {
                        Intent it = new Intent(context, CommentActivity_.class);
                        it.putExtra("type", 2);
                        it.putExtra("ownerid", item.getNewsId());
                        it.putExtra("title", item.getTitle());
                        it.putExtra("position", position);
                        it.putExtra("from", "List");
                        startActivity(it);
                    } else {
                        toast(R.string.manu_sending);
                    }
                }
            });
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item.getNewsId() > 0) {
                        Intent it = new Intent(context, NewsDetailActivity_.class);
                        // The detail screen is given the bean's getId value, while the guard above
                        // checks getNewsId.
                        it.putExtra("id", item.getId());
                        it.putExtra("position", position);
                        it.putExtra("count", item.getCommentCount());
                        it.putExtra("isComment", false);
                        startActivity(it);
                    } else {
                        toast(R.string.manu_sending);
                    }
                }
            });
            return convertView;
        }
    }
    /**
     * Loads one page of news and shows it. Its lastid field is fixed at construction and decides
     * in showList whether the result replaces or extends newsList.
     */
    private class LoadDataTask extends AsyncTask<Void, Integer, Void> {
        private ArrayList<NewsBean> list;
        private int lastid;
        private static final int PROGRESS_READ = 30;

        public LoadDataTask(int lastid) {
            this.lastid = lastid;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Only a load made while isFirst is set shows the full loading view; later loads rely
            // on the pull-to-refresh indicator.
            if (isFirst) {
                loadHelper.showLoading(context, getString(R.string.loading));
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The local page is read first, so cached rows are shown when there is no network.
            list =  DbHelper.getNewsList(page);
            if (Global.isNetworkAvailable(context)) {

                // With a network, a batch of 10 keyed by lastid is saved into the database and the
                // page is read again, so in both branches the shown rows come from the database
                // query for page.
                list = Server.getBurstNewsList(lastid, 10);
                DbHelper.saveNewsList(list);
                list = DbHelper.getNewsList(page);
            }
            publishProgress(10);
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            if (values[0] == PROGRESS_READ) {
               showList();
            }
            log("progress==" + values[0]);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Stops the pull indicator before the result is shown.
            plvNews.onRefreshComplete();
            showList();
        }
        private void showList() {
            // lastid here is the task's own copy, not the activity field, so a later pull cannot
            // change which branch this task takes.
            if (lastid == 0) {
                newsList = list;
            } else {
                if (list != null && list.size() > 0) {
                    newsList.addAll(list);
                }
            }
            newsAdapter.setData(newsList);
            // A null result is treated as a failed load: pulling is disabled, and while isFirst is
            // set an error view offers a retry with the same lastid.
            if (newsList == null) {
                plvNews.setMode(PullToRefreshBase.Mode.DISABLED);
                if (isFirst) {
                    loadHelper.showError(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            isFirst = true;
                            new LoadDataTask(lastid).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    });
                }
            } else if (newsList.isEmpty()) {
                // An empty result disables pulling and, while isFirst is set, shows the empty view
                // with no action attached.
                plvNews.setMode(PullToRefreshBase.Mode.DISABLED);
                if (isFirst) {
                    loadHelper.showEmpty(null);
                }
            } else {
                // Real rows re-enable both pull directions, and the first success clears isFirst
                // and removes the overlay.
                lvNews.setBackgroundColor(Color.TRANSPARENT);
                plvNews.setMode(PullToRefreshBase.Mode.BOTH);
                if (isFirst) {
                    isFirst = false;
                    loadHelper.restore();
                }
            }
            // Progress checks run only for the items just loaded, not for the whole accumulated
            // list.
            updateProgress(list);
        }

    }

}
