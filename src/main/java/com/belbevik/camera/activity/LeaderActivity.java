/*
 * Shows a leader's tasks in a pull-to-refresh list that a drop-down title menu switches between
 * today, history, awaiting-review and sent-by-me views. Every load runs LoadDataTask. It reads a
 * page of tasks from the local database. When the network is up it first saves the server's tasks
 * after lastid and reads the page again. onPostExecute then replaces or extends data and hands it
 * to TopicAdapter. The fields topicType, lastid and page are shared state that each reload path
 * resets or advances before it starts a task. Rows show partner avatars and a status icon, and
 * tapping the avatars opens a paged partner dialog with a progress bar.
 */
package com.belbevik.camera.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.belbevik.camera.BaseActivity;
import com.belbevik.camera.R;
import com.belbevik.camera.adapter.PartnerPagerAdapter;
import com.belbevik.camera.bean.ContactBean;
import com.belbevik.camera.bean.PartnerBean;
import com.belbevik.camera.bean.TaskBean;
import com.belbevik.camera.constant.TopicType;
import com.belbevik.camera.data.DbHelper;
import com.belbevik.camera.data.Global;
import com.belbevik.camera.events.EventDelNotice;
import com.belbevik.camera.events.EventNetworkState;
import com.belbevik.camera.events.EventTaskStatus;
import com.belbevik.camera.server.Server;
import com.belbevik.camera.utils.DateTime;
import com.belbevik.camera.view.MyProgressBar;
import com.belbevik.camera.view.ParnterInfoView;
import com.belbevik.camera.widget.TopMenu;
import com.belbevik.camera.widget.ZoomOutPageTransformer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import de.greenrobot.event.EventBus;
import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class LeaderActivity extends BaseActivity {
    /**
     * The pull-to-refresh wrapper; lv_topics holds the plain ListView inside it, which carries the
     * adapter and item clicks.
     */
    @ViewById(R.id.topic_listView)
    PullToRefreshListView topicListView;
    @ViewById
    ImageView imgTriangle;
    @ViewById
    TextView txtTitle;
    @ViewById
    ImageView imgLoading;
    @ViewById
    ImageView imgRedPoint;

    private ListView lv_topics;
    private Animation rotateTopAnimation, rotateBottomAnimation, animLoading;
    private TopicAdapter topicAdapter;

    private int topicType;
    /**
     * lastid is the rid of the last loaded row and is sent to the server; 0 makes onPostExecute
     * replace data instead of appending. page is the 1-based page number for the local query.
     */
    private int lastid = 0, page = 1;
    /**
     * Last count from GetWaitTaskNum; it stays 0 until that task finishes and is handed to the
     * title menu.
     */
    private int waitTaskNum = 0;
    /**
     * Backing list shared with TopicAdapter by reference; onPostExecute may swap it for the task's
     * result list and then passes the new reference through setData.
     */
    private ArrayList<TaskBean> data = new ArrayList<TaskBean>();

    ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * The head drawable stands in while loading, for an empty URI and on failure; results are
     * cached in memory and on disk.
     */
    DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
            .showImageOnLoading(R.drawable.head).showImageForEmptyUri(R.drawable.head)
            .showImageOnFail(R.drawable.head).cacheInMemory(true).cacheOnDisk(true).build();

    /**
     * Passes the title string resource to BaseActivity.
     */
    public LeaderActivity() {
        super(R.string.main_title);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leader);

        // Loaded once and reused for every menu open, close and loading spinner.
        rotateTopAnimation = AnimationUtils.loadAnimation(context, R.anim.rotate_to_top);
        rotateBottomAnimation = AnimationUtils.loadAnimation(context, R.anim.rotate_to_bottom);
        animLoading = AnimationUtils.loadAnimation(context, R.anim.round_loading);

        // BOTH enables pull-down, which reloads from the first page, and pull-up, which loads the
        // next page; setListener handles both.
        topicListView.setMode(PullToRefreshBase.Mode.BOTH);
        lv_topics = topicListView.getRefreshableView();
        // Transparent cache hint and no divider line, with a 20 px gap between rows.
        lv_topics.setCacheColorHint(Color.parseColor("#00000000"));
        lv_topics.setDivider(null);
        lv_topics.setDividerHeight(20);
        topicAdapter = new TopicAdapter();
        lv_topics.setAdapter(topicAdapter);

        setListener();

        // The first load happens in onResume, which runs after onCreate, so the default type is
        // already set by then.
        topicType = TopicType.TODAY;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resetting paging on each return to the foreground restarts at the first page; with
        // lastid at 0 the result replaces data.
        lastid = 0;
        page = 1;
        new LoadDataTask(topicType).execute();
        // Refreshes the red-point count alongside the list.
        new GetWaitTaskNum().execute();
    }

    @Click
    void imgBack() {
        finish();
    }

    @Click
    void txtTitle() {
        // The triangle rotates up while the menu is open, and the dismiss listener rotates it
        // back.
        imgTriangle.startAnimation(rotateTopAnimation);

        TopMenu topMenu = new TopMenu(context, txtTitle);
        // Each entry follows the same order: set the title, set topicType, clear with initData,
        // then load. initData must come first so lastid is 0 and the result replaces the list.
        topMenu.addButton(R.string.toaday_task, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the today entry adds the network-unavailable suffix to the title.
                if (!Global.isNetworkAvailable(context)) {
                    txtTitle.setText(getString(R.string.toaday_task) + getString(R.string.main_network_unavailable));
                } else {
                    txtTitle.setText(R.string.toaday_task);
                }
                topicType = TopicType.TODAY;
                initData();
                new LoadDataTask(topicType).execute();
            }
        }).addButton(R.string.history_task, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                txtTitle.setText(R.string.history_task);
                topicType = TopicType.HISTORY;
                initData();
                new LoadDataTask(topicType).execute();
            }
        }).addView(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                txtTitle.setText(R.string.wait_examine);
                topicType = TopicType.TO_EXAMINE;
                initData();
                new LoadDataTask(topicType).execute();
            }
        }).addButton(R.string.me_send, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                txtTitle.setText(R.string.me_send);
                topicType = TopicType.ME_SEND;
                initData();
                new LoadDataTask(topicType).execute();
            }
        });
        topMenu.showAsDropDown(txtTitle, 0, 0);
        topMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                imgTriangle.startAnimation(rotateBottomAnimation);
            }
        });

        // Gives the menu the count from the most recent GetWaitTaskNum run.
        topMenu.setPointVisible(waitTaskNum);
    }

    // 设置点击监听事件
    private void setListener() {
        // Reads the row through parent.getItemAtPosition so the list's own position mapping is
        // applied, not a raw adapter index.
        lv_topics.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TaskBean taskBean = (TaskBean) parent.getItemAtPosition(position);
                Intent it = new Intent();
                it.setClass(context, SeeMyTaskActivity_.class);
                it.putExtra("taskId", taskBean.getId());
                startActivity(it);

                // Posted after the detail screen is started and carries the tapped task bean.
                EventBus.getDefault().post(new EventDelNotice(taskBean));
            }
        });

        topicListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down behaves like onResume: it starts at the first page so the result
                // replaces data.
                lastid = 0;
                page = 1;
                new LoadDataTask(topicType).execute();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up pages from the last loaded row. With 10 rows whose last rid is 57,
                // lastid becomes 57 and page becomes 2, and the result is appended.
                if (data != null && data.size() > 0) {
                    lastid = data.get(data.size() - 1).getRid();
                } else {
                    lastid = 0;
                }
                page++;
                new LoadDataTask(topicType).execute();
            }
        });
    }

    /**
     * Clears the same list object the adapter holds and notifies, so the list empties at once
     * instead of showing the old type until the load returns.
     */
    private void initData() {
        lastid = 0;
        page = 1;
        if (data != null) {
            data.clear();
            topicAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The type is fixed when the task is built, but page and lastid are read from the fields when
     * doInBackground runs.
     */
    class LoadDataTask extends AsyncTask<Void, Integer, ArrayList<TaskBean>> {
        private int type;

        public LoadDataTask(int type) {
            this.type = type;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            imgLoading.startAnimation(animLoading);
            imgLoading.setVisibility(View.VISIBLE);
        }

        @Override
        protected ArrayList<TaskBean> doInBackground(Void... voids) {
            // Reading locally first means a result still comes back when the network is down.
            ArrayList<TaskBean> taskList = getLocalTasks(type, page);//本地task列表
            if (Global.isNetworkAvailable(context)) {//如果网络可用需要同步一下
                // Server tasks after lastid are stored, then the same local page is read again so
                // it includes the newly saved rows.
                DbHelper.saveLeaderTasks(Server.getLeaderTasks(type, lastid));
                taskList = getLocalTasks(type, page);
            }

            return taskList;
        }

        @Override
        protected void onPostExecute(ArrayList<TaskBean> taskList) {
            super.onPostExecute(taskList);
            // The spinner and the refresh gesture are ended whatever the result, including null.
            imgLoading.setVisibility(View.GONE);
            imgLoading.clearAnimation();
            topicListView.onRefreshComplete();

            // A null or empty result leaves data as it was. Otherwise lastid 0 swaps in the new
            // list, and any other lastid appends the rows to the current ones.
            if (taskList != null && taskList.size() > 0) {
                if (lastid == 0) {
                    data = taskList;
                } else {
                    data.addAll(taskList);
                }
            }
            // Called even when nothing changed, so the adapter is notified and the background
            // check below runs.
            topicAdapter.setData(data);

            // An empty list shows the no-data image behind the ListView.
            if (data != null && data.size() > 0) {//listview背景
                topicListView.setBackgroundColor(0x00000000);
            } else {
                topicListView.setBackgroundResource(R.drawable.bm_pic_no_data);
            }
        }
    }

    /**
     * Maps a type to its DbHelper query; a type matching none of the four returns null, which
     * onPostExecute treats as no result.
     */
    private ArrayList<TaskBean> getLocalTasks(int type, int page) {
        ArrayList<TaskBean> taskList = null;

        if (type == TopicType.TODAY) {
            taskList = DbHelper.getLeaderTenToadyTasks(page);
        } else if (type == TopicType.HISTORY) {
            taskList = DbHelper.getLeaderTenHistoryTasks(page);
        } else if (type == TopicType.TO_EXAMINE) {
            taskList = DbHelper.getLeaderTenWaitTasks(page);
        } else if (type == TopicType.ME_SEND) {
            taskList = DbHelper.getLeaderTenTasksByMe(page);
        }

        return taskList;
    }

    /**
     * setData stores the given reference without copying it, so initData's clear on data is seen
     * by the adapter.
     */
    class TopicAdapter extends BaseAdapter {
        private ArrayList<TaskBean> taskList;

        public void setData(ArrayList<TaskBean> taskList) {
            this.taskList = taskList;
            notifyDataSetChanged();
        }

        public void addData(ArrayList<TaskBean> list) {
            if (taskList != null) {
                taskList.addAll(list);
            } else {
                taskList = list;
            }
        }

        @Override
        public int getCount() {
            // Reports 0 rows until the first setData call.
            return taskList == null ? 0 : taskList.size();
        }

        @Override
        public Object getItem(int position) {
            return taskList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as the id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated once and its child views are cached in the tag; recycled rows
            // reuse that holder.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.lv_item_topic, null);
                holder.layoutHeader = (LinearLayout) convertView.findViewById(R.id.layout_header);
                holder.txtName = (TextView) convertView.findViewById(R.id.txt_name);
                holder.txtStatus = (TextView) convertView.findViewById(R.id.txt_status);
                holder.txtTime = (TextView) convertView.findViewById(R.id.txt_time);
                holder.txtContent = (TextView) convertView.findViewById(R.id.txt_content);
                holder.imgTopicStatus = (ImageView) convertView.findViewById(R.id.img_topic_state);
                holder.imgTaskFinish = (ImageView) convertView.findViewById(R.id.img_task_finish);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            TaskBean taskBean = taskList.get(position);

            // The status text is hidden for every row; the status image below shows the state.
            holder.txtStatus.setVisibility(View.GONE);
            // addTime is in seconds. Multiplying by 1000L makes the product long, so values above
            // 2,147,483 seconds don't overflow int.
            holder.txtTime.setText(DateTime.getDateFormated("MM-dd HH:mm", taskBean.getAddTime() * 1000L));
            holder.txtContent.setText(taskBean.getBrief());
            ArrayList<PartnerBean> partnersList = taskBean.getPartners();
            // Holds up to four avatar URLs; setHeadImage reads from index 0, so later rows shift
            // entries down before each call.
            String[] headPath = new String[4];

            // 头像
            holder.layoutHeader.removeAllViews();
            if (partnersList != null && partnersList.size() > 0) {
                LinearLayout layout1 = new LinearLayout(context);
                layout1.setOrientation(LinearLayout.HORIZONTAL);
                layout1.setGravity(Gravity.CENTER_HORIZONTAL| Gravity.CENTER_VERTICAL);//居中
                layout1.removeAllViews();

                LinearLayout layout2 = new LinearLayout(context);
                layout2.setOrientation(LinearLayout.HORIZONTAL);
                layout2.removeAllViews();

                // One partner gives one large avatar. Two give two small ones in a row. Three give
                // one small avatar above two. Four or more show only the first four as two rows of
                // two. Three or more get the 等 suffix after two names.
                switch (partnersList.size()) {
                    case 1:
                        holder.txtName.setText(partnersList.get(0).getRealname());
                        headPath[0] = partnersList.get(0).getAvatar();
                        setHeadImage(layout1, 1, headPath, 1);
                        holder.layoutHeader.addView(layout1);
                        break;
                    case 2:
                        for (int i = 0; i < 2; i++) {
                            headPath[i] = partnersList.get(i).getAvatar();
                        }
                        setHeadImage(layout1, 2, headPath, 0);
                        holder.layoutHeader.addView(layout1);
                        holder.txtName.setText(partnersList.get(0).getRealname() + "、" + partnersList.get(1).getRealname());
                        break;
                    case 3:
                        headPath[0] = partnersList.get(0).getAvatar();
                        setHeadImage(layout1, 1, headPath, 0);
                        for (int i = 1; i < 3; i++) {
                            // Partners 1 and 2 move into indices 0 and 1, overwriting partner 0's
                            // entry after it has been drawn.
                            headPath[i-1] = partnersList.get(i).getAvatar();
                        }
                        setHeadImage(layout2, 2, headPath, 0);

                        holder.layoutHeader.addView(layout1);
                        holder.layoutHeader.addView(layout2);
                        holder.txtName.setText(partnersList.get(0).getRealname() + "、" + partnersList.get(1).getRealname() + "等");
                        break;
                    default:
                        for (int i = 0; i < 2; i++) {
                            headPath[i] = partnersList.get(i).getAvatar();
                        }
                        setHeadImage(layout1, 2, headPath, 0);
                        for (int i = 2; i < 4; i++) {
                            // Partners 2 and 3 move into indices 0 and 1 for the second row.
                            headPath[i-2] = partnersList.get(i).getAvatar();
                        }
                        setHeadImage(layout2, 2, headPath, 0);

                        holder.layoutHeader.addView(layout1);
                        holder.layoutHeader.addView(layout2);
                        holder.txtName.setText(partnersList.get(0).getRealname() + "、" + partnersList.get(1).getRealname() + "等");
                        break;
                }
            } else {
                holder.txtName.setText("");
            }

            // 状态
            switch (taskBean.getStatus()) {
                case 0://0未通过
                    holder.imgTopicStatus.setImageResource(R.drawable.home_dynamic_reject);
                    break;
                case 1://1待审核
                    holder.imgTopicStatus.setImageResource(R.drawable.home_dynamic_to_examine);
                    break;
                case 2://2待执行
                    holder.imgTopicStatus.setImageDrawable(null);
                    break;
                case 3://3已完成
                    holder.imgTopicStatus.setImageDrawable(null);
                    break;
            }

            // 点击显示头部信息
            holder.layoutHeader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showInfoDialog(taskBean);
                }
            });
            return convertView;
        }
    }

    /**
     * Caches one row's child views so getView skips findViewById on recycled rows.
     */
    static class ViewHolder {
        private LinearLayout layoutHeader;
        private TextView txtName;
        private TextView txtStatus;
        private TextView txtTime;
        private TextView txtContent;
        private ImageView imgTopicStatus;
        private ImageView imgTaskFinish;
    }

    /**
     * Builds a new dialog on each call: a pager of partner cards and a progress bar derived from
     * the task's status and times.
     */
    private void showInfoDialog(TaskBean taskBean) {
        final ArrayList<PartnerBean> partnersList = taskBean.getPartners();

        final View view = LayoutInflater.from(context).inflate(R.layout.dialog_leader_head, null);
        Dialog dialog = new Dialog(context, R.style.transparent_dialog);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // The dialog is 3/4 of the screen width; a 1080 px screen gives 810.
        params.width = Global.gScreenWidth * 3 / 4;
        // Applies the changed width to the dialog window.
        dialog.onWindowAttributesChanged(params);
        dialog.show();
        ViewPager viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        TextView txtPosition = (TextView) view.findViewById(R.id.txt_position);
        MyProgressBar myProgressBar = (MyProgressBar) view.findViewById(R.id.my_progressbar);
        // The pager matches the dialog width. Its height is half the screen height minus 100 px,
        // so 1920 gives 860.
        viewPager.setLayoutParams(new LinearLayout.LayoutParams(Global.gScreenWidth * 3 / 4, Global.gScreenHeight / 2 - 100));

        if (partnersList != null && partnersList.size() > 0) {
            // The page counter is only filled when there is more than one partner.
            if (partnersList.size() != 1) {
                txtPosition.setText("1" + "/" + partnersList.size());
            }

            ArrayList<ParnterInfoView> list = new ArrayList<ParnterInfoView>();
            list.clear();
            for (PartnerBean partner : partnersList) {
                // Prefers the stored contact; if none exists, a contact is built from the
                // partner's uid, name and avatar.
                ContactBean contact = DbHelper.getContact(partner.getUid());
                if (contact == null) {
                    contact = new ContactBean();
                    contact.setUserid(partner.getUid());
                    contact.setRealname(partner.getRealname());
                    contact.setAvatar(partner.getAvatar());
                }
                ParnterInfoView infoView = new ParnterInfoView(context);
                infoView.bindData(contact);
                list.add(infoView);
            }
            PartnerPagerAdapter adapter = new PartnerPagerAdapter(list);
            viewPager.setAdapter(adapter);
            viewPager.setCurrentItem(0);
            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i2) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Converts the 0-based page to a 1-based counter, for example page 2 of 3
                    // shows 3/3.
                    txtPosition.setText((position + 1) + "/" + partnersList.size());
                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }
            });
            viewPager.setPageTransformer(true, new ZoomOutPageTransformer());
        }

        // 任务进度
        long current_time = System.currentTimeMillis() / 1000;
        long start_time = taskBean.getStart();
        long end_time = taskBean.getEnd();
        Log.i("time", "start="+start_time+"-end="+end_time+"-current="+current_time);

        if (taskBean.getStatus() == 2) {//待执行
            // start, end and current_time are in seconds. Before the start shows 0 and after the
            // end shows 100.
            if (start_time > current_time) {
                myProgressBar.setProgress(0);
            } else if (start_time <= current_time && current_time <= end_time) {
                // Linear progress between start and end. With start 1000, end 2000 and current
                // 1250: 250 * 100 / 1000 = 25.
                myProgressBar.setProgress((int)((current_time-start_time)*1.0f*100/(end_time-start_time)));
            } else {
                myProgressBar.setProgress(100);
            }
        } else if (taskBean.getStatus() == 3) {//已完成
            // Completed tasks show full progress; review and rejected states show 0 whatever the
            // times.
            myProgressBar.setProgress(100);
        } else if (taskBean.getStatus() == 1) {//待审核
            myProgressBar.setProgress(0);
        } else if (taskBean.getStatus() == 0) {//未通过
            myProgressBar.setProgress(0);
        }
    }

    // 获取待审核的任务数
    class GetWaitTaskNum extends AsyncTask<Void, Integer, Integer> {
        @Override
        protected Integer doInBackground(Void... voids) {
            return Server.getWaitTasks();
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // Stored for the next time the title menu opens.
            waitTaskNum = result;

            if (result > 0) {
                imgRedPoint.setVisibility(View.VISIBLE);
            } else {
                imgRedPoint.setVisibility(View.GONE);
            }
        }
    }

    // 设置head圆圈头像
    private void setHeadImage(LinearLayout layout, int num, String[] path, int type) {
        for (int i = 0; i < num; i++) {
            CircleImageView imgHeader = new CircleImageView(context);
            LinearLayout.LayoutParams lp;
            if (type == 1) {
                lp = new LinearLayout.LayoutParams(Global.gScreenWidth / 8, Global.gScreenWidth / 8);
            } else {
                lp = new LinearLayout.LayoutParams(Global.gScreenWidth / 16, Global.gScreenWidth / 16);
                lp.setMargins(0, 5, 5, 5);
            }
            imgHeader.setLayoutParams(lp);
            // Loads into the first num entries of path, with the head drawable shown until the
            // image arrives.
            imageLoader.displayImage(path[i], imgHeader, imageOptions);
            layout.addView(imgHeader);
        }
    }

    /**
     * 任务状态改变事件
     */
    public void onEventMainThread(EventTaskStatus event) {
        // The reload keeps the current lastid and page. If a pull-up has set lastid, the result is
        // appended rather than replacing the list.
        if (event.isState()) {//接收到任务状态改变，刷新页面
            new LoadDataTask(topicType).execute();
        }
    }

    /**
     * 网络状态改变事件
     */
    @Override
    public void onEventMainThread(EventNetworkState event) {
        // Resets the title to the main title, adding the suffix when the network is down.
        if (!Global.isNetworkAvailable(context)) {
            txtTitle.setText(getString(R.string.main_title) + getString(R.string.main_network_unavailable));
        } else {
            txtTitle.setText(R.string.main_title);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering from the default bus stops event delivery to this destroyed activity.
        EventBus.getDefault().unregister(this);
    }
}
