/*
 * Shows server-side related tasks and news as a pull-to-refresh list of titles and lets the user
 * pick one, in one of two modes set by the "from" extra. Opened from ChooseMediasActivity, a tap
 * asks for confirmation. It then turns the media lists passed in the intent into upload records,
 * stores them, starts UploadService, posts finish events and opens MyUploadActivity_. Without
 * "from", a placeholder row with id 0 is put first and the tapped row is returned as the activity
 * result. relatedContents is shared by reference between LoadDataTask, which fills it page by page
 * using lastid as a cursor, and ContentAdapter, which draws it.
 */
package com.belbevik.camera.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.belbevik.camera.BaseActivity;
import com.belbevik.camera.CameraApplication;
import com.belbevik.camera.R;
import com.belbevik.camera.bean.AudioBean;
import com.belbevik.camera.bean.ManuBean;
import com.belbevik.camera.bean.PictureBean;
import com.belbevik.camera.bean.RelatedBean;
import com.belbevik.camera.bean.VideoBean;
import com.belbevik.camera.data.DbHelper;
import com.belbevik.camera.data.Global;
import com.belbevik.camera.events.EventFinishActivity;
import com.belbevik.camera.events.EventFinishChooseMediasActivity;
import com.belbevik.camera.jobqueue.JobManager;
import com.belbevik.camera.server.Server;
import com.belbevik.camera.server.UploadService;
import com.belbevik.camera.view.CustomDialog;
import com.belbevik.camera.view.LoadingDialog;
import com.belbevik.camera.view.TitleBar;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class RelatedTaskNewsActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView> {
    /**
     * Backing list for the adapter, which holds this same list rather than a copy. Index 0 is the
     * placeholder row unless the screen came from ChooseMediasActivity.
     */
    private ArrayList<RelatedBean> relatedContents = new ArrayList<>();
    /**
     * relatedId of the last loaded row, sent to the server as the paging cursor. 0 requests the
     * first page.
     */
    private int lastid = 0;
    private ContentAdapter adapter;
    private String from;

    @ViewById
    TitleBar titleBar;
    private int type;

    int manuType;
    ArrayList<VideoBean> videoList;
    JobManager jobManager;
    ArrayList<PictureBean> addPictures;
    ArrayList<VideoBean> addVideos;
    ArrayList<AudioBean> addAudios;
    private String title;
    private String content;
    @ViewById
    PullToRefreshListView listView;
    ListView lvContent;

    public RelatedTaskNewsActivity() {
        // Hands the title string resource to BaseActivity.
        super(R.string.main_title);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_related_task_news);
        init();
    }

    private void init() {
        jobManager = CameraApplication.getInstance().getJobManager();
        titleBar.setLeftIcon(R.drawable.ic_back_orange);
        titleBar.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Intent intent = getIntent();
        // Passed on to every upload record as its progress type; 0 takes the picked row's kind.
        type = intent.getIntExtra("type", 0);
        from = intent.getStringExtra("from");
        title = intent.getStringExtra("title");
        content = intent.getStringExtra("content");
        // Each media list is null when its extra is absent; null or empty lists produce no upload
        // record.
        addPictures = (ArrayList<PictureBean>) intent.getSerializableExtra("addPictures");
        addVideos = (ArrayList<VideoBean>) intent.getSerializableExtra("addVideos");
        addAudios = (ArrayList<AudioBean>) intent.getSerializableExtra("addAudios");
        // BOTH enables pull-down (reload) and pull-up (next page), which call the two listener
        // methods below.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(this);
        lvContent = listView.getRefreshableView();
        lvContent.setDivider(null);
        adapter = new ContentAdapter(context);
        // Placeholder row with relatedId 0, filetype 0 and the current time in seconds. Picking it
        // returns "no related item".
        if (!"ChooseMediasActivity".equals(from)) {
            RelatedBean relatedBean = new RelatedBean();
            relatedBean.setAddtime(System.currentTimeMillis() / 1000);
            relatedBean.setFiletype(0);
            relatedBean.setTitle("无");
            relatedBean.setRelatedId(0);
            relatedContents.add(relatedBean);
        }
        // executeOnExecutor runs the load on the thread pool rather than the default serial
        // executor.
        new LoadDataTask(lastid).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        titleBar.setMiddleText("选择");
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final RelatedBean relateItem = (RelatedBean) parent.getItemAtPosition(position);
                // A non-empty "from" other than ChooseMediasActivity makes taps do nothing. Only a
                // null or empty "from" returns the row as the result.
                if (!TextUtils.isEmpty(from)) {
                    if (from.equals("ChooseMediasActivity")) {
                        showConfirmDialog(relateItem);
                    }
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("related", relateItem);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }

            }
        });

    }

    private void showConfirmDialog(final RelatedBean relatedBean) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_content, null);
        // The confirm action is attached to the negative button labelled ensure. The positive
        // button, labelled cancel, has no listener and only closes the dialog.
        CustomDialog dialog = new CustomDialog.Builder(context)
                .setContentView(view)
                .setMessage(getString(R.string.upload_to))
                .setContent("\"" + relatedBean.getTitle() + "\"")
                .setPositiveButton(R.string.cancel, null)
                .setNegativeButton(R.string.ensure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        addMediasToTaskOrNews(relatedBean);
                    }
                })
                .create();
        dialog.show();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Requests from the beginning; the loaded rows replace those after the "无" row.
        lastid = 0;
        new LoadDataTask(lastid).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        if (relatedContents != null && relatedContents.size() > 0) {
            // The last row's relatedId becomes the cursor. If the only row is the placeholder,
            // this is 0, which reloads the first page instead of appending.
            lastid = relatedContents.get(relatedContents.size() - 1).getRelatedId();
        } else {
            lastid = 0;
        }
        new LoadDataTask(lastid).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Builds up to three ManuBean records, one per non-empty list: pictures as type 4, videos as
     * 6, audios as 5. Each carries the title as message, the picked row's relatedId as task id,
     * the current time in seconds, the progress type, isBack 1 and the modified flag. Upload
     * status is 0 when the network is available and 4 otherwise.
     */
    private void addMediasToTaskOrNews(RelatedBean relates) {

        ArrayList<ManuBean> manus = new ArrayList<ManuBean>();

        if (relates != null) {
            // Sent without a "type" (EditMediasActivity's ensure), the picked row tells: 1 task, 2 news.
            if (type == 0) {
                type = relates.getFiletype();
            }
            ManuBean manu;
            if (addPictures != null && addPictures.size() > 0) {
                manuType = 4;
                manu = new ManuBean();
                manu.setMessage(title);
                manu.setType(4);
                manu.setAdd_time(new Date().getTime() / 1000);
                manu.setPictures(addPictures);
                manu.setTaskId(relates.getRelatedId());
                manu.setModified(true);
                manu.setProgressType(type);
                manu.setIsBack(1);
                if (Global.isNetworkAvailable(context)) {
                    manu.setUploadStatus(0);
                } else {
                    manu.setUploadStatus(4);
                }
                manus.add(manu);
            }
            if (addVideos != null && addVideos.size() > 0) {
                manuType = 6;
                manu = new ManuBean();
                manu.setMessage(title);
                manu.setType(6);
                manu.setAdd_time(new Date().getTime() / 1000);
                manu.setVideos(addVideos);
                manu.setTaskId(relates.getRelatedId());
                manu.setIsBack(1);
                manu.setModified(true);
                manu.setProgressType(type);
                if (Global.isNetworkAvailable(context)) {
                    manu.setUploadStatus(0);
                } else {
                    manu.setUploadStatus(4);
                }
                manus.add(manu);
            }
            if (addAudios != null && addAudios.size() > 0) {
                manuType = 5;
                manu = new ManuBean();
                manu.setMessage(title);
                manu.setType(5);
                manu.setAdd_time(new Date().getTime() / 1000);
                manu.setAudios(addAudios);
                manu.setTaskId(relates.getRelatedId());
                manu.setModified(true);
                manu.setProgressType(type);
                manu.setIsBack(1);
                if (Global.isNetworkAvailable(context)) {
                    manu.setUploadStatus(0);
                } else {
                    manu.setUploadStatus(4);
                }
                manus.add(manu);
            }
        }
        // The records are saved under the task id first, then the same list, task id and type are
        // handed to UploadService.
        DbHelper.modifyManus(relates.getRelatedId(), manus);
        Intent it = new Intent(context, UploadService.class);
        it.putExtra("taskid", relates.getRelatedId());
        it.putExtra("manus", manus);
        it.putExtra("type", type);
        startService(it);
        // Posts both finish events so the media-choosing screen and other subscribers close. It
        // then opens the upload list and closes this screen.
        EventBus.getDefault().post(new EventFinishChooseMediasActivity());
        EventBus.getDefault().post(new EventFinishActivity());
        Intent intent2 = new Intent(context, MyUploadActivity_.class);
        startActivity(intent2);
        finish();
    }

    /**
     * Loads one page of related rows. The cursor is copied at creation, so a later pull does not
     * change a running task. Each task shows its own loading dialog.
     */
    class LoadDataTask extends AsyncTask<Void, Integer, Void> {
        private int lastid;
        private LoadingDialog loadingDialog;
        private ArrayList<RelatedBean> list;

        public LoadDataTask(int lastid) {
            this.lastid = lastid;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingDialog = LoadingDialog.createDialog(context);
            loadingDialog.setMessage(getString(R.string.waiting));
            loadingDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // A null list is treated as a failed load; the rows already shown are kept.
            list = Server.getRelatedContent(lastid);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            loadingDialog.dismiss();
            // Ends the pull indicator whether or not the load succeeded.
            listView.onRefreshComplete();
            if (list != null) {
                // A first-page load replaces every row after the placeholder, or all rows in
                // ChooseMediasActivity mode; later pages append. For example, placeholder plus 20
                // rows, reloaded with 15, becomes placeholder plus 15.
                if (lastid == 0) relatedContents.subList("ChooseMediasActivity".equals(from) ? 0 : 1, relatedContents.size()).clear();
                relatedContents.addAll(list);
            }
            adapter.setData(relatedContents);
            // The adapter is attached after the first load completes, so the list stays empty
            // until then.
            if (lvContent.getAdapter() == null) {
                lvContent.setAdapter(adapter);
            }
        }
    }

    /**
     * Draws each row's title with a reused view holder. The item id is just the position.
     */
    class ContentAdapter extends BaseAdapter {
        private Context context;
        private ArrayList<RelatedBean> data;
        private int resource = R.layout.item_task_simple;

        public ContentAdapter(Context context) {
            this.context = context;
        }

        public void setData(ArrayList<RelatedBean> data) {
            this.data = data;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return data == null ? 0 : data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled row already carries its holder in the tag, so findViewById runs only for
            // newly inflated rows.
            if (convertView != null) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                convertView = LayoutInflater.from(context).inflate(resource, null);
                holder = new ViewHolder();
                holder.txtTitle = (TextView) convertView.findViewById(R.id.txt_title);
                convertView.setTag(holder);
            }
            RelatedBean words = data.get(position);
            holder.txtTitle.setText(words.getTitle());
            return convertView;
        }

        class ViewHolder {
            TextView txtTitle;
        }
    }
}
