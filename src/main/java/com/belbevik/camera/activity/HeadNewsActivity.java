/*
 * Shows a paged list of head news items in three tabs. The headType values are 1 for btNow, 0 for
 * btStart and 2 for btFinish. Each fetch is a LoadDataThread that asks Server.getHeadNews for ten
 * items. A lastid of 0 replaces data; any other lastid, taken from the last item's newsRid,
 * appends to it. isFirst decides whether the full-screen loading, error and empty views of
 * LoadViewHelper are used. It is set again by each tab switch and cleared after the first
 * non-empty result. Leaving by the title bar or the back key posts an EventPushTime of type 7 with
 * the current time in seconds.
 */
package com.belbevik.camera.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.belbevik.camera.BaseActivity;
import com.belbevik.camera.R;
import com.belbevik.camera.bean.ContactBean;
import com.belbevik.camera.bean.HeadNewsBean;
import com.belbevik.camera.data.Global;
import com.belbevik.camera.events.EventAddMessageNum;
import com.belbevik.camera.events.EventNetworkState;
import com.belbevik.camera.events.EventPushTime;
import com.belbevik.camera.server.Server;
import com.belbevik.camera.utils.DateTime;
import com.belbevik.camera.utils.LoadViewHelper;
import com.belbevik.camera.view.TitleBar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class HeadNewsActivity extends BaseActivity{
    @ViewById TitleBar titleBar;
    @ViewById Button btNow;
    @ViewById Button btStart;
    @ViewById Button btFinish;
    @ViewById PullToRefreshListView listView;

    private NewsAdapter newsAdapter;
    /**
     * The rows the adapter shows. A fresh load replaces this reference, and it can become null
     * when a fresh fetch returns null.
     */
    private ArrayList<HeadNewsBean> data = new ArrayList<HeadNewsBean>();
    ListView lvNews;
    /**
     * Starting point for the next fetch. 0 means a fresh load; otherwise it is the newsRid of the
     * last loaded item.
     */
    private int lastid = 0;
    /**
     * Tab sent to the server: 1 for btNow, 0 for btStart, 2 for btFinish.
     */
    private int headType = 1;
    private LoadViewHelper loadViewHelper;
    /**
     * While true, loading, error and empty states use the full-screen LoadViewHelper views instead
     * of the list.
     */
    private boolean isFirst = true;

    ImageLoader imageLoader = ImageLoader.getInstance();
    DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
            .showImageOnLoading(R.drawable.pic_default)
            .showImageForEmptyUri(R.drawable.pic_empty)
            .showImageOnFail(R.drawable.pic_empty)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();

    public HeadNewsActivity() {
        super(R.string.main_head_news);
    }
	 
    @Override  
    public void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_head_news);
        init();
    }

    public void init(){
        // Wraps the pull-to-refresh list so whole-screen loading, error and empty views can
        // replace it.
        loadViewHelper = new LoadViewHelper(listView);
        titleBar.setLeftIcon(R.drawable.bt_shape_back);
        titleBar.setMiddleText(R.string.main_head_news);
        titleBar.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the leave time in seconds, e.g. 1,700,000,000,123 ms becomes
                // 1,700,000,000, before closing; onKeyDown does the same for the back key.
                EventBus.getDefault().post(new EventPushTime(7, System.currentTimeMillis()/1000));
                finish();
            }
        });

        newsAdapter = new NewsAdapter();

        // BOTH allows pull-down to reload and pull-up to load more; onPostExecute switches it off
        // when there is nothing to show.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        lvNews = listView.getRefreshableView();
        lvNews.setSelector(R.drawable.list_selector);
        lvNews.setAdapter(newsAdapter);

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                lastid = 0;
                new LoadDataThread(lastid).execute();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if(data != null && data.size() > 0){
                    // Pages by the last item's newsRid. For example, if the last row has newsRid
                    // 57, the next request uses lastid 57 and its results are appended.
                    lastid = data.get(data.size()-1).getNewsRid();
                } else {
                    lastid = 0;
                }
                new LoadDataThread(lastid).execute();
            }
        });

        lvNews.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItemAtPosition takes the raw list-view position, but the detail screen
                // receives position minus one.
                HeadNewsBean newsItem = (HeadNewsBean)parent.getItemAtPosition(position);
                Intent intent = new Intent(context, HeadNewsDetailActivity_.class);
                intent.putExtra("notice_id", newsItem.getNewsRid());
                intent.putExtra("position", position-1);
                context.startActivity(intent);
            }
        });

        // First load, with lastid 0 and the default tab 1.
        new LoadDataThread(lastid).execute();
    }

    @Click
    void btNow(){
        headType = 1;
        lastid = 0;
        // Switching tabs is a fresh load, so the full-screen loading view shows again.
        isFirst = true;
        changeBackground(btNow, btStart, btFinish);
        new LoadDataThread(lastid).execute();
    }

    @Click
    void btStart(){
        headType = 0;
        lastid = 0;
        isFirst = true;
        changeBackground(btStart, btNow, btFinish);
        new LoadDataThread(lastid).execute();
    }

    @Click
    void btFinish(){
        headType = 2;
        lastid = 0;
        isFirst = true;
        changeBackground(btFinish, btNow, btStart);
        new LoadDataThread(lastid).execute();
    }

    private void changeBackground(Button selectedButton, Button otherButton1, Button otherButton2){
        // Only text colors change: the chosen tab's text turns orange and the other two turn
        // black.
        selectedButton.setTextColor(getResources().getColor(R.color.txt_orange));
        otherButton1.setTextColor(getResources().getColor(R.color.black_1));
        otherButton2.setTextColor(getResources().getColor(R.color.black_1));
    }

    @Override
    public void onEventMainThread(EventNetworkState event) {
        if (Global.isNetworkAvailable(context)) {
            // This reloads from the top, replacing data, so a page already appended is not
            // fetched again.
            lastid = 0;
            new LoadDataThread(lastid).execute();
        } else {
            toast(R.string.network_unavailable);
        }
    }

    public void onEventMainThread(EventAddMessageNum event){
        int position = event.getPosition();
        int count = event.getCount();
        log("position---" + position + "count---" + count);
        // The position from the event indexes data directly, so it must be a valid index into the
        // current data, which must not be null.
        data.get(position).setCount(count);
        newsAdapter.setData(data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key posts the same leave time as the title-bar back button, closes the screen
        // and consumes the key; other keys go to the base class.
        boolean result = false;
        if(keyCode == KeyEvent.KEYCODE_BACK){
            EventBus.getDefault().post(new EventPushTime(7, System.currentTimeMillis()/1000));
            finish();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * Adapter over the news items. Positions here are indexes into data, which the comment screen
     * receives as "position".
     */
    class NewsAdapter extends BaseAdapter {
        private ArrayList<HeadNewsBean> list;

        public void setData(ArrayList<HeadNewsBean> list){
            this.list = list;
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            if(convertView == null){
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.lv_item_head_news, null);
                holder.imgHead = (ImageView)convertView.findViewById(R.id.img_head);
                holder.txtTitle = (TextView)convertView.findViewById(R.id.txt_title);
                holder.txtContent = (TextView)convertView.findViewById(R.id.txt_content);
                holder.txtUser = (TextView)convertView.findViewById(R.id.txt_user);
                holder.txtAddTime = (TextView)convertView.findViewById(R.id.txt_addtime);
                holder.txtNumber = (TextView)convertView.findViewById(R.id.txt_number);
                holder.layoutComment = (LinearLayout)convertView.findViewById(R.id.layout_comment);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder)convertView.getTag();
            }

            final HeadNewsBean newsItem = list.get(position);
            holder.txtTitle.setText(newsItem.getTitle());
            holder.txtContent.setText(newsItem.getContent());
            // addtime is in seconds, so it is scaled to milliseconds before formatting. For
            // example, 86400 becomes 86,400,000 ms.
            holder.txtAddTime.setText(DateTime.getDateFormated("yyyy-MM-dd", newsItem.getAddtime() * 1000L));

            final ContactBean user = newsItem.getExecutor();
            // With an executor, tapping the name opens the user's own profile page when the
            // executor is the signed-in user, and that contact's info page otherwise.
            if(user != null) {
                holder.txtUser.setText(user.getRealname());
                holder.txtUser.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent;
                        if (user.getUserid() == application.getCurrentUser().getUserid()) {
                            intent = new Intent(context, PersonalInfoActivity_.class);
                        } else {
                            intent = new Intent(context, UserInfoActivity_.class);
                            intent.putExtra("contact", user);
                        }
                        startActivity(intent);
                    }
                });
            } else {
                holder.txtUser.setText("");
                // Clears the listener a recycled row may still hold from a previous item.
                holder.txtUser.setOnClickListener(null);
            }

            // A count of 0 hides the badge; otherwise the badge shows the number.
            if(newsItem.getCount() == 0){
                holder.txtNumber.setVisibility(View.GONE);
            } else {
                holder.txtNumber.setVisibility(View.VISIBLE);
                holder.txtNumber.setText("" + newsItem.getCount());
            }

            // Rows without an image path hide the picture entirely instead of showing a
            // placeholder.
            if(!TextUtils.isEmpty(newsItem.getPath())){
                holder.imgHead.setVisibility(View.VISIBLE);
                imageLoader.displayImage(newsItem.getPath(), holder.imgHead, imageOptions);
            } else {
                holder.imgHead.setVisibility(View.GONE);
            }

            // Opens comments for this item as type 7, keyed by its newsRid, with the adapter
            // position attached.
            holder.layoutComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent it = new Intent();
                    it.setClass(context, CommentActivity_.class);
                    it.putExtra("type", 7);
                    it.putExtra("ownerid", newsItem.getNewsRid());
                    it.putExtra("title", newsItem.getTitle());
                    it.putExtra("from", "List");
                    it.putExtra("position", position);
                    startActivity(it);
                }
            });

            return convertView;
        }
    }

    /**
     * Fetches one page in the background and merges it into data on the main thread.
     */
    private class LoadDataThread extends AsyncTask<Void, Integer, Void> {
        /**
         * Captured when the task is created and shadows the outer field. Merging and the error
         * retry use this value, not the current one.
         */
        private int lastid;
        private ArrayList<HeadNewsBean> list;

        public LoadDataThread(int lastid){
            this.lastid = lastid;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(isFirst) {
                loadViewHelper.showLoading(context, getString(R.string.loading));
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            // headType is read when the task runs, not when it was created, so it reflects the tab
            // selected at that moment.
            list = Server.getHeadNews(headType, lastid, 10);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Ends the pull animation whatever the result.
            listView.onRefreshComplete();
            if(lastid == 0){
                // A fresh load replaces data with the result, which may be null or empty.
                data = list;
            } else {
                // A failed page fetch (null) leaves the loaded rows unchanged.
                if(list != null) {
                    data.addAll(list);
                }
            }
            newsAdapter.setData(data);

            if(data == null) {
                // null data is treated as a failure: pulling is disabled, and on a first load an
                // error view offers a retry.
                listView.setMode(PullToRefreshBase.Mode.DISABLED);
                if(isFirst) {
                    loadViewHelper.showError(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            isFirst = true;
                            // Retries with this task's own lastid, because the field shadows the
                            // activity's.
                            new LoadDataThread(lastid).execute();
                        }
                    });
                }
            } else if (data.isEmpty()) {
                // An empty result also disables pulling. On a first load the empty view is shown,
                // with no retry action.
                listView.setMode(PullToRefreshBase.Mode.DISABLED);
                if(isFirst) {
                    loadViewHelper.showEmpty(null);
                }
            } else {
                listView.setMode(PullToRefreshBase.Mode.BOTH);
                if (isFirst) {
                    // Cleared only once there are rows, so after an error or empty result the next
                    // load still uses the full-screen views.
                    isFirst = false;
                    loadViewHelper.restore();
                }
            }
        }
    }

    /**
     * Holds one news row's child views so getView can rebind them without looking them up again.
     */
    class ViewHolder {
        private ImageView imgHead;
        private TextView txtTitle;
        private TextView txtContent;
        private TextView txtUser;
        private TextView txtNumber;
        private TextView txtAddTime;
        private LinearLayout layoutComment;
    }
}
